/*
 * EventBus message whose RECONNECT type BluetoothManager posts when an auto-reconnect watch drops.
 */
package cn.selnorex.bluetooth.mode;

/**
 * 需要扫描重连时发出的 EventBus 消息
 */
public class BluetoothScanEvent {
    public static final String RECONNECT = "cn.selnorex.bluetooth.RECONNECT";
    public String msgType;

    public BluetoothScanEvent(String msgType) {
        this.msgType = msgType;
    }
}
