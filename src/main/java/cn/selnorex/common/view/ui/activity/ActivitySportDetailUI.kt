/*
 * Shows one activity metric (steps, heart rate, distance, calories, active minutes or sleep) for a
 * chosen day, week or month, with arrow and day/week/month controls that move a shared calendar.
 * init binds the views and loads per-theme resource arrays; updateDateView redraws the header from
 * calendar, dateType and sportType; getDetail reloads cached records off the main thread and
 * redraws the chart. Every navigation path (arrows, tab buttons, date popup) changes calendar or
 * dateType, then calls updateDateView and getDetail in that order. Subclasses feed heart-rate
 * detail strings or sleep records through updateSportDetailChartView and showView; sleep on the
 * day tab is drawn as a 24-hour ring of percentage segments instead of a curve.
 */
package cn.selnorex.common.view.ui.activity

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.device.CustomConfig
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.device.DiffUIFromDeviceTypeUtil
import cn.selnorex.common.device.ViewUIConfig
import cn.selnorex.common.device.ViewUIConfigUtil
import cn.selnorex.common.model.ActivityDetailPoint
import cn.selnorex.common.model.SleepMode
import cn.selnorex.common.utils.ActivityUtil
import cn.selnorex.common.utils.FormatUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.UnitUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.custom.CircleColorView
import cn.selnorex.common.view.ui.custom.CurveDetailChart
import cn.selnorex.common.view.ui.custom.SleepRingView
import cn.selnorex.common.view.ui.dialog.SelectDatePopupWindow
import cn.selnorex.db.mode.SleepDB
import cn.selnorex.db.mode.SportCacheDB
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.presenter.util.TimeUtil
import com.xlyne.IVE.R
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.Collections

/**
 * Open so metric-specific screens can extend it; isHideDetailDay compares the exact runtime class
 * against the sleep and heart-rate subclasses.
 */
open class ActivitySportDetailUI(context: Context) : BaseUI(context) {

    /**
     * Selected date that every query and label is built from; replaced by initData, goBack and the
     * date popup, and shifted in place by the arrow handlers.
     */
    protected var calendar: Calendar = Calendar.getInstance()

    /**
     * Used directly as an index into typeValueResIds and the theme arrays from init, so it must
     * stay within their bounds (0 to 5 for typeValueResIds).
     */
    internal var sportType: Int = 0
    /**
     * One of the PublicConstant DATE_TYPE_DAY, WEEK or MONTH values; any other value makes the
     * arrow handlers and getDetail do nothing.
     */
    internal var dateType: Int = 0
    /**
     * Hour of day where the sleep ring begins, set as a side effect of returnDBToSleepMode; an
     * empty sleep list leaves the previous value in place.
     */
    private var startHour: Float = 0.toFloat()

    private var tv_activity_type_name: TextView? = null
    private var tv_activity_time: TextView? = null
    private var iv_activity_next: ImageView? = null
    private var iv_activity_pre: ImageView? = null
    private var btn_activity_detail_day: Button? = null
    private var btn_activity_detail_week: Button? = null
    private var btn_activity_detail_month: Button? = null
    private var sportDetailChart: CurveDetailChart? = null
    private var sleepRingView: SleepRingView? = null
    private var paramsMonth: LinearLayout.LayoutParams? = null
    private var paramsDay: LinearLayout.LayoutParams? = null
    private var paramsWeek: LinearLayout.LayoutParams? = null

    private var ll_activity_detail: LinearLayout? = null
    private var ll_activity_detail_sleep: LinearLayout? = null
    private var ll_activity_detail_sleep_awake: LinearLayout? = null

    /**
     * Replaced with the database result inside getDetail's background step and read by the
     * main-thread chart update that follows.
     */
    private var sportDBList: MutableList<SportCacheDB>? = null
    /**
     * Points for the heart-rate and sleep curves; this class fills it only from a heart-rate
     * detail string, while the sleep branch only sorts what it already holds.
     */
    internal var pointDayList: MutableList<ActivityDetailPoint> = mutableListOf()
    private var selectDatePopupWindow: SelectDatePopupWindow? = null

    private var ccv_awake_text: CircleColorView? = null
    private var ccv_light_text: CircleColorView? = null
    private var ccv_deep_text: CircleColorView? = null

    private var tv_awake_text: TextView? = null
    private var tv_light_text: TextView? = null
    private var tv_deep_text: TextView? = null

    private var nextIconResIds: IntArray? = null //选中日期前进icon
    private var preIconResIds: IntArray? = null //选中日期后退icon
    private var selectDateBtnBgIds: IntArray? = null //选中日期bg
    private var unSelectDateBtnBgIds: IntArray? = null //未选中日期bg
    private var typeBGResIds: IntArray? = null //各项bg颜色

    //运动类型名称
    private val typeValueResIds = intArrayOf(
        R.string.s_steps_capital,
        R.string.s_heart_rate_capital,
        R.string.s_distance_capital,
        R.string.s_calories_capital,
        R.string.s_active_min_capital,
        R.string.s_sleep_capital
    )

    /**
     * Mixed contents: index 0 is a ready color int, index 1 is a color resource id that must go
     * through resources.getColor before use.
     */
    private val selectTextColor = intArrayOf(
        Color.WHITE,
        R.color.colorTextCustomDeep
    )

    /**
     * No identifier is reported for this screen.
     */
    override fun getID(): String? = null

    //部分设备默认显示周数据
    internal val initDataType: Int get() {
        // Selected devices open on the week tab, all others on the day tab; isHideDetailDay
        // matches the same three device types.
        val deviceType = DiffUIFromDeviceTypeUtil.returnDeviceType()
        return if ((deviceType == "W06S") || (deviceType == "X23P") || (deviceType == "L38I_OEM1_Portronics")) {
            PublicConstant.DATE_TYPE_WEEK
        } else {
            PublicConstant.DATE_TYPE_DAY
        }
    }

    /**
     * True only for the three listed device types and only when the runtime class is neither the
     * sleep nor the heart-rate screen, so those two keep their day tab on every device.
     */
    private fun isHideDetailDay(): Boolean {
        val deviceType = DiffUIFromDeviceTypeUtil.returnDeviceType()
        return ((deviceType == "W06S") || (deviceType == "X23P") || (deviceType == "L38I_OEM1_Portronics")) &&
            (this@ActivitySportDetailUI.javaClass != ActivityDetailSleepUI::class.java) && (this@ActivitySportDetailUI.javaClass != ActivityDetailHeartRateUI::class.java)
    }

    /**
     * Must run before updateDateView, which dereferences the resource arrays loaded at the end of
     * this method with !!.
     */
    override fun init() {
        //载入布局
        setMiddle(View.inflate(context, R.layout.ui_activity_sport_detail, null) as ViewGroup)

        tv_activity_type_name = middle?.findViewById<View>(R.id.tv_activity_type_name) as TextView?
        tv_activity_time = middle?.findViewById<View>(R.id.tv_activity_time) as TextView?
        iv_activity_next = middle?.findViewById<View>(R.id.iv_activity_next) as ImageView?
        iv_activity_pre = middle?.findViewById<View>(R.id.iv_activity_pre) as ImageView?
        btn_activity_detail_day = middle?.findViewById<View>(R.id.btn_activity_detail_day) as Button?
        btn_activity_detail_week = middle?.findViewById<View>(R.id.btn_activity_detail_week) as Button?
        btn_activity_detail_month = middle?.findViewById<View>(R.id.btn_activity_detail_month) as Button?

        ll_activity_detail = middle?.findViewById<View>(R.id.ll_activity_detail) as LinearLayout?
        ll_activity_detail_sleep = middle?.findViewById<View>(R.id.ll_activity_detail_sleep) as LinearLayout?
        ll_activity_detail_sleep_awake = middle?.findViewById<View>(R.id.ll_activity_detail_sleep_awake) as LinearLayout?

        sportDetailChart = middle?.findViewById<View>(R.id.cdc_activity_detail_sport) as CurveDetailChart?
        sleepRingView = middle?.findViewById<View>(R.id.srv_activity_detail_sleep) as SleepRingView?

        ccv_awake_text = middle?.findViewById<View>(R.id.ccv_awake_text) as CircleColorView?
        ccv_light_text = middle?.findViewById<View>(R.id.ccv_light_text) as CircleColorView?
        ccv_deep_text = middle?.findViewById<View>(R.id.ccv_deep_text) as CircleColorView?

        tv_awake_text = middle?.findViewById<View>(R.id.tv_awake_text) as TextView?
        tv_light_text = middle?.findViewById<View>(R.id.tv_light_text) as TextView?
        tv_deep_text = middle?.findViewById<View>(R.id.tv_deep_text) as TextView?

        paramsMonth = btn_activity_detail_month?.layoutParams as LinearLayout.LayoutParams
        // These are non-null casts, so the three tab buttons must exist in the layout and sit in
        // LinearLayout parents or init throws.
        paramsDay = btn_activity_detail_day?.layoutParams as LinearLayout.LayoutParams
        paramsWeek = btn_activity_detail_week?.layoutParams as LinearLayout.LayoutParams

        //添加控件监听
        setOnClickListener(iv_activity_next, iv_activity_pre, btn_activity_detail_day, btn_activity_detail_week, btn_activity_detail_month)

        // The remaining calls apply theme-specific colours and backgrounds; the icon and
        // background arrays are indexed by sportType later.
        DiffUIFromCustomTypeUtil.updatePXLineBG(context, middle?.findViewById<View>(R.id.v_top_line))


        DiffUIFromCustomTypeUtil.updateSleepTypeCircleColors(
            context,
            ccv_awake_text,
            ccv_light_text,
            ccv_deep_text
        )

        DiffUIFromCustomTypeUtil.updateTitleTextColor(
            context, *arrayOf(
                tv_awake_text,
                tv_light_text,
                tv_deep_text
            )
        )

        nextIconResIds = DiffUIFromCustomTypeUtil.updateActivityNextIcons()
        preIconResIds = DiffUIFromCustomTypeUtil.updateActivityProIcons()
        selectDateBtnBgIds = DiffUIFromCustomTypeUtil.updateActivityDateSelectBtnBG()
        unSelectDateBtnBgIds = DiffUIFromCustomTypeUtil.updateActivityDateUnSelectBtnBG()
        typeBGResIds = ViewUIConfigUtil.returnActivityDetailAllColors()
        DiffUIFromCustomTypeUtil.updateShareBackGround(middle?.findViewById(R.id.layout_share))
    }

    /**
     * Rebuilds the whole header from calendar, dateType and sportType; it reads no data, so
     * getDetail must follow it to refresh the chart.
     */
    internal fun updateDateView() {
        // The sleep ring layout replaces the curve layout only for sleep on the day tab; these two
        // visibilities are always opposite.
        ll_activity_detail?.visibility = if (sportType == PublicConstant.ACTIVITY_DETAIL_SLEEP && dateType == PublicConstant.DATE_TYPE_DAY) View.GONE else View.VISIBLE
        ll_activity_detail_sleep?.visibility = if (sportType == PublicConstant.ACTIVITY_DETAIL_SLEEP && dateType == PublicConstant.DATE_TYPE_DAY) View.VISIBLE else View.GONE
        ll_activity_detail_sleep_awake?.visibility = if (CustomConfig.uiSleepAwake) View.VISIBLE else View.GONE
        btn_activity_detail_day?.visibility = if (!isHideDetailDay()) View.VISIBLE else View.GONE

        // Week labels use the week's start and end in seconds; other tabs pass the selected moment
        // with an end of 0, and both are scaled to milliseconds for formatting.
        var timeArray = if (dateType == PublicConstant.DATE_TYPE_WEEK) {
            TimeUtil.returnWeekStartAndEndTime(calendar)
        } else {
            longArrayOf(calendar.timeInMillis / 1000, 0)
        }

        tv_activity_time?.text = FormatUtil.getDayFormatInActivityNew(context, timeArray[0] * 1000, timeArray[1] * 1000, dateType)
        // Selected tab takes the metric's colour from selectDateBtnBgIds; unselected tabs pick
        // unselect index by position, e.g. on the week tab day and month both use index 1, on the
        // day tab week uses 0 and month 2, on the month tab day uses 0 and week 2.
        btn_activity_detail_day?.setBackgroundResource(if (dateType == PublicConstant.DATE_TYPE_DAY) selectDateBtnBgIds!![sportType] else unSelectDateBtnBgIds!![if (dateType == PublicConstant.DATE_TYPE_WEEK) 1 else 0])
        btn_activity_detail_week?.setBackgroundResource(if (dateType == PublicConstant.DATE_TYPE_WEEK) selectDateBtnBgIds!![sportType] else unSelectDateBtnBgIds!![if (dateType == PublicConstant.DATE_TYPE_DAY) 0 else 2])
        btn_activity_detail_month?.setBackgroundResource(if (dateType == PublicConstant.DATE_TYPE_MONTH) selectDateBtnBgIds!![sportType] else unSelectDateBtnBgIds!![if (dateType == PublicConstant.DATE_TYPE_DAY) 2 else 1])

        btn_activity_detail_day?.setTextColor(if (dateType == PublicConstant.DATE_TYPE_DAY) selectTextColor[0] else context.resources.getColor(selectTextColor[1]))
        btn_activity_detail_week?.setTextColor(if (dateType == PublicConstant.DATE_TYPE_WEEK) selectTextColor[0] else context.resources.getColor(selectTextColor[1]))
        btn_activity_detail_month?.setTextColor(if (dateType == PublicConstant.DATE_TYPE_MONTH) selectTextColor[0] else context.resources.getColor(selectTextColor[1]))

        // A 10dp gap is put only between the selected tab and its neighbours: on week, day gets a
        // right margin and month a left one; on day, week gets a left margin; on month, week gets
        // a right margin.
        val margin10 = UnitUtil.dp2px(context, 10f)
        paramsDay?.rightMargin = if (dateType == PublicConstant.DATE_TYPE_WEEK) margin10 else 0
        btn_activity_detail_day?.layoutParams = paramsDay

        paramsWeek?.rightMargin = if (dateType == PublicConstant.DATE_TYPE_MONTH) margin10 else 0
        paramsWeek?.leftMargin = if (dateType == PublicConstant.DATE_TYPE_DAY) margin10 else 0
        btn_activity_detail_week?.layoutParams = paramsWeek

        paramsMonth?.leftMargin = if (dateType == PublicConstant.DATE_TYPE_WEEK) margin10 else 0
        btn_activity_detail_month?.layoutParams = paramsMonth

        // Heart rate offers only the day tab; INVISIBLE keeps the buttons' space so the row layout
        // does not shift.
        btn_activity_detail_week?.visibility = if (sportType == PublicConstant.ACTIVITY_DETAIL_HEART_RATE) View.INVISIBLE else View.VISIBLE
        btn_activity_detail_month?.visibility = if (sportType == PublicConstant.ACTIVITY_DETAIL_HEART_RATE) View.INVISIBLE else View.VISIBLE

        // Arrow icons are decoded from the per-metric resource arrays on every header refresh.
        iv_activity_next?.setImageBitmap(BitmapFactory.decodeResource(context.resources, nextIconResIds!![sportType]))
        iv_activity_pre?.setImageBitmap(BitmapFactory.decodeResource(context.resources, preIconResIds!![sportType]))
        tv_activity_type_name?.setText(typeValueResIds[sportType])

        // Title and date colours are themed only when the all-view configuration flag is set.
        if (ViewUIConfig.isAllview) {
            tv_activity_type_name?.setTextColor(DiffUIFromCustomTypeUtil.returnColor(context, typeBGResIds!![sportType]))
            tv_activity_time?.setTextColor(DiffUIFromCustomTypeUtil.updateActivityDeatilTimeColor(context))
        }
    }

    /**
     * Tab buttons act only when they change dateType, so tapping the current tab triggers no
     * reload.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_activity_next -> onClickDataNext()
            R.id.iv_activity_pre -> onClickDatePre()
            R.id.btn_activity_detail_day -> if (dateType != PublicConstant.DATE_TYPE_DAY) resetDateType(PublicConstant.DATE_TYPE_DAY)
            R.id.btn_activity_detail_week -> if (dateType != PublicConstant.DATE_TYPE_WEEK) resetDateType(PublicConstant.DATE_TYPE_WEEK)
            R.id.btn_activity_detail_month -> if (dateType != PublicConstant.DATE_TYPE_MONTH) resetDateType(PublicConstant.DATE_TYPE_MONTH)
        }
    }

    /**
     * Without a bundle the calendar stays at the moment this screen was created.
     */
    override fun initData() {
        if (bundle == null) {
            return
        }
        calendar = ActivityUtil.returnCalendar(bundle!!)
    }

    /**
     * Closes the date popup first, then resets to today and stores that calendar in the bundle so
     * the screen opened next starts from the current date.
     */
    override fun goBack() {
        goneDialog()
        calendar = Calendar.getInstance()
        bundle?.putSerializable(PublicConstant.BUNDLE_CALENDAR, calendar)
        UIManager.changeUI(ActivityUI::class.java, bundle, false)
    }

    /**
     * Opens the date picker with the current calendar; the date label is hidden while it is open
     * and shown again only when a date is picked.
     */
    override fun goDate() {
        selectDatePopupWindow = SelectDatePopupWindow(context, calendar, sportType, true, object : SelectDatePopupWindow.CallBack {
            override fun callBack(setCalendar: Calendar) {
                tv_activity_time?.visibility = View.VISIBLE
                LogUtil.i(TAG, "设置时间为:" + setCalendar.get(Calendar.YEAR) + "-" + setCalendar.get(Calendar.MONTH) + setCalendar.get(Calendar.DAY_OF_MONTH))
                // Cloned so later edits to the popup's calendar do not shift this screen's date.
                calendar = setCalendar.clone() as Calendar
                updateDateView()
                getDetail()
            }
        })
        selectDatePopupWindow?.showAtLocation(UIManager.uiView, Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, UnitUtil.dp2px(context, 80f))//设置layout在PopupWindow中显示的位置
        tv_activity_time?.visibility = View.INVISIBLE
        LogUtil.i(TAG, "选择日期，选择完成后给子UI去处理结果")
    }

    private fun goneDialog() {
        if (selectDatePopupWindow?.isShowing == true) {
            selectDatePopupWindow?.dismiss()
        }
    }

    /**
     * Moves forward one step but never past today; in every case, including a rejected move, the
     * header and data are refreshed afterwards.
     */
    private fun onClickDataNext() {
        // currentDate and settingDate are the same clone, so the week and month branches advance a
        // copy and leave calendar untouched until the check passes.
        val currentDate = calendar.clone() as Calendar
        val nowDate = Calendar.getInstance()
        val nowDateTime = nowDate.timeInMillis
        val settingDate = currentDate
        if (dateType == PublicConstant.DATE_TYPE_DAY) {
            // Asks TimeUtil whether the next day is allowed, passing a 1-based month and the day
            // plus one; a refusal shows a toast and keeps the date.
            val flag = TimeUtil.checkDateIsAvailable(calendar[Calendar.YEAR], calendar[Calendar.MONTH] + 1, calendar[Calendar.DAY_OF_MONTH] + 1)
            if (flag) {
                calendar.add(Calendar.DAY_OF_YEAR, 1)
            } else {
                ViewUtil.showToast(context, R.string.s_time_after_today_error)
            }

        } else if (dateType == PublicConstant.DATE_TYPE_WEEK) {
            // Example: if today lies inside the next week, its start is not after now and its end
            // is, so calendar jumps to now; if the next week ended before now, calendar advances
            // one week; if it starts after now, a toast is shown.
            settingDate.add(Calendar.WEEK_OF_MONTH, 1)
            val timeArray = TimeUtil.returnWeekStartAndEndTime(settingDate)
            if (nowDateTime >= timeArray[0] * 1000) {
                if (timeArray[1] * 1000 > nowDateTime) {
                    calendar.timeInMillis = nowDateTime
                } else {
                    calendar.add(Calendar.WEEK_OF_MONTH, 1)
                }
            } else {
                ViewUtil.showToast(context, R.string.s_time_after_week_error)
            }

        } else if (dateType == PublicConstant.DATE_TYPE_MONTH) {
            // Accepted only when the next month's year and month are not after today's; if that
            // same day next month is still in the future, calendar is clamped to now, e.g. from
            // the 20th with today being the 10th of the next month, calendar becomes today.
            settingDate.add(Calendar.MONTH, 1)
            val nowYear = Calendar.getInstance()[Calendar.YEAR]
            val nowMonth = Calendar.getInstance()[Calendar.MONTH]
            val settingYear = settingDate[Calendar.YEAR]
            val settingMonth = settingDate[Calendar.MONTH]

            if (nowYear > settingYear || nowYear == settingYear && nowMonth >= settingMonth) {
                if (settingDate.timeInMillis > nowDateTime) {
                    calendar.timeInMillis = nowDateTime
                } else {
                    calendar.add(Calendar.MONTH, 1)
                }
            } else {
                ViewUtil.showToast(context, R.string.s_time_after_month_error)
            }
        }
        updateDateView()
        getDetail()
    }

    /**
     * Moving back has no lower limit; it steps one day, week or month by dateType.
     */
    private fun onClickDatePre() {
        if (dateType == PublicConstant.DATE_TYPE_DAY) {
            calendar.add(Calendar.DAY_OF_YEAR, -1)
        } else if (dateType == PublicConstant.DATE_TYPE_WEEK) {
            calendar.add(Calendar.WEEK_OF_MONTH, -1)
        } else if (dateType == PublicConstant.DATE_TYPE_MONTH) {
            calendar.add(Calendar.MONTH, -1)
        }
        updateDateView()
        getDetail()
    }

    /**
     * Ascending by timeStamp.
     */
    private val comparator = Comparator<ActivityDetailPoint> { point, to -> point.timeStamp.compareTo(to.timeStamp) }

    /**
     * Keeps calendar as it is and only changes how much time around it is shown.
     */
    internal fun resetDateType(dateType: Int) {
        this.dateType = dateType
        updateDateView()
        getDetail()
    }

    /**
     * Empties the current list, loads day, week or month cache records for calendar on a single
     * background thread, then redraws on the main thread.
     */
    open fun getDetail() {
        if (sportDBList == null) {
            sportDBList = mutableListOf()
        }
        if (sportDBList?.size!! > 0) {
            sportDBList?.clear()
        }

        Flowable.just(Any())
            .map {
                LogUtil.i(TAG, "getDetail->" + ("threadName:" + Thread.currentThread().name))
                if (dateType == PublicConstant.DATE_TYPE_DAY) {
                    sportDBList = pvDbCall.getDaySportCacheList(calendar)

                } else if (dateType == PublicConstant.DATE_TYPE_WEEK) {
                    sportDBList = pvDbCall.getWeekSportCacheList(calendar)

                } else if (dateType == PublicConstant.DATE_TYPE_MONTH) {
                    sportDBList = pvDbCall.getMonthSportCacheList(calendar)
                }
            }
            .subscribeOn(Schedulers.single())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Heart-rate and sleep screens draw from their own data instead, so only the plain
                // sport metrics redraw here; the error callback is empty, so a failed query leaves
                // the chart unchanged.
                if (sportType != PublicConstant.ACTIVITY_DETAIL_HEART_RATE && sportType != PublicConstant.ACTIVITY_DETAIL_SLEEP) {
                    updateSportDetailChartView()
                }
            }, {

            })
    }

    /**
     * Sport metrics pass no heart-rate string and no sleep records.
     */
    private fun updateSportDetailChartView() {
        updateSportDetailChartView(null, null)
    }

    //刷新详情图表
    internal fun updateSportDetailChartView(heartDetail: String?, sleepDBList: List<SleepDB>?) {

        // Works on a clone set to midnight so calendar itself keeps its time of day.
        var nowCalendar = calendar.clone() as Calendar
        TimeUtil.resetDayStart(nowCalendar) //将时间设置为当天的零点零分零秒
        // Arguments are evaluated left to right, so startHour is read after returnDBToSleepMode
        // has updated it.
        if (sportType == PublicConstant.ACTIVITY_DETAIL_SLEEP && dateType == PublicConstant.DATE_TYPE_DAY) {//刷新 sleepDetailView
            sleepRingView?.setData(returnDBToSleepMode(sleepDBList), startHour)
        } else {
            // Range starts at the first day of the period: one day, Monday with seven days, or the
            // 1st with the month's day count.
            var dateNumber = 1

            if (dateType == PublicConstant.DATE_TYPE_WEEK) {
                nowCalendar = TimeUtil.getThisWeekMonday(nowCalendar) // 将Calendar设置为周一
                dateNumber = 7
            } else if (dateType == PublicConstant.DATE_TYPE_MONTH) {
                nowCalendar.set(Calendar.DAY_OF_MONTH, 1) // 将Calendar设置为当月第一天
                dateNumber = TimeUtil.getMonthDay(nowCalendar)
            }

            val dateStartTimeStamp = (nowCalendar.timeInMillis / 1000).toInt() //开始时间为起始日零点时间戳

            // Last second of the range, e.g. a week gives start + 604800 - 1, the final second of
            // Sunday.
            val endDate = dateStartTimeStamp + 24 * 60 * 60 * dateNumber - 1 //结束时间戳 比如 0点-23:59:59

            if (sportType == PublicConstant.ACTIVITY_DETAIL_HEART_RATE) {
                if (pointDayList.isNotEmpty()) {
                    pointDayList.clear()
                }
                if (!TextUtils.isEmpty(heartDetail)) {
                    // Detail is comma-separated minute&value pairs; pairs without exactly two
                    // parts are skipped, and a non-numeric field throws NumberFormatException out
                    // of this method.
                    val cutPoint = heartDetail!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    for (aPoint in cutPoint) {
                        val points = aPoint.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        if (points.size == 2) {
                            val minute = points[0]
                            val allMinute = Integer.parseInt(minute)
                            val counts = Integer.parseInt(points[1])
                            // For "30&72" the point's value is 72 and its time comes from
                            // TimeUtil.minToTimeStamp for minute 30 from the range start; a minute
                            // of -1 is parsed but not added.
                            val dateTime = TimeUtil.minToTimeStamp(dateStartTimeStamp, allMinute)
                            if (points[0] != "-1") {
                                pointDayList.add(ActivityDetailPoint(dateTime, counts.toFloat()))
                            }
                        }
                    }
                    if (pointDayList.isNotEmpty()) {
                        Collections.sort(pointDayList, comparator)
                    }
                }
                // Heart-rate curves pass stored maximum and minimum bounds; the sleep curve passes
                // -1 for both.
                sportDetailChart?.setData(pointDayList, sportType, dateType, dateStartTimeStamp, endDate, dateNumber, pvSpCall.getHeartRateMax(), pvSpCall.getHeartRateMin())
            } else if (sportType == PublicConstant.ACTIVITY_DETAIL_SLEEP) {
                if (pointDayList.size > 0) {
                    Collections.sort(pointDayList, comparator)
                }
                sportDetailChart?.setData(pointDayList, sportType, dateType, dateStartTimeStamp, endDate, dateNumber, -1, -1)
            } else {
                // The final flag is true when the stored unit setting equals 1.
                sportDetailChart?.setData(sportDBList, sportType, dateType, dateStartTimeStamp, endDate, dateNumber, pvSpCall.getUnit() == 1)
            }
        }
    }

    /**
     * Turns sleep records into ring segments sized as percentages of 24 hours; no records gives
     * one 100% empty segment.
     */
    private fun returnDBToSleepMode(sleepDBList: List<SleepDB>?): MutableList<SleepMode> {
        val sleepList: MutableList<SleepMode> = mutableListOf()
        if (sleepDBList == null || sleepDBList.isEmpty()) {
            sleepList.add(SleepMode(100f, PublicConstant.SLEEP_TYPE_NOTHING))
        } else {
            val sleepValueList: MutableList<String> = mutableListOf()
            val sleepTimeList: MutableList<Int> = mutableListOf()
            val length = sleepDBList.size
            for (i in 0 until length) {
                // Each point is time&type; end markers are dropped and awake becomes an empty type
                // when the awake display is off.
                val detail = sleepDBList[i].detail //睡眠质量日志 格式为: 时间&类型,时间&类型
                val cutPoint = detail.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                for (aPoint in cutPoint) {
                    LogUtil.i(TAG, "time111--" + ("i: $i,") + ("detail: $aPoint"))
                    val points = aPoint.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray() //分割类型和时间点
                    var value = points[1]
                    if (value != PublicConstant.TYPE_SLEEP_END) {
                        // Only a failed time parse is caught, and that point is skipped.
                        try {
                            val time = (TimeUtil.getTimeStamp(points[0], 1, true) / 1000).toInt() //获取该时间点的时间戳
                            if (!CustomConfig.uiSleepAwake && value == PublicConstant.TYPE_SLEEP_AWAKE) {
                                value = ""
                            }
                            sleepValueList.add(value)
                            sleepTimeList.add(time)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            // startHour is hours from midnight of calendar's day to the first point, e.g. 22:00
            // the previous evening gives -2.
            if (sleepValueList.isNotEmpty() && sleepTimeList.isNotEmpty()) {
                val zero = TimeUtil.getDayStartTimeStampNew(calendar)//当天零点时间戳
                val start = (sleepTimeList[0] - zero).toFloat()
                startHour = start / 60 / 60 //求得开始时间

                // Only the 24 hours up to the last point fit on the ring; e.g. a last point at
                // 07:00 sets the limit to 07:00 the day before, so end is -17.
                val limitTime: Float = (sleepTimeList[sleepTimeList.size - 1] - 86400).toFloat() //最后时间点往前推24小时
                val end = (limitTime - zero) / 60 / 60
                LogUtil.i(TAG, "time111--end: $end,startHour: $startHour,zero:$zero,sleepTimeList[0]: ${sleepTimeList[0]}")

                // A start earlier than the limit is pulled up to it, then negative starts wrap by
                // 24, so -2 becomes 22.
                if (startHour < 0 && startHour < end) {
                    startHour = end
                }
                if (startHour < 0) { //开始时间值小于0
                    startHour += 24 //开始时间加上24小时
                }
                var timeDex: Float
                var timeDexOther = 0f
                // Each segment runs from point i-1 to point i and takes point i's type, so the
                // first point's type is never drawn.
                for (i in 1 until sleepTimeList.size) {//以从第2组数据开始
                    // Segments wholly before the limit are dropped and one crossing it is counted
                    // from the limit; equality with the limit falls to the full-length case.
                    if (sleepTimeList[i].toFloat().compareTo(limitTime) < 0
                        && sleepTimeList[i - 1].toFloat().compareTo(limitTime) < 0) {
                        continue //早于界限时间的分段不取值

                    } else if (sleepTimeList[i].toFloat().compareTo(limitTime) > 0
                        && sleepTimeList[i - 1].toFloat().compareTo(limitTime) < 0) {//分段跨过界限时间时，从界限时间开始计算
                        timeDex = (sleepTimeList[i].toFloat() - limitTime) * 100f / 86400
                    } else {
                        // e.g. 22:00 to 23:30 is 5400 seconds, so 5400 * 100 / 86400 = 6.25
                        // percent; zero or negative gaps are skipped.
                        timeDex = (sleepTimeList[i].toFloat() - sleepTimeList[i - 1].toFloat()) * 100f / 86400
                    }
                    if (timeDex <= 0) {
                        continue
                    }
                    timeDexOther += timeDex
                    LogUtil.i(TAG, "time111--sleepTimeList.get(i): " + sleepTimeList[i].toString() + ",timeDexOther:" + timeDexOther + " ,timeDex:" + timeDex + ",type: " + sleepValueList[i])
                    val sleepType = ActivityUtil.returnSleepType(sleepValueList[i])
                    sleepList.add(SleepMode(timeDex, sleepType))
                }
                // Whatever is left of the 100 percent after all segments is added as one empty
                // segment.
                val timeBetw = 100 - timeDexOther
                if (timeBetw > 0) {
                    sleepList.add(SleepMode(timeBetw, PublicConstant.SLEEP_TYPE_NOTHING))
                }
            }
        }
        return sleepList
    }

    /**
     * Orders the records by time through ToolUtil before building the ring or curve, since segment
     * lengths rely on increasing times.
     */
    protected fun showView(sleepDBList: List<SleepDB>) {
        ToolUtil.orderSleepDBListByTime(sleepDBList)
        updateSportDetailChartView(null, sleepDBList)
    }

    /**
     * Log tag shared by every message from this screen.
     */
    companion object {
        private var TAG = "ActivitySportDetailUI"
    }
}
