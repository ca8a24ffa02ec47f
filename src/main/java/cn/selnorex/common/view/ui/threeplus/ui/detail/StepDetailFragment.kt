/*
 * Shows step statistics on a detail screen. It inflates a layout, caches its child views and feeds
 * week or month step arrays into step_view. When the user touches a data point, step_view calls
 * getSelectValue, so the disabled seek bar and the value text follow the selection. The seek bar
 * maximum and the goal text both come from MSP.getStepGoal(). setWeekData and setMonthData reset
 * the selection display to zero, build a chart maximum from the data and the goal, and pass the
 * history arrays through DetailManager first.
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
 * Every view field stays null until findViewByID runs, and each use goes through ?. calls. Any
 * setter called before onCreateView therefore does nothing instead of throwing.
 */
class StepDetailFragment : Fragment(), SportDataTouchListener {
    var step_view: MySportView?=null   // 步数view
    var fragment_ll_sleep_day: LinearLayout?=null // 显示日期的区间的容器
    var fragment_ll_cycle: LinearLayout?=null // 按周，按月显示的容器
    var fragment_tv_week_or_mon: TextView?=null // 按周或按月显示的TextView
    var fragment_tv_sport_type: TextView?=null  // 显示类型的TextView
    var fragment_tv_goal_value: TextView?=null  // 显示目标的TextView
    var fragment_tv_unit_value: TextView?=null // 单位的TextView
    var fragment_tv_sport_value: TextView?=null    // 显示选中值的TextView
    var fragment_tv_describeTextView: TextView?=null    // 显示描述类型的TextView
    var fragment_sb_seekBar: SeekBar?=null    // 进度条SeeBar
    var dot_1: ImageView?=null  // 显示小点的ImageView
    var dot_2: ImageView?=null  // 显示小点的ImageView
    var dot_3: ImageView?=null  // 显示小点的ImageView
    var dot_4: ImageView?=null  // 显示小点的ImageView
    var dot_5: ImageView?=null  // 显示小点的ImageView

    companion object {
        val TAG : String = StepDetailFragment::class.java.simpleName
    }

    override  fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        LogUtil.w(TAG,"onCreate()")
    }
    override fun onCreateView(inflater: LayoutInflater , container: ViewGroup? , savedInstanceState:Bundle?):View {
        val view = inflater.inflate(R.layout.detail_fragment_ui_step , container ,false)
        findViewByID(view)

        return view
    }

    /**
     * Runs after onCreateView, so the cached views already exist here. The first dot starts as the
     * active one.
     */
    override fun onActivityCreated(savedInstanceState:Bundle?){
        super.onActivityCreated(savedInstanceState)
        // 初始化小点
        dot_1?.setImageResource(R.drawable.dot_on)
        dot_2?.setImageResource(R.drawable.dot_off)
        dot_3?.setImageResource(R.drawable.dot_off)
        dot_4?.setImageResource(R.drawable.dot_off)
        dot_5?.setImageResource(R.drawable.dot_off)

        // On a "LITE" device the fifth dot is hidden, which leaves four.
        if (MSP.getDeviceType() == "LITE") {
            dot_5?.setVisibility(View.GONE)
        }

        // 设置进度条最大值
        fragment_sb_seekBar?.setMax(MSP.getStepGoal())
        // 设置目标
        fragment_tv_goal_value?.setText(MSP.getStepGoal().toString())
    }

    /**
     * Callback from step_view. The value is truncated toward zero, so 2999.9 shows as 2999 in both
     * the bar and the text.
     */
    override fun getSelectValue(value: Float) {
        // 获取选中值得时候刷新seekBar
        fragment_sb_seekBar?.setProgress(value.toInt())

        // 设置选中值
        fragment_tv_sport_value?.setText(""+ value.toInt())
    }


    /**
     * 获取控件
     * @param v
     */
    fun findViewByID(v: View?) {
        step_view = v?.findViewById(R.id.step_view)

        // 显示日期区间的LinearLayout
        fragment_ll_sleep_day = v?.findViewById(R.id.fragment_ll_sleep_day)

        // 按周或按月的LinearLayout
        fragment_ll_cycle = v?.findViewById(R.id.fragment_ll_cycle)

        // 显示按周或按月的TextView
        fragment_tv_week_or_mon = v?.findViewById(R.id.fragment_tv_week_or_mon)

        // 类型
        fragment_tv_sport_type = v?.findViewById(R.id.fragment_tv_sport_type)

        // 目标
        fragment_tv_goal_value = v?.findViewById(R.id.fragment_tv_goal_value)

        // 单位
        fragment_tv_unit_value = v?.findViewById(R.id.fragment_tv_unit_value)

        // 选中值
        fragment_tv_sport_value = v?.findViewById(R.id.fragment_tv_sport_value)

        // 描述类型TextView
        fragment_tv_describeTextView = v?.findViewById(R.id.fragment_tv_describeTextView)

        // 进度条
        fragment_sb_seekBar = v?.findViewById(R.id.fragment_sb_seekBar)
        // The user cannot drag the bar. Its progress changes only through getSelectValue and the
        // week or month setters.
        fragment_sb_seekBar?.setEnabled(false)

        // 显示小点的ImageView
        dot_1 = v?.findViewById(R.id.dot_1)
        dot_2 = v?.findViewById(R.id.dot_2)
        dot_3 = v?.findViewById(R.id.dot_3)
        dot_4 = v?.findViewById(R.id.dot_4)
        dot_5 = v?.findViewById(R.id.dot_5)

        // This listener is registered only after every view is found, so a touch callback never
        // finds the seek bar or text unset.
        step_view?.setSportDataTouchListener(this)
    }

    /**
     * 设置View
     * @param startDay          显示的开始日期
     * @param endDay            显示的结束日其
     */
    fun setDate(startDay: String, endDay: String) {
        // 设置虚数据
        // 设置数据
        var week_Date = floatArrayOf(1000F , 2000F , 3000F , 4000F , 999F , 6000F , 3000F)
        // These are fixed sample arrays, not real data. The maximum of 7000 sits above the largest
        // sample of 6000.
        var hisDate = floatArrayOf(600F , 1000F , 2000F , 2300F , 500F , 4000F , 2000F)
        var maxValue = 7000F
        var currenFlag = 1
        step_view?.setDatas(3 ,1, week_Date , hisDate, maxValue, currenFlag, 7000F)
    }

    /**
     * 设置月数据到View
     */
    fun setMonthData(monthData: FloatArray , monthHistoryData: FloatArray , currenFlag: Int) {
        fragment_tv_week_or_mon?.setText(context?.getString(R.string.sport_the_month_activity1))
        // Clears the previous selection, because the new data set has no point selected yet.
        fragment_sb_seekBar?.setProgress(0)
        fragment_tv_sport_value?.setText("0")

        // 获取本月最大值
        var weekMaxValue : Float= getMaxValue(monthData)
        val goal = MSP.getStepGoal().toFloat()
        // The data maximum is passed twice along with the goal as an Int. The Float goal is what
        // reaches the view.
        weekMaxValue = DataHelp.getMaxValue(goal.toInt() , weekMaxValue ,weekMaxValue)

        // 设置数据
        val hisDate = DetailManager.buildDataAvager(monthHistoryData)
        // This differs from setWeekData only in the second argument, 2 here instead of 1, and in
        // the label text.
        step_view?.setDatas(3 , 2, monthData, hisDate, weekMaxValue, currenFlag ,goal)
    }

    /**
     * 设置周数据到View
     * @param weekData  周步数
     * @param weekHistoryData 周平均数据
     * @param currenFlag 当前标记
     */
    fun setWeekData(weekData: FloatArray , weekHistoryData: FloatArray, currenFlag: Int){
        // 设置按周显示
        fragment_tv_week_or_mon?.setText(context?.getString(R.string.sport_the_week_activity))

        // 设置进度
        fragment_sb_seekBar?.setProgress(0)
        // The selection display is reset before new data arrives, for the same reason as in
        // setMonthData.
        fragment_tv_sport_value?.setText("0")

        // 获取本周最大值
        var weekMaxValue : Float= getMaxValue(weekData)

        // 设置数据
        val hisDate = DetailManager.buildDataAvager(weekHistoryData)
        val goal = MSP.getStepGoal().toFloat()
        weekMaxValue = DataHelp.getMaxValue(goal.toInt() , weekMaxValue ,weekMaxValue)

        step_view?.setDatas(3, 1, weekData, hisDate, weekMaxValue, currenFlag, goal)
    }

    /**
     * 比较值取最大值
     * @param w
     * @return
     */
    fun getMaxValue(w: FloatArray): Float {
        // Starts at zero, so an empty array, or one with no positive value, returns 0.
        var weekMaxValue = 0f
        for (f in w) {
            if (f > weekMaxValue) weekMaxValue = f
        }
        // The 1000 margin keeps the top bar below the chart edge. For example, [1000, 4000, 2000]
        // gives 4000 + 1000 = 5000. All-zero data stays 0 rather than becoming 1000.
        if (weekMaxValue > 0) {
            weekMaxValue += 1000.toFloat()
        }
        return weekMaxValue
    }
}
