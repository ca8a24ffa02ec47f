/*
 * Receives BluetoothScan events: onStart when a scan begins, onLeScan for each result, then
 * onStopScan.
 */
package cn.selnorex.bluetoothscan.interfaces;

import android.bluetooth.BluetoothDevice;

/**
 * 扫描结果回调（主线程）
 */
public interface IBluetoothScanResultCallBack {
    void onStart();

    void onLeScan(BluetoothDevice device, int rssi);

    void onStopScan(boolean isTimeout);
}
