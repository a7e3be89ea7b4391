// Stand-in for the location SDK (device and server): the settings a LocationClient reads at each fix.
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
