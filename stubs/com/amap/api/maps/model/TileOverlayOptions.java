// Stand-in for the map SDK (renderer, not rebuilt): a tile overlay and the provider of its tiles.
package com.amap.api.maps.model;

public class TileOverlayOptions {
    public HeatmapTileProvider provider;

    public TileOverlayOptions tileProvider(HeatmapTileProvider provider) {
        this.provider = provider;
        return this;
    }
}
