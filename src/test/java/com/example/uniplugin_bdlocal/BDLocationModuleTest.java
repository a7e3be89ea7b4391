package com.example.uniplugin_bdlocal;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uni.UNI14A353D.UniHost;

@RunWith(RobolectricTestRunner.class)
public class BDLocationModuleTest {
    private static final String MODULE = "BDLocationModule";
    private UniHost host;

    @Before
    public void startApp() throws Exception {
        host = new UniHost();
    }

    private void assertPoint(double lat, double lng, String method, double fromLat, double fromLng) throws Exception {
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
        double[] wgs = GpsUtils.gcj02_wgs84_2(39.90865673957631, 116.39762729119315);
        assertPoint(wgs[0], wgs[1], "bd09ToWgs84", 39.915, 116.404);
        double[] back = GpsUtils.wgs84_gcj02(wgs[0], wgs[1]);
        assertEquals(39.90865673957631, back[0], 1e-5);
        assertEquals(116.39762729119315, back[1], 1e-5);
    }

    @Test
    public void gcj02IsWgs84OutsideChina() throws Exception {
        assertPoint(48.8584, 2.2945, "wgs84ToGcj02", 48.8584, 2.2945);
        assertPoint(48.8584, 2.2945, "gcj02ToWgs84", 48.8584, 2.2945);
    }
}
