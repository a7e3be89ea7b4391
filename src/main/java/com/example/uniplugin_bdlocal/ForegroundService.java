/*
 * Keeps location running from a foreground service. Each start command posts the notification and
 * takes a partial wake lock and a high-performance Wi-Fi lock. It then hands the notification to
 * the shared LocationUtils client and arms an exact alarm that sends the start action back to this
 * service ten minutes later, so the chain repeats. The stop action ends the service without arming
 * a new alarm. onDestroy stops the location client, releases both locks and cancels the pending
 * alarm. Below Android 8, an InnerService is also started under the same notification id.
 */
package com.example.uniplugin_bdlocal;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class ForegroundService extends Service {
    private static final String TAG = "ForegroundService";
    private static final String NOTIFICATION_CHANNEL_ID = "999";
    private static final String NOTIFICATION_CHANNEL_NAME = "Test";
    private static final String NOTIFICATION_CHANNEL_DESC = "Testing";
    /**
     * Notification id used by startForeground here, by InnerService and by LocationUtils when it
     * calls enableLocInForeground.
     */
    static final int SERVICE_ID = 2023;
    /**
     * 10 * 60 * 1000 = 600,000 ms, the delay of the alarm armed on each start command.
     */
    private static final long INTERVAL = 10 * 60 * 1000; // 每10分钟执行一次
    /**
     * Built by startInForeground and passed to LocationUtils.startLocation; on Android 8 and later
     * it is not replaced if no NotificationManager is found.
     */
    Notification mNotification;
    /**
     * Both locks are replaced on each start command and released by releaseLocks.
     */
    PowerManager.WakeLock wakeLock;
    WifiManager.WifiLock wifiLock;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("ForegroundServiceNew","开启ForegroundService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // When the system restarts a sticky service it delivers a null intent, so this branch puts
        // the service back in the foreground and then runs the same lock, location and alarm steps
        // as a start action.
        if (intent == null || intent.getAction() == null) {
            // 异常退出
            startInForeground();
            Log.e(TAG, "==========================\n异常退出，重启服务\n=========================\n");
        } else {
            String action = intent.getAction();
            // An unknown action matches no case. The lock, location and alarm steps below run for
            // every action but the stop action.
            switch (action) {
                case ACTION.STARTFOREGROUND_ACTION:
                    Log.i(TAG, "Received Start Foreground Intent ");
                    startInForeground();
                    break;
                case ACTION.STOPFOREGROUND_ACTION:
                    Log.i(TAG, "Received Stop Foreground Intent");
                    // Returning here skips the lock, location and alarm steps, so no new alarm is
                    // armed; onDestroy then cancels the pending one and releases the locks.
                    stopForeground(true);
                    stopSelf();
                    return START_NOT_STICKY;
            }
        }
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // A new wake lock and Wi-Fi lock are created and acquired on every start command, once the
        // previous ones are released.
        releaseLocks();
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "foregroundservice: mywakelock");
        // 高频率Wifi扫描锁
        wifiLock = ((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "Gaode location");
        try {
            // 365L forces long arithmetic: 365 * 24 * 3600 * 1000 = 31,536,000,000 ms, which would
            // overflow an int. An exception from either acquire is only logged, and the method
            // carries on.
            wakeLock.acquire(365L * 24 * 3600 * 1000);
            wifiLock.acquire();
        } catch (Exception e) {
            Log.e(TAG, "==========================\nWakeLock错误信息\n=========================\n");
        }
        Log.d(TAG, "onStartCommand: 进来了");
        // For the start action and a null intent, startInForeground has just built mNotification;
        // for an unknown action the field keeps its earlier value, which may be null.
        startLocation();
        // Each delivery of this alarm comes back through onStartCommand and arms the next one,
        // giving one start command about every 600,000 ms.
        startAlarmTask();
        // 保活代码
        // 如果Service被终止
        // 当资源允许情况下，重启service
        return START_STICKY;
    }

    private void startAlarmTask() {
        // 使用AlarmManager启动定时任务
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device, so the start intent fires at now +
        // 600,000 ms even if the device sleeps.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + INTERVAL, restartIntent());
    }

    /**
     * The restart alarm's pending intent; onDestroy cancels the same one.
     */
    private PendingIntent restartIntent() {
        Intent intent = new Intent(this, ForegroundService.class);
        intent.setAction(ACTION.STARTFOREGROUND_ACTION);
        // Request code 0, the same component and the same action give the same PendingIntent on
        // every call, so a new alarm replaces the earlier one instead of adding a second.
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void startInForeground() {
        // On Android 8 and later the notification is posted on channel NOTIFICATION_CHANNEL_ID,
        // which is created first; creating it again on later calls is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = createNotificationChannel();

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null) {
                return;
            }
            notificationManager.createNotificationChannel(channel);
            mNotification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setAutoCancel(true)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setOngoing(true)
                    .setContentTitle("适配android 8限制后台定位功能")
                    .setContentText("正在后台定位")
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setWhen(System.currentTimeMillis())
                    .build();
            // LocationUtils passes the same SERVICE_ID to enableLocInForeground.
            startForeground(SERVICE_ID, mNotification);
        } else {
            mNotification = new Notification();
            startForeground(SERVICE_ID, mNotification);
            // Below Android 8 an empty Notification is used, and InnerService runs its own
            // startForeground and stopForeground with the same SERVICE_ID.
            startService(new Intent(this, InnerService.class));
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private NotificationChannel createNotificationChannel() {

        NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME,
                NotificationManager.IMPORTANCE_LOW);
        mChannel.setDescription(NOTIFICATION_CHANNEL_DESC);

        return mChannel;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping this service stops the shared location client and clears it, releases the
        // locks and cancels the restart alarm.
        LocationUtils.init().destory();
        releaseLocks();
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(restartIntent());
        Log.d("ForegroundServiceNew","销毁ForegroundService");
    }

    /**
     * isHeld guards against releasing a lock that was never acquired, for example when acquire
     * threw, or one that was already released.
     */
    private void releaseLocks() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    private void startLocation() {
        LocationUtils.init().startLocation(mNotification);
    }

    /**
     * Started only before Android 8. In one start command it enters the foreground with SERVICE_ID
     * and an empty notification, leaves the foreground removing that notification, and stops
     * itself.
     */
    public static class InnerService extends Service {
        @Override
        public void onCreate() {
            super.onCreate();
            Log.d("InnerServiceNew","开启InnerService");
        }
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            startForeground(SERVICE_ID, new Notification());
            stopForeground(true);
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
        @Override
        public void onDestroy() {
            super.onDestroy();
            Log.d("InnerServiceNew","销毁InnerService");
        }
    }
    /**
     * Intent actions read by onStartCommand; restartIntent sends the start action.
     */
    public interface ACTION {
        String STARTFOREGROUND_ACTION = "com.action.startforeground";
        String STOPFOREGROUND_ACTION = "com.action.stopforeground";
    }
}
