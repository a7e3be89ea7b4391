// Stand-in for the uni-app runtime (host program): the web view of a page.
package io.dcloud.common.adapter.ui.webview;

import android.content.Context;
import android.webkit.WebView;

public class SysWebView extends WebView {
    public SysWebView(Context context) {
        super(context);
    }

    public String getPageTitle() {
        return String.valueOf(getTitle());
    }
}
