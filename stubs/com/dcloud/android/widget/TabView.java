// Stand-in for the uni-app runtime (host program): the tab bar of a tab-bar page.
package com.dcloud.android.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class TabView extends LinearLayout {
    public TabView(Context context) {
        super(context);
    }
}
