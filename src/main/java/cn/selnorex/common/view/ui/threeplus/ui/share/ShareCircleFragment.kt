/*
 * Fills a ShareCircleNewView with the weekday, the date and the activity numbers for a share card.
 * onCreateView inflates the layout once, finds the custom view and reads the unit setting.
 * setDatas builds the localized weekday and month text from a single Calendar and sends it, with
 * the numbers as strings, through setCircleTime and then setDate. It needs onCreateView to have
 * run first; otherwise share_view_new is null and nothing is drawn.
 */
package cn.selnorex.common.view.ui.threeplus.ui.share

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.sp.implement.MSP

import com.xlyne.IVE.R

import java.text.SimpleDateFormat
import java.util.Calendar

class ShareCircleFragment : Fragment() {
    var views: View? = null

    var share_view_new: ShareCircleNewView? = null

    /**
     * setDatas overwrites this for every DAY_OF_WEEK value, so while attached the initial literal
     * is never passed on.
     */
    var whichDay = "SUNDAY"
    /**
     * 0 shows "Km"; any other value shows the miles label, unlike the == 1 test in
     * ShareCenterFragment.
     */
    var unit = 0
    /**
     * Its current value is passed to setDate as text; this class never assigns it, so it stays 0
     * unless a caller sets it.
     */
    var daysOfMonth = 0
    companion object {
        var TAG = "ShareCircleFragment-->"
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated only once; later view creations reuse the cached tree.
        if (views == null)
            views = inflater.inflate(R.layout.sharecircle, null)
        // Read at view creation, so setDatas uses the setting as it was when the view was built.
        unit = MSP.getUnit()
        share_view_new = views?.findViewById(R.id.share_view_new)
        LogUtil.e(TAG, "onCreateView()")
        return views
    }

    fun setDatas(steps: Int, cals: Int, distance: Double, mins: Int) {
        // A single instance supplies the weekday, month, day and year, so they all come from the
        // same moment.
        val calendar = Calendar.getInstance()
        val which = calendar?.get(Calendar.DAY_OF_WEEK)
        // When detached, the method returns before any view is updated.
        if (context == null) return
        when (which) {
            Calendar.SUNDAY -> whichDay = context?.getString(R.string.sunday) ?: throw NullPointerException()
            Calendar.MONDAY -> whichDay = context?.getString(R.string.monday) ?: throw NullPointerException()
            Calendar.TUESDAY -> whichDay = context?.getString(R.string.tuesday) ?: throw NullPointerException()
            Calendar.WEDNESDAY -> whichDay =
                    context?.getString(R.string.wednesday) ?: throw NullPointerException()
            Calendar.THURSDAY -> whichDay =
                    context?.getString(R.string.thursday) ?: throw NullPointerException()
            Calendar.FRIDAY -> whichDay =
                    context?.getString(R.string.friday) ?: throw NullPointerException()
            Calendar.SATURDAY -> whichDay =
                    context?.getString(R.string.saturday) ?: throw NullPointerException()

        }
        // Calendar.MONTH is zero-based, so +1 maps it to getMonths' 1..12.
        var str_month = getMonths(calendar.get(Calendar.MONTH) + 1)
        val sdf = SimpleDateFormat("dd,yyyy")
        val s_year_days = sdf.format(calendar.time)

        val s_unit: String
        if (unit == 0) s_unit = "Km" else s_unit = context?.getString(R.string.share_miles) ?: throw NullPointerException()

        share_view_new?.setCircleTime(whichDay, "$str_month $s_year_days")

        // The distance is sent as the plain Double text, with no scaling or rounding, so 1500.0
        // shows as "1500.0". mins / 60 is integer division, so 90 gives "1".
        share_view_new?.setDate(whichDay, daysOfMonth.toString(), steps.toString(), cals.toString(), distance.toString(), s_unit, (mins / 60).toString())

    }

    /**
     * Same mapping as in ShareCenterFragment: the localized month name plus a space, a lone space
     * outside 1..12, and "" when detached.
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
