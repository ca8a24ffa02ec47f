/*
 * Shows one page of a weekly activity summary for a single metric kind, chosen from a page
 * position and a device type. The companion factory turns the position into a kind code and stores
 * it in the fragment's arguments. onCreate reads the kind back into mCurrentSportType and
 * mDeviceType, onCreateView inflates the layout and binds the views, and onActivityCreated fills
 * the texts and then lights the matching page dot. The views must be bound before the two fill
 * methods run, because those methods skip any view that is still null.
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

import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.sp.implement.MSP

import com.google.common.collect.HashBiMap
import com.xlyne.IVE.R

/**
* function: 数据图表Fragment
*/
class DataViewFragment : Fragment() {
    /**
     * Maps page position to kind code for the device type stored in MSP, and is filled in
     * onCreate; a bimap rejects a value put under a second key, so each kind may appear only once
     * per device list.
     */
    var kindMaps = HashBiMap.create<Int, Int>()

    /**
     * The view references are set in findViewByID during onCreateView and stay null if the layout
     * lacks the id.
     */
    var ll_dataChart: LinearLayout? = null
    var fragment_ll_sleep_day: LinearLayout? = null
    var fragment_ll_cycle: LinearLayout? = null
    var fragment_tv_week_or_mon: TextView? = null
    var fragment_tv_sport_type: TextView? = null
    var fragment_tv_goal_value: TextView? = null
    var fragment_tv_unit_value: TextView? = null         // 单位
    var fragment_tv_sport_value: TextView? = null
    var fragment_tv_describeTextView: TextView? = null
    var fragment_sb_seekBar: SeekBar? = null
    var dot_1: ImageView? = null
    var dot_2: ImageView? = null
    var dot_3: ImageView? = null
    var dot_4: ImageView? = null
    var dot_5: ImageView? = null

    /**
     * Stays VIBE when the fragment has no arguments, which selects the five-dot branch in
     * setDotViewState.
     */
    var mDeviceType: String = "VIBE" // 设备类型

    // 当前运动类型：3:步数，4:卡路里，5:距离，6:睡眠，7:运动时长
    var mCurrentSportType = -1

    companion object {
        /**
         * Simple class name, used as the log tag in onCreate and getDateData.
         */
        val TAG = DataViewFragment::class.java.getSimpleName()

        /**
         * Position is the page index. For HR, VIBE and Xlyne_L42A, positions 0 to 4 give kinds 3,
         * 4, 5, 7, 6; for LITE, positions 0 to 3 give 3, 4, 5, 6. An out-of-range position falls
         * back to 3, and any other device type, null included, gives 0. Kind 0 matches no branch
         * later, so the texts end up empty and the dots untouched. Example: VIBE with position 3
         * gives kind 7.
         */
        fun onCreate(position: Int, mCurrentDeviceType: String?): DataViewFragment {
            val b = Bundle()
            var type = 0
            when (mCurrentDeviceType) {
                "HR", "VIBE", "Xlyne_L42A" -> when (position) {
                    0 -> type = 3
                    1 -> type = 4
                    2 -> type = 5
                    3 -> type = 7
                    4 -> type = 6
                    else -> type = 3
                }
                "LITE" -> when (position) {
                    0 -> type = 3
                    1 -> type = 4
                    2 -> type = 5
                    3 -> type = 6
                    else -> type = 3
                }
                else -> type = 0
            }
            // The kind is written under both viewType and the kindtype key, and onCreate reads
            // back viewType; the date type is always 1.
            b.putInt("viewType", type)
            b.putString("deviceType", mCurrentDeviceType)
            b.putInt(ARG_DATETYPE, 1)
            b.putInt(ARG_KINDTYPE, type)
            val fragment = DataViewFragment()
            fragment.setArguments(b)
            return fragment
        }

        /**
         * Bundle keys, read-only outside the companion through their private setters.
         */
        var ARG_DATETYPE = "datetype"
            private set
        var ARG_KINDTYPE = "kindtype"
            private set
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This list mirrors the factory mapping but keys off the stored device type, so kindMaps
        // follows MSP while mDeviceType follows the argument; for any other device type the map
        // stays empty.
        val deviceType = MSP.getDeviceType()
        if (deviceType == "HR" || deviceType == "VIBE" || deviceType == "Xlyne_L42A") {
            kindMaps.put(0, 3)
            kindMaps.put(1, 4)
            kindMaps.put(2, 5)
            kindMaps.put(3, 7)
            kindMaps.put(4, 6)
        } else if (deviceType == "LITE") {
            kindMaps.put(0, 3)
            kindMaps.put(1, 4)
            kindMaps.put(2, 5)
            kindMaps.put(3, 6)
        }

        val arguments = arguments
        if (arguments != null) {
            // getInt returns 0 when the key is absent, which matches no kind; without any
            // arguments the field stays -1.
            mCurrentSportType = arguments.getInt("viewType")
            // The factory must have been given a non-null device type, since !! throws when the
            // string is missing.
            mDeviceType = arguments.getString("deviceType")!!
            LogUtil.e(TAG, "mDeviceType = $mDeviceType")
            LogUtil.e(TAG, "mCurrentSportType = $mCurrentSportType")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.data_view_fragment_ui, container, false)
        findViewByID(view)

        return view
    }

    /**
     * Runs after onCreateView, so the views are already bound when the texts and then the dots are
     * set.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setViewState()
        setDotViewState()
    }

    // 设置dot图片显示状态
    fun setDotViewState() {
        // LITE pages have four dots, so the fifth is hidden and kinds 3, 4, 5, 6 light dots 1 to
        // 4; kind 7 and unknown kinds leave every dot as the layout set it.
        if (mDeviceType == "LITE") {
            dot_5?.setVisibility(View.GONE)
            when (mCurrentSportType) {
                3 -> {
                    dot_1?.setImageResource(R.drawable.dot_on)
                    dot_2?.setImageResource(R.drawable.dot_off)
                    dot_3?.setImageResource(R.drawable.dot_off)
                    dot_4?.setImageResource(R.drawable.dot_off)
                    dot_5?.setImageResource(R.drawable.dot_off)
                }
                4 -> {
                    dot_1?.setImageResource(R.drawable.dot_off)
                    dot_2?.setImageResource(R.drawable.dot_on)
                    dot_3?.setImageResource(R.drawable.dot_off)
                    dot_4?.setImageResource(R.drawable.dot_off)
                    dot_5?.setImageResource(R.drawable.dot_off)
                }
                5 -> {
                    dot_1?.setImageResource(R.drawable.dot_off)
                    dot_2?.setImageResource(R.drawable.dot_off)
                    dot_3?.setImageResource(R.drawable.dot_on)
                    dot_4?.setImageResource(R.drawable.dot_off)
                    dot_5?.setImageResource(R.drawable.dot_off)
                }
                6 -> {
                    // 睡眠
                    dot_1?.setImageResource(R.drawable.dot_off)
                    dot_2?.setImageResource(R.drawable.dot_off)
                    dot_3?.setImageResource(R.drawable.dot_off)
                    dot_4?.setImageResource(R.drawable.dot_on)
                    dot_5?.setImageResource(R.drawable.dot_off)
                }
            }
        } else {
            // The five-dot order follows the factory positions, so the lit dot is position plus
            // one: kind 7 (position 3) lights dot 4, and kind 6 (position 4) lights dot 5.
            dot_5?.setVisibility(View.VISIBLE)
            when (mCurrentSportType) {
                3 -> {
                    dot_1?.setImageResource(R.drawable.dot_on)
                    dot_2?.setImageResource(R.drawable.dot_off)
                    dot_3?.setImageResource(R.drawable.dot_off)
                    dot_4?.setImageResource(R.drawable.dot_off)
                    dot_5?.setImageResource(R.drawable.dot_off)
                }
                4 -> {
                    dot_1?.setImageResource(R.drawable.dot_off)
                    dot_2?.setImageResource(R.drawable.dot_on)
                    dot_3?.setImageResource(R.drawable.dot_off)
                    dot_4?.setImageResource(R.drawable.dot_off)
                    dot_5?.setImageResource(R.drawable.dot_off)
                }
                5 -> {
                    dot_1?.setImageResource(R.drawable.dot_off)
                    dot_2?.setImageResource(R.drawable.dot_off)
                    dot_3?.setImageResource(R.drawable.dot_on)
                    dot_4?.setImageResource(R.drawable.dot_off)
                    dot_5?.setImageResource(R.drawable.dot_off)
                }
                6 -> {
                    // 睡眠
                    dot_1?.setImageResource(R.drawable.dot_off)
                    dot_2?.setImageResource(R.drawable.dot_off)
                    dot_3?.setImageResource(R.drawable.dot_off)
                    dot_4?.setImageResource(R.drawable.dot_off)
                    dot_5?.setImageResource(R.drawable.dot_on)
                }
                7 -> {
                    dot_1?.setImageResource(R.drawable.dot_off)
                    dot_2?.setImageResource(R.drawable.dot_off)
                    dot_3?.setImageResource(R.drawable.dot_off)
                    dot_4?.setImageResource(R.drawable.dot_on)
                    dot_5?.setImageResource(R.drawable.dot_off)
                }
            }
        }
    }

    // 设置View状态
    fun setViewState() {
        // Every text starts empty, so a kind outside 3 to 7 writes empty labels.
        var describe = ""
        var value = ""
        var dataTypeStr = ""
        var unit = ""
        var goalValue = ""
        var weekOrMon = ""

        when (mCurrentSportType) {
            3 -> {
                weekOrMon = "THIS WEEK\nACTIVITY"
                describe = "STEPS\nTAKEN"
                // The shown value is a fixed string for each kind; only the goal is read from MSP.
                value = "1000" // 步数
                unit = "Steps" // 单位
                dataTypeStr = "Step"
                goalValue = MSP.getStepGoal().toString()
            }
            4 -> {
                weekOrMon = "THIS WEEK\nACTIVITY"
                describe = "CAL\nBURNED"
                value = "500" // 卡路里
                unit = "Cal" // 单位
                dataTypeStr = "Calories" // 项目名称
                goalValue = MSP.getCaloriesGoal().toString()
            }
            5 -> {
                weekOrMon = "THIS WEEK\nACTIVITY"
                describe = "MILES"
                value = "112"
                unit = "Miles" // 单位
                dataTypeStr = "Distance" // 项目名称
                goalValue = MSP.getDistanceGoal().toString()

            }
            6 -> {
                weekOrMon = "THIS WEEK\nACTIVITY"
                describe = "TIME\nSLEPT"
                value = "8"
                unit = "Sleep"
                dataTypeStr = "Sleep"
                goalValue = MSP.getSleepGoal().toString()
            }
            7 -> {
                weekOrMon = "THIS WEEK\nACTIVITY"
                describe = "MINUTES"
                value = "56"
                unit = "min"
                dataTypeStr = "Activity"
                goalValue = MSP.getSportTimeGoal().toString()
            }
        }

        // Each write is guarded separately, so a missing view skips only its own label.
        if (fragment_tv_week_or_mon != null) {
            fragment_tv_week_or_mon?.setText(weekOrMon)
        }
        if (fragment_tv_sport_type != null) {
            fragment_tv_sport_type?.setText(dataTypeStr)
        }
        if (fragment_tv_goal_value != null) {
            fragment_tv_goal_value?.setText(goalValue)
        }
        if (fragment_tv_unit_value != null) {
            fragment_tv_unit_value?.setText(unit)
        }
        if (fragment_tv_sport_value != null) {
            fragment_tv_sport_value?.setText(value)
        }
        if (fragment_tv_describeTextView != null) {
            fragment_tv_describeTextView?.setText(describe)
        }
    }

    fun findViewByID(view: View?) {
        // A missing id leaves the field null. The fields are nullable, and every later use is
        // null-checked.
        ll_dataChart = view?.findViewById(R.id.ll_dataChart)
        fragment_ll_sleep_day = view?.findViewById(R.id.fragment_ll_sleep_day)
        fragment_ll_cycle = view?.findViewById(R.id.fragment_ll_cycle)
        fragment_tv_week_or_mon = view?.findViewById(R.id.fragment_tv_week_or_mon)
        fragment_tv_sport_type = view?.findViewById(R.id.fragment_tv_sport_type)
        fragment_tv_goal_value = view?.findViewById(R.id.fragment_tv_goal_value)
        fragment_tv_unit_value = view?.findViewById(R.id.fragment_tv_unit_value)
        fragment_tv_sport_value = view?.findViewById(R.id.fragment_tv_sport_value)
        fragment_tv_describeTextView = view?.findViewById(R.id.fragment_tv_describeTextView)
        fragment_sb_seekBar = view?.findViewById(R.id.fragment_sb_seekBar)
        // The bar is disabled so the user cannot drag it.
        if (fragment_sb_seekBar != null) {
            fragment_sb_seekBar?.setEnabled(false)
        }
        // Page indicator dots, styled later by setDotViewState according to the device type and
        // kind.
        dot_1 = view?.findViewById(R.id.dot_1)
        dot_2 = view?.findViewById(R.id.dot_2)
        dot_3 = view?.findViewById(R.id.dot_3)
        dot_4 = view?.findViewById(R.id.dot_4)
        dot_5 = view?.findViewById(R.id.dot_5)
    }

    // 获取数据
    fun getDateData(startDate: String, endDate: String) {
        // Only logs the requested range; nothing is fetched or shown.
        LogUtil.e(TAG, "获取月数据 : $startDate - $endDate")
    }

    // 获取数据
    fun getDateData(date: String) {
        // Single-date variant, which likewise only logs the date.
        LogUtil.e(TAG, "获取天或者月数据 = $date")
    }
}
