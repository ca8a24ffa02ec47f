/*
 * Shows a distance detail screen: a chart view with week or month data, a goal value, a unit label
 * and a seek bar the user cannot drag. onCreateView inflates the layout, and findViewByID caches
 * the views and registers the fragment as the chart's touch listener; onActivityCreated then sets
 * the dot images, the seek bar range and the labels from MSP settings. setWeekData and
 * setMonthData reset the shown value, derive a chart ceiling from the data and the distance goal,
 * and pass everything to the chart. Touches on the chart come back through getSelectValue, and all
 * view fields stay null until onCreateView runs, so earlier calls skip their view updates.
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

class DisDetailFragment : Fragment(), SportDataTouchListener {

    /**
     * Chart view; findViewByID makes this fragment its SportDataTouchListener, so chart touches
     * arrive in getSelectValue.
     */
    var dis_view: MySportView? = null
    var fragment_ll_sleep_day: LinearLayout? = null
    var fragment_ll_cycle: LinearLayout? = null
    var fragment_tv_week_or_mon: TextView? = null
    var fragment_tv_sport_type: TextView? = null
    var fragment_tv_goal_value: TextView? = null
    var fragment_tv_unit_value: TextView? = null
    var fragment_tv_sport_value: TextView? = null
    var fragment_sb_seekBar: SeekBar? = null
    var fragment_tv_describeTextView: TextView? = null

    /**
     * Five dot images; onActivityCreated turns on only the third.
     */
    var dot_1: ImageView? = null
    var dot_2: ImageView? = null
    var dot_3: ImageView? = null
    var dot_4: ImageView? = null
    var dot_5: ImageView? = null

    companion object {
        val TAG = DisDetailFragment::class.java.simpleName!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtil.w(TAG, "onCreate()")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        dot_1?.setImageResource(R.drawable.dot_off)
        dot_2?.setImageResource(R.drawable.dot_off)
        dot_3?.setImageResource(R.drawable.dot_on)
        dot_4?.setImageResource(R.drawable.dot_off)
        dot_5?.setImageResource(R.drawable.dot_off)
        // On a "LITE" device the fifth dot is removed from layout, leaving four.
        if (MSP.getDeviceType() == "LITE") {
            dot_5?.visibility = View.GONE
        }

        val disGoal = MSP.getDistanceGoal();
        // The seek bar counts in hundredths of a goal unit, so a goal of 5 gives max 500, matching
        // the scaling in getSelectValue.
        val max = disGoal * 100;
        fragment_sb_seekBar?.max =  max

        fragment_tv_goal_value?.text = disGoal.toString()

        var unitString: String
        // context!! throws if the fragment is detached; km is the default label and only unit 1
        // switches it to miles.
        unitString = context!!.resources.getString(R.string.s_km)
        val unit = MSP.getUnit();
        if (unit == 1) {
            unitString = context!!.resources.getString(R.string.s_share_distance_mile_unit)
        }
        fragment_tv_unit_value?.text = unitString

        fragment_tv_describeTextView?.text = unitString
    }

    override fun getSelectValue(value: Float) {
        // A picked value of 2.35 moves the bar to 235 of its max, and the text shows it formatted
        // by PublicData.getFormatOneData.
        fragment_sb_seekBar?.progress = (100 * value).toInt()
        fragment_tv_sport_value?.text = PublicData.getFormatOneData(value.toString())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater!!.inflate(R.layout.detail_fragment_ui_dis, container, false);
        findViewByID(view);
        return view
    }

    fun findViewByID(view: View?) {
        dis_view = view?.findViewById(R.id.dis_view)
        dis_view?.setSportDataTouchListener(this)
        fragment_ll_sleep_day = view?.findViewById(R.id.fragment_ll_sleep_day)
        fragment_ll_cycle = view?.findViewById(R.id.fragment_ll_cycle)
        fragment_tv_week_or_mon = view?.findViewById(R.id.fragment_tv_week_or_mon)
        fragment_tv_sport_type = view?.findViewById(R.id.fragment_tv_sport_type)
        fragment_tv_goal_value = view?.findViewById(R.id.fragment_tv_goal_value)
        fragment_tv_unit_value = view?.findViewById(R.id.fragment_tv_unit_value)
        fragment_tv_sport_value = view?.findViewById(R.id.fragment_tv_sport_value)
        fragment_tv_describeTextView = view?.findViewById(R.id.fragment_tv_describeTextView)
        fragment_sb_seekBar = view?.findViewById(R.id.fragment_sb_seekBar)
        // Disabled so the bar only shows chart selections and cannot be dragged.
        fragment_sb_seekBar?.isEnabled = false

        dot_1 = view?.findViewById(R.id.dot_1)
        dot_2 = view?.findViewById(R.id.dot_2)
        dot_3 = view?.findViewById(R.id.dot_3)
        dot_4 = view?.findViewById(R.id.dot_4)
        dot_5 = view?.findViewById(R.id.dot_5)
    }

    //===============================================图表相关
    fun setDate(startDay: String, endDay: String) {
        val weekHealth = floatArrayOf(1000f, 2000f, 3000f, 4000f, 999f, 6000f, 3000f)
        val minList = floatArrayOf(600f, 1000f, 2000f, 2300f, 500f, 4000f, 2000f)
        // Passes constant sample arrays to the chart with a ceiling of 6 and a goal of 5; startDay
        // and endDay are not read.
        dis_view?.setDatas(5, 1, weekHealth, minList, 6f, 1, 5f)
    }

    fun setMonthData(nowWeekData: FloatArray, weekHistory: FloatArray, currentIndex: Int) {
        fragment_tv_week_or_mon?.text = context?.getString(R.string.sport_the_month_activity1)
        // Clears any earlier selection before new data is drawn.
        fragment_sb_seekBar?.progress = 0
        fragment_tv_sport_value?.text = "0"
        var max = getMaxValue(nowWeekData)
        val goal = MSP.getDistanceGoal().toFloat()

        max = DataHelp.getMaxValue(goal.toInt(), max, max)

        // The second argument is 2 here and 1 in setWeekData; the average list comes from
        // weekHistory.
        dis_view?.setDatas(5, 2, nowWeekData, DetailManager.buildDataAvager(weekHistory), max, currentIndex, goal)
    }

    fun setWeekData(nowWeekData: FloatArray, weekHistory: FloatArray, currentIndex: Int) {
        fragment_tv_week_or_mon?.text = context?.getString(R.string.sport_the_week_activity)
        fragment_sb_seekBar?.progress = 0
        fragment_tv_sport_value?.text = "0"
        var max = getMaxValue(nowWeekData)
        var goal = MSP.getDistanceGoal().toFloat()

        LogUtil.i(TAG, "距离值 = ${nowWeekData.size}")
        for (value in nowWeekData.indices) {
            LogUtil.i(TAG, "距离值 = ${nowWeekData[value]}")
        }

        // The max logged here already includes the padding or mile conversion from getMaxValue.
        LogUtil.e(TAG, "距离最大值 = $max")
        LogUtil.e(TAG, "距离目标 = $goal")

        //整点值
        max = DataHelp.getMaxValue(goal.toInt(), max, max)

        // currentIndex is passed on to the chart along with the goal and the ceiling.
        dis_view?.setDatas(5, 1, nowWeekData, DetailManager.buildDataAvager(weekHistory), max, currentIndex, goal)
    }

    /**
     * Returns the largest value plus padding; an empty array or one with no positive values starts
     * from 0.
     */
    fun getMaxValue(nowWeekData: FloatArray): Float {
        var max = 0f
        for(value in nowWeekData) {
            if (value > max) {
                max = value
            }
        }

        var unit = MSP.getUnit()
        if (unit == 0) {
                // Unit 0 pads by 500, so a peak of 4000 gives a ceiling of 4500.
                max += 500
        } else {
                //转换成mile
                max = DetailManager.KM2Mile(max.toDouble() / 1000).toFloat() + 0.5f
        }

        return max
    }
}
