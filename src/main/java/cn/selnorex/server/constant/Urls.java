/*
 * Holds the server's base address and the relative path of each endpoint. MServer joins a host and
 * one of these paths into the request URL, unless the path already begins with "http".
 */
package cn.selnorex.server.constant;

/**
 * 服务器接口路径。地址不写死：HOST 取自设置项（系统属性 selnorex.server.host），
 * ServerAppContext.init 时再读一次并写入 ServerVal.host；未设置时为空，请求会失败（404）。
 */
public class Urls {
    public static final String HOST_PROPERTY = "selnorex.server.host";
    /**
     * Evaluated once, when the class loads, with an empty default. It is not final, so
     * ServerAppContext.init can overwrite it. MServer.url uses it only while ServerVal.host is
     * empty.
     */
    public static String HOST = System.getProperty(HOST_PROPERTY, "");

    /**
     * Each path begins with a slash and is appended to the host as is. For example, a host value H
     * plus LOGIN gives H/account/login, and a host that ends in a slash gives H//account/login.
     */
    public static final String REGISTER = "/account/register";
    public static final String LOGIN = "/account/login";
    public static final String FORGET_PASSWORD = "/account/forgetPassword";
    public static final String MODIFY_PASSWORD = "/account/modifyPassword";
    public static final String ACCOUNT_EDIT = "/account/edit";
    public static final String UPLOAD_IMAGE = "/account/uploadImage";
    public static final String QUERY_DD = "/dd/query";
    public static final String CREATE_DD = "/dd/create";
    public static final String PAIR = "/device/pair";
    public static final String UN_PAIR = "/device/unPair";
    public static final String PAIR_DEVICE = "/device/list";
    public static final String UPDATE_DEVICE_VERSION = "/device/updateVersion";
    public static final String FIRMWARE_VERSION = "/firmware/list";
    public static final String WATCH_FACE_LIST = "/watchFace/list";
    public static final String LEARD_TODAY = "/leard/today";
    public static final String QUERY_JOIN = "/leard/join";
    public static final String INVITE_FRIEND = "/leard/invite";
    public static final String PENDING_FRIEND = "/leard/pending";
    public static final String HANDLE_FRIEND = "/leard/handle";
    public static final String TOTAL_MEDAL = "/leard/medal";
    public static final String CITY_LIST = "/weather/city";
    public static final String WEATHER_BY_PLACE_ID = "/weather/place";
    public static final String WEATHER_BY_LOCATION = "/weather/location";
    public static final String SPORT_DATA = "/data/sport";
    public static final String SLEEP_DATA = "/data/sleep";
    public static final String HEART_RATE_DATA = "/data/heartRate";
    public static final String DELETE_EMERGENCY_CONTACT = "/sos/deleteContact";
    public static final String QUERY_EMERGENCY_CONTACT = "/sos/queryContact";
    public static final String ADD_EMERGENCY_CONTACT = "/sos/addContact";
    public static final String FEED_BACK = "/account/feedBack";
}
