/*
 * Shows one day's heart-rate readings as a chart with a selectable value label and ring, plus
 * previous/next buttons that step the shown day. initData sets up both calendars and date formats,
 * then loads the current day from the local database, and schedules one delayed reload through
 * mHandler the first time. getHeartDataFromDB turns each stored record's comma-separated
 * "index&bpm" entries into time points, sorts them and hands them to the chart. getServerHeartData
 * instead requests data over the network when it is available, and the reply is charted in
 * onServerSuccess. goBack cancels the pending reload before switching screens.
 */
package cn.selnorex.common.view.ui.threeplus.ui.l42setting

import android.app.Activity
import android.content.Context
import android.graphics.PointF
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.selnorex.common.utils.ToastUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.threeplus.ui.home.MainUI
import cn.selnorex.common.view.ui.widget.hearrate.HeartRatePoint
import cn.selnorex.common.view.ui.widget.hearrate.HeartRateViewChart
import cn.selnorex.common.view.ui.widget.hearrate.onSelectListener
import cn.selnorex.db.mode.HeartRateDB
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.presenter.logic.tzhelp.TimeConverter
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.server.mode.base.BaseResponse
import cn.selnorex.server.mode.sport.GetHeartRateDataNet
import cn.selnorex.server.mode.sport.HeartRateSER
import com.xlyne.IVE.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Comparator
import java.util.Date
import java.util.TimeZone

/*
 * 心率数据详情
 */
class HearRateDetailUI(context: Context) : BaseUI(context) {
    var heart_rate_pre: ImageView? = null
    var heart_rate_date: TextView? = null
    var heart_rate_next: ImageView? = null
    var heart_rate_view: HeartRateViewChart? = null
    var heart_rate_circle_view: TasksCompletedView? = null
    var mShowDateSDF: SimpleDateFormat? = null
    var heart_rate_data_time: TextView? = null
    var heart_rate_value: TextView? = null
    /**
     * The day currently shown; the previous/next buttons move it one day at a time.
     */
    var mCalendar: Calendar? = null
    /**
     * Captured once in initData, so it marks the last day the next button may reach.
     */
    var mCalendarJudge: Calendar? = null
    var mServerDateSDF: SimpleDateFormat? = null
    /**
     * Multiplier applied to each entry's index when its time of day is rebuilt in
     * getHeartDataFromDB.
     */
    var hearFrequency = 5//当前设备测量心率的频率

    override fun init() {
        var view = View.inflate(context, R.layout.heart_rate_detail_ui, null)
        setMiddle(view as ViewGroup)
        heart_rate_pre = middle?.findViewById(R.id.heart_rate_pre)
        heart_rate_date = middle?.findViewById(R.id.heart_rate_date)
        heart_rate_next = middle?.findViewById(R.id.heart_rate_next)
        heart_rate_view = middle?.findViewById(R.id.heart_rate_view)
        heart_rate_circle_view = middle?.findViewById(R.id.heart_rate_circle_view)
        heart_rate_data_time = middle?.findViewById(R.id.heart_rate_data_time)
        heart_rate_value = middle?.findViewById(R.id.heart_rate_value)
        setOnClickListener(heart_rate_pre, heart_rate_next)
    }

    override fun getID(): String {
        return ID.HEARTRATEDETAILUI
    }

    override fun initData() {
        mCalendar = Calendar.getInstance()
        mCalendarJudge = Calendar.getInstance()
        // The dd/MM/yyyy format is only for the on-screen date; the yyyy-MM-dd format is the day
        // key passed to the database lookup.
        mShowDateSDF = SimpleDateFormat("dd/MM/yyyy")
        mServerDateSDF = SimpleDateFormat("yyyy-MM-dd")
        var showDateString = mShowDateSDF?.format(mCalendar?.time)
        heart_rate_date?.text = showDateString

        // Selecting a point on the chart copies its bpm into both the text label and the progress
        // ring.
        heart_rate_view?.setSelectListener(object : onSelectListener {
            override fun onSelect(timeString: String?, bpmValue: Int) {
                heart_rate_value?.text = bpmValue.toString()
                heart_rate_circle_view?.setProgress(bpmValue)
            }
        })
        var serverDateString: String? = mServerDateSDF?.format(mCalendar?.time)
        //从本地数据库中获取数据
        Log.e("心率", "无网，使用本地数据")
        getHeartDataFromDB(serverDateString)
        // Only the first initData schedules message 813; the handler sets firstInitData after
        // reloading, so later initData calls skip the extra load.
        if (!firstInitData) {
            mHandler.sendEmptyMessageDelayed(813,100)
        }
    }

    private var firstInitData = false

    /**
     * Handles message 813 by reloading the current mCalendar day from the database; goBack removes
     * this message so it cannot fire after leaving.
     */
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message?) {

            when (msg?.what) {
                813 -> {
                    getHeartDataFromDB(mServerDateSDF?.format(mCalendar?.time))
                    firstInitData = true
                }
            }
        }

    }

    /**
     * 从本地数据库获取h心率数据
     */
    fun getHeartDataFromDB(dateStr: String?) {
        // Records for the given yyyy-MM-dd day; the result is cast straight to ArrayList, and an
        // empty or null list leads to an empty chart.
        var mHeartRateDBList: ArrayList<HeartRateDB>? = pvDbCall?.getHeartRateList(dateStr) as ArrayList<HeartRateDB>
        Log.e("心率", "hearFrequency = $hearFrequency")

        var simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val dataList = ArrayList<HeartRatePoint>()
        if (mHeartRateDBList != null && mHeartRateDBList.size > 0) {
            var mHeartRateDBListSize = mHeartRateDBList.size
            for (i in 0 until mHeartRateDBListSize) {
                var heartRateDB = mHeartRateDBList[i]
                var date = heartRateDB?.date
                var submit = heartRateDB?.submit
                // A null record or a null submit string yields a null list, which makes the !!
                // below throw; the catch then skips that record.
                var hearDataList: List<String>? = if (heartRateDB == null || submit == null) {
                    null
                } else {
                    submit.split(",")
                }

                Log.e("心率", "本地数据有心率缓存 hearDataList?.size = ${hearDataList?.size}")
                // Any failure inside, such as a missing "&" part or a non-numeric field, ends the
                // loop for this record only, keeping points already added and moving on to the
                // next record.
                try {
                    var hearDataListSize = hearDataList!!.size
                    for (j in 0 until hearDataListSize) {
                        // Empty pieces, for example from a trailing comma, are skipped.
                        if (!TextUtils.isEmpty(hearDataList[j])) {//有心率数据
                            var submitTempArray = hearDataList[j].split("&")
                            // With hearFrequency 5 and index 30: 30*5 = 150, giving 150/60 = 2 and
                            // 150%60 = 30, padded to "02" and "30".
                            var minite = (submitTempArray[0].toInt()) * hearFrequency / 60
                            var second = (submitTempArray[0].toInt()) * hearFrequency % 60
                            var minString = if (minite < 10) {
                                "0" + minite
                            } else {
                                minite.toString()
                            }
                            var secondString = if (second < 10) {
                                "0" + second
                            } else {
                                second.toString()
                            }

                            // Continuing the example, the text parsed is "<date> 02:30:00", so the
                            // two padded values fill the hour and minute fields and seconds are
                            // always "00".
                            var date = simpleDateFormat.parse(date + " " + minString + ":" + secondString + ":" + "00")
                            var timeTemp = date?.time
                            // The chart x value is epoch seconds, not milliseconds.
                            var time = (timeTemp!! / 1000)
                            var heartRateVlue = submitTempArray[1].toInt()
                            dataList.add(HeartRatePoint(time, heartRateVlue))
                        }
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            Log.e("心率", "本地数据有心率缓存")
        } else {
            Log.e("心率", "本地数据wu无心率缓存")
        }

        // Entries from several records can interleave, so points are ordered by time before
        // charting.
        Collections.sort(dataList, comparator)
        // The chart range limits come from the stored heartRateMin and heartRateMax settings.
        heart_rate_view?.setData(dataList as List<PointF>, pvSpCall.heartRateMin, pvSpCall.heartRateMax)
    }

    /**
     * Orders points by x, which holds the epoch-second time.
     */
    var comparator: Comparator<PointF> = Comparator { p1, p2 -> p1.x.compareTo(p2.x) }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.heart_rate_next -> {
                getNextData(mCalendar)
            }
            R.id.heart_rate_pre -> {
                getPreData(mCalendar)
            }
        }
    }

    private fun getNextData(calendar: Calendar?) {
        // Refuses to move past the day captured in mCalendarJudge, showing a toast instead.
        if (judgeDay(calendar, mCalendarJudge)) {
            ToastUtil.showToast(context as Activity, R.string.no_more_data_tip)
            return
        }
        // onClick passes mCalendar itself, so calendar below already holds the advanced day.
        mCalendar?.add(Calendar.DATE, 1)
        var showDateString = mShowDateSDF?.format(calendar?.time)
        heart_rate_date?.text = showDateString
        // The label and ring are reset to 0 until a point on the new day is selected.
        heart_rate_value?.text = "0"
        heart_rate_circle_view?.setProgress(0)
        var serverDateString: String? = mServerDateSDF?.format(calendar?.time)
        getHeartDataFromDB(serverDateString)

    }

    private fun getPreData(calendar: Calendar?) {
        // No lower bound: earlier days can be stepped to without limit, showing an empty chart
        // when nothing is stored.
        calendar?.add(Calendar.DATE, -1)
        var showDateString = mShowDateSDF?.format(calendar?.time)
        heart_rate_date?.text = showDateString
        heart_rate_value?.text = "0"
        heart_rate_circle_view?.setProgress(0)
        var serverDateString: String? = mServerDateSDF?.format(calendar?.time)
        getHeartDataFromDB(serverDateString)
    }

    /**
     * Returns true when calendar1's day is the same as or later than calendar2's; either being
     * null makes the !! throw.
     */
    private fun judgeDay(calendar1: Calendar?, calendar2: Calendar?): Boolean {
        val t1 = calendar1?.timeInMillis
        val t2 = calendar2?.timeInMillis

        val format = SimpleDateFormat("yyyyMMdd")
        val day1 = format.format(Date(t1!!))
        val day2 = format.format(Date(t2!!))

        // yyyyMMdd strings are fixed-width digits, so string order matches date order, e.g.
        // "20240105" vs "20240106" gives a negative result.
        val diff = day1?.compareTo(day2!!)
        return if (diff != null && diff >= 0) {
            true
        } else {
            false
        }
    }

    /**
     * With a network the result arrives later through onServerSuccess; without one, tag is used as
     * the yyyy-MM-dd database key.
     */
    fun getServerHeartData(startTime: String?, endTime: String?, tag: String?) {
        if (ToolUtil.showNetResult(context)) {
            Log.e("心率", "有网，直接请求网络")
            pvServerCall?.getHeartRateData(startTime, endTime, pvServerCallback)
        } else {//没有网络
            //从本地数据库中获取数据
            Log.e("心率", "无网，使用本地数据")
            getHeartDataFromDB(tag)

        }
    }

    override fun onServerSuccess(requestType: PVServerCallback.RequestType, baseResponse: BaseResponse?) {
        when (requestType) {
            PVServerCallback.RequestType.GET_HEART_RATE_DATA -> {
                LogUtil.e(TAG, "心率数据获取成功")
                if (baseResponse is GetHeartRateDataNet) {
                    // An empty or null details list still reaches setData, clearing the chart.
                    var heartRateSERList: ArrayList<HeartRateSER>? = baseResponse.details as ArrayList<HeartRateSER>
                    var dataList = ArrayList<HeartRatePoint>()

                    if (heartRateSERList != null && heartRateSERList.size > 0) {
                        var heartRateSERListSize = heartRateSERList.size
                        var simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        for (i in 0 until heartRateSERListSize) {
                            var heartRateSER = heartRateSERList?.get(i)
                            // Each startTime is converted from GMT+8 to the device's default time
                            // zone before parsing, so x is the local moment in epoch seconds.
                            var date = simpleDateFormat.parse(TimeConverter.convertFromGmt8(heartRateSER?.startTime, "yyyy-MM-dd HH:mm:ss", TimeZone.getDefault()))
                            var time = date?.time

                            var heartAvg = heartRateSER?.heartAvg
                            // Each server record becomes one point holding its heartAvg; a null
                            // time or heartAvg throws here.
                            dataList.add(HeartRatePoint((time!! / 1000), heartAvg!!))
                        }
                    }

                    // Points are passed in response order, without the sort used for database
                    // data.
                    heart_rate_view?.setData(dataList as List<PointF>, pvSpCall.heartRateMin, pvSpCall.heartRateMax)
                }
            }
            else -> {}
        }
    }

    /**
     * A failed request is only logged; the chart keeps whatever it showed before.
     */
    override fun onServerFail(requestType: PVServerCallback.RequestType, errorCode: Int) {
        when (requestType) {
            PVServerCallback.RequestType.GET_HEART_RATE_DATA -> {
                LogUtil.e(TAG, "心率数据获取失败")
            }
            else -> {}
        }
    }

    override fun goBack() {
        // Drops the pending reload so the handler does not touch this screen after it is deleted.
        mHandler.removeMessages(813)
        UIManager.changeUI(MainUI::class.java, false)
        UIManager.deleteUI(HearRateDetailUI::class.java)
    }



    private val heartRateCallBack = object : HeartRateDayDetailChart.HeartRateCallBack {
        override fun getHeartRateValue(value: Int) {
            heart_rate_value?.text = value.toString()
            heart_rate_circle_view?.setProgress(value)
        }
    }

    companion object {
        val TAG: String = "心率数据详情"
    }

}
