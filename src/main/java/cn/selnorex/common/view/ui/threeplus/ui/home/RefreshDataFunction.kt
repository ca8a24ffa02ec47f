/*
 * RefreshDataFunction is an RxJava Function that ignores its Boolean input, reads MainUI's current
 * calendar day and writes the step, calorie, distance, time and sleep totals into Ref holders
 * shared with the caller. It then returns true, and the caller reads those holders afterwards.
 * Sport values come from ToolUtil.returnSportDB and sleep records from TZDataHelper.
 */
package cn.selnorex.common.view.ui.threeplus.ui.home

import cn.selnorex.common.utils.ActivityUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.view.ui.threeplus.ui.datahelp.DataHelp
import cn.selnorex.db.mode.SleepDB
import cn.selnorex.presenter.logic.tzhelp.TZDataHelper
import cn.selnorex.presenter.util.LogUtil

import io.reactivex.functions.Function

import java.util.ArrayList

import kotlin.jvm.internal.Ref

internal class RefreshDataFunction(private val mainUI: MainUI, private val stepValue: Ref.IntRef, private val calValue:
Ref.IntRef,
                                   private val disValue: Ref.DoubleRef, private val timeValue: Ref.IntRef, private val totalSleep:
                                   Ref.FloatRef, private val sleepValue: Ref.ObjectRef<String>) : Function<Boolean, Boolean> {

    override fun apply(it: Boolean): Boolean {
        // This asserts mainUI.calendar is non-null and throws otherwise.
        val db = ToolUtil.returnSportDB(mainUI.pvSpCall, mainUI.pvDbCall, mainUI.calendar!!, mainUI.lastQuerySportDataTime)
        stepValue.element = db.step
        calValue.element = db.calories
        LogUtil.w(MainUI.TAG, "sportDb  =  " + mainUI.pvSpCall.deviceType)
        LogUtil.w(MainUI.TAG, "sportDb  =  LITE")
        // For LITE devices, distance is derived from the step count by DataHelp instead of the
        // stored distance; either value is divided by 1000.0.
        if (mainUI.pvSpCall.deviceType == "LITE")
            disValue.element = DataHelp.getL28TDistanceValue(stepValue.element) / 1000.0
        else  disValue.element = db.distance / 1000.0
        timeValue.element = db.sportTime
        LogUtil.w(MainUI.TAG, "sportDb.step = " + db.step)
        LogUtil.w(MainUI.TAG, "sportDb.calories = " + db.calories)
        LogUtil.w(MainUI.TAG, "sportDb.distance = " + db.distance)
        LogUtil.w(MainUI.TAG, "sportDb.sportTime = " + db.sportTime)
        val list = ArrayList<SleepDB>()
        list.addAll(TZDataHelper.INSTANCE.getDaySleepData(mainUI.calendar, mainUI.pvDbCall))
        totalSleep.element = ActivityUtil.returnTotalSleep(list)
        // sleepValue holds the Float total in its default string form, for example "7.5".
        sleepValue.element = totalSleep.element.toString()
        LogUtil.e(MainUI.TAG, "睡眠时间 = " + totalSleep.element)
        return true
    }
}
