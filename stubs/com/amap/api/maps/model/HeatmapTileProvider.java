// Stand-in for the map SDK (renderer, not rebuilt): a heat map's points and style, as built.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class HeatmapTileProvider {
    public final List<LatLng> data;
    public final Gradient gradient;
    public final int radius;
    public final double transparency;

    private HeatmapTileProvider(Builder builder) {
        data = new ArrayList<>(builder.data);
        gradient = builder.gradient;
        radius = builder.radius;
        transparency = builder.transparency;
    }

    public static class Builder {
        private Collection<LatLng> data;
        private Gradient gradient;
        private int radius;
        private double transparency;

        public Builder data(Collection<LatLng> data) {
            this.data = data;
            return this;
        }

        public Builder gradient(Gradient gradient) {
            this.gradient = gradient;
            return this;
        }

        public Builder radius(int radius) {
            this.radius = radius;
            return this;
        }

        public Builder transparency(double transparency) {
            this.transparency = transparency;
            return this;
        }

        /**
         * Fields left unset stay null or 0 here, whereas the SDK's builder falls back to a default
         * gradient, radius and transparency.
         */
        public HeatmapTileProvider build() {
            return new HeatmapTileProvider(this);
        }
    }
}
