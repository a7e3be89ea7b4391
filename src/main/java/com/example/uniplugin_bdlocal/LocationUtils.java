/*
 * Holds one shared Baidu LocationClient for continuous location and one LocationClientOption that
 * several setters change in place. The setters only edit the option object. The client receives it
 * in startLocation, which ForegroundService calls on each start command, so changes apply at the
 * next start. Each fix the listener receives becomes a JSON object passed to the update callback
 * and the keep-alive callback, and the raw fix goes to the Java OnLocationCallback, for whichever
 * of these are set. destory stops and drops the client, and the next startLocation builds a new
 * one.
 */
package com.example.uniplugin_bdlocal;

import android.app.Notification;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.Address;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import io.dcloud.common.util.ReflectUtils;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public class LocationUtils {
    private final String TAG = "LocationUtils";
    /**
     * Created once by getDefaultLocationClientOption and then changed in place by the setters
     * below; the object itself is never replaced.
     */
    public LocationClientOption locationClientOption;
    /**
     * Set by startUpdatingLocation and invoked with invokeAndKeepAlive, so it can receive every
     * later fix.
     */
    public UniJSCallback updateCallback = null;
    // 接收保活服务传过来的数据
    public UniJSCallback mKeepAliveCallback = null;
    public LocationClient mLocationClient;

    /**
     * Singleton instance, built lazily by init.
     */
    static LocationUtils locationUtils;
    /**
     * Runs for every fix the client reports, failed ones included.
     */
    BDAbstractLocationListener myLocationListener = new BDAbstractLocationListener(){
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            bdLocationConverObject(bdLocation);
        }
    };
    private UniJSCallback mOnceLocationCallback;

    public void setOnLocationCallback(OnLocationCallback onLocationCallback) {
        this.onLocationCallback = onLocationCallback;
    }

    private OnLocationCallback onLocationCallback;

    /**
     * The first caller builds the instance and its default options inside the lock; every later
     * caller gets the same instance.
     */
    public static LocationUtils init() {
        if (locationUtils == null) {
            synchronized (LocationUtils.class) {
                if (locationUtils == null) {
                    locationUtils = new LocationUtils();
                    locationUtils.basicConfiguration();
                    return locationUtils;
                }
            }
        }
        return locationUtils;
    }

    public void basicConfiguration() {
        getDefaultLocationClientOption();
    }

    int count = 0;

    /**
     * Builds the options only on the first call; later calls return the same object with whatever
     * the setters changed since. The default scan span is 1000 * 10 = 10,000 ms.
     */
    public LocationClientOption getDefaultLocationClientOption() {
        if (locationClientOption == null) {
            locationClientOption =
                    new LocationClientOption();
            // 设置定位模式为高精度
            locationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            // 设置返回经纬度坐标类型
            locationClientOption.setCoorType(Constance.coorType);
            // 第一次定位时间
            locationClientOption.setFirstLocType(LocationClientOption.FirstLocType.SPEED_IN_FIRST_LOC);
            // 设置需要海拔高度信息
            locationClientOption.setIsNeedAltitude(true);
            locationClientOption.setIgnoreKillProcess(true);
            // 设置需要地址描述
            locationClientOption.setIsNeedLocationDescribe(true);
            // 设置定位时间间隔为10s
            locationClientOption.setScanSpan(1000 * 10);
        }
        return locationClientOption;
    }

    /**
     * Location types 161, 66 and 61 give code 200 with coordinates, radius, speed, altitude and
     * direction. Any other type is copied into code unchanged, with only loc_type and its
     * description. Address fields are added only when the fix has an address and
     * Constance.isNeedAddress is true. For example, loctype 161 yields code 200 and loc_type 161.
     */
    public void bdLocationConverObject(BDLocation location) {
        JSONObject jsonObject = new JSONObject();

        int loctype = location.getLocType();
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
            jsonObject.put("speed", location.getSpeed());
            jsonObject.put("altitude", location.getAltitude());
            jsonObject.put("direction", location.getDirection());
        }
            // Added for every fix, successful or not.
            jsonObject.put("loc_type", loctype);
        jsonObject.put("loc_type_description", location.getLocTypeDescription());
        // The same JSON object goes to both JS callbacks; the Java callback gets the raw
        // BDLocation.
        if (updateCallback != null) {
            updateCallback.invokeAndKeepAlive(jsonObject);
        }

        if(mKeepAliveCallback!=null){
            mKeepAliveCallback.invokeAndKeepAlive(jsonObject);
        }
        if(onLocationCallback!=null){
            onLocationCallback.onUpdatingLocation(location);
        }
    }

    /**
     * 设置一次性定位
     */
    public void requestLocationWithOptions(JSONObject options, UniJSCallback callback) {
        // Switches the shared options to a single fix, with scan span 0 and once location on,
        // using values from Constance. The client only gets these settings at the next
        // startLocation, and they stay until another setter changes them.
        if (locationClientOption == null) {
            basicConfiguration();
        }
        locationClientOption.setScanSpan(0);
        locationClientOption.setTimeOut(Constance.locationTimeout);
        locationClientOption.setIsNeedAddress(Constance.isNeedAddress);
        locationClientOption.setOnceLocation(true);
        locationClientOption.setCoorType(Constance.coorType);
        locationClientOption.setNeedNewVersionRgc(true);
        locationClientOption.setOpenGps(Constance.openGps);
    }

    /**
     * 设置更新位置
     */
    public void startUpdatingLocation(Notification notification, UniJSCallback callback) {
        if (locationClientOption == null) {
            basicConfiguration();
        }
        locationClientOption.setIsNeedAddress(Constance.isNeedAddress);
        locationClientOption.setNeedNewVersionRgc(Constance.isNeedAddress);
        // Puts the shared options back into continuous mode, with the scan span from
        // Constance.locationInterval and once location off, undoing requestLocationWithOptions.
        locationClientOption.setScanSpan(Constance.locationInterval);
        locationClientOption.setWifiCacheTimeOut(Constance.locationTimeout);
        locationClientOption.setOnceLocation(false);
        locationClientOption.setCoorType(Constance.coorType);
        // Foreground mode is applied here only if the client already exists.
        if (notification != null && mLocationClient!=null) {
            mLocationClient.enableLocInForeground(ForegroundService.SERVICE_ID, notification);
        }
        locationClientOption.setOpenGps(Constance.openGps);
        // Replaces any earlier update callback, so only the latest one receives fixes.
        updateCallback = callback;
    }
    /**
     * 保活定位接收数据
     * @param callback
     */
    public void keepAliveLocation(UniJSCallback callback){
        // Replaces any earlier keep-alive callback; it receives the same JSON as the update
        // callback.
        this.mKeepAliveCallback = callback;
    }

    /**
     * 设置间隔时间
     */
    public void setLocalIntervalTime() {
        // Only edits the options; the new interval reaches the client at the next startLocation.
        if (locationClientOption == null) {
            basicConfiguration();
        }
        locationClientOption.setCoorType(Constance.coorType);
        locationClientOption.setScanSpan(Constance.locationInterval);
    }

    /**
     * 设置gps定位
     */
    public void setOpenGps() {
        if (locationClientOption == null) {
            basicConfiguration();
        }
        locationClientOption.setOpenGps(Constance.openGps);
    }


    /**
     * 开始定位（适配8.0以上）
     *
     * @param notification（适配8.0以上必传）
     */
    public void startLocation(Notification notification) {
        if (locationClientOption == null) {
            basicConfiguration();
        }
        // The client is created once with the listener. The current options are handed to it on
        // every call.
        if (mLocationClient == null) {
            try {
                mLocationClient = new LocationClient(ReflectUtils.getApplicationContext());    //声明LocationClient类
                mLocationClient.registerLocationListener(myLocationListener);    //注册监听函数
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Hands over the current shared options, so changes made by the setters since the last
        // call apply from here.
        mLocationClient.setLocOption(locationClientOption);
        if (notification != null) {
            mLocationClient.enableLocInForeground(ForegroundService.SERVICE_ID, notification);
        }
        // Stopping before starting restarts a running client with the options and foreground
        // setting just given.
        mLocationClient.stop();
        mLocationClient.start();
    }

    /**
     * Called from ForegroundService.onDestroy. Callbacks and options are kept, so the next
     * startLocation builds a new client, registers the listener again and resumes delivery to
     * them.
     */
    public void destory() {
        if (mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient = null;
        }
    }

    /**
     * Set through setOnLocationCallback; it receives the raw BDLocation for every fix, failed ones
     * included.
     */
    public interface OnLocationCallback {
        public void onUpdatingLocation(BDLocation bdLocation);
    }
}
