// Stand-in for Baidu location SDK BDLocation (one position fix).
package com.baidu.location;

/**
 * Only these seven values exist here; Baidu's class also has getLocType, which tells whether the
 * fix succeeded, and more.
 */
public class BDLocation {

    private double latitude;
    private double longitude;
    private float radius;
    private float direction;
    private String city;
    private String cityCode;
    private String addrStr;

    /**
     * Reads "latitude,longitude,radius,direction,city,cityCode,address" (the address may hold commas;
     * missing trailing fields are empty).
     */
    static BDLocation parse(String setting) {
        String[] f = java.util.Arrays.copyOf(setting.split(",", 7), 7);
        BDLocation l = new BDLocation();
        l.latitude = Double.parseDouble(f[0].trim());
        l.longitude = Double.parseDouble(f[1].trim());
        l.radius = f[2] == null || f[2].trim().isEmpty() ? 0 : Float.parseFloat(f[2].trim());
        l.direction = f[3] == null || f[3].trim().isEmpty() ? 0 : Float.parseFloat(f[3].trim());
        l.city = f[4] == null ? "" : f[4].trim();
        l.cityCode = f[5] == null ? "" : f[5].trim();
        l.addrStr = f[6] == null ? "" : f[6].trim();
        return l;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public float getDirection() {
        return direction;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
