/*
 * Runs one BLE scan at a time and passes results to a single callback on the main thread.
 * startScan first ends any running scan, then starts the platform scanner and sets a 30-second
 * timeout. stopScan clears the state, cancels the timeout, stops the scanner and tells the
 * previous callback whether time ran out. BluetoothScanAppContext.init supplies the context used
 * to find the system manager; without it the default adapter is used.
 */
package cn.selnorex.bluetoothscan

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.Handler
import android.os.Looper
import cn.selnorex.bluetoothscan.interfaces.IBluetoothScanResultCallBack
import cn.selnorex.presenter.util.LogUtil

/**
 * BLE 扫描：同一时间只有一个回调，SCAN_TIME 后自动停止（onStopScan(true)）
 */
object BluetoothScan {
    private const val TAG = "BluetoothScan"
    private const val SCAN_TIME = 30000L
    private val handler = Handler(Looper.getMainLooper())
    private var callBack: IBluetoothScanResultCallBack? = null
    private var scanning = false
    private val timeoutRunnable = Runnable { stopScan(true) }

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            // The post reads callBack only when it runs, so a result that arrives after stopScan
            // is dropped.
            handler.post { callBack?.onLeScan(result.device, result.rssi) }
        }

        override fun onScanFailed(errorCode: Int) {
            LogUtil.e(TAG, "扫描失败: $errorCode")
            handler.post { stopScan(false) }
        }
    }

    private fun adapter(): BluetoothAdapter? {
        val manager = BluetoothScanAppContext.context?.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?
        return manager?.adapter ?: BluetoothAdapter.getDefaultAdapter()
    }

    fun startScan(cb: IBluetoothScanResultCallBack?) {
        // The previous callback receives onStopScan(false) before a new scan replaces it.
        stopScan(false)
        val scanner = adapter()?.takeIf { it.isEnabled }?.bluetoothLeScanner
        if (scanner == null) {
            // When Bluetooth is off or absent, the caller receives onStopScan(false) without
            // onStart.
            cb?.onStopScan(false)
            return
        }
        callBack = cb
        scanning = true
        cb?.onStart()
        try {
            scanner.startScan(scanCallback)
        } catch (e: SecurityException) {
            LogUtil.e(TAG, "没有扫描权限: $e")
            stopScan(false)
            return
        }
        handler.postDelayed(timeoutRunnable, SCAN_TIME)
    }

    fun stopScan(isTimeout: Boolean) {
        // This guard turns repeat calls into no-ops, so onStopScan fires once per scan.
        if (!scanning) return
        val cb = callBack
        scanning = false
        // State is cleared before onStopScan, so the callback can start a new scan from inside it.
        callBack = null
        handler.removeCallbacks(timeoutRunnable)
        try {
            adapter()?.bluetoothLeScanner?.stopScan(scanCallback)
        } catch (e: Exception) {
            LogUtil.e(TAG, "停止扫描: $e")
        }
        cb?.onStopScan(isTimeout)
    }
}
