// Stand-in for the location SDK (device and server). Fixes come from Android's LocationManager and
// addresses from android.location.Geocoder; a fix is given on start() and again every scan span
// until stop(). Coordinates are turned from the device's WGS-84 into the option's type (bd09 is
// given as bd09ll: Baidu's Mercator projection is not rebuilt).
package com.baidu.location;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.example.uniplugin_bdlocal.GpsUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final int TYPE_GPS = 61;
    private static final int TYPE_NETWORK = 161;
    private static final int TYPE_FAILED = 62;

    private static boolean agreePrivacy;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private int foregroundId;

    private final Runnable fix = new Runnable() {
        @Override
        public void run() {
            BDLocation location = locate();
            for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (!option.onceLocation && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public static void setAgreePrivacy(boolean agree) {
        agreePrivacy = agree;
    }

    public LocationClient(Context context) {
        this.context = context;
    }

    /** The client reads a copy: later changes to the option reach it only through this call. */
    public void setLocOption(LocationClientOption option) {
        this.option = new LocationClientOption(option);
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        handler.removeCallbacks(fix);
        handler.post(fix);
    }

    public void stop() {
        handler.removeCallbacks(fix);
    }

    /** Locating in the foreground shows its notification under the given id. */
    public void enableLocInForeground(int id, Notification notification) {
        // Only the notification is posted here, whereas the SDK also runs its location service in
        // the foreground under it.
        foregroundId = id;
        notifications().notify(id, notification);
    }

    public void disableLocInForeground(boolean removeNotification) {
        if (removeNotification && foregroundId != 0) {
            notifications().cancel(foregroundId);
        }
        foregroundId = 0;
    }

    private NotificationManager notifications() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private BDLocation locate() {
        BDLocation result = new BDLocation();
        result.locType = TYPE_FAILED;
        if (!agreePrivacy) {
            result.locTypeDescription = "privacy consent not given";
            return result;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String[] providers = option.openGps
                ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER};
        Location device = null;
        try {
            for (int i = 0; i < providers.length && device == null; i++) {
                device = manager.getLastKnownLocation(providers[i]);
            }
        } catch (SecurityException e) {
            result.locTypeDescription = "no location permission";
            return result;
        }
        if (device == null) {
            result.locTypeDescription = "no location fix on the device";
            return result;
        }
        boolean gps = LocationManager.GPS_PROVIDER.equals(device.getProvider());
        result.locType = gps ? TYPE_GPS : TYPE_NETWORK;
        result.locTypeDescription = gps ? "GPS location successful" : "network location successful";
        double[] point = GpsUtils.wgs84_gcj02(device.getLatitude(), device.getLongitude());
        if (!"gcj02".equals(option.coorType)) {
            point = GpsUtils.gcj02_bd09(point[0], point[1]);
        }
        result.latitude = point[0];
        result.longitude = point[1];
        result.altitude = device.getAltitude();
        result.radius = device.getAccuracy();
        result.speed = device.getSpeed();
        result.direction = device.getBearing();
        result.hasAltitude = option.isNeedAltitude && device.hasAltitude();
        result.hasSpeed = device.hasSpeed();
        result.hasRadius = device.hasAccuracy();
        if (option.isNeedAddress) {
            geocode(result, device);
        }
        return result;
    }

    private void geocode(BDLocation result, Location device) {
        List<android.location.Address> found;
        try {
            found = new Geocoder(context).getFromLocation(device.getLatitude(), device.getLongitude(), 1);
        } catch (IOException e) {
            return;
        }
        if (found == null || found.isEmpty()) {
            return;
        }
        android.location.Address place = found.get(0);
        // cityCode and town are never filled in this stub, whereas the SDK's reverse geocoding
        // carries both.
        Address address = new Address();
        address.country = place.getCountryName();
        address.countryCode = place.getCountryCode();
        address.province = place.getAdminArea();
        address.city = place.getLocality();
        address.district = place.getSubLocality();
        address.street = place.getThoroughfare();
        address.streetNumber = place.getSubThoroughfare();
        result.address = address;
        if (option.isNeedLocationDescribe) {
            result.locationDescribe = place.getFeatureName();
        }
    }
}
