// Stand-in for the location SDK (device and server): one result of a LocationClient.
package com.baidu.location;

public class BDLocation {
    int locType;
    String locTypeDescription;
    double latitude;
    double longitude;
    double altitude;
    float radius;
    float speed;
    float direction;
    boolean hasAltitude;
    boolean hasSpeed;
    boolean hasRadius;
    Address address;
    String locationDescribe;

    public int getLocType() {
        return locType;
    }

    public String getLocTypeDescription() {
        return locTypeDescription;
    }

    /**
     * A failed fix reads 0 here, whereas the SDK's failed fixes report Double.MIN_VALUE for
     * latitude and longitude.
     */
    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public float getRadius() {
        return radius;
    }

    public float getSpeed() {
        return speed;
    }

    public float getDirection() {
        return direction;
    }

    public boolean hasAltitude() {
        return hasAltitude;
    }

    public boolean hasSpeed() {
        return hasSpeed;
    }

    public boolean hasRadius() {
        return hasRadius;
    }

    public boolean hasAddr() {
        return address != null;
    }

    public Address getAddress() {
        return address;
    }

    public String getLocationDescribe() {
        return locationDescribe;
    }
}
