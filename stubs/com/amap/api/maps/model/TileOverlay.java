// Stand-in for the map SDK (renderer, not rebuilt): a tile overlay shown on a map, until removed.
package com.amap.api.maps.model;

import java.util.List;

public class TileOverlay {
    private final List<TileOverlayOptions> shownOn;
    private final TileOverlayOptions options;

    public TileOverlay(List<TileOverlayOptions> shownOn, TileOverlayOptions options) {
        this.shownOn = shownOn;
        this.options = options;
    }

    public void remove() {
        shownOn.remove(options);
    }
}
