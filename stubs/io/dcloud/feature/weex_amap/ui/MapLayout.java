// Stand-in for the uni-app runtime (host program): the map component's layout; its first child is the map.
package io.dcloud.feature.weex_amap.ui;

import android.content.Context;
import android.widget.FrameLayout;

import com.amap.api.maps.TextureMapView;

public class MapLayout extends FrameLayout {
    public MapLayout(Context context) {
        super(context);
        addView(new TextureMapView(context));
    }
}
