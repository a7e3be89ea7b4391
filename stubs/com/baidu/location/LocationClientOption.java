// Stand-in for the location SDK (device and server): the settings a LocationClient keeps a copy of.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy }

    public enum FirstLocType { SPEED_IN_FIRST_LOC }

    String coorType = "gcj02";
    int scanSpan;
    boolean onceLocation;
    boolean openGps;
    boolean isNeedAddress;
    boolean isNeedLocationDescribe;
    boolean isNeedAltitude;

    public LocationClientOption() {
    }

    public LocationClientOption(LocationClientOption other) {
        coorType = other.coorType;
        scanSpan = other.scanSpan;
        onceLocation = other.onceLocation;
        openGps = other.openGps;
        isNeedAddress = other.isNeedAddress;
        isNeedLocationDescribe = other.isNeedLocationDescribe;
        isNeedAltitude = other.isNeedAltitude;
    }

    /**
     * This setter and the others down to setNeedNewVersionRgc do nothing in this stub, whereas the
     * SDK uses the mode to choose between GPS, network or both.
     */
    public void setLocationMode(LocationMode mode) {
    }

    public void setFirstLocType(FirstLocType type) {
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }

    public void setTimeOut(int timeOut) {
    }

    public void setWifiCacheTimeOut(int timeOut) {
    }

    public void setNeedNewVersionRgc(boolean need) {
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Milliseconds between fixes; below 1000 gives one fix. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
        this.isNeedLocationDescribe = isNeedLocationDescribe;
    }

    public void setIsNeedAltitude(boolean isNeedAltitude) {
        this.isNeedAltitude = isNeedAltitude;
    }
}
