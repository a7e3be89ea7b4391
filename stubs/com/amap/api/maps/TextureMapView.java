// Stand-in for the map SDK (renderer, not rebuilt): a map view that holds its map and draws nothing.
package com.amap.api.maps;

import android.content.Context;
import android.widget.FrameLayout;

public class TextureMapView extends FrameLayout {
    private final AMap map = new AMap();

    public TextureMapView(Context context) {
        super(context);
    }

    public AMap getMap() {
        return map;
    }
}
