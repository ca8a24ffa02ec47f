package cn.selnorex.common.utils

import android.content.Context
import android.os.Bundle
import androidx.annotation.StringRes
import cn.selnorex.common.GlobalApplication
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.model.ActivityBean
import cn.selnorex.common.model.ShowItem
import cn.selnorex.common.model.SportRingItem
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.activity.ActivityDetailCaloriesUI
import cn.selnorex.common.view.ui.activity.ActivityDetailDistanceUI
import cn.selnorex.common.view.ui.activity.ActivityDetailHeartRateUI
import cn.selnorex.common.view.ui.activity.ActivityDetailSleepUI
import cn.selnorex.common.view.ui.activity.ActivityDetailSportTimeUI
import cn.selnorex.common.view.ui.activity.ActivityDetailStepUI
import cn.selnorex.db.mode.SleepDB
import cn.selnorex.db.mode.SportCacheDB
import cn.selnorex.presenter.implement.PDB
import cn.selnorex.presenter.implement.PSP
import cn.selnorex.presenter.interfaces.PVBluetoothCall
import cn.selnorex.presenter.interfaces.PVSPCall
import com.xlyne.IVE.R
import java.util.Calendar
import java.util.Locale

/** 活动 (首页数据) 相关的工具 */
object ActivityUtil {
    /** 实时心率缓存的有效期 */
    private const val HEART_RATE_VALID_MS = 10 * 60 * 1000L

    /** 圆环顺序 / 详情行对应的详情类型 (行按左项; 第三行的睡眠已有圆环, 打开没有圆环的心率) */
    private val RING_TYPES = intArrayOf(PublicConstant.ACTIVITY_DETAIL_STEPS, PublicConstant.ACTIVITY_DETAIL_DISTANCE,
            PublicConstant.ACTIVITY_DETAIL_CALORIES, PublicConstant.ACTIVITY_DETAIL_SPORT_TIME, PublicConstant.ACTIVITY_DETAIL_SLEEP)
    private val ROW_TYPES = intArrayOf(PublicConstant.ACTIVITY_DETAIL_STEPS, PublicConstant.ACTIVITY_DETAIL_CALORIES,
            PublicConstant.ACTIVITY_DETAIL_HEART_RATE)
    private val DETAIL_UI = arrayOf(ActivityDetailStepUI::class.java, ActivityDetailHeartRateUI::class.java, ActivityDetailDistanceUI::class.java,
            ActivityDetailCaloriesUI::class.java, ActivityDetailSportTimeUI::class.java, ActivityDetailSleepUI::class.java)

    fun returnCalendar(bundle: Bundle?): Calendar =
            bundle?.getSerializable(PublicConstant.BUNDLE_CALENDAR) as? Calendar ?: Calendar.getInstance()

    /** 睡眠明细类型 -> 圆环分段类型 (深睡 0, 浅睡 1, 清醒 2) */
    fun returnSleepType(type: String?): Int = when (type) {
        "DEEP" -> 0
        "LIGHT" -> 1
        "AWAKE" -> 2
        else -> PublicConstant.SLEEP_TYPE_NOTHING
    }

    /** 米 -> 公里或英里 (按单位设置), 两位小数 */
    fun returnDistanceValue(meter: Number, pvSpCall: PVSPCall): Float =
            if (pvSpCall.unit == 0) returnDistanceValueWithTwo(meter) else Math.round(UnitUtil.meterToMile(meter) * 100) / 100f

    fun returnDistanceValueWithTwo(meter: Number): Float = Math.round(meter.toFloat() / 10) / 100f

    @StringRes
    fun returnKmOrMile(pvSpCall: PVSPCall): Int = if (pvSpCall.unit == 0) R.string.s_km else R.string.s_share_distance_mile_unit

    /** 有效心率: 传入值 > 0 用它, 否则用 10 分钟内缓存的实时心率, 没有则 0 */
    fun returnHeartRateValue(heartRate: Int, pvSpCall: PVSPCall, tag: Int): Long {
        if (heartRate > 0) return heartRate.toLong()
        val fresh = System.currentTimeMillis() - pvSpCall.lastRealHeartTime < HEART_RATE_VALID_MS
        return if (fresh) pvSpCall.lastRealTimeHeartrate.toLong() else 0L
    }

    /** 睡眠时长 (小时) */
    fun returnTotalSleep(list: List<SleepDB>?): Float = ToolUtil.getSleepTotalTime(list) / 60f

    private fun ringValues(context: Context, sportDB: SportCacheDB, sp: PVSPCall, sleeps: List<SleepDB>?): List<Triple<String, String, Int>> {
        val sleepH = returnTotalSleep(sleeps)
        fun pct(v: Float, goal: Number) = if (goal.toFloat() <= 0) 0 else Math.min(100, (v * 100 / goal.toFloat()).toInt())
        val dis = returnDistanceValue(sportDB.distance, sp)
        return listOf(
                Triple(sportDB.step.toString(), context.getString(R.string.steps1), pct(sportDB.step.toFloat(), sp.stepGoal)),
                Triple(dis.toString(), context.getString(returnKmOrMile(sp)), pct(dis, sp.distanceGoal)),
                Triple((sportDB.calories / 1000).toString(), "kcal", pct(sportDB.calories / 1000f, sp.caloriesGoal)),
                Triple(sportDB.sportTime.toString(), context.getString(R.string.s_min_lower), pct(sportDB.sportTime.toFloat(), sp.sportTimeGoal)),
                Triple(String.format(Locale.US, "%.1f", sleepH), "h", pct(sleepH, sp.sleepGoal)))
    }

    /** 首页圆环: 步数 / 距离 / 卡路里 / 活动时间 / 睡眠 */
    fun initShowItemList(context: Context, sportDB: SportCacheDB, date: String, pvSpCall: PVSPCall, sleeps: List<SleepDB>?): MutableList<SportRingItem> =
            ringValues(context, sportDB, pvSpCall, sleeps).mapIndexed { i, v -> SportRingItem(RING_TYPES[i], v.first, v.second, v.third) }.toMutableList()

    /** 首页详情三行: [步数, 距离] [卡路里, 活动时间] [睡眠, 心率] */
    fun returnActivityBeanList(list: MutableList<ActivityBean>?, heartRate: Long, sportDB: SportCacheDB, date: String,
                               pvSpCall: PVSPCall, sleeps: List<SleepDB>?): MutableList<ActivityBean> {
        val v = ringValues(GlobalApplication.context!!, sportDB, pvSpCall, sleeps)
        fun item(desc: Int, i: Int) = ShowItem(desc, v[i].first, v[i].second, -1, true)
        val dayHeartRate = if (heartRate > 0) heartRate else lastDayHeartRate(date)
        val hr = ShowItem(R.string.s_heart_rate_capital, if (dayHeartRate > 0) dayHeartRate.toString() else "---", "bpm", -1, true)
        val result = list ?: ArrayList()
        result.clear()
        result.add(ActivityBean(item(R.string.s_steps_capital, 0), item(R.string.s_distance_capital, 1)))
        result.add(ActivityBean(item(R.string.s_calories_capital, 2), item(R.string.s_active_min_capital, 3)))
        result.add(ActivityBean(item(R.string.s_sleep_capital, 4), hr))
        return result
    }

    /** 那天数据库里最后一个心率值 (记录为 "时段&值" 或 "分钟&值"), 没有时为 0 */
    private fun lastDayHeartRate(date: String): Long = PDB.getHeartRateList(date)?.flatMap {
        (if (it.submit.isNullOrEmpty()) it.detail else it.submit)?.split(",") ?: emptyList()
    }?.mapNotNull { it.split("&").getOrNull(1)?.toLongOrNull() }?.lastOrNull { it > 0 } ?: 0L

    /** 打开详情: 圆环按圆环顺序, 详情行按行的左项 */
    fun changeUI(position: Int, isRing: Boolean, bundle: Bundle?, calendar: Calendar) {
        val type = (if (isRing) RING_TYPES else ROW_TYPES).getOrNull(position) ?: return
        val cls = DETAIL_UI[type]
        val b = bundle ?: Bundle()
        b.putSerializable(PublicConstant.BUNDLE_CALENDAR, calendar.clone() as Calendar)
        UIManager.changeUI(cls, b, false)
    }

    /** NB-IoT 手表 */
    fun isShowNB(): Boolean = PSP.deviceType == "WNB11-A"

    fun checkUpdateState(context: Context, pvBluetoothCall: PVBluetoothCall): Boolean =
            ToolUtil.checkWatchBluetoothConn(context, pvBluetoothCall)

    /** 能否同步: 手机蓝牙开且手表已连接; 手动同步时给出提示 */
    fun checkBluetoothSync(context: Context, isManual: Boolean, pvBluetoothCall: PVBluetoothCall): Boolean {
        val tip = when {
            !ToolUtil.checkBluetoothState(context) -> R.string.s_open_bluetooth_tip
            !pvBluetoothCall.isConnect -> R.string.device_disconnected_tip
            else -> return true
        }
        if (isManual) ToastUtil.toast(context, tip)
        return false
    }

    /** 已绑定、蓝牙已开但未连接时发起连接 */
    fun startConnScan(context: Context, isConnect: Boolean, pvBluetoothCall: PVBluetoothCall, isManual: Boolean) {
        val mac = PSP.mac
        if (!isConnect || mac.isNullOrEmpty() || !ToolUtil.checkBluetoothState(context) || pvBluetoothCall.isConnect) return
        pvBluetoothCall.connect(mac)
    }
}
