/*
 * Shows sleep detail for one day, week or month, switching between a per-night chart and a bar
 * chart by toggling visibility. The day path reads stored records through TZDataHelper, totals
 * their minutes and breaks their detail into segments for the chart. The week and month paths take
 * ready-made minute arrays and scale the bar chart against the user's sleep goal in minutes. Both
 * the day path and chart touches end in getSelectValue, which shows minutes as hours on a disabled
 * seek bar measured in tenths of an hour. Views exist only after onCreateView, so calls made
 * earlier do nothing because every view access is null-safe.
 */
package cn.selnorex.common.view.ui.threeplus.ui.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.fragment.app.Fragment

import cn.selnorex.bluetooth.mode.SleepBT
import cn.selnorex.common.utils.CalcUtils
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.view.ui.threeplus.ui.datahelp.DataHelp
import cn.selnorex.db.mode.SleepDB
import cn.selnorex.presenter.implement.PDB
import cn.selnorex.presenter.implement.PSP
import cn.selnorex.presenter.implement.PServer
import cn.selnorex.presenter.interfaces.PVDBCall
import cn.selnorex.presenter.interfaces.PVSPCall
import cn.selnorex.presenter.interfaces.PVServerCall
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.presenter.logic.tzhelp.TZDataHelper
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.server.mode.base.BaseResponse
import cn.selnorex.sp.implement.MSP

import com.xlyne.IVE.R

import java.math.RoundingMode
import java.util.ArrayList
import java.util.Calendar

class SleepDetailFragment : Fragment(), SportDataTouchListener, PVServerCallback {

    var pvsp: PVSPCall? = null
    var pvdb: PVDBCall? = null
    var pvserver: PVServerCall? = null

    var sleep_view_week_or_month: MySportView? = null
    var sleep_view_day: DataViewChart? = null
    var fragment_ll_sleep_day: LinearLayout? = null
    var fragment_ll_cycle: LinearLayout? = null
    var fragment_tv_week_or_mon: TextView? = null
    var fragment_tv_sport_type: TextView? = null
    var fragment_tv_goal_value: TextView? = null
    var fragment_tv_unit_value: TextView? = null
    var fragment_tv_sport_value: TextView? = null
    var fragment_tv_describeTextView: TextView? = null
    var fragment_sb_seekBar: SeekBar? = null

    var dot_1: ImageView? = null
    var dot_2: ImageView? = null
    var dot_3: ImageView? = null
    var dot_4: ImageView? = null
    var dot_5: ImageView? = null

    /**
     * Zero-based position of today, because Calendar counts from 1: Sunday gives 0 and Saturday
     * gives 6.
     */
    var mCurrentWeekIndex: Int = 0
    /**
     * The 15th of the month gives 14.
     */
    var mCurrentMonthIndex: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtil.w(TAG, "onCreate()")
        pvsp = PSP
        pvdb = PDB
        pvserver = PServer

        val calendar = Calendar.getInstance()
        mCurrentWeekIndex = calendar.get(Calendar.DAY_OF_WEEK) - 1
        mCurrentMonthIndex = calendar.get(Calendar.DAY_OF_MONTH) - 1
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {

        val view = inflater.inflate(
                R.layout.detail_fragment_ui_sleep,
                container, false
        )
        findViewByID(view)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


        // The dot set marks which page is shown; the fifth dot is lit by default.
        dot_1?.setImageResource(R.drawable.dot_off)
        dot_2?.setImageResource(R.drawable.dot_off)
        dot_3?.setImageResource(R.drawable.dot_off)
        dot_4?.setImageResource(R.drawable.dot_off)
        dot_5?.setImageResource(R.drawable.dot_on)

        // For the LITE device type the dot row has one fewer page, so the fourth dot is lit and
        // the fifth removed from layout.
        if (MSP.getDeviceType() == "LITE") {
            dot_4?.setImageResource(R.drawable.dot_on)
            dot_5?.visibility = View.GONE
        }
        val sleepGoal = MSP.getSleepGoal()

        // The bar works in tenths of an hour to match getSelectValue, so a goal of 8 gives a max
        // of 80.
        fragment_sb_seekBar?.max = sleepGoal * 10
        fragment_tv_goal_value?.text = sleepGoal.toString()

    }

    /**
     * Takes minutes, divides by 60 to one decimal rounding down, then reformats the result. For
     * example, 455 minutes gives 7.58 truncated to 7.5, progress 75 and the text "7.5". SeekBar
     * clamps progress above max, but the text still shows the full value.
     */
    override fun getSelectValue(value: Float) {
        var sleepTimeTotal: String
        sleepTimeTotal = CalcUtils.divide(value.toString(), "60", 1, RoundingMode.DOWN).toDouble().toString()
        sleepTimeTotal = PublicData.getFormatOneData(sleepTimeTotal)
        val sportValueTemp = (sleepTimeTotal.toFloat() * 10).toInt()
        fragment_sb_seekBar?.progress = sportValueTemp
        fragment_tv_sport_value?.text = sleepTimeTotal
    }

    /**
     * Clears the value and bar to zero, leaving the charts as they are.
     */
    fun dateChange() {
        fragment_sb_seekBar?.progress = 0
        fragment_tv_sport_value?.text = "0"
    }

    fun findViewByID(v: View?) {
        sleep_view_week_or_month = v?.findViewById<MySportView>(R.id.sleep_view_week_or_month)
        sleep_view_day = v?.findViewById<DataViewChart>(R.id.sleep_view_day)
        sleep_view_week_or_month?.setSportDataTouchListener(this)
        fragment_ll_sleep_day = v?.findViewById<LinearLayout>(R.id.fragment_ll_sleep_day)
        fragment_ll_cycle = v?.findViewById<LinearLayout>(R.id.fragment_ll_cycle)

        fragment_tv_week_or_mon = v?.findViewById<TextView>(R.id.fragment_tv_week_or_mon)
        fragment_tv_sport_type = v?.findViewById<TextView>(R.id.fragment_tv_sport_type)
        fragment_tv_goal_value = v?.findViewById<TextView>(R.id.fragment_tv_goal_value)
        fragment_tv_unit_value = v?.findViewById<TextView>(R.id.fragment_tv_unit_value)
        fragment_tv_sport_value = v?.findViewById<TextView>(R.id.fragment_tv_sport_value)
        fragment_tv_describeTextView = v?.findViewById<TextView>(R.id.fragment_tv_describeTextView)
        fragment_sb_seekBar = v?.findViewById<SeekBar>(R.id.fragment_sb_seekBar)
        // The seek bar only displays progress and cannot be dragged.
        fragment_sb_seekBar?.isEnabled = false

        dot_1 = v?.findViewById<ImageView>(R.id.dot_1)
        dot_2 = v?.findViewById<ImageView>(R.id.dot_2)
        dot_3 = v?.findViewById<ImageView>(R.id.dot_3)
        dot_4 = v?.findViewById<ImageView>(R.id.dot_4)
        dot_5 = v?.findViewById<ImageView>(R.id.dot_5)
    }

    /**
     * Loads the day's records through TZDataHelper and PDB, sums their totals and merges their
     * detail segments into one list for the chart. The timeStame parameter is not read.
     */
    fun setDayData(timeStame: String, calendar: Calendar) {
        sleep_view_day?.visibility = View.VISIBLE
        sleep_view_week_or_month?.visibility = View.GONE
        fragment_ll_cycle?.visibility = View.GONE
        fragment_ll_sleep_day?.visibility = View.VISIBLE
        val sleepDBList = TZDataHelper.INSTANCE.getDaySleepData(calendar, PDB)
        if (sleepDBList != null && sleepDBList.size > 0) {
            var totalSleepTime = 0f
            val sleepDataDias = sleepDBList as ArrayList<SleepDB>
            val sleepBTs = ArrayList<SleepBT>()
            for (sleepDB in sleepDataDias) {
                // The non-null assertion throws if a record has no total.
                totalSleepTime += sleepDB.getTotal()!!
                LogUtil.i(TAG, sleepDB.toString())
                // The assertion on the next line throws if the detail cannot be parsed into a
                // list.
                val sleepBTList = DetailManager.getSleepDBList(sleepDB.detail)
                sleepBTs.addAll(sleepBTList!!)
            }
            // For this device mode the total comes from ToolUtil over all records instead of the
            // simple sum of totals.
            val sleepTotalTime: Float = if (PSP.getIs42P()) {
                ToolUtil.getSleepTotalTime(sleepDataDias)
            } else {
                totalSleepTime
            }
            getSelectValue(sleepTotalTime)
            val sleepData = DetailManager.getOneDaySleepTimeList(sleepBTs)
            // Calls the map overload below, which repeats the visibility setup and hands the
            // segments to the chart.
            setDayData(sleepData)

        } else {
            LogUtil.e(TAG, "本地不存在该天的睡眠数据，开始联网获取")
            // With no local records, only the display is cleared: value 0, and a null map empties
            // the day chart.
            fragment_sb_seekBar?.progress = 0
            fragment_tv_sport_value?.text = "0"
            sleep_view_day?.setSleepDetailData(null)
        }

    }

    /**
     * All server callbacks only log, and nothing on screen changes.
     */
    override fun onSuccess(requestType: PVServerCallback.RequestType?) {
        LogUtil.e(TAG, "onSuccess->requestType")
    }

    override fun onSuccess(baseResponse: BaseResponse?, requestType: PVServerCallback.RequestType?) {
        LogUtil.e(TAG, "onSuccess->baseResponse,requestType,requestType")
    }

    override fun onSuccess(o: Any?, requestType: PVServerCallback.RequestType?) {
        LogUtil.e(TAG, "onSuccess->obj,requestType")

    }

    override fun onFail(requestType: PVServerCallback.RequestType?, responseCode: Int, message: String?) {
        LogUtil.e(TAG, "onFail->requestType,responseCode,message")

    }

    override fun onFail(requestType: PVServerCallback.RequestType?, message: String?) {
        LogUtil.e(TAG, "onFail->requestType,message")

    }

    /**
     * Accepts null, which clears the day chart.
     */
    fun setDayData(mapSleepData: Map<String, List<SleepTime>>?) {
        sleep_view_day?.visibility = View.VISIBLE
        sleep_view_week_or_month?.visibility = View.GONE
        fragment_ll_cycle?.visibility = View.GONE
        fragment_ll_sleep_day?.visibility = View.VISIBLE
        sleep_view_day?.setSleepDetailData(mapSleepData)
    }

    /**
     * Same as setWeekData apart from the label and the chart type passed.
     */
    fun setMonthData(nowWeekData: FloatArray, weekHistory: FloatArray, currentIndex: Int) {
        fragment_tv_week_or_mon?.text = context?.getString(R.string.sport_the_month_activity1)
        sleep_view_day?.visibility = View.GONE
        sleep_view_week_or_month?.visibility = View.VISIBLE
        fragment_ll_cycle?.visibility = View.VISIBLE
        fragment_ll_sleep_day?.visibility = View.GONE
        val avgValue = getMaxValue(nowWeekData)
        // Goal hours become minutes so they share units with the data, for example 8 hours gives
        // 480.
        val goalMin = (MSP.getSleepGoal() * 60L)

        // The chart ceiling is chosen from the goal and the padded peak of this period.
        val maxValue = DataHelp.getMaxValue(goalMin.toInt(), avgValue, avgValue)
        // chart type 2: month
        sleep_view_week_or_month?.setDatas(6, 2, nowWeekData, DetailManager.buildDataAvager(weekHistory)!!, maxValue, currentIndex, goalMin.toFloat())
    }

    /**
     * Switches to the bar chart, labels it as this week, and draws the current data against
     * averaged history with the goal line in minutes.
     */
    fun setWeekData(nowWeekData: FloatArray, weekHistory: FloatArray, currentIndex: Int) {
        fragment_tv_week_or_mon?.text = context?.getString(R.string.sport_the_week_activity)
        sleep_view_day?.visibility = View.GONE
        sleep_view_week_or_month?.visibility = View.VISIBLE
        fragment_ll_cycle?.visibility = View.VISIBLE
        fragment_ll_sleep_day?.visibility = View.GONE
        val avgValue = getMaxValue(nowWeekData)
        val goalMin = (MSP.getSleepGoal() * 60L)

        val maxValue = DataHelp.getMaxValue(goalMin.toInt(), avgValue, avgValue)
        // chart type 1: week
        sleep_view_week_or_month?.setDatas(6, 1, nowWeekData,
                DetailManager.buildDataAvager(weekHistory)!!, maxValue, currentIndex, goalMin.toFloat())
    }

    /**
     * Despite the variable name, returns the largest value plus 5 minutes of headroom, for example
     * [420, 390, 0] gives 425. An empty array, or one with no positive values, gives 0 with no
     * padding.
     */
    private fun getMaxValue(nowMonthData: FloatArray): Float {

        var avgValue = 0f
        for (item in nowMonthData) {
            if ( item > avgValue) {
                avgValue = item
            }
        }

        if (avgValue > 0) {
            avgValue += 5f
        }
        return avgValue
    }

    companion object {
        /**
         * Log tag shared by every log call in the fragment.
         */
        val TAG: String = SleepDetailFragment::class.java.simpleName
    }
}
