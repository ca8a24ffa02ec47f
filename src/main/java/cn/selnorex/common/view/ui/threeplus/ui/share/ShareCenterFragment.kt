/*
 * Shows a share card with the current date, the month name, steps, calories, distance and a
 * duration value in a cached layout. onCreateView inflates the layout, binds the text views and
 * reads the unit setting. Callers then pass numbers to setDatas, which formats them and writes
 * them into those views. setDatas relies on onCreateView having run first: before that, the views
 * are null and the unit is still 0.
 */
package cn.selnorex.common.view.ui.threeplus.ui.share

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.sp.implement.MSP

import com.xlyne.IVE.R

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class ShareCenterFragment : Fragment() {

    /**
     * Inflated only on the first onCreateView; later calls return the same View tree and rebind
     * the fields to it.
     */
    var views: View? = null

    /**
     * 1 selects the miles label and conversion in setDatas; any other value shows kilometres.
     */
    var unit = 0
    var tv_share4_time: TextView? = null
    var tv_steps: TextView? = null
    var tv_cal: TextView? = null
    var tv_miles: TextView? = null
    var tv_minutes: TextView? = null
    var tv_unit: TextView? = null
    var rl_content: RelativeLayout? = null
    var tv_month: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        if (views == null) {
            views = inflater.inflate(R.layout.sharecenter, null)
        }

        // Runs on every onCreateView, so a changed unit setting takes effect the next time the
        // view is created.
        findViewById(views!!)

        LogUtil.e(TAG, "onCreateView()")
        return views
    }

    fun findViewById(view: View) {
        unit = MSP.getUnit()
        tv_share4_time = view.findViewById(R.id.tv_share4_time)
        tv_steps = view.findViewById(R.id.tv_steps)
        tv_cal = view.findViewById(R.id.tv_cal)
        tv_miles = view.findViewById(R.id.tv_miles)
        tv_minutes = view.findViewById(R.id.tv_minutes)
        tv_unit = view.findViewById(R.id.tv_unit)
        rl_content = view.findViewById(R.id.rl_content)
        tv_month = view.findViewById(R.id.tv_month)
    }

    fun getCurMonthStr(): String {
        val cal = Calendar.getInstance()
        // Calendar.MONTH is zero-based, so January (0) becomes 1, as getMonths expects.
        val int_month = cal.get(Calendar.MONTH) + 1
        return getMonths(int_month)
    }

    /**
     * Returns the localized month name plus a trailing space, so 3 gives the March string and a
     * space. A number outside 1..12 gives a lone space, and a detached fragment gives "" with no
     * space.
     */
    private fun getMonths(order: Int): String {
        if (context == null) return ""
        return when (order) {
            1 -> context?.getString(R.string.date_january) ?: throw NullPointerException()
            2 -> context?.getString(R.string.date_february) ?: throw NullPointerException()
            3 -> context?.getString(R.string.date_march) ?: throw NullPointerException()
            4 -> context?.getString(R.string.date_april) ?: throw NullPointerException()
            5 -> context?.getString(R.string.date_may) ?: throw NullPointerException()
            6 -> context?.getString(R.string.date_june) ?: throw NullPointerException()
            7 -> context?.getString(R.string.date_july) ?: throw NullPointerException()
            8 -> context?.getString(R.string.date_august) ?: throw NullPointerException()
            9 -> context?.getString(R.string.date_september) ?: throw NullPointerException()
            10 -> context?.getString(R.string.date_october) ?: throw NullPointerException()
            11 -> context?.getString(R.string.date_november) ?: throw NullPointerException()
            12 -> context?.getString(R.string.date_december) ?: throw NullPointerException()
            else -> ""
        } + " "
    }

    fun setDatas(steps: Int, cals: Int, distances: Double, mins: Int) {
        // Returns without touching the views while detached. Before onCreateView, the safe calls
        // on the null views do nothing.
        if (context == null) return

        // Day of month, a comma and the four-digit year of the current time, in the default
        // locale.
        val s_year_days = SimpleDateFormat("dd,yyyy").format(Date().time)
        tv_share4_time?.text = s_year_days

        tv_steps?.text = steps.toString()
        tv_cal?.text = cals.toString()
        val s_miles: String
        val s_unit: String

        // The distance is divided by 1000 before display. With unit 1, 5000 becomes 5.0, then
        // 3.107 miles, then "3.1".
        if (unit == 1) {
            s_unit = context?.getString(R.string.share_miles) ?: throw NullPointerException()
            s_miles = getFormatOneData(KM2Mile(distances / 1000).toString())
        } else {
            s_unit = "Km"
            s_miles = getFormatOneData((distances / 1000).toString())
        }
        tv_miles?.text = s_miles
        tv_unit?.text = s_unit

        // Integer division, so 125 shows as "2".
        tv_minutes?.text = (mins / 60).toString()
        tv_month?.text = getCurMonthStr()
    }

    fun KM2Mile(value: Double): Double {
        // Zero and negative inputs give 0.0; anything else is multiplied by 0.6214, so 10 gives
        // 6.214.
        return if (value <= 0) {
            0.0
        } else {
            value * 0.62140000
        }
    }

    // Keeps one digit after the decimal point
    fun getFormatOneData(data: String): String {
        // Truncates rather than rounds: for "3.456" the index is 1, and substring(0, 3) gives
        // "3.4". A string without a dot returns "", and a failing substring returns "0".
        return if (data.contains(".")) {
            val index = data.indexOf(".")
            val indexLast = index + 2
            try {
                data.substring(0, indexLast)
            } catch (e: Exception) {
                "0"
            }
        } else {
            ""
        }
    }

    companion object {
        val TAG = "ShareCenterFragment-->"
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
