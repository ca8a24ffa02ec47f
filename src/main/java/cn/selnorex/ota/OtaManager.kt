/*
 * Runs one firmware transfer at a time on a background thread and posts progress and result to the
 * main thread through a main-looper Handler. The running field names the current transfer thread:
 * start, endService and onBluetoothClose change it, and the thread stops once it sees a change.
 * finish lets only the still-registered thread report a result.
 */
package cn.selnorex.ota

import android.os.Handler
import android.os.Looper
import cn.selnorex.ota.interfaces.IUpdateProgressCallBack
import cn.selnorex.ota.util.OtaUtil
import cn.selnorex.presenter.util.LogUtil
import java.io.File
import cn.selnorex.stubs.dfu.DfuTarget

/**
 * 固件传输：把各固件文件按包发给 DFU 目标，进度和结果回调到主线程
 */
object OtaManager {
    private const val TAG = "OtaManager"
    private val handler = Handler(Looper.getMainLooper())
    private var callBack: IUpdateProgressCallBack? = null
    @Volatile
    private var running: Thread? = null

    /** target 为 DFU 名称或设备地址；images 中空路径跳过 */
    @Synchronized
    fun start(target: String?, images: List<String?>, callBack: IUpdateProgressCallBack?) {
        // Orphans any earlier transfer first, so its thread stops at its next packet and never
        // reports.
        endService()
        this.callBack = callBack
        val files = images.filter { !it.isNullOrEmpty() }.map { File(it!!) }
        LogUtil.i(TAG, "start target: $target, files: $files")
        if (target.isNullOrEmpty() || files.isEmpty() || files.any { !it.isFile || it.length() == 0L }) {
            // This lambda captures the parameter, not the field, so clearCallback does not
            // suppress this failure.
            handler.post { callBack?.updateResult(false) }
            return
        }
        val thread = Thread { transfer(target, files) }
        running = thread
        thread.start()
    }

    private fun transfer(target: String, files: List<File>) {
        val self = Thread.currentThread()
        var ok = true
        try {
            val dfu = DfuTarget(target)
            val size = DfuTarget.PACKET_SIZE
            // The total is the sum of ceil(length / packet size) per file: with a packet size of
            // 20, files of 45 and 20 bytes give 3 + 1 = 4.
            val total = files.sumOf { ((it.length() + size - 1) / size).toInt() }
            handler.post { callBack?.curUpdateMax(total) }
            var sent = 0
            loop@ for (file in files) {
                val data = OtaUtil.readFile(file.absolutePath)
                dfu.startImage(data.size.toLong())
                var offset = 0
                while (offset < data.size) {
                    // start does not reset the stop flag, so it must be false before a new
                    // transfer, or the first packet check fails the transfer.
                    if (running !== self || OtaApolloCommand.stopped) {
                        ok = false
                        break@loop
                    }
                    val len = minOf(size, data.size - offset)
                    dfu.sendPacket(data, offset, len)
                    offset += len
                    // Copied into a val because the posted lambda runs later, when sent may
                    // already have advanced.
                    val progress = ++sent
                    handler.post { callBack?.curUpdateProgress(progress) }
                }
                if (!dfu.validate()) {
                    ok = false
                    break
                }
            }
        } catch (e: Exception) {
            LogUtil.e(TAG, "transfer: $e")
            ok = false
        }
        finish(self, ok)
    }

    private fun finish(thread: Thread, ok: Boolean) {
        synchronized(this) {
            // The check and the clear happen under the lock, so exactly one caller reports for a
            // given thread.
            if (running !== thread) return
            running = null
        }
        LogUtil.i(TAG, "update result: $ok")
        handler.post { callBack?.updateResult(ok) }
    }

    /** 结束升级，不再回调结果 */
    @Synchronized
    fun endService() {
        running = null
    }

    /** 蓝牙关闭：正在升级的结果为失败 */
    fun onBluetoothClose() {
        // Reports failure at once and clears running; the transfer thread then stops at its next
        // check, and its own finish returns without reporting.
        running?.let { finish(it, false) }
    }

    fun clearCallback() {
        callBack = null
    }
}
