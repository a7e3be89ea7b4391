// Stand-in for the map SDK (renderer, not rebuilt): the colours of a heat map and where each starts.
package com.amap.api.maps.model;

public class Gradient {
    public final int[] colors;
    public final float[] startPoints;

    public Gradient(int[] colors, float[] startPoints) {
        this.colors = colors.clone();
        this.startPoints = startPoints.clone();
    }
}
