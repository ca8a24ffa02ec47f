/*
 * Shows a shareable summary of steps, calories, distance and minutes, with the date and a
 * background image chosen by the user. onCreateView inflates the layout once and keeps it in
 * views, rebinds the widgets and reads the distance unit from MSP; setDatas then fills in the
 * text, converting the distance and truncating it to one decimal place. The background is set
 * either by a direct setBG call or by any Uri posted on the default EventBus. The fragment
 * subscribes to that bus in its first onCreateView and stays subscribed until onDestroy.
 */
package cn.selnorex.common.view.ui.threeplus.ui.share

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.common.GlobalApplication
import cn.selnorex.sp.implement.MSP

import com.bumptech.glide.Glide
import com.xlyne.IVE.R

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ShareCaramaFragment : Fragment() {
    var unit = 0
    var tv_share4_time: TextView? = null
    var tv_steps: TextView? = null
    var tv_cal: TextView? = null
    var tv_miles: TextView? = null
    var tv_minutes: TextView? = null
    var rl_background: ImageView? = null
    var tv_unit: TextView? = null
    var rl_content: RelativeLayout? = null
    var tv_month: TextView? = null
    var views: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The guard is needed because onCreateView runs again each time the view is rebuilt, while
        // unregistering happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        // The inflated view is cached, so a rebuilt view reuses the same widget tree and the text
        // it last held.
        if (views == null) {
            views = inflater.inflate(R.layout.sharecarma, null)
        }
        findViewById(views!!)
        LogUtil.e(TAG, "onCreateView()")
        return views
    }

    fun findViewById(view: View) {
        // unit is read here, so a changed unit takes effect at the next onCreateView, not through
        // setDatas alone.
        unit = MSP.getUnit()
        tv_share4_time = view.findViewById(R.id.tv_share4_time)
        tv_steps = view.findViewById(R.id.tv_steps)
        tv_cal = view.findViewById(R.id.tv_cal)
        tv_miles = view.findViewById(R.id.tv_miles)
        tv_minutes = view.findViewById(R.id.tv_minutes)
        rl_background = view.findViewById(R.id.rl_background)
        tv_unit = view.findViewById(R.id.tv_unit)
        rl_content = view.findViewById(R.id.rl_content)
        tv_month = view.findViewById(R.id.tv_month)
    }

    fun setBG(uri: Uri) {
        val activity = GlobalApplication.context
        if (activity != null)
            // Must be called after onCreateView, since rl_background is force-unwrapped.
            Glide.with(activity).load(uri).into(rl_background!!)
        rl_background?.requestFocus()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBackgroundUpdateEvent(uri: Uri) {
        val activity = GlobalApplication.context
        if (activity != null)
            Glide.with(activity).load(uri).into(rl_background!!)
        rl_background?.requestFocus()
    }

    fun getCurMonthStr(): String {
        val cal = Calendar.getInstance()
        // Calendar.MONTH counts from 0, so 1 is added to match the 1-to-12 keys in getMonths; for
        // example, March gives 2 + 1 = 3.
        val month = cal.get(Calendar.MONTH) + 1
        return getMonths(month)
    }

    private fun getMonths(month: Int): String {
        // When detached, this returns an empty string with no trailing space; otherwise it returns
        // the month name followed by a space.
        if (context == null) return ""
        return when (month) {
            1 -> context?.getString(R.string.date_january)!!
            2 -> context?.getString(R.string.date_february)!!
            3 -> context?.getString(R.string.date_march)!!
            4 -> context?.getString(R.string.date_april)!!
            5 -> context?.getString(R.string.date_may)!!
            6 -> context?.getString(R.string.date_june)!!
            7 -> context?.getString(R.string.date_july)!!
            8 -> context?.getString(R.string.date_august)!!
            9 -> context?.getString(R.string.date_september)!!
            10 -> context?.getString(R.string.date_october)!!
            11 -> context?.getString(R.string.date_november)!!
            12 -> context?.getString(R.string.date_december)!!
            else -> ""
        } + " "
    }

    fun setDatas(steps: Int, cal: Int, miles: Double, minutes: Int) {
        // The distance argument is divided by 1000 before formatting; for example, 2500 shows
        // "2.5" Km, or with unit 1, 2.5 × 0.6214 = 1.5535, shown as "1.5".
        if (context == null) return
        // Only the day and year are formatted here; the month name goes into tv_month through
        // getCurMonthStr.
        val curDate = "dd,yyyy"
        val simpleDateFormat = SimpleDateFormat(curDate)
        val date = Date(System.currentTimeMillis())
        val dateStr = simpleDateFormat.format(date)
        tv_share4_time?.text = dateStr
        tv_steps?.text = "" + steps
        tv_cal?.text = "" + cal
        var distanceUnit = ""
        var distance = ""
        // Unit 1 shows miles; any other value shows kilometres.
        if (unit == 1) {
            distanceUnit = context?.getString(R.string.share_miles)!!
            distance = "" + KM2Mile(miles / 1000)
            distance = getFormatOneData(distance)
        } else {
            distanceUnit = "Km"
            distance = "" + miles / 1000
            distance = getFormatOneData(distance)
        }
        tv_miles?.text = "" + distance
        tv_unit?.text = distanceUnit
        // Integer division drops the remainder: 150 becomes 2, and 59 becomes 0.
        tv_minutes?.text = "" + (minutes / 60)
        tv_month?.text = getCurMonthStr()
    }

    /**
     * Keeps everything up to and including the first digit after the point, so it truncates rather
     * than rounds: "1.5535" gives "1.5" and "3.96" gives "3.9". A string with no point yields an
     * empty string, and the catch turns a point with no digit after it into "0".
     */
    fun getFormatOneData(data: String): String {
        var d = ""
        if (data.contains(".")) {
            try {
                d = data.substring(0, data.indexOf(".") + 2)
            }catch (e: Exception) {
                d = "0"
            }
        }
        return d
    }

    override fun onDestroyView() {
        super.onDestroyView()
        LogUtil.e(TAG, "onDestroyView()")
    }

    override fun onDestroy() {
        // Unregistering in onDestroy rather than onDestroyView pairs with the register-once guard,
        // so background events keep arriving between view rebuilds.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
        LogUtil.e(TAG, "onDestroy()")
    }

    override fun onDetach() {
        super.onDetach()
        LogUtil.e(TAG, "onDetach()")
    }

    fun KM2Mile(km: Double): Double {
        // Zero and negative distances give 0.0; otherwise the kilometre value is scaled by 0.6214,
        // so 10 km gives 6.214.
        if (km <= 0) {
            return 0.0
        } else {
            return km * 0.6214
        }
    }

    companion object {

        val TAG = "ShareCaramaFragment-->"

    }
}
