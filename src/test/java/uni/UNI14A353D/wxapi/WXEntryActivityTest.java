/*
 * Runs under Robolectric and checks three things: that an explicit intent for the wxapi entry
 * activity resolves through the app's manifest, that the activity is exported so another app can
 * start it, and that the activity finishes by itself once set up with that intent.
 */
package uni.UNI14A353D.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    @Test
    public void weChatFindsTheExportedEntryAndItFinishes() {
        Intent intent = new Intent().setClassName("uni.UNI14A353D", "uni.UNI14A353D.wxapi.WXEntryActivity");
        // resolveActivity returns null when no manifest entry matches, so a missing declaration
        // fails at the next line as a NullPointerException, not as an assertion.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals("uni.UNI14A353D", info.activityInfo.packageName);
        assertTrue(info.activityInfo.exported);

        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get().isFinishing());
    }
}
