/*
 * Shows an activity detail page. onCreateView inflates the layout, and findViewByID caches its
 * views and registers the fragment as the touch listener of the MySportView chart.
 * onActivityCreated then sets the page dots and loads the stored sport time goal into the seek
 * bar's maximum and the goal label. Callers push a period's values through setWeekData or
 * setMonthData, which clear the shown selection and pass the data, the history run through
 * DetailManager.buildDataAvager, a chart maximum and the goal to the chart. Touching the chart
 * calls getSelectValue, which copies the picked value into the read-only seek bar and its label.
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

class ActDetailFragment : Fragment(), SportDataTouchListener {
    /**
     * Every view field stays null until findViewByID runs, so all uses go through ?. and calls
     * made before onCreateView do nothing.
     */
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
    var act_view: MySportView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtil.w(TAG, "onCreate()")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.detail_fragment_ui_act, container, false)
        findViewByID(view)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        dot_1?.setImageResource(R.drawable.dot_off)
        dot_2?.setImageResource(R.drawable.dot_off)
        dot_3?.setImageResource(R.drawable.dot_off)
        // Only the fourth dot is lit, marking this page among the indicator dots.
        dot_4?.setImageResource(R.drawable.dot_on)
        dot_5?.setImageResource(R.drawable.dot_off)

        // On a device type of "LITE" the fifth dot is hidden, leaving four.
        if ("LITE" == MSP.getDeviceType()) {
            dot_5?.visibility = View.GONE
        }

        //Activity Data
        val sportTimeGoal = MSP.getSportTimeGoal()
        // The seek bar's max is the goal, so a value above the goal fills the bar while the label
        // still shows the full number; with goal 30 and value 45.7 the bar is full and the label
        // reads "45".
        fragment_sb_seekBar?.max = sportTimeGoal
        fragment_tv_goal_value?.text = sportTimeGoal.toString()
    }

    override fun getSelectValue(value: Float) {
        // toInt truncates toward zero, so 59.9 shows as 59 on both the bar and the label.
        fragment_sb_seekBar?.progress = value.toInt()
        fragment_tv_sport_value?.text = value.toInt().toString()
    }

    fun findViewByID(view: View?) {
            act_view = view?.findViewById(R.id.act_view)
            // Registering here means chart touches reach getSelectValue as soon as the view
            // exists.
            act_view?.setSportDataTouchListener(this)
        fragment_ll_sleep_day = view?.findViewById(R.id.fragment_ll_sleep_day)
        fragment_ll_cycle = view?.findViewById(R.id.fragment_ll_cycle)
        fragment_tv_week_or_mon = view?.findViewById(R.id.fragment_tv_week_or_mon)
        fragment_tv_sport_type = view?.findViewById(R.id.fragment_tv_sport_type)

        fragment_tv_goal_value = view?.findViewById(R.id.fragment_tv_goal_value)
        fragment_tv_unit_value = view?.findViewById(R.id.fragment_tv_unit_value)
        fragment_tv_sport_value = view?.findViewById(R.id.fragment_tv_sport_value)
        fragment_tv_describeTextView = view?.findViewById(R.id.fragment_tv_describeTextView)

        fragment_sb_seekBar = view?.findViewById(R.id.fragment_sb_seekBar)
        // Disabled so the user cannot drag it; it only reflects the value chosen on the chart.
        fragment_sb_seekBar?.isEnabled = false

        dot_1 = view?.findViewById(R.id.dot_1)
        dot_2 = view?.findViewById(R.id.dot_2)
        dot_3 = view?.findViewById(R.id.dot_3)
        dot_4 = view?.findViewById(R.id.dot_4)
        dot_5 = view?.findViewById(R.id.dot_5)
    }

    fun setDate(startDay: String, endDay: String) {
        val values1 = floatArrayOf(60f, 200f, 30f, 40f, 50f, 120f, 60f)
        val values2 = floatArrayOf(00f, 00f, 00f, 00f, 00f, 00f, 00f)
        act_view?.setDatas(
                7,
                1,
                values1,
                values2,
                200f, 1, 60f)
    }

    fun setDate(month: String) {
    }

    fun setMonthData(nowWeekData: FloatArray, weekHistory: FloatArray, currentIndex: Int) {
        fragment_tv_week_or_mon?.text = context?.getString(R.string.sport_the_month_activity1)

        // Resets the previous selection so a value from earlier data does not stay on screen next
        // to the new chart.
        fragment_sb_seekBar?.progress = 0
        fragment_tv_sport_value?.text = "0"

        val maxValue = getMaxValue(nowWeekData)
        val goalValue = MSP.getSportTimeGoal().toFloat()
        // The goal and the padded peak are handed to DataHelp.getMaxValue, and its result becomes
        // the chart's maximum.
        val maxValue1 = DataHelp.getMaxValue(goalValue.toInt(), maxValue, maxValue)

        // Differs from setWeekData only in the title string and in passing 2 instead of 1 as the
        // second chart argument.
        act_view?.setDatas(
                7,
                2,
                nowWeekData,
                DetailManager.buildDataAvager(weekHistory),
                maxValue1,
                currentIndex, goalValue)
    }


    fun setWeekData(nowWeekData: FloatArray, weekHistory: FloatArray, currentIndex: Int) {
        //current week
        fragment_tv_week_or_mon?.text = context?.getString(R.string.sport_the_week_activity)

        fragment_sb_seekBar?.progress = 0
        fragment_tv_sport_value?.text = "0"

        val maxValue = getMaxValue(nowWeekData)
        val goalValue = MSP.getSportTimeGoal().toFloat()
        val maxValue1 = DataHelp.getMaxValue(goalValue.toInt(), maxValue, maxValue)

        act_view?.setDatas(
                7,
                1,
                nowWeekData,
                DetailManager.buildDataAvager(weekHistory),
                maxValue1,
                currentIndex, goalValue)
    }


    /**
     * Returns the largest value plus 5 when it is positive: [10, 40, 25] gives 45. An empty,
     * all-zero or all-negative array gives 0, because the search starts at 0.
     */
    fun getMaxValue(nowWeekData: FloatArray): Float {
        var maxValue = 0f
        nowWeekData.forEach { mValue ->
            if (mValue > maxValue) {
                maxValue = mValue
            }
        }
        return if (maxValue > 0) {
            maxValue + 5
        } else {
            maxValue
        }
    }

    companion object {
        /**
         * Tag for the log call in onCreate.
         */
        val TAG = ActDetailFragment::class.java.simpleName
    }
}
