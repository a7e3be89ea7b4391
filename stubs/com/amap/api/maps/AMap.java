// Stand-in for the map SDK (renderer, not rebuilt): keeps the overlays the map shows, for a reader.
package com.amap.api.maps;

import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    /** What the map shows now, oldest first. */
    public final List<TileOverlayOptions> tileOverlays = new ArrayList<>();

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        tileOverlays.add(options);
        return new TileOverlay(tileOverlays, options);
    }
}
