package cn.selnorex.presenter;

/**
 * presenter 层常量
 */
public class PPublicConstant {
    /** 经纬度都为此值时表示重置天气定位（不是有效的经纬度） */
    public static final double RESET_LOCATION_LAT_LNG = -1000;
}
