// Stand-in for Baidu location SDK LocationClientOption (plain holder of the request settings).
package com.baidu.location;

/**
 * Unlike the SDK, these settings are stored but never read.
 */
public class LocationClientOption {

    private boolean openGps;
    private String coorType;
    private boolean needAddress;
    private int scanSpan;
    private String addrType;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }
}
