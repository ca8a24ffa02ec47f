/*
 * Holds a latitude and a longitude in public mutable fields; toString renders both values on one
 * readable line.
 */
package cn.selnorex.presenter.mode;

/**
 * 定位信息（EventBus 消息）
 */
public class LocationInfo {
    public double latitude;
    public double longitude;

    public LocationInfo(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "LocationInfo{latitude=" + latitude + ", longitude=" + longitude + "}";
    }
}
