// Stand-in for the uni-app runtime (host program): the native map view of a page.
package io.dcloud.js.map.amap.adapter;

import android.content.Context;

import com.amap.api.maps.TextureMapView;

public class DHMapView extends TextureMapView {
    public DHMapView(Context context) {
        super(context);
    }
}
