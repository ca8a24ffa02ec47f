package cn.selnorex.bluetooth;

/**
 * 蓝牙连接状态的 EventBus 消息
 */
public class BluetoothMessage {
    public static final String ACTION_GATT_DISCOVERED = "cn.selnorex.bluetooth.ACTION_GATT_DISCOVERED";
    public static final String ACTION_GATT_DISCONNECTED = "cn.selnorex.bluetooth.ACTION_GATT_DISCONNECTED";
    public static final String START_SERVICE_SUCCESS = "cn.selnorex.bluetooth.START_SERVICE_SUCCESS";

    public String msgType;
    public String mac;

    public BluetoothMessage(String msgType) {
        this.msgType = msgType;
    }

    public BluetoothMessage(String msgType, String mac) {
        this.msgType = msgType;
        this.mac = mac;
    }
}
