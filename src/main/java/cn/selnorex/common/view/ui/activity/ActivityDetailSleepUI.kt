/*
 * Loads sleep records and feeds them to the shared sport detail screen. Day mode hands the sorted
 * record list to showView. Week and month modes total each date's sleep into one chart point per
 * day in pointDayList, then redraw the chart. Both paths read records through pvDbCall on a single
 * background thread and publish on the main thread. When the time offset in tamp is nonzero,
 * records from the neighbouring day outside the range are pulled in, and ToolUtil.startAddWeekData
 * is given the range and offset.
 */
package cn.selnorex.common.view.ui.activity

import android.content.Context

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.model.ActivityDetailPoint
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.view.ui.ID
import cn.selnorex.db.mode.SleepDB
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.presenter.util.ModeConvertUtil
import cn.selnorex.presenter.util.TimeUtil

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.Calendar

class ActivityDetailSleepUI(context: Context) : ActivitySportDetailUI(context) {

    /**
     * Rebuilt as a new list at the start of every getDetail load, and filled by both reset
     * helpers.
     */
    private var sleepDBList: MutableList<SleepDB>? = null
    /**
     * Time offset from ModeConvertUtil, where only its sign matters: negative fetches the day
     * before the range, positive the day after, zero fetches nothing extra.
     */
    private var tamp = 0

    companion object {
        private var TAG = "ActivityDetailSleepUI"
    }

    override fun initData() {
        // Read before super.initData so the offset is already set when the parent setup and the
        // reset below run.
        tamp = ModeConvertUtil.getTimeOffsetInt()
        super.initData()
        sportType = PublicConstant.ACTIVITY_DETAIL_SLEEP
        // Always opens in day mode, unlike the sibling screens, which use initDataType.
        resetDateType(PublicConstant.DATE_TYPE_DAY)
    }

    override fun getID(): String {
        return ID.ACTIVITY_DETAIL_SLEEP_DAY
    }

    /**
     * Must run with sleepDBList already set to a list; if it is null, the records are dropped
     * silently.
     */
    fun resetSleepDayData() {
        TimeUtil.resetDayStart(calendar)
        val timeInMillis = calendar!!.timeInMillis
        val otherDate = TimeUtil.timeStampToString(timeInMillis, 2, true)
        val sleepDBList = pvDbCall!!.getSleepList(otherDate)

        if (tamp != 0) {
            // One day in milliseconds, 86,400,000, signed toward the neighbouring day to fetch.
            val addTimeLong = if (tamp < 0) -24L * 60L * 60L * 1000L else 24L * 60L * 60L * 1000L
            val otherDBList = pvDbCall!!.getSleepList(TimeUtil.timeStampToString(timeInMillis + addTimeLong, 2))

            otherDBList.addAll(sleepDBList)
            // The window runs from the day start to one minute before the next day, that is start
            // + 86,340,000 ms.
            val LongArrays = longArrayOf(timeInMillis, timeInMillis + 24L * 60L * 60L * 1000L - 1L * 60L * 1000L)

            this.sleepDBList?.addAll(ToolUtil.startAddWeekData(LongArrays, otherDBList, tamp))
        } else
            this.sleepDBList?.addAll(sleepDBList)
        // Records from both days are appended unordered, so they are sorted by time here.
        if (!this.sleepDBList.isNullOrEmpty())
            ToolUtil.orderSleepDBListByTime(this.sleepDBList)
    }

    override fun getDetail() {
        // Each load starts from a new list on the background thread so a reload never appends to
        // old results.
        val isWeek = dateType == PublicConstant.DATE_TYPE_WEEK
        if (dateType == PublicConstant.DATE_TYPE_DAY) {
            Flowable.just(Any()).map {
                sleepDBList = ArrayList()
                resetSleepDayData()
                sleepDBList!!
            }.subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    showView(it)
                }, { it.printStackTrace() })


        } else {
            Flowable.just(Any()).map {
                LogUtil.i(TAG, "getDetail->threadName:" + Thread.currentThread().name)
                sleepDBList = ArrayList()
                resetSleepWeekAndMonthData(isWeek)
                if (!sleepDBList.isNullOrEmpty())
                    ToolUtil.orderSleepDBListByTime(sleepDBList)


                val length = if (isWeek)
                    Calendar.DAY_OF_WEEK
                else
                    TimeUtil.getMonthDay(calendar!!)
                if (!pointDayList.isEmpty())
                    pointDayList.clear()
                // One slot per day of the period, left null until a record for that date arrives.
                val pointList = Array<ActivityDetailPoint?>(length, {
                    null
                })

                val tempCalendar = Calendar.getInstance()
                for (sleepDB in sleepDBList!!) {
                    if (sleepDB.total <= 0)
                        continue

                    tempCalendar.time = TimeUtil.getDateFromString(sleepDB.date, 2)
                    // DAY_OF_WEEK counts Sunday as 1 and Monday as 2, so Monday maps to 0 and
                    // Saturday to 5. Day 1 of the month maps to 0.
                    var lengthIndex = (if (isWeek)
                        tempCalendar.get(Calendar.DAY_OF_WEEK) - 2
                    else
                        tempCalendar.get(Calendar.DAY_OF_MONTH) - 1)
                    //如果是-1，表示星期日，应该转换成6
                    if (lengthIndex < 0)
                        lengthIndex = length - 1
                    if (lengthIndex >= 0 && lengthIndex <= length - 1) {
                        var point = pointList[lengthIndex]
                        val updateSleepAwake = DiffUIFromCustomTypeUtil.updateSleepAwake(sleepDB.awake)
                        if (point == null) {
                            // Example: a total of 480 with an adjusted awake value of 30 gives
                            // (480 − 30) / 60 = 7.5, with the time in epoch seconds.
                            point = ActivityDetailPoint(tempCalendar.timeInMillis / 1000, (sleepDB.total - updateSleepAwake) / 60f)
                        } else {
                            // Several records on the same date add into one slot.
                            point.avg += (sleepDB.total - updateSleepAwake) / 60f
                        }
                        pointList[lengthIndex] = point
                        LogUtil.i(TAG, "83---sleepDB is " + sleepDB)
                    }
                }

                for (point in pointList) {
                    // Empty days and days below 0.1 are left out, so the chart gets only days with
                    // data, in date order.
                    if (point != null && point.avg >= 0.1f) {
                        point.avg = ToolUtil.parseFloatNum(point.avg)
                        pointDayList.add(point)
                    }
                }
            }.subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The chart reads the pointDayList that was filled on the background thread.
                    updateSportDetailChartView(null, null)
                }, { it.printStackTrace() })
        }
    }

    /**
     * Fills sleepDBList with every record of the week or month that contains the calendar date,
     * skipping empty day buckets.
     */
    private fun resetSleepWeekAndMonthData(isWeek: Boolean) {
        val map = if (isWeek)
            pvDbCall!!.getWeekDetailSleep(calendar!!, true)
        else
            pvDbCall!!.getMonthDetailSleep(calendar!!)

        val otherList = ArrayList<SleepDB>()
        for (index in 0 until map.size()) {
            if (map[index].size == 0)
                continue
            otherList.addAll(map[index])
        }
        if (tamp != 0) {
            // A clone is used so that resetting to the day start leaves the shared calendar
            // unchanged.
            val tempCal = calendar!!.clone() as Calendar
            TimeUtil.resetDayStart(tempCal)
            val startAndEndTime = if (isWeek)
                TimeUtil.returnWeekStartAndEndTime(tempCal)
            else
                TimeUtil.returnMonthStartAndEndTime(tempCal)
            // The range comes back in seconds and is scaled to milliseconds before use.
            startAndEndTime[0] *= 1000L
            startAndEndTime[1] *= 1000L

            // Takes the day before the range start for a negative offset, or the day after the
            // range end for a positive one.
            val time = TimeUtil.timeStampToString(if (tamp < 0) startAndEndTime[0] - 24 * 60 * 60 * 1000L else startAndEndTime[1] + 24 * 60 * 60 * 1000L, 2)
            LogUtil.i(TAG, "otherDate: $time")
            otherList.addAll(pvDbCall!!.getSleepList(time))
            sleepDBList?.addAll(ToolUtil.startAddWeekData(startAndEndTime, otherList,
                tamp))
        } else
            sleepDBList?.addAll(otherList)
    }


}
