/*
 * Process-wide singleton holding the last province and city. The fields are volatile because a
 * geocoding thread writes them and other threads read them. The setters turn null into "", so the
 * getters never return null.
 */
package com.evrinix.familydoctor.locationbaidu;

/**
 * Last located province and city; both "" until MyLocationUtils has located the device.
 */
public class LocationBean {
    private static final LocationBean mInstance = new LocationBean();
    private volatile String province = "";
    private volatile String city = "";

    private LocationBean() {
    }

    public static LocationBean getInstance() {
        return mInstance;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province != null ? province : "";
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city != null ? city : "";
    }
}
