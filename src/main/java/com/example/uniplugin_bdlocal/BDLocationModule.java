/*
 * Exposes Baidu location to uni-app JS: single fixes, continuous updates, keep-alive background
 * location with a broadcast receiver, and coordinate conversions. Options are written to the
 * static fields of Constance. Each start method sets the mode flags isOnce, startLocation and
 * enableBackgroundLocation and then asks for location permissions. onRequestPermissionsResult
 * reads the request code and these flags to start a single fix or continuous updates, with or
 * without a notification, or to register the receiver. It reports a denial to the waiting
 * callback. stopUpdatingLocation releases the client held by LocationUtils and restores the
 * default settings.
 */
package com.example.uniplugin_bdlocal;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.common.util.ReflectUtils;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.ArrayList;
import java.util.List;

public class BDLocationModule extends UniModule {
    /**
     * Callback of the last single-fix request; kept so the permission result can start the fix
     * with it or report a denial to it.
     */
    private UniJSCallback onceCallback;
    /**
     * Its mLocationClient, locationClientOption, updateCallback and mKeepAliveCallback fields are
     * read and cleared directly by this module.
     */
    private final LocationUtils locationUtils = LocationUtils.init();               // 持续定位工具类

    //权限申请
    private List<String> mPermissionList = new ArrayList<>();
    //是否打开后台定位
    boolean enableBackgroundLocation = false;
    /**
     * True in single-fix and continuous modes and false in keep-alive mode; together with
     * enableBackgroundLocation it picks the branch taken after permissions are granted.
     */
    boolean startLocation = false;

    /**
     * The request code tells onRequestPermissionsResult which kind of request came back: the
     * background code is used whenever enableBackgroundLocation is set.
     */
    final int BACKGROUND_REQUEST_CODE = 3333;
    final int REQUEST_CODE = 22222;


    /**
     * 设置坐标类型，默认是bd09ll
     */
    @UniJSMethod
    public void setLocationCoorType(String coorType) {
        // Null or empty input leaves the current type; any other unknown value falls back to
        // bd09ll, e.g. "wgs84" gives bd09ll.
        if(coorType == null || TextUtils.isEmpty(coorType))return;
        if(coorType.equals("gcj02")) {
            Constance.coorType = "gcj02";
        } else if(coorType.equals("bd09")) {
            Constance.coorType = "bd09";
        } else {
            Constance.coorType = "bd09ll";
        }
    }
    
    private boolean isOnce = true;

    /**
     * 开始定位
     *
     * @param data     传输参数
     * @param callback 监听回调
     */
    @UniJSMethod
    public void startOnceLocationWithReGeocode(JSONObject data, UniJSCallback callback) {
        startLocation = true;
        isOnce = true;
        enableBackgroundLocation = false;
        // data must not be null here. The timeout is given in seconds, e.g. 8 becomes 8000 ms;
        // when absent it is 10000 ms, not the 5000 ms initial value in Constance.
        if (data.containsKey("locationTimeout")) {
            Constance.locationTimeout = data.getIntValue("locationTimeout") * 1000;
        } else {
            Constance.locationTimeout = 10000;
        }

        // Every option is reset when absent, so no setting from an earlier request carries into
        // this fix.
        if (data.containsKey("reGeocode") && data.getBooleanValue("reGeocode")) {
            Constance.isNeedAddress = true;
        } else {
            Constance.isNeedAddress = false;
        }

        if (data.containsKey("openGps") && data.getBooleanValue("openGps")) {
            Constance.openGps = true;
        } else {
            Constance.openGps = false;
        }

        if (data.containsKey("openGnss") && data.getBooleanValue("openGnss")) {
            Constance.openGnss = true;
        } else {
            Constance.openGnss = false;
        }

        onceCallback = callback;

        // 动态申请定位权限
        checkCoarseLocationPermission();
    }


    /**
     * 检查定位权限
     **/
    public void checkCoarseLocationPermission() {
        //申请地理位置权限
        mPermissionList.clear();
        // Fine and coarse location are requested every time; background location is added only in
        // background mode on Android 10 and later.
        mPermissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        mPermissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        if (enableBackgroundLocation) {
            //后台定位
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                //后台定位权限
                mPermissionList.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            }
        }
        if (mPermissionList.size() > 0) {
            // The module's context must be an Activity for the request and its result to reach
            // this module.
            ActivityCompat.requestPermissions((Activity) mUniSDKInstance.getContext(), mPermissionList.toArray(new String[]{}), enableBackgroundLocation ? BACKGROUND_REQUEST_CODE : REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // True if any permission is denied. An empty result array means the request was cancelled,
        // and counts as denied.
        boolean isDenied = grantResults.length == 0;
        for (int i = 0; i < grantResults.length; ++i) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                isDenied = true;
            }
        }
        //如果没有被拒绝
        if (!isDenied) {
            // Foreground request: isOnce chooses a single fix with the stored callback or
            // continuous updates with no notification.
            if (requestCode == REQUEST_CODE) {
                if (isOnce) {  //单次定位
                    OnceLocationUtils.startOnceLocation(onceCallback);
                } else {
                    locationUtils.startLocation(null);
                }
            } else if (requestCode == BACKGROUND_REQUEST_CODE) {
                // Background request: with startLocation set, continuous updates run with a
                // notification from buildNotification; in keep-alive mode the receiver is
                // registered instead.
                if (enableBackgroundLocation) {
                    //判断定位模式
                    if (startLocation) {
                        locationUtils.startLocation(buildNotification());
                    } else {
                        ((Activity) mUniSDKInstance.getContext()).registerReceiver(keepReceiver, intentFilterAlive);
                        isRegisterReceiver = true;
                    }
                } else {
                    if (startLocation) {
                        locationUtils.startLocation(null);
                    }
                }
            }
        } else {
            // The waiting callback hears of the denial as a failed fix.
            JSONObject denied = new JSONObject();
            // The code value is sent both as "code" and as "loc_type", with a text description.
            denied.put("code", 167);
            denied.put("loc_type", 167);
            denied.put("loc_type_description", "定位权限被拒绝");
            // A foreground single fix reports to onceCallback; otherwise the continuous-update
            // callback is used, or in keep-alive mode the keep-alive callback. invokeAndKeepAlive
            // leaves the callback usable for later results.
            UniJSCallback callback = requestCode == REQUEST_CODE && isOnce ? onceCallback
                    : (startLocation ? locationUtils.updateCallback : locationUtils.mKeepAliveCallback);
            if (callback != null) {
                callback.invokeAndKeepAlive(denied);
            }
        }
    }


    KeepReceiver keepReceiver;
    // Set once the permission result registers keepReceiver.
    boolean isRegisterReceiver = false;
    private IntentFilter intentFilterAlive;

    /**
     * 保活定位，仅限于安卓
     *
     * @param data     传入的设置参数
     * @param callback 监听回调
     */
    @UniJSMethod(uiThread = true)
    public void keepAlive(JSONObject data, UniJSCallback callback) {
        if (mUniSDKInstance == null) return;
        // A non-null receiver means keep-alive is already set up; later calls are ignored until
        // nonKeepAlive clears it.
        if (keepReceiver != null) return;
        if (data != null) {
            if (data.containsKey("locationInterval")) {
                // Unlike the start methods, data may be null here, and the interval changes only
                // when given, in seconds, e.g. 30 becomes 30000 ms.
                Constance.locationInterval = data.getIntValue("locationInterval") * 1000;
            }

            if (data.containsKey("openGps") && data.getBooleanValue("openGps")) {
                Constance.openGps = true;
            } else {
                Constance.openGps = false;
            }

            if (data.containsKey("openGnss") && data.getBooleanValue("openGnss")) {
                Constance.openGnss = true;
            } else {
                Constance.openGnss = false;
            }
        }


        // The interval and GPS settings are applied before keepAliveLocation receives the
        // callback.
        locationUtils.setLocalIntervalTime();
        locationUtils.setOpenGps();

        locationUtils.keepAliveLocation(callback);

        //停止其他定位
        startLocation = false;

        enableBackgroundLocation = true;
        // The receiver and filter are only created here; they are registered after the background
        // permission is granted.
        keepReceiver = new KeepReceiver();
        intentFilterAlive = new IntentFilter();
        intentFilterAlive.addAction(Intent.ACTION_TIME_CHANGED);//时间设置
        intentFilterAlive.addAction(Intent.ACTION_DATE_CHANGED);
        intentFilterAlive.addAction(Intent.ACTION_TIME_TICK);//每一分钟的广播
        intentFilterAlive.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);//铃声模式变化
        intentFilterAlive.addAction(Intent.ACTION_USER_PRESENT);//解锁，用户感知屏幕解锁
        intentFilterAlive.addAction(Intent.ACTION_BOOT_COMPLETED);//开机广播
        intentFilterAlive.addAction(ConnectivityManager.CONNECTIVITY_ACTION);//网络状态变化
        intentFilterAlive.addAction(Intent.CATEGORY_LAUNCHER);

        // 动态申请定位权限
        checkCoarseLocationPermission();
    }


    /**
     * 非保活定位，仅限于安卓
     */
    @UniJSMethod(uiThread = true)
    public void nonKeepAlive() {
        if (mUniSDKInstance == null) return;
        // Stopping the client comes first, then the receiver is unregistered, and clearing
        // keepReceiver lets keepAlive run again.
        stopUpdatingLocation();
        unregisterKeepReceiver();
        keepReceiver = null;
        startLocation = false;
    }

    // The receiver is registered on the activity, so it goes with it.
    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // Reaches the activity only through the isRegisterReceiver check in
        // unregisterKeepReceiver.
        unregisterKeepReceiver();
    }

    private void unregisterKeepReceiver() {
        // The flag limits unregisterReceiver to a receiver that this module has registered.
        if (isRegisterReceiver) {
            ((Activity) mUniSDKInstance.getContext()).unregisterReceiver(keepReceiver);
            isRegisterReceiver = false;
        }
    }

    /**
     * 开始持续定位
     *
     * @param data     传输参数
     * @param callback 监听回调
     */
    @UniJSMethod
    public void startUpdatingLocation(JSONObject data, UniJSCallback callback) {
        startLocation = true;
        isOnce = false;

        // Unlike a single fix, a missing timeout or interval keeps its current value, and
        // reGeocode can only turn address lookup on.
        if (data.containsKey("locationTimeout")) {
            Constance.locationTimeout = data.getIntValue("locationTimeout") * 1000;
        }
        if (data.containsKey("locationInterval")) {
            Constance.locationInterval = data.getIntValue("locationInterval") * 1000;
        }

        // isAllow selects background mode, which adds the background permission and its request
        // code.
        if (data.containsKey("isAllow") && data.getBooleanValue("isAllow")) {
            enableBackgroundLocation = true;
        } else {
            enableBackgroundLocation = false;
        }

        if (data.containsKey("reGeocode") && data.getBooleanValue("reGeocode")) {
            Constance.isNeedAddress = true;
        }

        if (data.containsKey("openGps") && data.getBooleanValue("openGps")) {
            Constance.openGps = true;
        } else {
            Constance.openGps = false;
        }

        if (data.containsKey("openGnss") && data.getBooleanValue("openGnss")) {
            Constance.openGnss = true;
        } else {
            Constance.openGnss = false;
        }

        // The helper receives the callback before the permission result arrives.
        locationUtils.startUpdatingLocation(null, callback);

        // 动态申请定位权限
        checkCoarseLocationPermission();
    }


    //取消定位，并清空配置信息
    @UniJSMethod
    public void stopUpdatingLocation() {
        // Without a client nothing is reset except isOnce, which returns to single-fix mode in
        // both cases.
        if (locationUtils.mLocationClient != null) {
            locationUtils.mLocationClient.disableLocInForeground(true);

            locationUtils.mLocationClient.stop();
            //释放对象
            locationUtils.locationClientOption = null;
            locationUtils.mLocationClient = null;
            locationUtils.updateCallback = null;
            locationUtils.mKeepAliveCallback = null;
            // Restores the same interval and timeout that Constance starts with: 10 s and 5 s.
            Constance.locationInterval = 10 * 1000;
            Constance.locationTimeout = 5 * 1000;
            Constance.isNeedAddress = false;
            Constance.openGps = false;

            enableBackgroundLocation = false;
            startLocation = false;

        }
        isOnce = true;
    }


    //销毁单次定位
    @UniJSMethod
    public void destoryOnceLocation() {
        OnceLocationUtils.destory();
    }


    //gps转换

    /**
     * 高德转百度
     */
    @UniJSMethod(uiThread = false)
    public JSONObject gcj02ToBd09(Double lat, Double lon) {
        // Each converter returns {"latitude", "longitude"} built from the pair that GpsUtils
        // returns.
        return latlngToJsonobject(GpsUtils.gcj02_bd09(lat, lon));
    }


    /**
     * 百度坐标转高德
     */
    @UniJSMethod(uiThread = false)
    public JSONObject bd09ToGcj02(Double lat, Double lon) {
        return latlngToJsonobject(GpsUtils.bd09_gcj02(lat, lon));
    }


    /**
     * 百度转WGS84
     */
    @UniJSMethod(uiThread = false)
    public JSONObject bd09ToWgs84(Double lat, Double lon) {
        return latlngToJsonobject(GpsUtils.bd09_wgs84(lat, lon));
    }


    /**
     * 高德转WGS84
     */
    @UniJSMethod(uiThread = false)
    public JSONObject gcj02ToWgs84(Double lat, Double lon) {
        return latlngToJsonobject(GpsUtils.gcj02_wgs84(lat, lon));
    }


    /**
     * WGS84 转高德
     */
    @UniJSMethod(uiThread = false)
    public JSONObject wgs84ToGcj02(Double lat, Double lon) {
        return latlngToJsonobject(GpsUtils.wgs84_gcj02(lat, lon));
    }



    /**
     * Expects arr[0] to be the latitude and arr[1] the longitude.
     */
    private JSONObject latlngToJsonobject(double[] arr) {
        JSONObject jo = new JSONObject();
        jo.put("latitude", arr[0]);
        jo.put("longitude", arr[1]);
        return jo;
    }


    //定位后台持续定位通知
    private static final String NOTIFICATION_CHANNEL_NAME = "BackgroundLocation";
    private NotificationManager notificationManager = null;
    boolean isCreateChannel = false;
    /**
     * Builds the notification used for continuous background updates. On Android 8 and later a
     * channel named by the package name is created once per module instance, guarded by
     * isCreateChannel, and the builder is bound to that channel. Older versions use a builder
     * without a channel.
     */
    @SuppressLint("NewApi")
    private Notification buildNotification() {

        Notification.Builder builder;
        Activity currentActivityInstance = (Activity) mUniSDKInstance.getContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (null == notificationManager) {
                notificationManager = (NotificationManager) currentActivityInstance.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            String channelId = currentActivityInstance.getPackageName();
            if (!isCreateChannel) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId,
                        NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableLights(true);  //是否闪灯
                notificationChannel.setLightColor(Color.BLUE); //小闪灯
                notificationChannel.setShowBadge(true);  //桌面launcher消息角标
                notificationManager.createNotificationChannel(notificationChannel);
                isCreateChannel = true;
            }
            builder = new Notification.Builder(ReflectUtils.getApplicationContext(), channelId);
        } else {
            builder = new Notification.Builder(ReflectUtils.getApplicationContext());
        }
        builder.setSmallIcon(android.R.drawable.ic_menu_mylocation);
        builder.setContentTitle("正在进行后台定位").setContentText("后台定位通知").setWhen(System.currentTimeMillis());
        return builder.build();
    }
}
