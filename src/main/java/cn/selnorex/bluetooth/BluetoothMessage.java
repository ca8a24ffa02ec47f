/*
 * EventBus payload carrying a connection or watch-event type string and, for per-watch events, the
 * MAC.
 */
package cn.selnorex.bluetooth;

/**
 * 蓝牙连接状态和手表事件的 EventBus 消息
 */
public class BluetoothMessage {
    public static final String ACTION_GATT_DISCOVERED = "cn.selnorex.bluetooth.ACTION_GATT_DISCOVERED";
    public static final String ACTION_GATT_DISCONNECTED = "cn.selnorex.bluetooth.ACTION_GATT_DISCONNECTED";
    public static final String START_SERVICE_SUCCESS = "cn.selnorex.bluetooth.START_SERVICE_SUCCESS";
    /** 手表发来的事件: 找手机开始 / 结束, 拍照 */
    public static final String ACTION_FIND_PHONE = "cn.selnorex.bluetooth.ACTION_FIND_PHONE";
    public static final String ACTION_FIND_PHONE_END = "cn.selnorex.bluetooth.ACTION_FIND_PHONE_END";
    public static final String ACTION_TAKE_PHOTO = "cn.selnorex.bluetooth.ACTION_TAKE_PHOTO";

    /**
     * One of the constants here, or the long-distance-or-shutdown string BluetoothManager posts
     * for a drop before ready.
     */
    public String msgType;
    /**
     * Null when the one-argument constructor is used, as for START_SERVICE_SUCCESS.
     */
    public String mac;

    public BluetoothMessage(String msgType) {
        this.msgType = msgType;
    }

    public BluetoothMessage(String msgType, String mac) {
        this.msgType = msgType;
        this.mac = mac;
    }
}
