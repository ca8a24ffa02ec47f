/*
 * Holds the context that BluetoothScan uses, preferring the application context when there is one.
 */
package cn.selnorex.bluetoothscan

import android.content.Context

object BluetoothScanAppContext {
    var context: Context? = null
        private set

    fun init(ctx: Context?) {
        context = ctx?.applicationContext ?: ctx
    }
}
