/*
 * Shows a share card with steps, calories, distance and active time, each drawn as text and as a
 * progress bar against the user's goals. onCreateView inflates and caches the layout, looks up its
 * widgets and loads the unit and the four goals from MSP. setDatas then fills the widgets, so it
 * must run after onCreateView; called earlier, the null views are skipped by the safe calls and
 * the default goals apply. The progress bars only display values because their touches are
 * swallowed.
 */
package cn.selnorex.common.view.ui.threeplus.ui.share

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.sp.implement.MSP
import com.xlyne.IVE.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class ShareVericalFragment : Fragment() {

    companion object {
        var TAG = "ShareVericalFragment-->"
    }

    /**
     * Kept across onCreateView calls so a recreated fragment view reuses the same inflated layout
     * instead of inflating again.
     */
    var views: View?=null
    var stepGoal = 7000
    var calGoal = 1200
    var disGoal = 5
    var timeGoal = 60
    /**
     * Loaded from MSP; setDatas treats 1 as miles and every other value as kilometres.
     */
    var unit = 0
    var tv_share4_time: TextView? = null
    var tv_steps: TextView? = null
    var tv_cal: TextView? = null
    var tv_miles: TextView? = null
    var tv_minutes: TextView? = null
    var tv_unit: TextView? =null
    var stepSeekBar: SeekBar? = null
    var calSeekBar: SeekBar? = null
    var disSeekBar: SeekBar? = null
    var minuteSeekBar: SeekBar? = null

    var tv_month: TextView?=null


    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        if (views==null){
            views =inflater.inflate(R.layout.sharevericalr,null)
        }
        findViewById(views!!)
        // Goals are read on every onCreateView, so edits made in MSP show up the next time the
        // view is created.
        unit = MSP.getUnit()
        stepGoal = MSP.getStepGoal()
        calGoal = MSP.getCaloriesGoal()
        disGoal = MSP.getDistanceGoal()
        timeGoal = MSP.getSportTimeGoal()
        LogUtil.e(TAG,"onCrateView()")
        return views
    }

    fun findViewById(view: View) {
        tv_share4_time = view.findViewById(R.id.tv_share4_time)
        tv_steps = view.findViewById(R.id.tv_steps)
        tv_cal = view.findViewById(R.id.tv_cal)
        tv_miles = view.findViewById(R.id.tv_miles)
        tv_minutes = view.findViewById(R.id.tv_minutes)
        tv_unit = view.findViewById(R.id.tv_unit)
        stepSeekBar = view.findViewById(R.id.stepSeekBar)
        calSeekBar = view.findViewById(R.id.calSeekBar)
        disSeekBar = view.findViewById(R.id.disSeekBar)
        minuteSeekBar = view.findViewById(R.id.minuteSeekBar)
        tv_month = view.findViewById(R.id.tv_month)
        val refuseTouchListener = RefuseTouchListener()
        stepSeekBar?.setOnTouchListener(refuseTouchListener)
        calSeekBar?.setOnTouchListener(refuseTouchListener)
        disSeekBar?.setOnTouchListener(refuseTouchListener)
        minuteSeekBar?.setOnTouchListener(refuseTouchListener)
        // Calendar.MONTH counts from zero, so the +1 maps it onto the 1..12 keys of getMonths.
        val month = Calendar.getInstance().get(Calendar.MONTH) + 1
        val months = getMonths(month)
        tv_month?.text = months
    }

    fun setDatas(steps: Int, cals: Int, distances: Double, mins: Int) {
        // Stops before any getString call when the fragment is not attached.
        if (context == null) return
        // Gives only the day and year; the month name is set separately in tv_month.
        val s = SimpleDateFormat("dd,yyyy").format(Date().time)
        tv_share4_time?.text = s
        tv_steps?.text = steps.toString()
        tv_cal?.text = cals.toString()
        // Divided by 1000 and labelled Km, so the input is taken as metres, e.g. 2500.0 becomes
        // 2.5.
        var dis = distances / 1000
        var disText = dis.toString()
        var unitText = "Km"
        // unit 1 shows the distance in miles
        if (unit == 1) {
            dis = KM2Mile(dis)
            disText = dis.toString()
            // Worked case: 2.5 km gives 1.5535 miles, which is cut to "1.5".
            disText = getFormatOneData(disText)
            unitText = context!!.getString(R.string.share_miles)
        }else{
            disText = dis.toString()
            disText = getFormatOneData(disText)
        }
        tv_miles?.setText(disText)
        tv_unit?.setText(unitText)
        // Integer division drops the remainder, so 125 shows as "2"; the progress bar below uses
        // the same value.
        tv_minutes?.setText((mins / 60).toString())
        stepSeekBar?.max = stepGoal
        stepSeekBar?.progress = steps
        calSeekBar?.max = calGoal
        calSeekBar?.progress = cals
        // Goal and progress are both scaled by 100, so two decimals of distance move the bar, e.g.
        // 1.5535 gives progress 155 against a max of 500 for a goal of 5.
        disSeekBar?.max = disGoal * 100
        disSeekBar?.progress = (dis * 100).toInt()
        minuteSeekBar?.max = timeGoal
        minuteSeekBar?.progress = mins / 60
    }

    /**
     * Truncates to at most one decimal digit without rounding ("2.56" gives "2.5"). If the text
     * has no point, "" is returned; if the point is the last character, substring throws and "0"
     * is returned.
     */
    fun getFormatOneData(data: String): String {
        var formatedData = ""
        if (data.contains(".")) {
            val maxIndex = data.indexOf(".") + 2
            try {
                formatedData = data.substring(0, maxIndex)
            } catch (e: Exception) {
                formatedData = "0"
            }
        }
        return formatedData
    }

    
    /**
     * Returns the month name with a trailing space; a month outside 1..12 yields just the space.
     */
    private fun getMonths(month: Int): String {
        if (context == null) return ""
        var months = ""
        when (month) {
            1 -> months = context!!.getString(R.string.date_january)
            2 -> months = context!!.getString(R.string.date_february)
            3 -> months = context!!.getString(R.string.date_march)
            4 -> months = context!!.getString(R.string.date_april)
            5 -> months = context!!.getString(R.string.date_may)
            6 -> months = context!!.getString(R.string.date_june)
            7 -> months = context!!.getString(R.string.date_july)
            8 -> months = context!!.getString(R.string.date_august)
            9 -> months = context!!.getString(R.string.date_september)
            10 -> months = context!!.getString(R.string.date_october)
            11 -> months = context!!.getString(R.string.date_november)
            12 -> months = context!!.getString(R.string.date_december)
        }
        return "$months "
    }

    // Consumes every touch so the progress bars cannot be dragged
    inner class RefuseTouchListener : View.OnTouchListener {

        /**
         * Returning true marks every touch as consumed, so the SeekBar never handles drags or
         * taps.
         */
        override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
            return true
        }
    }

    /**
     * Zero and negative distances return 0.0; otherwise multiplies by 0.6214, e.g. 10 km gives
     * 6.214.
     */
    fun KM2Mile(km: Double): Double {
        if (km <= 0) {
            return 0.0
        }
        val mile: Double
        mile = km * 0.6214
        return mile
    }

    override fun onDestroyView() {
        super.onDestroyView()
        LogUtil.e(TAG, "onDestroyView()")
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.e(TAG, "onDestroy()")
    }

    override fun onDetach() {
        super.onDetach()
        LogUtil.e(TAG, "onDetach()")
    }

}
