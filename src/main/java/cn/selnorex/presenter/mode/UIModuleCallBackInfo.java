/*
 * Carries one UI-bound event: a message-type string, usually one of the constants below, plus the
 * payload fields filled by whichever constructor was used. The payloads are weather data (a city
 * name and list), OTA data (a server version and path) or a Bluetooth command type, and the
 * single-argument constructor sets none of them. Fields the chosen constructor does not set stay
 * null, so msgType is what tells a reader which payload fields hold data. The static OTA flag is
 * shared by all instances rather than carried per event.
 */
package cn.selnorex.presenter.mode;

import cn.selnorex.bluetooth.mode.WeatherBT;
import cn.selnorex.ota.mode.OTAPathVersion;
import cn.selnorex.presenter.interfaces.PVBluetoothCallback;

import java.util.List;

public class UIModuleCallBackInfo {
    /**
     * Matching is done on each constant's exact string value, not its field name, so editing a
     * value, including any trailing characters, changes which events compare equal.
     */
    public static final String MSG_TYPE_PASSWORD_ERROR = "MSG_TYPE_PASSWORD_ERROR";
    public static final String MSG_TYPE_ACTION_EXISTACCOUNT = "MSG_TYPE_ACTION_EXISTACCOUNT";
    public static final String MSG_TYPE_ACTION_UNPAIR = "MSG_TYPE_ACTION_UNPAIR";
    public static final String MSG_TYPE_TOKEN_EXPIRED = "MSG_TYPE_TOKEN_EXPIRED";
    public static final String MSG_TYPE_CANCEL_AUTO_CONNECT = "MSG_TYPE_CANCEL_AUTO_CONNECT ";
    public static final String MSG_TYPE_START_AUTO_CONNECT = "MSG_TYPE_START_AUTO_CONNECT ";
    public static final String MSG_TYPE_LOCATION = "MSG_TYPE_LOCATION";
    public static final String MST_TYPE_UPDATE_UI = "MST_TYPE_UPDATE_UI";
    public static final String MSG_TYPE_BLUETOOTH_ON = "MSG_TYPE_BLUETOOTH_ON";
    public static final String MSG_TYPE_BLUETOOTH_OFF = "MSG_TYPE_BLUETOOTH_OFF";
    public static final String MSG_UPLOAD_DATA = "MSG_UPLOAD_DATA";
    public static final String MSG_DOWNLOAD_DATA = "MSG_DOWNLOAD_DATA";
    public static final String MSG_NULL = "MSG_NULL";
    public static final String MSG_PERMIT_START_DOWNLOAD_DATA = "MSG_PERMIT_START_DOWNLOAD_DATA";
    public static final String MSG_TYPE_SYNC_SUCCESS = "MSG_TYPE_SYNC_SUCCESS";
    public static final String MSG_TYPE_ACTION_GOOGLEFIT_UPLOAD_SPORT = "MSG_TYPE_ACTION_GOOGLEFIT_UPLOAD_SPORT ";
    public static final String MSG_TYPE_ACTION_GOOGLEFIT_UPLOAD_SLEEP = "MSG_TYPE_ACTION_GOOGLEFIT_UPLOAD_SLEEP ";
    public static final String MSG_TYPE_ACTION_GOOGLEFIT_UPLOAD_HEART_RATE = "MSG_TYPE_ACTION_GOOGLEFIT_UPLOAD_HEART_RATE ";
    public static final String MSG_TYPE_DEVICE_RESET = "MSG_TYPE_DEVICE_RESET";
    public static final String MSG_TYPE_CLOSE_FOREGROUND_SERVER = "MSG_TYPE_CLOSE_FOREGROUND_SERVER";
    public static final String MSG_TYPE_RESTART_LOCATION = "MSG_TYPE_RESTART_LOCATION";
    public static final String MSG_TYPE_UPDATE_NB_WEATHER = "MSG_TYPE_UPDATE_NB_WEATHER";
    public static final String MSG_TYPE_CLOSE_ACTIVITY = "MSG_TYPE_CLOSE_ACTIVITY";
    public static final String MSG_TYPE_UPDATE_LATEST_VERSION = "MSG_TYPE_UPDATE_LATEST_VERSION";
    public static final String MSG_TYPE_GONE_NEW_VERSION = "MSG_TYPE_GONE_NEW_VERSION";
    public static final String MSG_TYPE_NEW_VERSION = "MSG_TYPE_NEW_VERSION";
    public static final String MSG_TYPE_NEW_VERSION_CHILD = "MSG_TYPE_NEW_VERSION_CHILD";
    public static final String MSG_TYPE_UPDATE_SUCCESS = "MSG_TYPE_UPDATE_SUCCESS";
    public static final String MSG_TYPE_UPDATE_FAIL = "MSG_TYPE_UPDATE_FAIL";
    public static final String MSG_TYPE_SYNC_REAL_TIME_SUCCESS = "MSG_TYPE_SYNC_REAL_TIME_SUCCESS";
    public static final String MSG_TYPE_SEND_SOS = "MSG_TYPE_SEND_SOS";
    public static final String MSG_TYPE_UPDATE_SPORT_DATA = "MSG_TYPE_UPDATE_SPORT_DATA";
    public static final String MSG_TYPE_SERVER_ERROR = "MSG_TYPE_SERVER_ERROR";
    public static final String MSG_TYPE_GOOGLE_EXPERIENCE = "MSG_TYPE_GOOGLE_EXPERIENCE";
    public static final String MSG_TYPE_UPDATE_SLEEP_DATA = "MSG_TYPE_UPDATE_SLEEP_DATA";
    public static final String MSG_TYPE_SYNC_GPS_DATA_SUCCESS = "MSG_TYPE_GPS_DATA_SUCCESS";
    public static final String MSG_TYPE_UPDATE_ACTIVITY_IMAGE = "MSG_TYPE_UPDATE_ACTIVITY_IMAGE";
    public static final String MSG_TYPE_UPDATE_CURR_MONTH_DATA = "MSG_TYPE_UPDATE_CURR_MONTH_DATA";
    public static final String MSG_TYPE_SYNC_ALL_SUCCESS = "MSG_TYPE_SYNC_ALL_SUCCESS";
    public static final String MSG_TYPE_SYNC_ING = "MSG_TYPE_SYNC_ING";
    /**
     * Static, so a single value is shared by every instance and every reader in the process; it
     * starts false and changes only when some caller assigns it.
     */
    public static boolean isCanOTANow = false;
    public String msgType;
    public String weatherCityName;
    /**
     * Holds the list reference as passed to the weather constructor; it is null for events built
     * with any other constructor.
     */
    public List<WeatherBT> weatherBTS;
    public String serverVersion;
    /**
     * Set only by the OTA constructor, together with serverVersion; both stay null otherwise.
     */
    public OTAPathVersion otaPathVersion;
    public PVBluetoothCallback.BluetoothCommandType bluetoothCommandType;

    public UIModuleCallBackInfo(String msgType) {
        this.msgType = msgType;
    }

    /**
     * This constructor and the weather constructor below both take (String, String, third), so
     * Java picks between them by the third argument's static type; a bare null there is ambiguous
     * and will not compile without a cast.
     */
    public UIModuleCallBackInfo(String msgType, String serverVersion, OTAPathVersion otaPathVersion) {
        this.msgType = msgType;
        this.serverVersion = serverVersion;
        this.otaPathVersion = otaPathVersion;
    }

    public UIModuleCallBackInfo(String msgType, String weatherCityName, List<WeatherBT> weatherBTS) {
        this.msgType = msgType;
        this.weatherCityName = weatherCityName;
        this.weatherBTS = weatherBTS;
    }

    /**
     * Only constructor that fills bluetoothCommandType, leaving the weather and OTA fields null.
     */
    public UIModuleCallBackInfo(String msgType, PVBluetoothCallback.BluetoothCommandType bluetoothCommandType) {
        this.msgType = msgType;
        this.bluetoothCommandType = bluetoothCommandType;
    }
}
