/*
 * Drives BDLocationModule through UniHost with a device fix at 39.915, 116.404 and checks what
 * reaches the JS callback. That covers fixes in the chosen coordinate type, reverse-geocoded
 * addresses, failure codes, timed updates, the background and keep-alive paths through
 * KeepReceiver and ForegroundService, and the synchronous coordinate conversions. Each case first
 * resets the static clients and settings in LocationUtils, OnceLocationUtils and Constance. It
 * then calls the module, answers the permission dialog, and advances main-looper time with pass so
 * that fixes can arrive.
 */
package com.example.uniplugin_bdlocal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Address;
import android.location.LocationManager;
import android.os.PowerManager;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.LocationClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Arrays;
import java.util.Locale;

import uni.UNI14A353D.UniHost;

@RunWith(RobolectricTestRunner.class)
public class BDLocationModuleTest {
    private static final String MODULE = "BDLocationModule";
    private UniHost host;
    private BDLocationModule module;
    /**
     * Unnamed, so it records results without printing them.
     */
    private final UniHost.Callback callback = new UniHost.Callback(null);

    @Before
    public void startApp() throws Exception {
        // Each test is a fresh process: the shared statics start over.
        LocationUtils.locationUtils = null;
        OnceLocationUtils.mLocationClient = null;
        OnceLocationUtils.locationClientOption = null;
        // These are the defaults that stopUpdatingLocation is later checked to restore.
        Constance.coorType = "bd09ll";
        Constance.locationInterval = 10 * 1000;
        Constance.locationTimeout = 5 * 1000;
        Constance.isNeedAddress = false;
        Constance.openGps = false;
        LocationClient.setAgreePrivacy(false); // the hook gives it
        host = new UniHost();
        // A WGS-84 fix from the network provider; the tests derive their expected gcj02 and bd09ll
        // values from it.
        host.setDeviceFix(39.915, 116.404, LocationManager.NETWORK_PROVIDER);
        module = (BDLocationModule) host.modules.get(MODULE);
    }

    /**
     * Takes alternating key and value arguments; an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    private JSONObject data(Object... pairs) {
        JSONObject data = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            data.put((String) pairs[i], pairs[i + 1]);
        }
        return data;
    }

    /**
     * Grants the dialog the call opens, then pass(0) runs the queued main-looper work so the
     * single fix arrives.
     */
    private void locateOnce(JSONObject data) throws Exception {
        host.call(MODULE, "startOnceLocationWithReGeocode", data, callback);
        host.answerPermissions(true);
        host.pass(0);
    }

    @Test
    public void coordinateTypeSetsTheTypeOfLaterFixes() throws Exception {
        host.call(MODULE, "setLocationCoorType", "gcj02");
        locateOnce(data());
        // The device fix is WGS-84, so the gcj02 result must equal its forward conversion.
        double[] gcj = GpsUtils.wgs84_gcj02(39.915, 116.404);
        assertEquals(200, callback.last().getIntValue("code"));
        assertEquals(gcj[0], callback.last().getDoubleValue("lat"), 1e-9);
        assertEquals(gcj[1], callback.last().getDoubleValue("lng"), 1e-9);
        host.call(MODULE, "setLocationCoorType", "bd09ll");
        locateOnce(data());
        // bd09ll is the gcj02 point shifted once more.
        assertEquals(GpsUtils.gcj02_bd09(gcj[0], gcj[1])[0], callback.last().getDoubleValue("lat"), 1e-9);

        // After bd09ll, an empty type leaves bd09ll in place; bd09 is kept as given; wgs84 is not
        // accepted and gives bd09ll.
        host.call(MODULE, "setLocationCoorType", "");
        assertEquals("bd09ll", Constance.coorType);
        host.call(MODULE, "setLocationCoorType", "bd09");
        assertEquals("bd09", Constance.coorType);
        host.call(MODULE, "setLocationCoorType", "wgs84");
        assertEquals("bd09ll", Constance.coorType);
    }

    @Test
    public void onceLocationGivesOneFixAndReGeocodeAddsTheAddress() throws Exception {
        Address place = new Address(Locale.CHINA);
        place.setCountryName("中国");
        place.setAdminArea("北京市");
        place.setLocality("北京市");
        place.setSubLocality("东城区");
        place.setThoroughfare("东长安街");
        place.setFeatureName("天安门");
        host.setAddress(place);

        locateOnce(data());
        assertFalse(callback.last().containsKey("city"));
        // Every reverse-geocode lookup now finds the place set above; pass(60) then shows that no
        // further callbacks follow the single fix.
        locateOnce(data("reGeocode", true));
        host.pass(60);
        assertEquals(2, callback.results.size());
        JSONObject fix = callback.last();
        assertEquals(161, fix.getIntValue("loc_type"));
        assertEquals("北京市", fix.getString("city"));
        assertEquals("东城区", fix.getString("district"));
        assertEquals("东长安街", fix.getString("street"));
        assertEquals("天安门", fix.getString("locationDescribe"));
    }

    @Test
    public void deniedPermissionIsReportedAndGivesNoFix() throws Exception {
        // A denied once-call answers with code 167 and gives no fix.
        host.call(MODULE, "startOnceLocationWithReGeocode", data(), callback);
        host.answerPermissions(false);
        assertEquals(167, callback.last().getIntValue("code"));
        // Denied updates give one callback and no fix, even over 60 seconds.
        host.call(MODULE, "startUpdatingLocation", data(), callback);
        host.answerPermissions(false);
        host.pass(60);
        assertEquals(2, callback.results.size());
        assertFalse(callback.last().containsKey("lat"));

        // keepAlive denied, followed by nonKeepAlive, adds exactly one callback between them.
        host.call(MODULE, "keepAlive", data(), callback);
        host.answerPermissions(false);
        host.call(MODULE, "nonKeepAlive");
        assertEquals(3, callback.results.size());
    }

    @Test
    public void noConsentOrNoDeviceFixGivesAFailureCode() throws Exception {
        // Without consent, the reply is code 62 with no coordinates.
        LocationClient.setAgreePrivacy(false);
        locateOnce(data());
        assertEquals(62, callback.last().getIntValue("code"));
        assertFalse(callback.last().containsKey("lat"));

        LocationClient.setAgreePrivacy(true);
        // With consent but no last known network fix, the reply's loc_type is 62 even when openGps
        // is set.
        shadowOf(host.app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        locateOnce(data("openGps", true));
        assertEquals(62, callback.last().getIntValue("loc_type"));
    }

    @Test
    public void destroyingOnceLocationBuildsANewClientNextTime() throws Exception {
        locateOnce(data());
        LocationClient first = OnceLocationUtils.mLocationClient;
        // Clears the shared once client, so the next call builds a new one.
        host.call(MODULE, "destoryOnceLocation");
        assertNull(OnceLocationUtils.mLocationClient);
        locateOnce(data());
        assertNotSame(first, OnceLocationUtils.mLocationClient);
        assertEquals(2, callback.results.size());
    }

    @Test
    public void updatingGivesAFixEveryIntervalUntilStopped() throws Exception {
        // With a 2 s interval, 4.5 s brings fixes at 0, 2 and 4, which is three callbacks.
        host.call(MODULE, "startUpdatingLocation", data("locationInterval", 2), callback);
        assertEquals(module.REQUEST_CODE, host.answerPermissions(true));
        host.pass(4.5);
        assertEquals(3, callback.results.size());
        assertEquals(200, callback.last().getIntValue("code"));
        // Restarting at 5 s and passing 9 s adds fixes at 0 and 5, for five in all.
        host.call(MODULE, "startUpdatingLocation", data("locationInterval", 5), callback);
        host.answerPermissions(true);
        host.pass(9);
        assertEquals(5, callback.results.size());

        // Stopping ends the fixes and restores the interval and isNeedAddress defaults.
        host.call(MODULE, "stopUpdatingLocation");
        host.pass(60);
        assertEquals(5, callback.results.size());
        assertEquals(10 * 1000, Constance.locationInterval);
        assertFalse(Constance.isNeedAddress);
    }

    @Test
    public void isAllowAsksForBackgroundLocationAndRunsWithANotification() throws Exception {
        // isAllow adds ACCESS_BACKGROUND_LOCATION to the request, which is answered under
        // BACKGROUND_REQUEST_CODE. Once granted, it gives one fix and posts a notification under
        // ForegroundService.SERVICE_ID, and stop cancels that notification.
        host.call(MODULE, "startUpdatingLocation", data("isAllow", true), callback);
        assertTrue(Arrays.asList(shadowOf(host.activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION));
        assertEquals(module.BACKGROUND_REQUEST_CODE, host.answerPermissions(true));
        host.pass(0);
        assertEquals(1, callback.results.size());
        NotificationManager notifications = host.app.getSystemService(NotificationManager.class);
        assertNotNull(shadowOf(notifications).getNotification(ForegroundService.SERVICE_ID).getSmallIcon());

        host.call(MODULE, "stopUpdatingLocation");
        assertNull(shadowOf(notifications).getNotification(ForegroundService.SERVICE_ID));
    }

    @Test
    public void keepAliveRunsThroughTheReceiverAndTheService() throws Exception {
        UniHost.Callback ignored = new UniHost.Callback(null);
        host.call(MODULE, "keepAlive", data("locationInterval", 5), callback);
        // A second keepAlive while one is already running; its callback never receives anything.
        host.call(MODULE, "keepAlive", data(), ignored);
        assertEquals(module.BACKGROUND_REQUEST_CODE, host.answerPermissions(true));
        // The receiver turns the tick broadcast into one started service. Then 6 s at a 5 s
        // interval gives fixes at 0 and 5.
        host.broadcast(Intent.ACTION_TIME_TICK);
        assertEquals(1, host.runStartedServices().size());
        host.pass(6);
        assertEquals(2, callback.results.size());
        assertTrue(ignored.results.isEmpty());

        // After nonKeepAlive, the same broadcast starts no service and no more fixes arrive.
        host.call(MODULE, "nonKeepAlive");
        host.broadcast(Intent.ACTION_TIME_TICK);
        assertEquals(0, host.runStartedServices().size());
        host.pass(60);
        assertEquals(2, callback.results.size());

        // A new keepAlive, triggered by USER_PRESENT this time, now reaches the callback that was
        // ignored before.
        host.call(MODULE, "keepAlive", data(), ignored);
        host.answerPermissions(true);
        host.broadcast(Intent.ACTION_USER_PRESENT);
        host.runStartedServices();
        host.pass(0);
        assertEquals(1, ignored.results.size());
    }

    @Test
    public void serviceStartsInTheForegroundAndStopsOnTheStopAction() {
        // Starts keep-alive location directly, then runs the service by hand.
        LocationUtils.init().keepAliveLocation(callback);
        ServiceController<ForegroundService> service = Robolectric.buildService(ForegroundService.class).create();
        service.startCommand(0, 1);
        PowerManager.WakeLock first = service.get().wakeLock;
        // A second start releases the first wake lock and holds a new one. The service also goes
        // foreground and schedules an alarm.
        service.startCommand(0, 2);
        assertFalse(first.isHeld());
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        AlarmManager alarms = host.app.getSystemService(AlarmManager.class);
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        // Taking InnerService through create, start and destroy leaves the location client in
        // place.
        Robolectric.buildService(ForegroundService.InnerService.class).create().startCommand(0, 1).destroy();
        assertNotNull(LocationUtils.init().mLocationClient);

        host.pass(0);
        int fixes = callback.results.size();
        // The stop action makes the service stop itself, and no further fixes reach the callback.
        service.withIntent(new Intent(ForegroundService.ACTION.STOPFOREGROUND_ACTION)).startCommand(0, 3);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        host.pass(0);
        assertEquals(fixes, callback.results.size());
        // Destroying the service clears the client, releases both locks and cancels the alarm.
        service.destroy();
        assertNull(LocationUtils.init().mLocationClient);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertFalse(service.get().wifiLock.isHeld());
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    private void assertPoint(double lat, double lng, String method, double fromLat, double fromLng) throws Exception {
        // The conversion methods are synchronous and return a JSONObject with latitude and
        // longitude, compared here to 1e-9.
        JSONObject point = (JSONObject) host.call(MODULE, method, fromLat, fromLng);
        assertEquals(lat, point.getDoubleValue("latitude"), 1e-9);
        assertEquals(lng, point.getDoubleValue("longitude"), 1e-9);
    }

    @Test
    public void convertsCoordinatesInsideChina() throws Exception {
        assertPoint(39.92133699351022, 116.41036949371029, "gcj02ToBd09", 39.915, 116.404);
        assertPoint(39.90865673957631, 116.39762729119315, "bd09ToGcj02", 39.915, 116.404);
        assertPoint(39.91640428150164, 116.41024449916938, "wgs84ToGcj02", 39.915, 116.404);
        assertPoint(39.91359571849836, 116.39775550083061, "gcj02ToWgs84", 39.915, 116.404);
        // bd09ToWgs84 must match bd09ToGcj02 followed by gcj02ToWgs84. Converting back agrees only
        // to 1e-5, because the inverse is a single step.
        double[] wgs = GpsUtils.gcj02_wgs84(39.90865673957631, 116.39762729119315);
        assertPoint(wgs[0], wgs[1], "bd09ToWgs84", 39.915, 116.404);
        double[] back = GpsUtils.wgs84_gcj02(wgs[0], wgs[1]);
        assertEquals(39.90865673957631, back[0], 1e-5);
        assertEquals(116.39762729119315, back[1], 1e-5);
    }

    @Test
    public void gcj02IsWgs84OutsideChina() throws Exception {
        // Longitude 2.2945 is west of the box's 72.004 bound, so both directions return the input.
        assertPoint(48.8584, 2.2945, "wgs84ToGcj02", 48.8584, 2.2945);
        assertPoint(48.8584, 2.2945, "gcj02ToWgs84", 48.8584, 2.2945);
    }
}
