/*
 * Shows calorie details as a chart and a read-only progress bar. onCreateView inflates the layout
 * and findViewByID caches the views, and onActivityCreated then lights the page-indicator dots and
 * sizes the bar to the stored calorie goal. setWeekData and setMonthData pass values and a scale
 * to cal_view. When the chart reports a selected value through getSelectValue, the bar and the
 * number text are updated. Every view access is null-safe, so any of these calls made before the
 * view exists changes nothing on screen.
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

import cn.selnorex.common.view.ui.threeplus.ui.datahelp.DataHelp
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.sp.implement.MSP

import com.xlyne.IVE.R

/**
 * Registers itself with cal_view as its SportDataTouchListener, so chart touches arrive in
 * getSelectValue.
 */
class CalDetailFragment : Fragment(), SportDataTouchListener {

    companion object {
        val TAG = CalDetailFragment::class.java.simpleName
    }

    var cal_view: MySportView? = null
    var fragment_ll_sleep_day: LinearLayout? = null
    var fragment_ll_cycle: LinearLayout? = null
    var fragment_tv_week_or_mon: TextView? = null
    var fragment_tv_sport_type: TextView? = null
    var fragment_tv_goal_value: TextView? = null
    var fragment_tv_unit_value: TextView? = null
    var fragment_tv_sport_value: TextView? = null
    var fragment_tv_describeTextView: TextView? = null
    var fragment_sb_seekBar: SeekBar? = null

    /**
     * Page-indicator dots; this fragment lights only dot_2.
     */
    var dot_1: ImageView? = null
    var dot_2: ImageView? = null
    var dot_3: ImageView? = null
    var dot_4: ImageView? = null
    var dot_5: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtil.w(TAG, "onCreate()")
    }

    /**
     * Runs after onCreateView, so the dots and seek bar found by findViewByID already exist here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dot_1?.setImageResource(R.drawable.dot_off)
        dot_2?.setImageResource(R.drawable.dot_on)
        dot_3?.setImageResource(R.drawable.dot_off)
        dot_4?.setImageResource(R.drawable.dot_off)
        dot_5?.setImageResource(R.drawable.dot_off)
        // The fifth dot is removed from the layout for a "LITE" device type.
        if (MSP.getDeviceType() == "LITE") {
            dot_5?.visibility = View.GONE
        }

        // The goal becomes the seek bar maximum, and SeekBar clamps progress to that maximum. A
        // selected value above the goal therefore shows a full bar, while the text still shows the
        // real number.
        var caloriesGoal = MSP.getCaloriesGoal()
        fragment_sb_seekBar?.max = caloriesGoal
        fragment_tv_goal_value?.text = caloriesGoal.toString()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.detail_fragment_ui_cal, container, false)
        findViewByID(view)
        return view
    }
    /**
     * Returns the largest value plus 100 as headroom. For example, [1000, 200, 300, 300, 990,
     * 6000, 300] gives 6000 + 100 = 6100. It returns 0 if the array is empty or holds no value
     * above 0.
     */
    private fun getMaxValue(nowWeekData: FloatArray): Float {
        var max = 0f
        for (step in nowWeekData) {
            if (step > max) {
                max = step
            }
        }
        if (max!=0f)
            max += 100
        return max
    }

    // Shows fixed sample values; the given date range is not used.
    fun setDate(startDay:String,endDay:String){

            val nowWeekData = floatArrayOf(1000f,200f,300f,300f,990f,6000f,300f)
            val weekHistory = floatArrayOf(0f,0f,0f,0f,0f,0f,0f)
        var step_goal = 6000f
        var currentIndex = 1
        var stepWeekDataAverager = 350f
        cal_view?.setDatas(4, 1, nowWeekData, weekHistory, step_goal, currentIndex, stepWeekDataAverager)
    }

    /**
     * Same flow as setWeekData, but with the month title and mode 2 instead of 1.
     */
    fun setMonthData(nowWeekData: FloatArray, weekHistory: FloatArray, currentIndex: Int) {
        fragment_tv_week_or_mon?.text = context?.getString(R.string.sport_the_month_activity1)
        // Clears any earlier selection so the bar and text start at zero for the new data.
        fragment_sb_seekBar?.progress = 0
        fragment_tv_sport_value?.text = "0"
        var maxValue = getMaxValue(nowWeekData)
        var stepWeek_goal: Float = MSP.getCaloriesGoal().toFloat()
        // The data's padded maximum is combined with the calorie goal into the scale passed to
        // cal_view. The goal itself is passed as the last argument.
        var maxValue1 = DataHelp.getMaxValue(stepWeek_goal.toInt(), maxValue, maxValue)
        cal_view?.setDatas(4, 2, nowWeekData, DetailManager.buildDataAvager(weekHistory),maxValue1, currentIndex, stepWeek_goal)
    }

    fun setWeekData(nowWeekData: FloatArray, weekHistory: FloatArray, currentIndex: Int) {
        fragment_tv_week_or_mon?.text = context?.getString(R.string.sport_the_week_activity)
        fragment_sb_seekBar?.progress = 0
        fragment_tv_sport_value?.text = "0"
        var maxValue = getMaxValue(nowWeekData)
        var stepWeek_goal: Float = MSP.getCaloriesGoal().toFloat()
        var maxValue1 = DataHelp.getMaxValue(stepWeek_goal.toInt(), maxValue, maxValue)
        cal_view?.setDatas(4, 1, nowWeekData, DetailManager.buildDataAvager(weekHistory), maxValue1, currentIndex, stepWeek_goal)
    }

    fun setDate(month: String) {
    }

    /**
     * Takes the inflated root; if a lookup finds nothing, that field stays null and later updates
     * to it are skipped.
     */
    fun findViewByID(view: View?) {
        cal_view = view?.findViewById(R.id.cal_view)
        cal_view?.setSportDataTouchListener(this)
        fragment_ll_sleep_day = view?.findViewById(R.id.fragment_ll_sleep_day)
        fragment_ll_cycle = view?.findViewById(R.id.fragment_ll_cycle)
        fragment_tv_week_or_mon = view?.findViewById(R.id.fragment_tv_week_or_mon)
        fragment_tv_sport_type = view?.findViewById(R.id.fragment_tv_sport_type)
        fragment_tv_goal_value = view?.findViewById(R.id.fragment_tv_goal_value)
        fragment_tv_unit_value = view?.findViewById(R.id.fragment_tv_unit_value)
        fragment_tv_sport_value = view?.findViewById(R.id.fragment_tv_sport_value)
        fragment_tv_describeTextView = view?.findViewById(R.id.fragment_tv_describeTextView)
        fragment_sb_seekBar = view?.findViewById(R.id.fragment_sb_seekBar)
        // Disabled so the user cannot drag it; only getSelectValue sets its progress.
        fragment_sb_seekBar?.isEnabled = false
        dot_1 = view?.findViewById(R.id.dot_1)
        dot_2 = view?.findViewById(R.id.dot_2)
        dot_3 = view?.findViewById(R.id.dot_3)
        dot_4 = view?.findViewById(R.id.dot_4)
        dot_5 = view?.findViewById(R.id.dot_5)
    }

    /**
     * Called by cal_view when a value is selected. The value is truncated toward zero, so 349.8
     * shows as 349 on both the bar and the text.
     */
    override fun getSelectValue(value: Float) {
        fragment_sb_seekBar?.progress = value.toInt()
        fragment_tv_sport_value?.text = "${value.toInt()}"
    }

}
