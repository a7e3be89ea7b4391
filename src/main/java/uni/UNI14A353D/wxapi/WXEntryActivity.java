/*
 * Adds nothing of its own; all WeChat callback handling comes from the inherited activity.
 */
package uni.UNI14A353D.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {
}
