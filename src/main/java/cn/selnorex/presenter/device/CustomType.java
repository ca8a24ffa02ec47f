/*
 * Seven public string constants naming app editions; the values mix case and style, so any
 * comparison against them must match the exact spelling shown.
 */
package cn.selnorex.presenter.device;

/**
 * 不同的App版本，为了跟OEM厂商做区别，这里定义出来
 */
public class CustomType {
    public static final String Allview = "ALLVIEW";
    public static final String Selnorex = "selnorex";
    public static final String XLYNE = "xlyne";
    public static final String TianWangINO = "TianWangINO";
    public static final String THREE_PLUS = "3plus";
    public static final String TECH_FUSION = "TechFusion";
    public static final String WatchLife = "WatchLife";
}
