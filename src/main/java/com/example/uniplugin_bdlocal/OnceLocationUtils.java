/*
 * Takes single location fixes with its own static Baidu client and options, separate from the
 * continuous client in LocationUtils. startOnceLocation stores the JS callback, sets the options
 * for one fix from Constance values and restarts the client. The listener then turns the fix into
 * the same JSON shape LocationUtils builds and passes it to the stored callback. After each
 * result, the Constance GPS and GNSS flags are set back to false.
 */
package com.example.uniplugin_bdlocal;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.Address;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import io.dcloud.common.util.ReflectUtils;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public class OnceLocationUtils {
    public static LocationClientOption locationClientOption;
    public static LocationClient mLocationClient;
    /**
     * Overwritten on each startOnceLocation call, so only the latest caller receives results.
     */
    private static UniJSCallback mCallback;

    static BDAbstractLocationListener myLocationListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            bdLocationConverObject(bdLocation);
        }
    };


    /**
     * 设置一次性定位
     */
    public static void startOnceLocation(UniJSCallback callback) {
        mCallback = callback;
        // The fixed settings are made once; the ones below are set again on every call because
        // they read Constance values that can change between calls.
        if (locationClientOption == null) {
            // 设置定位模式为高精度
            locationClientOption =
                    new LocationClientOption();
            locationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            // 第一次定位时间
            locationClientOption.setFirstLocType(LocationClientOption.FirstLocType.SPEED_IN_FIRST_LOC);
            // 设置需要海拔高度信息
            locationClientOption.setIsNeedAltitude(true);
            locationClientOption.setIgnoreKillProcess(true);
            locationClientOption.setIsNeedLocationDescribe(true);
        }
        // Scan span 0 with once location on requests one fix per start.
        locationClientOption.setScanSpan(0);
        locationClientOption.setTimeOut(Constance.locationTimeout);
        locationClientOption.setIsNeedAddress(Constance.isNeedAddress);
        locationClientOption.setOnceLocation(true);
        locationClientOption.setCoorType(Constance.coorType);
        locationClientOption.setNeedNewVersionRgc(true);
        locationClientOption.setOpenGps(Constance.openGps);
        // The client is created once; the options are handed to it again on every call.
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(ReflectUtils.getApplicationContext());    //声明LocationClient类
            mLocationClient.registerLocationListener(myLocationListener);    //注册监听函数
        }
        mLocationClient.setLocOption(locationClientOption);
        // Stopping first lets a repeated call restart the client with the options just set.
        mLocationClient.stop();
        mLocationClient.start();

    }

    public static void bdLocationConverObject(BDLocation location) {
        JSONObject jsonObject = new JSONObject();

        int loctype = location.getLocType();
        // Same mapping as LocationUtils: types 161, 66 and 61 become code 200 with coordinates and
        // details, and any other type keeps its own value as the code.
        jsonObject.put("code", loctype == 161 || loctype == 66 || loctype == 61 ? 200: loctype);
        if (loctype == 161 || loctype == 66 || loctype == 61) {
            jsonObject.put("lat", location.getLatitude());
            jsonObject.put("lng", location.getLongitude());
            jsonObject.put("msg", "定位成功");
            if (location.getAddress() != null && Constance.isNeedAddress) {
                Address address = location.getAddress();
                jsonObject.put("province", address.province);
                jsonObject.put("country", address.country);
                jsonObject.put("city", address.city);
                jsonObject.put("cityCode", address.cityCode);
                jsonObject.put("district", address.district);
                jsonObject.put("countryCode", address.countryCode);
                jsonObject.put("locationDescribe", location.getLocationDescribe() != null ? location.getLocationDescribe() : "");

                jsonObject.put("street", address.street);
                jsonObject.put("town", address.town);
                jsonObject.put("streetNumber", address.streetNumber);
            }

            jsonObject.put("radius", location.getRadius());

            jsonObject.put("has_altitude",location.hasAltitude());
            jsonObject.put("has_speed",location.hasSpeed());
            jsonObject.put("has_radius",location.hasRadius());
            jsonObject.put("has_addr",location.hasAddr());
            jsonObject.put("direction", location.getDirection());
            jsonObject.put("speed", location.getSpeed());
            jsonObject.put("altitude", location.getAltitude());

        }
        jsonObject.put("loc_type", loctype);
        jsonObject.put("loc_type_description", location.getLocTypeDescription());
        // Cleared after every result, successful or not, so a later caller has to set them again
        // before GPS is requested. LocationUtils reads the same Constance.openGps, so its setters
        // see false as well.
        Constance.openGps = false;
        Constance.openGnss = false;
        if (mCallback != null) {
            mCallback.invokeAndKeepAlive(jsonObject);
        }
    }
    /**
     * Stops and drops the client; the next startOnceLocation builds a new one, while the options
     * and callback stay.
     */
    public static void destory() {
        if (mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient = null;
        }
    }

}
