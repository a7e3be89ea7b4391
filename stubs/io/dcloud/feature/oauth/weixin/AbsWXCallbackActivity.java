// Stand-in for the uni-app runtime's WeChat sign-in service (not rebuilt): it takes WeChat's intent
// and finishes, as the host's activity does once it has handed the intent on.
package io.dcloud.feature.oauth.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public abstract class AbsWXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
        finish();
    }

    private void handle(Intent intent) {
        Log.i("AbsWXCallbackActivity", "WeChat sign-in stand-in got " + intent);
    }
}
