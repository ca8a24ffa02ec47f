/*
 * Forwards starting and stopping a scan straight to BluetoothScan. Stopping always passes false,
 * and the callback is passed on even when it is null.
 */
package cn.selnorex.presenter.implement

import cn.selnorex.bluetoothscan.BluetoothScan
import cn.selnorex.bluetoothscan.interfaces.IBluetoothScanResultCallBack
import cn.selnorex.presenter.interfaces.PVBluetoothScanCall

/** 扫描 presenter */
object PBluetoothScan : PVBluetoothScanCall {
    override fun startScan(callBack: IBluetoothScanResultCallBack?) = BluetoothScan.startScan(callBack)

    override fun stopScan() = BluetoothScan.stopScan(false)
}
