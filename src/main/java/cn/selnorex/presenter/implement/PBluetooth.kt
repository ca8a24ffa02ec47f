/*
 * Turns each watch call into one BluetoothCommand leaf per target MAC and hands it to
 * BluetoothManager; send is the single path every command takes. Targets are the non-empty MACs
 * passed in, or the saved PSP MAC when none are given, and with no target at all the callback
 * fails at once. On a reply, a done lambda reads that MAC's BluetoothVar, persists fields to PSP
 * or the reminder database, and returns the value whose class picks the reported dataType number.
 * Shared state is the L28T flag, which picks the sync manager, and the pair protocol number used
 * by both bind commands. Reminder writes chain a count read and a list read so the database
 * mirrors the watch.
 */
package cn.selnorex.presenter.implement

import android.bluetooth.BluetoothDevice
import cn.selnorex.bluetooth.BluetoothManager
import cn.selnorex.bluetooth.BluetoothVar
import cn.selnorex.bluetooth.implement.MBluetooth
import cn.selnorex.bluetooth.mode.CalendarBT
import cn.selnorex.bluetooth.mode.Protocol
import cn.selnorex.bluetooth.mode.ReminderBT
import cn.selnorex.bluetooth.mode.ReminderExBT
import cn.selnorex.bluetooth.mode.WeatherBT
import cn.selnorex.bluetooth.parse.BluetoothCommand
import cn.selnorex.bluetooth.parse.base.LeafData
import cn.selnorex.bluetooth.util.ReminderProtocolType
import cn.selnorex.bluetoothscan.BluetoothScan
import cn.selnorex.bluetoothscan.interfaces.IBluetoothScanResultCallBack
import cn.selnorex.db.mode.ReminderDB
import cn.selnorex.presenter.interfaces.PVBluetoothCall
import cn.selnorex.presenter.interfaces.PVBluetoothCall.COMMAND_BIND
import cn.selnorex.presenter.interfaces.PVBluetoothCall.COMMAND_PAGE
import cn.selnorex.presenter.interfaces.PVBluetoothCall.COMMAND_PUSH
import cn.selnorex.presenter.interfaces.PVBluetoothCall.COMMAND_SYNC
import cn.selnorex.presenter.interfaces.PVBluetoothCallback
import cn.selnorex.presenter.interfaces.PVBluetoothCallback.BluetoothCommandType
import cn.selnorex.presenter.interfaces.PVBluetoothCallback.BluetoothCommandType.*
import cn.selnorex.presenter.logic.L28TSyncManager
import cn.selnorex.presenter.logic.L38IAnd42ASyncManager
import cn.selnorex.presenter.mode.Weather
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.presenter.util.ModeConvertUtil
import java.util.Calendar
import java.util.Date
import java.util.LinkedList

/**
 * 手表 presenter：每个调用变成一条命令（BluetoothCommand），经 BluetoothManager 发给手表。
 * 回复解析进 BluetoothVar 后，先把结果存进 PSP/数据库，再回调 onSuccess(arrayOf(值), 1, dataType, mac, type)。
 */
object PBluetooth : PVBluetoothCall {
    private const val TAG = "PBluetooth"
    /**
     * Chooses which sync manager syncBluetoothData starts; changed only through setL28T.
     */
    private var l28T = false
    /**
     * Pair protocol number (1, 2 or 3) written by both bind commands; starts at 1 and is changed
     * by setIsSend03PairProtocolType.
     */
    private var pairProtocol = 1

    /** 列表结果: BaseUI 的 dataType（6 运动, 7 睡眠, 8 心率） */
    private class Typed(val type: Int, val value: Any)

    // ---------------- 发送 ----------------

    private fun targets(macs: Array<out String?>?): List<String> {
        /**
         * Drops null and empty entries; a null or all-blank array leaves an empty list, which
         * triggers the saved-MAC fallback below.
         */
        val list = macs?.filterNotNull()?.filter { it.isNotEmpty() }.orEmpty()
        if (list.isNotEmpty()) return list
        /**
         * Fallback to the one saved MAC, so calls made without MACs go to the last stored watch;
         * an empty result means there is nothing to send to.
         */
        val mac = PSP.getMAC()
        return if (mac.isNullOrEmpty()) emptyList() else listOf(mac)
    }

    /**
     * Shared sender for every command. The done lambda runs only on success, reads the reply from
     * that MAC's BluetoothVar and returns the callback value, true by default. With several
     * targets cb is called once per MAC, so callers passing more than one MAC receive several
     * results.
     */
    private fun send(cb: PVBluetoothCallback?, type: BluetoothCommandType, macs: Array<out String?>?, category: Int,
                     leaf: () -> LeafData, done: (BluetoothVar) -> Any = { true }) {
        val list = targets(macs)
        if (list.isEmpty()) {
            // No target at all: fail immediately, reporting the saved MAC (possibly null or empty)
            // because there is no other MAC to name.
            cb?.onFail(PSP.getMAC(), type)
            return
        }
        for (mac in list) {
            // leaf is a factory called once per MAC, so each target gets its own LeafData with its
            // own category and listener.
            val l = leaf()
            // category tags the command in the queue; checkContainSyncCommand,
            // checkContainPageCommand and clearContactCalendarCommand look commands up by it.
            l.category = category
            l.listener = LeafData.OnResultListener { m, ok ->
                if (!ok) {
                    LogUtil.e(TAG, "$type 失败($m)")
                    cb?.onFail(m, type)
                } else {
                    val value = done(MBluetooth.getBluetoothVarByMAC(m))
                    // Typed wraps a list only to carry an explicit dataType; the callback receives
                    // the unwrapped list.
                    val data: Any = if (value is Typed) value.value else value
                    // Results are a one-element array with length 1; dataType is taken from the
                    // value before unwrapping, e.g. Typed(7, list) reports 7 and a Boolean true
                    // reports 2.
                    cb?.onSuccess(arrayOf(data), 1, dataType(value), m, type)
                }
            }
            BluetoothManager.send(mac, l)
        }
    }

    /**
     * Maps a result to the dataType number given to onSuccess; boxed Int results such as counts
     * and UIDs fall to else and report 0.
     */
    private fun dataType(v: Any) = when (v) {
        is Typed -> v.type
        is Float -> 1
        is Boolean -> 2
        is String -> 3
        is IntArray -> 4
        is LongArray -> 5
        else -> 0
    }

    /**
     * Adapts lambdas to PVBluetoothCallback, passing on only the MAC. fail defaults to ok, so a
     * callback built with one lambda runs it for both outcomes.
     */
    internal fun callback(ok: (String?) -> Unit, fail: (String?) -> Unit = ok) = object : PVBluetoothCallback {
        override fun onSuccess(data: Array<out Any>?, len: Int, dataType: Int, mac: String?, type: BluetoothCommandType?) = ok(mac)
        override fun onFail(mac: String?, type: BluetoothCommandType?) = fail(mac)
    }

    /**
     * Reuses the saved UID when positive; otherwise derives one from epoch seconds modulo
     * Int.MAX_VALUE, e.g. 2147483650 seconds wraps to 3.
     */
    private fun newUID(): Int = PSP.getUID().takeIf { it > 0 } ?: ((System.currentTimeMillis() / 1000) % Int.MAX_VALUE).toInt()

    // ---------------- 连接 ----------------

    override fun startService() = BluetoothManager.startService()

    override fun endService() = BluetoothManager.endService()

    /**
     * Full restart: stop first, then start.
     */
    override fun resetService() {
        endService()
        startService()
    }

    override fun connect(mac: String?) = BluetoothManager.connect(mac)

    /** 按保存的设备名（或 MAC）扫描到手表后再连接 */
    override fun connectByScan() {
        val mac = PSP.getMAC()
        // Nothing to look for without a saved MAC, and no scan while that watch is already
        // connected.
        if (mac.isNullOrEmpty() || isConnect(mac)) return
        // The saved name lets the watch be found even when it shows up under a different address.
        val name = PSP.getDeviceName()
        BluetoothScan.startScan(object : IBluetoothScanResultCallBack {
            override fun onStart() {}

            override fun onLeScan(device: BluetoothDevice?, rssi: Int) {
                val address = device?.address ?: return
                // Reading the device name can throw SecurityException when the Bluetooth connect
                // permission is missing; then only the address can match.
                val found = try {
                    address == mac || (!name.isNullOrEmpty() && device.name == name)
                } catch (e: SecurityException) {
                    address == mac
                }
                if (!found) return
                // Stop on the first match so later scan results do not trigger a second connect.
                BluetoothScan.stopScan(false)
                // A match by name at a new address replaces the saved MAC, so later calls without
                // MACs target it.
                if (address != mac) PSP.setMAC(address)
                connect(address)
            }

            override fun onStopScan(isTimeout: Boolean) {}
        })
    }

    /**
     * Without a MAC this stops the whole Bluetooth service rather than dropping one link.
     */
    override fun disConnect() = BluetoothManager.endService()

    override fun disConnect(mac: String?) {
        // A null MAC does nothing.
        if (mac != null) BluetoothManager.disConnect(mac)
    }

    override fun isConnect() = BluetoothManager.isConnect(null)

    /**
     * A null MAC always counts as not connected.
     */
    override fun isConnect(mac: String?) = mac != null && BluetoothManager.isConnect(mac)

    override fun setIsAutoReconnect(mac: String?, isAutoReconnect: Boolean) {
        if (mac != null) BluetoothManager.setAutoReconnect(mac, isAutoReconnect)
    }

    override fun setIsSend03PairProtocolType(send01: Boolean, send02: Boolean, send03: Boolean) {
        // Highest requested protocol wins: send03 gives 3, else send02 gives 2, else 1; e.g.
        // (true, true, false) gives 2.
        pairProtocol = if (send03) 3 else if (send02) 2 else 1
    }

    override fun isL28T() = l28T

    override fun setL28T(isL28T: Boolean) {
        l28T = isL28T
    }

    /**
     * Reads the last real-time heart rate held in the saved MAC's BluetoothVar; no command is
     * sent.
     */
    override fun getRealTimeHeartRateValue() = MBluetooth.getBluetoothVarByMAC(PSP.getMAC()).realTimeHeartRate

    override fun getBluetoothVarByMAC(mac: String?): BluetoothVar = MBluetooth.getBluetoothVarByMAC(mac)

    /** 目标里已连接的 MAC */
    override fun checkMACs(vararg macs: String?): Array<String> = targets(macs).filter { isConnect(it) }.toTypedArray()

    /**
     * True while a command tagged COMMAND_SYNC is queued, such as those from checkInit, the count
     * reads or syncBluetoothData.
     */
    override fun checkContainSyncCommand() = BluetoothManager.containsCategory(COMMAND_SYNC)

    override fun checkContainPageCommand() = BluetoothManager.containsCategory(COMMAND_PAGE)

    override fun clearSendCommand() = BluetoothManager.clear(null, -1)

    override fun clearSendCommand(mac: String?) = BluetoothManager.clear(mac, -1)

    /**
     * Clears only push-tagged commands on all MACs; push, sendWeather and both calendar methods
     * tag their commands COMMAND_PUSH.
     */
    override fun clearContactCalendarCommand() = BluetoothManager.clear(null, COMMAND_PUSH)

    // ---------------- 设备信息 / 绑定 ----------------

    /** 配对：写入配对协议、设备类型和 UID（BindDevice 第一步） */
    fun bindDevice(cb: PVBluetoothCallback?, deviceTypeCode: Int, vararg macs: String?) {
        // The UID is made once before sending, so every target gets the same value and the one
        // saved in PSP matches what was written.
        val uid = newUID()
        // Tagged COMMAND_BIND and reported as BIND_START, the same type bindConfirm reports.
        send(cb, BIND_START, macs, COMMAND_BIND, { BluetoothCommand.bind(pairProtocol, deviceTypeCode, uid) }) {
            // Saved only after the watch confirms; a failed bind leaves the stored UID unchanged.
            PSP.setUID(uid)
            uid
        }
    }

    /** L28T 配对确认（0x6E） */
    fun bindConfirm(cb: PVBluetoothCallback?, vararg macs: String?) =
            send(cb, BIND_START, macs, COMMAND_BIND, BluetoothCommand::bindConfirm)

    override fun getUID(cb: PVBluetoothCallback?, category: Int, vararg macs: String?) =
            send(cb, GET_UID, macs, category, BluetoothCommand::getUID) {
                // The watch's UID overwrites the saved one.
                PSP.setUID(it.uid)
                it.uid
            }

    override fun bindUID(cb: PVBluetoothCallback?, category: Int, isBind: Boolean, uid: String?, vararg macs: String?) {
        // Unbinding writes UID 0; binding parses the given string or else makes a new UID, e.g.
        // "123" gives 123, while null or "abc" goes to newUID.
        val id = if (!isBind) 0 else uid?.toIntOrNull() ?: newUID()
        send(cb, SET_UID_28T, macs, category, { BluetoothCommand.setUID(id) }) {
            PSP.setUID(id)
            id
        }
    }

    /**
     * Reports initState from the reply; tagged COMMAND_SYNC so checkContainSyncCommand sees it.
     */
    override fun checkInit(cb: PVBluetoothCallback?, vararg macs: String?) =
            send(cb, CHECK_INIT, macs, COMMAND_SYNC, BluetoothCommand::checkInit) { it.initState }

    override fun getWatchID(cb: PVBluetoothCallback?, category: Int, vararg macs: String?) =
            send(cb, GET_WATCH_ID, macs, category, BluetoothCommand::getWatchID) {
                PSP.setWatchID(it.watchID)
                // A null watch ID is saved as null but reported as an empty string, so its
                // dataType is 3.
                it.watchID ?: ""
            }

    /**
     * Overloads without a category use COMMAND_PAGE, here and in the other short overloads below.
     */
    override fun getBatteryPower(cb: PVBluetoothCallback?, vararg macs: String?) = getBatteryPower(cb, COMMAND_PAGE, *macs)

    override fun getBatteryPower(cb: PVBluetoothCallback?, category: Int, vararg macs: String?) =
            send(cb, GET_BATTERY_POWER, macs, category, BluetoothCommand::getBatteryPower) {
                PSP.setBatteryPower(it.batteryPower)
                it.batteryPower
            }

    /**
     * Shared by both version reads and getLemovtDeviceVersion: saves softVersion and reports it,
     * with null reported as an empty string.
     */
    private fun version(v: BluetoothVar): Any {
        PSP.setDeviceVersion(v.softVersion)
        return v.softVersion ?: ""
    }

    override fun getDeviceVersion(cb: PVBluetoothCallback?, vararg macs: String?) = getDeviceVersion(cb, false, COMMAND_PAGE, *macs)

    /**
     * isEx chooses both the command form and the reported type.
     */
    override fun getDeviceVersion(cb: PVBluetoothCallback?, isEx: Boolean, category: Int, vararg macs: String?) =
            send(cb, if (isEx) GET_DEVICE_VERSION_EX else GET_DEVICE_VERSION, macs, category,
                    { BluetoothCommand.getDeviceVersion(isEx) }, ::version)

    /**
     * No MACs are passed, so only the saved MAC is read.
     */
    override fun getDeviceVersionEx(cb: PVBluetoothCallback?) = getDeviceVersion(cb, true, COMMAND_PAGE)

    /**
     * Same request as the non-extended getDeviceVersion on the saved MAC.
     */
    override fun getDeviceVersionAfterOTA(cb: PVBluetoothCallback?) = getDeviceVersion(cb, false, COMMAND_PAGE)

    /** versionType 1: 设备类型，其他: 版本 */
    override fun getLemovtDeviceVersion(cb: PVBluetoothCallback?, versionType: Int, category: Int, vararg macs: String?) =
            send(cb, if (versionType == 1) GET_DEVICE_TYPE else GET_DEVICE_VERSION, macs, category,
                    { BluetoothCommand.getLemovtDeviceVersion(versionType) }) { if (versionType == 1) it.deviceType ?: "" else version(it) }

    /**
     * Same flow as bindDevice but with device type 0 and a caller-chosen category, reported as
     * BIND_LEMOVT_DEVICE.
     */
    override fun bindLemovtDevice(cb: PVBluetoothCallback?, category: Int, vararg macs: String?) {
        val uid = newUID()
        send(cb, BIND_LEMOVT_DEVICE, macs, category, { BluetoothCommand.bind(pairProtocol, 0, uid) }) {
            PSP.setUID(uid)
            uid
        }
    }

    /**
     * Copies the six display values into PSP and reports the step count.
     */
    private fun display(v: BluetoothVar): Any {
        PSP.setDeviceStep(v.deviceStep)
        PSP.setDeviceDistance(v.deviceDistance)
        PSP.setDeviceCalories(v.deviceCalories)
        PSP.setDeviceHeartRate(v.deviceHeartRate)
        PSP.setDeviceSleep(v.deviceSleep)
        PSP.setDeviceSportTime(v.deviceSportTime)
        return v.deviceStep
    }

    /** true: 同步时间（SYNC_USER_INFO_TIME）；false: 读当天显示数据（GET_DEVICE_DISPLAY） */
    override fun syncLemovtDeviceData(cb: PVBluetoothCallback?, isUserInfoTime: Boolean, category: Int, vararg macs: String?) {
        if (isUserInfoTime) {
            // Time is read once when the call is made. Calendar months are zero-based, so January
            // (0) is sent as 1. Time format comes from PSP, and the four trailing values are sent
            // as 0.
            val c = Calendar.getInstance()
            send(cb, SYNC_USER_INFO_TIME, macs, category, {
                BluetoothCommand.setDateTime(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                        c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND), PSP.getTimeFormat(), 0, 0, 0, 0)
            })
        } else {
            // Reports the step count that display returns.
            send(cb, GET_DEVICE_DISPLAY, macs, category, BluetoothCommand::getDeviceDisplay, ::display)
        }
    }

    override fun getSportSleepMode(cb: PVBluetoothCallback?, category: Int, vararg macs: String?) =
            send(cb, GET_SPORT_SLEEP_MODE, macs, category, BluetoothCommand::getSportSleepMode) {
                // The watch value is saved, then reported.
                PSP.setSportSleepMode(it.sportSleepMode)
                it.sportSleepMode
            }

    /**
     * A null protocol list sends an empty one. Only the saved MAC is targeted. The result is the
     * number of protocols in the reply, or 0 if there are none.
     */
    override fun getProtocolSet(cb: PVBluetoothCallback?, protocols: MutableList<Protocol>?, category: Int) =
            send(cb, GET_PROTOCOL_SET, null, category, { BluetoothCommand.getProtocolSet(protocols ?: ArrayList()) }) {
                it.protocolList?.size ?: 0
            }

    override fun restoreFactory(cb: PVBluetoothCallback?, vararg macs: String?) =
            send(cb, RESTORE_FACTORY, macs, COMMAND_PAGE, BluetoothCommand::restoreFactory)

    /** 后台定时同步：按设备类型走 L28T 或 38I/42A 的同步流程（心率、计时运动在流程里），结果为 SYNC_SUCCESS / SYNC_FAIL */
    override fun syncBluetoothData(cb: PVBluetoothCallback?, syncType: Int) {
        // Only the saved MAC; the array is empty when none is saved, and that empty array is what
        // the sync manager receives.
        val macs = targets(null).toTypedArray()
        // syncType is a bit mask, and each set flag adds its request before the sync manager
        // starts; e.g. a mask with only GET_UNIT set sends getUnit and skips the display read.
        if (syncType and PVBluetoothCall.SYNC_TYPE_GET_UNIT != 0) getUnit(null)
        if (syncType and PVBluetoothCall.SYNC_TYPE_GET_DEVICE_DISPLAY != 0) {
            // No callback: only the PSP side effects of display matter here.
            send(null, GET_DEVICE_DISPLAY, macs, COMMAND_SYNC, BluetoothCommand::getDeviceDisplay, ::display)
        }
        // The overall result reaches cb through the chosen manager, not through this method.
        if (l28T) L28TSyncManager.INSTANCE.start(cb, macs) else L38IAnd42ASyncManager.INSTANCE.start(cb, macs)
    }

    // ---------------- 数据 ----------------

    override fun getAllDataTypeCount(cb: PVBluetoothCallback?, vararg macs: String?) = getAllDataTypeCount(cb, COMMAND_PAGE, *macs)

    /** 结果 int[]: 运动, 睡眠, 心率, 计时运动, 情绪 的条数 */
    override fun getAllDataTypeCount(cb: PVBluetoothCallback?, category: Int, vararg macs: String?) =
            send(cb, GET_ALL_DATA_TYPE_COUNT, macs, category, BluetoothCommand::getDataCount) {
                // Fixed order: sport, sleep, heart rate, real-time sport, mood; reported as an
                // IntArray, dataType 4.
                intArrayOf(it.sportCount, it.sleepCount, it.heartRateCount, it.realTimeSportCount, it.moodCount)
            }

    /**
     * Each count read reuses the data-count command and keeps one field of its reply.
     */
    override fun getSportDataCount(cb: PVBluetoothCallback?, vararg macs: String?) =
            send(cb, L28T_SPORT_COUNT, macs, COMMAND_SYNC, BluetoothCommand::getDataCount) { it.sportCount }

    override fun getSleepDataCount(cb: PVBluetoothCallback?, vararg macs: String?) =
            send(cb, L28T_SLEEP_COUNT, macs, COMMAND_SYNC, BluetoothCommand::getDataCount) { it.sleepCount }

    override fun getSportData(cb: PVBluetoothCallback?, count: Int, category: Int, vararg macs: String?) =
            send(cb, GET_SPORT_DATA, macs, category, { BluetoothCommand.getSportData(count) }) {
                // A null list becomes an empty one, so the callback always receives a list, tagged
                // 6.
                Typed(6, it.sportBTDataList ?: LinkedList<Any>())
            }

    override fun getSleepData(cb: PVBluetoothCallback?, count: Int, category: Int, vararg macs: String?) =
            send(cb, GET_SLEEP_DATA, macs, category, { BluetoothCommand.getSleepData(count) }) {
                Typed(7, it.sleepBTDataList ?: LinkedList<Any>())
            }

    override fun deleteSportData(cb: PVBluetoothCallback?, vararg macs: String?) = deleteSportData(cb, COMMAND_PAGE, *macs)

    /**
     * The DATA_* constant selects which store the shared delete command clears.
     */
    override fun deleteSportData(cb: PVBluetoothCallback?, category: Int, vararg macs: String?) =
            send(cb, DELETE_SPORT_DATA, macs, category, { BluetoothCommand.deleteData(BluetoothCommand.DATA_SPORT) })

    override fun deleteSleepData(cb: PVBluetoothCallback?, category: Int, vararg macs: String?) =
            send(cb, DELETE_SLEEP_DATA, macs, category, { BluetoothCommand.deleteData(BluetoothCommand.DATA_SLEEP) })

    override fun getHeartRateCount(cb: PVBluetoothCallback?, category: Int, vararg macs: String?) =
            send(cb, GET_HEART_RATE_DATA_COUNT, macs, category, BluetoothCommand::getDataCount) { it.heartRateCount }

    override fun getHeartRateData(cb: PVBluetoothCallback?, count: Int, vararg macs: String?) =
            send(cb, GET_HEART_RATE, macs, COMMAND_SYNC, { BluetoothCommand.getHeartRateData(count) }) {
                // Tagged 8, and always sent as COMMAND_SYNC because there is no category
                // parameter.
                Typed(8, it.heartRateBTDataList ?: LinkedList<Any>())
            }

    override fun deleteHeartRateData(cb: PVBluetoothCallback?, category: Int, vararg macs: String?) =
            send(cb, DELETE_HEART_RATE_DATA, macs, category, { BluetoothCommand.deleteData(BluetoothCommand.DATA_HEART_RATE) })

    override fun getRealTimeSportDataCount(cb: PVBluetoothCallback?, vararg macs: String?) = getRealTimeSportDataCount(cb, COMMAND_PAGE, *macs)

    override fun getRealTimeSportDataCount(cb: PVBluetoothCallback?, category: Int, vararg macs: String?) =
            send(cb, GET_REAL_TIME_SPORT_DATA_COUNT, macs, category, BluetoothCommand::getDataCount) { it.realTimeSportCount }

    override fun getRealTimeSportTime(cb: PVBluetoothCallback?, count: Int, vararg macs: String?) = getRealTimeSportTime(cb, count, COMMAND_PAGE, *macs)

    override fun getRealTimeSportTime(cb: PVBluetoothCallback?, count: Int, category: Int, vararg macs: String?) =
            send(cb, GET_REAL_TIME_SPORT_DATA, macs, category, { BluetoothCommand.getRealTimeSportData(count) }) {
                // Only the number of parsed records is reported; the records stay in the
                // BluetoothVar.
                it.realTimeSportBTDataList?.size ?: 0
            }

    override fun deleteRealTimeSportTime(cb: PVBluetoothCallback?, vararg macs: String?) = deleteRealTimeSportTime(cb, COMMAND_PAGE, *macs)

    override fun deleteRealTimeSportTime(cb: PVBluetoothCallback?, category: Int, vararg macs: String?) =
            send(cb, DELETE_REAL_TIME_SPORT_TIME, macs, category, { BluetoothCommand.deleteData(BluetoothCommand.DATA_REAL_TIME_SPORT) })

    /**
     * As with real-time sport, only the record count is reported.
     */
    override fun getMoodData(cb: PVBluetoothCallback?, count: Int, vararg macs: String?) =
            send(cb, GET_MOOD_DATA, macs, COMMAND_PAGE, { BluetoothCommand.getMoodData(count) }) { it.moodBTDataList?.size ?: 0 }

    // ---------------- 设置 ----------------

    override fun setDateTime(cb: PVBluetoothCallback?, year: Int, month: Int, day: Int, hour: Int, minute: Int, second: Int,
                             timeFormat: Int, mode: Int, timeZoneUnit: Int, timeZoneHour: Int, timeZoneMin: Int) =
            setDateTime(cb, year, month, day, hour, minute, second, timeFormat, mode, timeZoneUnit, timeZoneHour, timeZoneMin, COMMAND_PAGE)

    /**
     * Fields go to the command as given, and nothing is saved to PSP on success.
     */
    override fun setDateTime(cb: PVBluetoothCallback?, year: Int, month: Int, day: Int, hour: Int, minute: Int, second: Int,
                             timeFormat: Int, mode: Int, timeZoneUnit: Int, timeZoneHour: Int, timeZoneMin: Int, category: Int, vararg macs: String?) =
            send(cb, SET_DATE_TIME, macs, category, {
                BluetoothCommand.setDateTime(year, month, day, hour, minute, second, timeFormat, mode, timeZoneUnit, timeZoneHour, timeZoneMin)
            })

    override fun setLanguage(cb: PVBluetoothCallback?, language: Int, vararg macs: String?) =
            send(cb, SET_LANGUAGE, macs, COMMAND_PAGE, { BluetoothCommand.setLanguage(language) })

    /**
     * No MACs: reads the saved MAC's unit and saves it to PSP.
     */
    override fun getUnit(cb: PVBluetoothCallback?) = send(cb, GET_UNIT, null, COMMAND_PAGE, BluetoothCommand::getUnit) {
        PSP.setUnit(it.unit)
        it.unit
    }

    override fun setUnit(cb: PVBluetoothCallback?, unit: Int, vararg macs: String?) =
            send(cb, SET_UNIT, macs, COMMAND_PAGE, { BluetoothCommand.setUnit(unit) }) {
                // Also updates the in-memory BluetoothVar, so it agrees with PSP without another
                // read.
                it.unit = unit
                PSP.setUnit(unit)
                true
            }

    /**
     * The short form sends step length 0.
     */
    override fun setUserInfo(cb: PVBluetoothCallback?, sex: Int, age: Int, height: Float, weight: Float, vararg macs: String?) =
            setUserInfo(cb, sex, age, height, weight, 0, *macs)

    /** 身高厘米，体重公斤 */
    override fun setUserInfo(cb: PVBluetoothCallback?, sex: Int, age: Int, height: Float, weight: Float, stepLength: Int, vararg macs: String?) =
            send(cb, SET_USER_INFO, macs, COMMAND_PAGE, {
                // Height and weight are truncated, e.g. 175.9 cm sends 175. On success, user info
                // is marked as synced to the watch.
                BluetoothCommand.setUserInfo(sex, age, height.toInt(), weight.toInt(), stepLength)
            }) { PSP.setSyncUserInfoToWatch(true); true }

    /**
     * Sent under SET_USER_INFO like setUserInfo, but with integer values passed through unchanged
     * and nothing saved.
     */
    override fun updateL28TUserInfo(cb: PVBluetoothCallback?, sex: Int, year: Int, month: Int, day: Int, height: Int, weight: Int,
                                    stepLength: Int, goal: Int, gar: Int, vararg macs: String?) =
            send(cb, SET_USER_INFO, macs, COMMAND_PAGE, {
                BluetoothCommand.setL28TUserInfo(sex, year, month, day, height, weight, stepLength, goal, gar)
            })

    /** 结果 int[]: 步数, 卡路里, 距离, 睡眠, 运动时间 */
    override fun getGoal(cb: PVBluetoothCallback?) = send(cb, GET_GOAL_SETTING, null, COMMAND_PAGE, BluetoothCommand::getGoals) {
        // Goal indexes: 0 step, 1 calories, 2 distance, 3 sleep, 4 sport time; these are the same
        // indexes the setters pass to goal.
        val g = it.goals
        PSP.setStepGoal(g[0])
        PSP.setCaloriesGoal(g[1])
        PSP.setDistanceGoal(g[2])
        PSP.setSleepGoal(g[3])
        PSP.setSportTimeGoal(g[4])
        // Cloned so callers cannot change the BluetoothVar's array.
        g.clone()
    }

    /**
     * Common goal setter: sends one goal key, then writes that goal into the shared goals array at
     * index and saves it through save; e.g. setSleepGoal(cb, 480) puts 480 into goals[3] and the
     * PSP sleep goal.
     */
    private fun goal(cb: PVBluetoothCallback?, type: BluetoothCommandType, key: Int, goal: Int, category: Int,
                     macs: Array<out String?>, index: Int, save: (Int) -> Unit) =
            send(cb, type, macs, category, { BluetoothCommand.setGoal(key, goal) }) {
                it.goals[index] = goal
                save(goal)
                true
            }

    override fun setStepGoal(cb: PVBluetoothCallback?, goal: Int, vararg macs: String?) = setStepGoal(cb, goal, COMMAND_PAGE, *macs)

    override fun setStepGoal(cb: PVBluetoothCallback?, goal: Int, category: Int, vararg macs: String?) =
            goal(cb, SET_STEP_GOAL, BluetoothCommand.GOAL_STEP, goal, category, macs, 0, PSP::setStepGoal)

    override fun setCaloriesGoal(cb: PVBluetoothCallback?, goal: Int, vararg macs: String?) = setCaloriesGoal(cb, goal, COMMAND_PAGE, *macs)

    override fun setCaloriesGoal(cb: PVBluetoothCallback?, goal: Int, category: Int, vararg macs: String?) =
            goal(cb, SET_CALORIES_GOAL, BluetoothCommand.GOAL_CALORIES, goal, category, macs, 1, PSP::setCaloriesGoal)

    override fun setDistanceGoal(cb: PVBluetoothCallback?, goal: Int, vararg macs: String?) = setDistanceGoal(cb, goal, COMMAND_PAGE, *macs)

    override fun setDistanceGoal(cb: PVBluetoothCallback?, goal: Int, category: Int, vararg macs: String?) =
            goal(cb, SET_DISTANCE_GOAL, BluetoothCommand.GOAL_DISTANCE, goal, category, macs, 2, PSP::setDistanceGoal)

    override fun setSleepGoal(cb: PVBluetoothCallback?, goal: Int, vararg macs: String?) = setSleepGoal(cb, goal, COMMAND_PAGE, *macs)

    override fun setSleepGoal(cb: PVBluetoothCallback?, goal: Int, category: Int, vararg macs: String?) =
            goal(cb, SET_SLEEP_GOAL, BluetoothCommand.GOAL_SLEEP, goal, category, macs, 3, PSP::setSleepGoal)

    override fun setSportTimeGoal(cb: PVBluetoothCallback?, goal: Int, vararg macs: String?) = setSportTimeGoal(cb, goal, COMMAND_PAGE, *macs)

    override fun setSportTimeGoal(cb: PVBluetoothCallback?, goal: Int, category: Int, vararg macs: String?) =
            goal(cb, SET_SPORT_TIME_GOAL, BluetoothCommand.GOAL_SPORT_TIME, goal, category, macs, 4, PSP::setSportTimeGoal)

    /**
     * Maps switch indexes to PSP setters; indexes with no entry here (10 to 13, 15 to 17, 19, 20
     * and above 21) change nothing in PSP.
     */
    private fun saveSwitch(type: Int, open: Boolean) = when (type) {
        0 -> PSP.setAntiSwitch(open)
        1 -> PSP.setDoNotDisturbSwitch(open)
        2 -> PSP.setSleepSwitch(open)
        3 -> PSP.setAutoSleepSwitch(open)
        4 -> PSP.setCallSwitch(open)
        5 -> PSP.setMissCallSwitch(open)
        6 -> PSP.setSMSSwitch(open)
        7 -> PSP.setSocialSwitch(open)
        8 -> PSP.setEmailSwitch(open)
        9 -> PSP.setCalendarSwitch(open)
        14 -> PSP.setRaiseWakeSwitch(open)
        18 -> PSP.setHeartRateAutoTrackSwitch(open)
        21 -> PSP.setHrvSwitch(open)
        else -> Unit
    }

    override fun setSwitchSetting(cb: PVBluetoothCallback?, switchType: Int, isOpen: Boolean, vararg macs: String?) =
            send(cb, SET_SWITCH, macs, COMMAND_PAGE, { BluetoothCommand.setSwitch(switchType, isOpen) }) {
                // Writes the array only when the index fits, so an index past its end still
                // reaches saveSwitch without an out-of-bounds write.
                if (switchType < it.switches.size) it.switches[switchType] = isOpen
                saveSwitch(switchType, isOpen)
                true
            }

    override fun getSwitchSetting(cb: PVBluetoothCallback?, vararg macs: String?) =
            send(cb, GET_SWITCH, macs, COMMAND_PAGE, BluetoothCommand::getSwitches) {
                // Every index is replayed into PSP; the result is the number of switches read.
                it.switches.forEachIndexed { type, open -> saveSwitch(type, open) }
                it.switches.size
            }

    /**
     * Order: bed hour, bed minute, awake hour, awake minute, cycle; the cycle at index 4 is
     * returned but not saved to PSP.
     */
    private fun saveAutoSleep(a: IntArray): Any {
        PSP.setBedtimeHour(a[0])
        PSP.setBedTimeMin(a[1])
        PSP.setAwakeTimeHour(a[2])
        PSP.setAwakeTimeMin(a[3])
        return a.clone()
    }

    override fun setAutoSleep(cb: PVBluetoothCallback?, bedHour: Int, bedMin: Int, awakeHour: Int, awakeMin: Int, cycle: Int, vararg macs: String?) =
            send(cb, SET_AUTO_SLEEP, macs, COMMAND_PAGE, { BluetoothCommand.setAutoSleep(bedHour, bedMin, awakeHour, awakeMin, cycle) }) {
                // Stored on the BluetoothVar first, so the saved and reported values come from the
                // same array.
                it.autoSleep = intArrayOf(bedHour, bedMin, awakeHour, awakeMin, cycle)
                saveAutoSleep(it.autoSleep)
            }

    override fun getAutoSleep(cb: PVBluetoothCallback?) =
            send(cb, GET_AUTO_SLEEP, null, COMMAND_PAGE, BluetoothCommand::getAutoSleep) { saveAutoSleep(it.autoSleep) }

    /** 开关, 周期, 间隔, 开始时, 分, 结束时, 分, 步数；关闭时也存手表的计划 */
    private fun saveInactivity(a: IntArray): Any {
        // Any non-zero first value counts as switched on.
        PSP.setInactivityAlertSwitch(a[0] != 0)
        PSP.setInactivityAlertCycle(a[1])
        PSP.setInactivityAlertInterval(a[2])
        PSP.setInactivityAlertStartHour(a[3])
        PSP.setInactivityAlertStartMin(a[4])
        PSP.setInactivityAlertEndHour(a[5])
        PSP.setInactivityAlertEndMin(a[6])
        PSP.setInactivitySteps(a[7])
        return a.clone()
    }

    /**
     * Shared by both setters: eight values in the order saveInactivity reads them, sent to the
     * saved MAC only.
     */
    private fun inactivity(cb: PVBluetoothCallback?, a: IntArray) =
            send(cb, SET_INACTIVITY_ALERT, null, COMMAND_PAGE, { BluetoothCommand.setInactivityAlert(a[0], a[1], a[2], a[3], a[4], a[5], a[6], a[7]) }) {
                // Stores the given array itself, while saveInactivity hands the callback a clone.
                it.inactivityAlert = a
                saveInactivity(a)
            }

    /**
     * Keeps the saved step threshold because this form takes no steps.
     */
    override fun setInactivityAlert(cb: PVBluetoothCallback?, enable: Int, cycle: Int, interval: Int, startHour: Int, startMin: Int,
                                    endHour: Int, endMin: Int) =
            inactivity(cb, intArrayOf(enable, cycle, interval, startHour, startMin, endHour, endMin, PSP.getInactivitySteps()))

    /**
     * The cycle byte is widened unsigned, e.g. byte -128 is sent as 128; steps goes to index 7 and
     * endMin to index 6, following the array order rather than the parameter order.
     */
    override fun setInactivityAlert(cb: PVBluetoothCallback?, enable: Int, cycle: Byte, interval: Int, startHour: Int, startMin: Int,
                                    endHour: Int, steps: Int, endMin: Int) =
            inactivity(cb, intArrayOf(enable, cycle.toInt() and 0xFF, interval, startHour, startMin, endHour, endMin, steps))

    override fun getInactivityAlert(cb: PVBluetoothCallback?) =
            send(cb, GET_INACTIVITY_ALERT, null, COMMAND_PAGE, BluetoothCommand::getInactivityAlert) { saveInactivity(it.inactivityAlert) }

    /**
     * Order: switch, start hour, start minute, end hour, end minute; a non-zero first value means
     * on.
     */
    private fun saveDoNotDisturb(a: IntArray): Any {
        PSP.setDoNotDisturbSwitch(a[0] != 0)
        PSP.setDoNotDisturbStartHour(a[1])
        PSP.setDoNotDisturbStartMin(a[2])
        PSP.setDoNotDisturbEndHour(a[3])
        PSP.setDoNotDisturbEndMin(a[4])
        return a.clone()
    }

    override fun setDoNotDisturb(cb: PVBluetoothCallback?, enable: Boolean, startHour: Int, startMin: Int, endHour: Int, endMin: Int) =
            send(cb, SET_DO_NOT_DISTURB, null, COMMAND_PAGE, { BluetoothCommand.setDoNotDisturb(enable, startHour, startMin, endHour, endMin) }) {
                // The Boolean is stored as 1 or 0 so the array has the same layout as one read
                // from the watch.
                it.doNotDisturb = intArrayOf(if (enable) 1 else 0, startHour, startMin, endHour, endMin)
                saveDoNotDisturb(it.doNotDisturb)
            }

    override fun getDoNotDisturb(cb: PVBluetoothCallback?) =
            send(cb, GET_DO_NOT_DISTURB, null, COMMAND_PAGE, BluetoothCommand::getDoNotDisturb) { saveDoNotDisturb(it.doNotDisturb) }

    override fun setCaloriesType(cb: PVBluetoothCallback?, isActiveAndResting: Boolean, vararg macs: String?) =
            send(cb, SET_CALORIES_TYPE, macs, COMMAND_PAGE, { BluetoothCommand.setCaloriesType(isActiveAndResting) }) {
                // Both the in-memory value and PSP take the requested setting.
                it.caloriesType = isActiveAndResting
                PSP.setCaloriesType(isActiveAndResting)
                true
            }

    override fun getCaloriesType(cb: PVBluetoothCallback?, vararg macs: String?) =
            send(cb, GET_CALORIES_TYPE, macs, COMMAND_PAGE, BluetoothCommand::getCaloriesType) {
                PSP.setCaloriesType(it.caloriesType)
                it.caloriesType
            }

    override fun setShockStrength(cb: PVBluetoothCallback?, strength: Int, vararg macs: String?) =
            send(cb, SET_SHOCK_STRENGTH, macs, COMMAND_PAGE, { BluetoothCommand.setShockStrength(strength) }) {
                // Saved to PSP only after the watch confirms.
                PSP.setShockStrength(strength)
                true
            }

    /**
     * Reported without being saved.
     */
    override fun getShockMode(cb: PVBluetoothCallback?) =
            send(cb, GET_SHOCK_MODE, null, COMMAND_PAGE, BluetoothCommand::getShockMode) { it.shockMode }

    /**
     * Order: mode type, then scale as 1 or 0, where non-zero means true.
     */
    private fun saveAnalogMode(a: IntArray): Any {
        PSP.setAnalogModeType(a[0])
        PSP.setAnalogModeScale(a[1] != 0)
        return a.clone()
    }

    override fun setAnalogMode(cb: PVBluetoothCallback?, mode: Int, scale: Boolean) =
            send(cb, SET_ANALOG_MODE, null, COMMAND_PAGE, { BluetoothCommand.setAnalogMode(mode, scale) }) {
                it.analogMode = intArrayOf(mode, if (scale) 1 else 0)
                saveAnalogMode(it.analogMode)
            }

    override fun getAnalogMode(cb: PVBluetoothCallback?) =
            send(cb, GET_ANALOG_MODE, null, COMMAND_PAGE, BluetoothCommand::getAnalogMode) { saveAnalogMode(it.analogMode) }

    /**
     * Order: switch, minimum, maximum; a non-zero switch means on.
     */
    private fun saveHeartRateAlarm(a: IntArray): Any {
        PSP.setHeartRateRangeAlertSwitch(a[0] != 0)
        PSP.setHeartRateMin(a[1])
        PSP.setHeartRateMax(a[2])
        return a.clone()
    }

    override fun setHeartRateAlarmThreshold(cb: PVBluetoothCallback?, enable: Int, low: Int, high: Int, vararg macs: String?) =
            send(cb, SET_HEART_RATE_ALARM_THRESHOLD, macs, COMMAND_PAGE, { BluetoothCommand.setHeartRateAlarm(enable, low, high) }) {
                it.heartRateAlarm = intArrayOf(enable, low, high)
                saveHeartRateAlarm(it.heartRateAlarm)
            }

    override fun getHeartRateAlarmThreshold(cb: PVBluetoothCallback?) =
            send(cb, GET_HEART_RATE_ALARM_THRESHOLD, null, COMMAND_PAGE, BluetoothCommand::getHeartRateAlarm) { saveHeartRateAlarm(it.heartRateAlarm) }

    /** 周期 0 表示关闭自动心率 */
    private fun saveHeartRateFrequency(frequency: Int): Any {
        // 0 turns auto tracking off but keeps the last saved frequency; e.g. 30 saves 30 and
        // switches tracking on, then 0 only switches it off.
        if (frequency > 0) PSP.setHeartRateFrequency(frequency)
        PSP.setHeartRateAutoTrackSwitch(frequency > 0)
        return frequency
    }

    override fun setAutoHeartRateFrequency(cb: PVBluetoothCallback?, frequency: Int, vararg macs: String?) =
            send(cb, SET_HEART_RATE_FREQUENCY, macs, COMMAND_PAGE, { BluetoothCommand.setHeartRateFrequency(frequency) }) {
                it.heartRateFrequency = frequency
                saveHeartRateFrequency(frequency)
            }

    override fun getAutoHeartRateFrequency(cb: PVBluetoothCallback?) =
            send(cb, GET_HEART_RATE_FREQUENCY, null, COMMAND_PAGE, BluetoothCommand::getHeartRateFrequency) {
                saveHeartRateFrequency(it.heartRateFrequency)
            }

    /**
     * With face bytes (a set), copies them into the BluetoothVar first; with null (a get), it uses
     * what the parsed reply left there. Both paths then save to PSP and report the background
     * style.
     */
    private fun saveFace(v: BluetoothVar, face: ByteArray?): Any {
        if (face != null) {
            v.dateFormat = face[0].toInt()
            v.timeFormat = face[1].toInt()
            v.batteryShow = face[2].toInt()
            v.lunarFormat = face[3].toInt()
            v.screenFormat = face[4].toInt()
            v.backgroundStyle = face[5].toInt()
            v.heartRateFormat = face[6].toInt()
            v.sportDataShow = face[6].toInt()
            v.usernameFormat = face[7].toInt()
        }
        PSP.setDateFormat(v.dateFormat)
        PSP.setTimeFormat(v.timeFormat)
        PSP.setBatteryShow(v.batteryShow)
        PSP.setLunarFormat(v.lunarFormat)
        PSP.setScreenFormat(v.screenFormat)
        PSP.setBackgroundStyle(v.backgroundStyle)
        PSP.setSportDataShow(v.sportDataShow)
        PSP.setUsernameFormat(v.usernameFormat)
        return v.backgroundStyle
    }

    private fun setFace(cb: PVBluetoothCallback?, type: BluetoothCommandType, face: ByteArray, macs: Array<out String?>?) =
            send(cb, type, macs, COMMAND_PAGE, { BluetoothCommand.setFace(face) }) { saveFace(it, face) }

    /**
     * Keeps the first len bytes, with len clamped to 0..8, and zero-pads to eight; e.g. len 5
     * sends backgroundStyle, heartRateFormat and usernameFormat as 0.
     */
    override fun setL38ITimeFace(cb: PVBluetoothCallback?, len: Int, dateFormat: Byte, timeFormat: Byte, batteryShow: Byte, lunarFormat: Byte,
                                 screenFormat: Byte, backgroundStyle: Byte, heartRateFormat: Byte, usernameFormat: Byte, vararg macs: String?) =
            setFace(cb, SET_CUSTOMIZE_WATCH_FACE, byteArrayOf(dateFormat, timeFormat, batteryShow, lunarFormat, screenFormat,
                    backgroundStyle, heartRateFormat, usernameFormat).copyOf(len.coerceIn(0, 8)).copyOf(8), macs)

    override fun getL38ITimeFace(cb: PVBluetoothCallback?) =
            send(cb, GET_CUSTOMIZE_WATCH_FACE, null, COMMAND_PAGE, BluetoothCommand::getFace) { saveFace(it, null) }

    /**
     * Each int is narrowed to a byte by keeping its low eight bits, e.g. 257 becomes 1, before the
     * shared setFace path saves them.
     */
    override fun setTimeSurfaceSetting(cb: PVBluetoothCallback?, dateFormat: Int, timeFormat: Int, batteryShow: Int, lunarFormat: Int,
                                       screenFormat: Int, backgroundStyle: Int, sportDataShow: Int, usernameFormat: Int, vararg macs: String?) =
            setFace(cb, SET_TIME_FORMAT_UNIT_DATE_FORMAT_BATTERY_SHOW, intArrayOf(dateFormat, timeFormat, batteryShow, lunarFormat,
                    screenFormat, backgroundStyle, sportDataShow, usernameFormat).map { it.toByte() }.toByteArray(), macs)

    override fun getTimeSurfaceSetting(cb: PVBluetoothCallback?, vararg macs: String?) =
            send(cb, GET_TIME_SURFACE_SETTING, macs, COMMAND_PAGE, BluetoothCommand::getFace) { saveFace(it, null) }

    /**
     * Targets the saved MAC with a caller-chosen category, and nothing is saved.
     */
    override fun machineTiming(cb: PVBluetoothCallback?, hourAngle: Int, minuteAngle: Int, hour: Int, minute: Int, second: Int, category: Int) =
            send(cb, MACHINE_TIME, null, category, { BluetoothCommand.machineTiming(hourAngle, minuteAngle, hour, minute, second) })

    /**
     * Both moves report WATCH_MOVE_UNLOCK and differ only in the last flag: false here, true in
     * watchMoveOne.
     */
    override fun watchMoveKeep(cb: PVBluetoothCallback?, step: Int, clockwise: Boolean, mode: Int) =
            send(cb, WATCH_MOVE_UNLOCK, null, COMMAND_PAGE, { BluetoothCommand.watchMove(step, clockwise, mode, false) })

    override fun watchMoveOne(cb: PVBluetoothCallback?, step: Int, clockwise: Boolean, mode: Int) =
            send(cb, WATCH_MOVE_UNLOCK, null, COMMAND_PAGE, { BluetoothCommand.watchMove(step, clockwise, mode, true) })

    // ---------------- 提醒 ----------------

    override fun getReminderCount(cb: PVBluetoothCallback?, vararg macs: String?) =
            send(cb, GET_REMINDER_COUNT, macs, COMMAND_PAGE, BluetoothCommand::getReminderCount) {
                // Saves the reminder protocol the watch reports, which later reminder reads and
                // writes use.
                PSP.setReminderProtocol(it.reminderProtocol)
                it.remindCount
            }

    /**
     * Same request as getReminderCount.
     */
    override fun getReminderCountNew(cb: PVBluetoothCallback?, vararg macs: String?) = getReminderCount(cb, *macs)

    /**
     * A positive count is preset as remindCount on each target's BluetoothVar before the read,
     * while 0 leaves the stored count. The result is the number of reminders parsed, after the
     * database has been rewritten.
     */
    private fun readReminders(cb: PVBluetoothCallback?, protocolType: Int, count: Int, category: Int, macs: Array<out String?>?) {
        if (count > 0) targets(macs).forEach { MBluetooth.getBluetoothVarByMAC(it).remindCount = count }
        send(cb, GET_REMINDER, macs, category, { BluetoothCommand.getReminder(protocolType) }) {
            saveReminders(it)
            it.reminderFinalBTDataList?.size ?: 0
        }
    }

    override fun getReminder(cb: PVBluetoothCallback?, count: Int, vararg macs: String?) =
            readReminders(cb, PSP.getReminderProtocol(), count, COMMAND_PAGE, macs)

    /**
     * PERFECT protocol with count 0, so the watch's stored count is kept.
     */
    override fun getReminderNew(cb: PVBluetoothCallback?, category: Int, vararg macs: String?) =
            readReminders(cb, ReminderProtocolType.PERFECT, 0, category, macs)

    /** 手表上的提醒存进数据库（界面从 PDB.getReminderList() 读） */
    private fun saveReminders(v: BluetoothVar) {
        // Full replace: every row is deleted first, so a null list leaves the table empty.
        PDB.delAllReminder()
        v.reminderFinalBTDataList?.forEach { r ->
            val time = r.timeList?.firstOrNull()
            // Only the first time of each reminder is stored, and one without a time saves 00:00;
            // index fills both id and remindId, and the watch id is kept separately.
            val db = ReminderDB()
            db.setId(r.index)
            db.setRemindId(r.index)
            db.setWatchRemindId(r.id)
            db.setType(r.type)
            db.setHour(time?.hour ?: 0)
            db.setMin(time?.min ?: 0)
            db.setCycle(r.cycle)
            db.setContent(r.content)
            db.setIsCheck(r.enable)
            db.save()
        }
    }

    /** 写提醒成功后重新读回手表上的提醒存库，再回调成功 */
    private fun writeReminder(cb: PVBluetoothCallback?, type: BluetoothCommandType, macs: Array<out String?>?, leaf: () -> LeafData) {
        // Write, then read back. On write success it reads the saved protocol and the count from
        // that same MAC, then either reads the list or, when the count is 0, clears the stored
        // list. A failed write goes straight to cb.onFail.
        send(callback({ mac ->
            val protocol = PSP.getReminderProtocol()
            // reported has a single lambda, so both success and failure of the read-back end in
            // cb.onSuccess(true, dataType 2) for that MAC, once the write itself has succeeded.
            val reported = callback({ cb?.onSuccess(arrayOf(true), 1, 2, mac, type) })
            getReminderCount(callback({ m ->
                val v = MBluetooth.getBluetoothVarByMAC(m)
                if (v.remindCount > 0) {
                    readReminders(reported, protocol, v.remindCount, COMMAND_PAGE, arrayOf(m))
                } else {
                    // Count 0: an empty list, so saveReminders leaves the database empty to match
                    // the watch.
                    v.reminderFinalBTDataList = LinkedList()
                    saveReminders(v)
                    reported.onSuccess(null, 0, 0, m, type)
                }
            }, { reported.onFail(it, type) }), mac)
        }, { cb?.onFail(it, type) }), type, macs, COMMAND_PAGE, leaf)
    }

    /**
     * The older reminder form is encoded with the saved protocol.
     */
    override fun addReminder(cb: PVBluetoothCallback?, reminderBT: ReminderBT, vararg macs: String?) =
            writeReminder(cb, NEW_REMINDER, macs) { BluetoothCommand.setReminder(reminderBT, PSP.getReminderProtocol()) }

    override fun setReminderNew(cb: PVBluetoothCallback?, category: Int, reminderExBT: ReminderExBT, vararg macs: String?) =
            writeReminder(cb, NEW_REMINDER, macs) { BluetoothCommand.setReminder(reminderExBT) }

    /** 按 newReminder.index 替换手表上的提醒 */
    override fun changeReminder(cb: PVBluetoothCallback?, oldReminder: ReminderBT?, newReminder: ReminderBT) =
            writeReminder(cb, CHANGE_REMINDER, null) { BluetoothCommand.setReminder(newReminder, PSP.getReminderProtocol()) }

    override fun changeReminder(cb: PVBluetoothCallback?, reminderExBT: ReminderExBT, vararg macs: String?) =
            writeReminder(cb, CHANGE_REMINDER, macs) { BluetoothCommand.setReminder(reminderExBT) }

    /**
     * The delete is addressed by both the local index and the watch id.
     */
    override fun deleteReminder(cb: PVBluetoothCallback?, reminderBT: ReminderBT, vararg macs: String?) =
            writeReminder(cb, DELETE_A_REMINDER, macs) { BluetoothCommand.deleteReminder(reminderBT.index, reminderBT.watchRemindId) }

    override fun deleteReminder(cb: PVBluetoothCallback?, reminderExBT: ReminderExBT, vararg macs: String?) =
            writeReminder(cb, DELETE_A_REMINDER, macs) { BluetoothCommand.deleteReminder(reminderExBT.index, reminderExBT.id) }

    // ---------------- 推送 ----------------

    private fun push(kind: Int, type: Int, date: Date?, count: Int, title: String?, content: String?,
                     category: Int = COMMAND_PUSH, macs: Array<out String?>? = null) =
            send(null, SEND_MESSAGE, macs, category, { BluetoothCommand.message(kind, type, date, count, title, content) })

    /**
     * Pushes carry no callback and by default go to the saved MAC under COMMAND_PUSH, which
     * clearContactCalendarCommand can clear; incoming calls use the current time and count 1.
     */
    override fun sendIncomeCall(name: String?) = push(BluetoothCommand.MSG_INCOME_CALL, 0, Date(), 1, name, "")

    override fun sendMissCall(number: String?, date: Date?, count: Int) = push(BluetoothCommand.MSG_MISS_CALL, 0, date, count, number, "")

    /**
     * Call end sends count 0 and empty texts.
     */
    override fun sendOffCall() = push(BluetoothCommand.MSG_OFF_CALL, 0, Date(), 0, "", "")

    override fun sendSMS(number: String?, content: String?, date: Date?, count: Int) = push(BluetoothCommand.MSG_SMS, 0, date, count, number, content)

    override fun sendEmail(title: String?, from: String?, date: Date?, type: Int, count: Int) =
            push(BluetoothCommand.MSG_EMAIL, type, date, count, title, from)

    override fun sendSchedule(title: String?, from: String?, date: Date?, type: Int) = push(BluetoothCommand.MSG_SCHEDULE, type, date, 1, title, from)

    /**
     * The type byte is widened signed, unlike the unsigned cycle in setInactivityAlert, e.g. byte
     * -1 stays -1.
     */
    override fun sendSocial(title: String?, content: String?, date: Date?, type: Byte, count: Int, messageVersionCode: Int, isGroupEnd: Boolean) =
            push(BluetoothCommand.MSG_SOCIAL, type.toInt(), date, count, title, content)

    /**
     * The only push form that takes a caller category and MACs.
     */
    override fun sendSocial(appName: String?, content: String?, date: Date?, category: Int, count: Int, type: Int, vararg macs: String?) =
            push(BluetoothCommand.MSG_SOCIAL, type, date, count, appName, content, category, macs)

    override fun sendSocialNewPush(title: String?, content: String?, date: Date?, type: Byte) =
            push(BluetoothCommand.MSG_NEW_PUSH, type.toInt(), date, 1, title, content)

    override fun sendWeather(cb: PVBluetoothCallback?, city: String?, temperatureUnit: Boolean, weatherBTList: List<WeatherBT>?) =
            send(cb, SEND_WEATHER, null, COMMAND_PUSH, { BluetoothCommand.weather(city, temperatureUnit, weatherBTList) })

    /**
     * A null weather fails at once with the saved MAC; otherwise it is converted to a WeatherBT
     * list and sent through sendWeather.
     */
    override fun send38IWeather(cb: PVBluetoothCallback?, weather: Weather?) {
        if (weather == null) {
            cb?.onFail(PSP.getMAC(), SEND_WEATHER)
            return
        }
        sendWeather(cb, weather.city, weather.temperatureUnit,
                ModeConvertUtil.weatherInfoDetailToWeatherBTList(weather, weather.temperatureUnit, 4))
    }

    /**
     * The eight month values go out in one command, in argument order.
     */
    override fun setCalendarMonthView(cb: PVBluetoothCallback?, month0: Long, month1: Long, month2: Long, month3: Long, month4: Long,
                                      month5: Long, month6: Long, month7: Long) =
            send(cb, SET_CALENDAR, null, COMMAND_PUSH, {
                BluetoothCommand.calendarMonth(longArrayOf(month0, month1, month2, month3, month4, month5, month6, month7))
            })

    /** 每条日程一帧，最后一条的结果回调给 cb */
    override fun setCalendarDayView(cb: PVBluetoothCallback?, calendarList: List<CalendarBT>?) {
        // A null list sends nothing, and cb is never called.
        val list = calendarList.orEmpty()
        // One command per entry, and only the last gets cb, so cb reports that entry's result
        // alone and earlier failures are not seen.
        list.forEachIndexed { i, c ->
            send(if (i == list.size - 1) cb else null, SET_CALENDAR, null, COMMAND_PUSH, { BluetoothCommand.calendarDay(c) })
        }
    }
}
