/*
 * Hosts a paged detail screen that charts steps, calories, distance, activity time (when that page
 * exists) and sleep for a day, week or month around a movable date. initData builds the chart
 * fragments after a short delay, picks the starting page from the bundle's type, and then loads
 * the first range. onClick moves mCalendar back or forward, switches the range through a popup
 * menu, or pages the ViewPager. Each of these ends in setDateViewTime, which dispatches on
 * mCurrentCalendarType to getSportDataWeek, getSportMonthData or the sleep fragment's day loader.
 * Those read cached records through pvDbCall and push FloatArrays into the fragments; mCalendar
 * and mCurrentCalendarType are the shared state every path reads and writes.
 */
package cn.selnorex.common.view.ui.threeplus.ui.detail

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import cn.selnorex.common.GlobalApplication
import cn.selnorex.common.utils.ToastUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.threeplus.ui.ApptentiveManager
import cn.selnorex.common.view.ui.threeplus.ui.home.MainUI
import cn.selnorex.db.mode.SleepDB
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.sp.implement.MSP

import com.xlyne.IVE.R

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
* 提供对多种类型数据查看的集成处理
 */
class SportDataDetailUI(context: Context) : BaseUI(context){
    /**
     * The tag is the simple class name, so log lines from this screen can be filtered by it.
     */
    companion object {
        val TAG = SportDataDetailUI::class.java.simpleName
    }


    //当前时日历选择类型
    val CURRENT_CALEANDAR_DAY:Int = 1
    /**
     * Range codes stored in mCurrentCalendarType; setDateViewTime, the date arrows and the page
     * listener all branch on these three values.
     */
    val CURRENT_CALEANDAR_WEEK:Int = 2
    val CURRENT_CALEANDAR_MONTH:Int = 3

    /**
     * The screen starts in week mode unless the caller asks for day sleep, in which case initData
     * switches it to day.
     */
    var mCurrentCalendarType:Int = CURRENT_CALEANDAR_WEEK

    //当前可处理类型值
    var CURREMT_TYPE_WEEK_STEP:Int = 0
        /**
         * The values 0 to 10 are what the caller passes under the bundle key "type"; initData maps
         * each week/month pair of one metric to the same page, and only CURREMT_TYPE_DAY_SLEEP
         * also forces day mode.
         */
        private set
    val CURREMT_TYPE_WEEK_CAL:Int = 1
    val CURREMT_TYPE_WEEK_DIS:Int = 2
    val CURREMT_TYPE_WEEK_ACT:Int = 3
    val CURREMT_TYPE_WEEK_SLEEP:Int = 4
    val CURREMT_TYPE_MONTH_STEP:Int = 5
    val CURREMT_TYPE_MONTH_CAL:Int = 6
    val CURREMT_TYPE_MONTH_DIS:Int = 7
    val CURREMT_TYPE_MONTH_ACT:Int = 8
    val CURREMT_TYPE_MONTH_SLEEP:Int = 9
    val CURREMT_TYPE_DAY_SLEEP:Int = 10

    //外部跳转进来自动跳到对应页面
    var mCurrentSportType:Int = -1

    //本界面控件
    var detail_iv_back:ImageView? = null
    var detail_tv_tittle:TextView? = null
    var detail_iv_show_type:ImageView? = null

    var detail_tv_dateTime: TextView? = null
    var detail_iv_datePre:ImageView? = null
    /**
     * Sleep start/end markers; they are shown only in day mode and hidden by every week or month
     * switch and every page change.
     */
    var detail_tv_beginSleep:ImageView? = null

    var detail_iv_dateNext:ImageView? = null
    var detail_tv_endSleep:ImageView? = null

    var detail_iv_type_pre: ImageView? = null
    var detail_iv_type_next:ImageView? = null
    /**
     * Pager holding the chart fragments in the order built by initData: step, calorie, distance,
     * activity only when created, then sleep.
     */
    var detail_content: NoScrollViewPager? = null
    var adapter: DataViewPagerAdapter? = null

    /**
     * The day/week/month rows and tick icons live in the popup layout, so they are null until
     * initPopu has run.
     */
    var dialog_day_ll: LinearLayout? = null
    var dialog_day_iv: ImageView? = null
    var dialog_week_ll: LinearLayout? = null
    var dialog_week_iv:ImageView? = null
    var dialog_month_ll:LinearLayout? = null
    var dialog_month_iv:ImageView? = null

    //日期弹窗
    var popupDataMenu: PopupWindow? = null

    //子界面
    var stepFragment:StepDetailFragment? = null
    /**
     * Every fragment field stays null until the delayed block in initData runs, so data pushes
     * before then fall through the safe calls and do nothing.
     */
    var calFragment:CalDetailFragment? = null
    var disFragment:DisDetailFragment? = null
    var actFragment:ActDetailFragment? = null
    var sleepFragment:SleepDetailFragment? = null

    /**
     * Page list handed to the adapter; its order fixes the page indices used by setTittleViewState
     * and initData.
     */
    var fragments = ArrayList<Fragment>()

    /**当前登录用户单位*/
    var mUnit = 1

    /**
     * Key under which UIManager registers this screen.
     */
    override fun getID(): String {
        return ID.SPORTDATADETAIL
    }

    override fun init() {
        // The layout is inflated into middle, which the views below are looked up from.
        middle = View.inflate(context, R.layout.sport_detail_ui,null) as ViewGroup
        detail_iv_back = middle?.findViewById(R.id.detail_iv_back)
        detail_tv_tittle = middle?.findViewById(R.id.detail_tv_tittle)
        detail_iv_show_type = middle?.findViewById(R.id.detail_iv_show_type)

        detail_tv_dateTime = middle?.findViewById(R.id.detail_tv_dateTime)
        detail_iv_datePre = middle?.findViewById(R.id.detail_iv_datePre)
        detail_tv_beginSleep = middle?.findViewById(R.id.detail_tv_beginSleep)

        detail_iv_dateNext = middle?.findViewById(R.id.detail_iv_dateNext)
        detail_tv_endSleep = middle?.findViewById(R.id.detail_tv_endSleep)

        detail_iv_type_pre = middle?.findViewById(R.id.detail_iv_type_pre)
        detail_iv_type_next = middle?.findViewById(R.id.detail_iv_type_next)
        detail_content = middle?.findViewById(R.id.detail_content)

        // initPopu must run before setOnClickListener, because it is what assigns the three popup
        // rows passed as the last arguments.
        initPopu()
        setOnClickListener(detail_iv_back,detail_iv_show_type,detail_iv_type_pre,detail_iv_type_next,detail_iv_datePre
                            ,detail_iv_dateNext,dialog_day_ll,dialog_week_ll,dialog_month_ll)

    }

    /**
     * Builds the range-choice popup once and keeps its row and tick views, so onClick can toggle
     * highlights without inflating again.
     */
    private fun initPopu() {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view: View? = layoutInflater.inflate(R.layout.detail_calendar_ui, null)
        // Width and height are set to wrap content, since a PopupWindow built from a view alone
        // does not take the view's size.
        popupDataMenu = PopupWindow(view)
        popupDataMenu?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        popupDataMenu?.height = ViewGroup.LayoutParams.WRAP_CONTENT

        dialog_day_ll = view?.findViewById(R.id.dialog_day_ll)
        dialog_day_iv = view?.findViewById(R.id.dialog_day_iv)
        dialog_week_ll = view?.findViewById(R.id.dialog_week_ll)
        dialog_week_iv = view?.findViewById(R.id.dialog_week_iv)
        dialog_month_ll = view?.findViewById(R.id.dialog_month_ll)
        dialog_month_iv = view?.findViewById(R.id.dialog_month_iv)
        // Lets a touch outside the popup dismiss it, as well as the menu button and back().
        popupDataMenu?.isOutsideTouchable = true
    }

    /**
     * Reads mCalendar and mCurrentCalendarType, updates the date label and loads the data for that
     * range, so callers must change both fields before calling it; a null mCalendar throws at the
     * !! uses.
     */
    fun setDateViewTime(){
        when(mCurrentCalendarType){
            CURRENT_CALEANDAR_DAY -> {
                LogUtil.w(TAG,"时间类型：睡眠天")
                // Day mode writes the label as month/day/year, a line break and the weekday name
                // from DAY_OF_WEEK, then hands sleepFragment the same day as a yyyy-MM-dd key plus
                // the calendar.
                val dateTimeformat = SimpleDateFormat("MM/dd/yyyy")
                val dateformat = SimpleDateFormat("yyyy-MM-dd")

                detail_tv_dateTime?.setText(dateTimeformat.format(mCalendar?.getTime()) + "\n" + DetailManager.getDayOfWeek(mCalendar?.get(Calendar.DAY_OF_WEEK)!!))

                val timeString = dateformat.format(mCalendar?.time)
                sleepFragment?.setDayData(timeString, mCalendar!!)
            }
            CURRENT_CALEANDAR_WEEK -> {
                LogUtil.w(TAG,"时间类型：周")
                val monthaAndDayformat = SimpleDateFormat("MM/dd")

                /**获取当前周的起始日期,结束日期*/
                val firstDay = monthaAndDayformat.format(DetailManager.getFirstDayOfWeek(mCalendar?.getTime()!!))
                val endDay = monthaAndDayformat.format(DetailManager.getLastDayOfWeek(mCalendar?.getTime()!!))

                // Fills the shared DataViewChart.curWeek array: slot 0 gets the last day, slot 1
                // the first day, and slots 2 to 6 get DetailManager.getDayOfWeek(first, i) for i
                // from 1 to 5.
                DataViewChart.curWeek[0] = endDay
                DataViewChart.curWeek[1] = firstDay

                for (i in 1..5) {
                    DataViewChart.curWeek[i + 1] = monthaAndDayformat.format(DetailManager.getDayOfWeek(DetailManager.getFirstDayOfWeek(mCalendar?.getTime()!!),i))
                }
                detail_tv_dateTime?.setText(firstDay + "-" + endDay)
                // getSportDataWeek recomputes the week from mCalendar itself, so the label and the
                // data stay aligned only while both use the same week rules.
                getSportDataWeek(mCalendar!!)
            }
            CURRENT_CALEANDAR_MONTH -> {
                LogUtil.w(TAG,"时间类型：月")
                // Month mode shows only month/year; the day held in mCalendar does not change the
                // label, but it is still passed on for the database query.
                val dateformat = SimpleDateFormat("MM/yyyy")

                detail_tv_dateTime?.setText(dateformat.format(mCalendar?.getTime()))
                getSportMonthData(mCalendar)
            }
        }
    }

    /**
     * Builds per-day month arrays for the four sport charts and the sleep chart from cached
     * records, and sends them to the fragments with mCurrentMonthIndex as the preselected day.
     */
    private fun getSportMonthData(calendar: Calendar?){

        //日期打印格式化
        val dateformat = SimpleDateFormat("yyyy-MM-dd")
        val monthDate = SimpleDateFormat("dd")

        val month_steps: FloatArray = DetailManager.month
        val month_cals: FloatArray = DetailManager.month
        var month_dis: FloatArray = DetailManager.month
        val month_acts: FloatArray = DetailManager.month

        // Queries cached sport rows for the month of calendar for the logged-in account; a null or
        // empty result takes the else branch, which still pushes the arrays so the charts refresh.
        val monthCalculate = pvDbCall?.getMonthSportCacheList(calendar,pvSpCall?.accountID)

        if(monthCalculate != null && monthCalculate.size > 0){
            for(i in 0 until monthCalculate.size){
                val monItem = monthCalculate[i]
                // timeStamp is in seconds, so it is multiplied by 1000 for Date; the "dd" format
                // then gives the local day of month, for example "07", which toInt turns into 7
                // and buildData uses to place the values.
                val dataTime = monItem?.timeStamp!!

                val measureTime = monthDate.format(Date(dataTime * 1000))
                val date = measureTime.toInt()
                DetailManager.buildData(month_steps,month_cals, month_dis, month_acts,monItem, date)
                LogUtil.e(TAG, "数据库存在该月某一天的数据：" + dateformat.format(Date(dataTime * 1000)))
                LogUtil.e(TAG, "数据库存在该月某一天的数据：" + monthDate.format(Date(dataTime * 1000)))
            }

            // For LITE devices the distance array is replaced by one computed from the step array
            // by DetailManager.getMonDataL28T, not taken from the stored distance.
            if(pvSpCall.deviceType == "LITE"){
                month_dis  = DetailManager.getMonDataL28T(month_steps)
            }
            // Each fragment receives the same array as both of its first two arguments.
            stepFragment?.setMonthData(month_steps, month_steps, mCurrentMonthIndex)
            calFragment?.setMonthData(month_cals, month_cals, mCurrentMonthIndex)
            disFragment?.setMonthData(month_dis, month_dis, mCurrentMonthIndex)
            actFragment?.setMonthData(month_acts, month_acts, mCurrentMonthIndex)
        }else{
            LogUtil.e(TAG,"本地数据没有该月的数据，联网请求中...")
            if(pvSpCall.deviceType == "LITE"){
                month_dis  = DetailManager.getMonDataL28T(month_steps)
            }
            stepFragment?.setMonthData(month_steps, month_steps, mCurrentMonthIndex)
            calFragment?.setMonthData(month_cals, month_cals, mCurrentMonthIndex)
            disFragment?.setMonthData(month_dis, month_dis, mCurrentMonthIndex)
            actFragment?.setMonthData(month_acts, month_acts, mCurrentMonthIndex)
        }

        // For is42P the sleep chart is built from raw SleepDB rows grouped by day; otherwise
        // DetailManager builds it from getMonthSleep.
        if(pvSpCall.is42P){
            val sleepMonthData = pvDbCall?.getMonthSleepData(calendar,pvSpCall?.accountID)
            // One slot per possible day of month, 31 in all; days with no rows stay 0.
            val monthDatasTotalTime =FloatArray(31)
            if(sleepMonthData != null && sleepMonthData.size > 0){
                // Groups rows by their date string: an existing list is reused and a new one
                // created only on first sight, so each day ends with one list holding all its
                // rows.
                val monSleepData:HashMap<String,ArrayList<SleepDB>> = HashMap<String,ArrayList<SleepDB>>()
                for(i in 0 until sleepMonthData.size){
                    //把每一天的所有数据放到集合中，然后统计对应日期的总睡眠时间

                    var items:ArrayList<SleepDB>? = monSleepData.get(sleepMonthData[i].date)
                    if(items == null){
                        items = ArrayList<SleepDB>()
                    }

                    items.add(sleepMonthData[i])

                    monSleepData.set(sleepMonthData[i].date,items)
                }

                for((_,v) in monSleepData){
                    if(v.size > 0){
                        // Takes the third dash-separated part of the row's date as the day of
                        // month; a value of 15 stores that day's total at index 14.
                        val day = v.get(0).getDate().split(Regex("-")).dropLastWhile { it.isEmpty() }.toTypedArray()
                        // ToolUtil.getSleepTotalTime reduces all of one day's rows to a single
                        // total for the chart.
                        monthDatasTotalTime[day[2].toInt() - 1] = ToolUtil.getSleepTotalTime(v)
                    }
                }

            }
            sleepFragment?.setMonthData(monthDatasTotalTime, monthDatasTotalTime, mCurrentMonthIndex )

        }else{

            val month_sleeps = DetailManager.month
            // The !! throws if pvDbCall is null or the query returns null, so this branch needs a
            // non-null result even when the month is empty.
            val sleepDatas = pvDbCall?.getMonthSleep(calendar)!!
            // Whether local data counts as present is decided by DetailManager.judgeSleepDatas;
            // both outcomes still push month_sleeps so the chart redraws.
            if (DetailManager.judgeSleepDatas(sleepDatas)) {
                LogUtil.e(TAG, "本地有睡眠数据 ...")
                DetailManager.buildSleepMonthData(month_sleeps,sleepDatas)
                sleepFragment?.setMonthData(month_sleeps, month_sleeps, mCurrentMonthIndex)
            }else{
                LogUtil.e(TAG,"本地数据没有该月的睡眠数据，联网请求中...")
                sleepFragment?.setMonthData(month_sleeps, month_sleeps, mCurrentMonthIndex)
            }

        }

    }

    /**
     * Routes every click registered in init; the date arrows and range rows all end in
     * setDateViewTime so the label and charts follow the new state.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.detail_iv_back -> back()
            R.id.detail_iv_type_pre -> {
                //上一个页面
                detail_content?.setCurrentItem(detail_content?.currentItem!! - 1)
            }
            R.id.detail_iv_type_next -> {
                //下一个页面
                detail_content?.setCurrentItem(detail_content?.currentItem!! + 1)
            }
            // The menu button toggles the popup, which opens below the button aligned to its end
            // edge.
            R.id.detail_iv_show_type -> {
                if (popupDataMenu != null && popupDataMenu!!.isShowing)
                    popupDataMenu?.dismiss()
                else
                    popupDataMenu?.showAsDropDown(detail_iv_show_type, 0, 0, Gravity.END)
            }
            R.id.dialog_day_ll -> {
                // The type is stored before setDateViewTime runs, because that method branches on
                // it.
                mCurrentCalendarType = CURRENT_CALEANDAR_DAY
                // Only day mode shows the sleep start/end markers; the week and month rows hide
                // them again.
                detail_tv_beginSleep?.visibility = View.VISIBLE
                detail_tv_endSleep?.visibility = View.VISIBLE
                // Exactly one range row is ticked: the chosen icon gets the white_choice drawable
                // and the other two are cleared.
                dialog_day_iv?.setBackgroundDrawable(context.resources.getDrawable(R.drawable.white_choice))
                dialog_week_iv?.setBackgroundDrawable(null)
                dialog_month_iv?.setBackgroundDrawable(null)
                popupDataMenu?.dismiss()
                setDateViewTime()
            }
            R.id.dialog_week_ll -> {
                detail_tv_beginSleep?.visibility = View.GONE
                detail_tv_endSleep?.visibility = View.GONE
                mCurrentCalendarType = CURRENT_CALEANDAR_WEEK
                dialog_day_iv?.setBackgroundDrawable(null)
                dialog_week_iv?.setBackgroundDrawable(context.resources.getDrawable(R.drawable.white_choice))
                dialog_month_iv?.setBackgroundDrawable(null)
                popupDataMenu?.dismiss()
                setDateViewTime()
            }
            R.id.dialog_month_ll -> {
                detail_tv_beginSleep?.visibility = View.GONE
                detail_tv_endSleep?.visibility = View.GONE
                mCurrentCalendarType = CURRENT_CALEANDAR_MONTH
                dialog_day_iv?.setBackgroundDrawable(null)
                dialog_week_iv?.setBackgroundDrawable(null)
                dialog_month_iv?.setBackgroundDrawable(context.resources.getDrawable(R.drawable.white_choice))

                popupDataMenu?.dismiss()
                setDateViewTime()
            }
            // Moves mCalendar back by one day, seven days or one month for the current range;
            // going back has no limit.
            R.id.detail_iv_datePre -> {

                if(mCurrentCalendarType == CURRENT_CALEANDAR_DAY){
                    mCalendar?.add(Calendar.DAY_OF_MONTH,-1)
                }else if(mCurrentCalendarType == CURRENT_CALEANDAR_WEEK){
                    mCalendar?.add(Calendar.DAY_OF_MONTH,-7)
                }else if(mCurrentCalendarType == CURRENT_CALEANDAR_MONTH){
                    mCalendar?.add(Calendar.MONTH,-1)

                }
                // sleepFragment is told about the date change before the new range is loaded into
                // it.
                sleepFragment?.dateChange()
                setDateViewTime()
            }
            R.id.detail_iv_dateNext ->{
                // Holds the current time; the checks below stop the user from moving past today.
                val cal = Calendar.getInstance()

                if(mCurrentCalendarType == CURRENT_CALEANDAR_DAY){
                    // In day mode the move is refused with a toast when
                    // DetailManager.isBigerorEqualDay(mCalendar, now) is true, and mCalendar is
                    // left unchanged.
                    if(DetailManager.isBigerorEqualDay(mCalendar,cal)){
                        ToastUtil.showToast(context as Activity, R.string.no_more_data_tip)
                        return
                    }
                    mCalendar?.add(Calendar.DAY_OF_MONTH,1)
                }else if(mCurrentCalendarType == CURRENT_CALEANDAR_WEEK){

                    // Week mode works on a copy of mCalendar, so the probe step below does not
                    // move the real date.
                    cal.setTime(mCalendar?.getTime())

                    val diff = DetailManager.diffDate(Calendar.getInstance(),cal)
                    // The step is the day gap to now capped at 7: a gap of 10 gives 7, a gap of 3
                    // gives 3; the !! throws if diffDate returns null.
                    val weekNo = if (diff!! > 7)  7 else diff

                    cal.add(Calendar.DAY_OF_MONTH,weekNo)
                    // Refuses the move when mCalendar is already at or past today, or when the
                    // probe step stays in mCalendar's week, which covers a gap of 0 or a short gap
                    // that does not reach the next week.
                    if(DetailManager.isBigerorEqualDay(mCalendar,Calendar.getInstance()) || DetailManager.isInSameWeek(mCalendar,cal)){
                        ToastUtil.showToast(context as Activity, R.string.no_more_data_tip)
                        return
                    }

                    // The real date moves by the same capped step the probe used.
                    mCalendar?.add(Calendar.DAY_OF_MONTH,weekNo)
                }else if(mCurrentCalendarType == CURRENT_CALEANDAR_MONTH){

                    // Here cal is still the current time, so the second check refuses any move
                    // forward while mCalendar is already in the current month.
                    if(DetailManager.isBigerorEqualDay(mCalendar,Calendar.getInstance()) || DetailManager.isInSameMonth(mCalendar,cal)){
                        ToastUtil.showToast(context as Activity, R.string.no_more_data_tip)
                        return
                    }

                    mCalendar?.add(Calendar.MONTH,1)
                    // Setting the day to 1 after adding the month makes every shown month start
                    // from its first day, whatever day mCalendar held before.
                    mCalendar?.set(Calendar.DAY_OF_MONTH,1)
                }
                sleepFragment?.dateChange()
                setDateViewTime()
            }
        }
    }

    /**
     * Sets the date state now and builds the pager only when a bundle was passed; without one the
     * fragments are never created and every data push does nothing.
     */
    override fun initData() {

        //初始化日历时间
        mCalendar = Calendar.getInstance()
        val cal = Calendar.getInstance()
        // Calendar numbers weekdays from Sunday as 1, so Sunday gives index 0 and Saturday gives
        // 6.
        mCurrentWeekIndex = cal.get(Calendar.DAY_OF_WEEK) - 1
        // Day of month minus one, so the 1st gives 0 and the 31st gives 30, matching the 31-slot
        // month arrays.
        mCurrentMonthIndex = cal.get(Calendar.DAY_OF_MONTH) - 1

        mUnit = MSP.unit


        bundle?.let {
            mCurrentSportType = bundle!!.getInt("type")
            LogUtil.e(TAG,"mCurrentSportType = $mCurrentSportType")
            //动态添加
            Handler().postDelayed(Runnable {

                //动态初始化
                stepFragment = StepDetailFragment()
                calFragment = CalDetailFragment()
                disFragment = DisDetailFragment()
                sleepFragment = SleepDetailFragment()

                fragments.add(stepFragment as Fragment)
                fragments.add(calFragment as Fragment)
                fragments.add(disFragment as Fragment)

                // The activity page exists only for non-LITE devices, which then have five pages
                // and five dots instead of the default four.
                if(pvSpCall?.deviceType != "LITE"){
                    mDotViewSize = 5
                    actFragment = ActDetailFragment()
                }

                // The activity fragment is added only when it was created, so on LITE devices
                // sleep becomes page 3.
                actFragment?.let {
                    fragments.add(actFragment as Fragment)
                }


                fragments.add(sleepFragment as Fragment)

                // The !! does nothing extra here: the cast to AppCompatActivity already throws if
                // the context is of another type.
                adapter = DataViewPagerAdapter(fragments, (context as AppCompatActivity)!!.supportFragmentManager)
                // Chooses the adapter's device mode: "LITE", otherwise "Xlyne_L42A" when
                // GlobalApplication.isXlyne() is true, otherwise "VIBE".
                if(pvSpCall?.deviceType == "LITE"){
                    adapter?.setMCurrentType("LITE")
                }else {
                    if(GlobalApplication.isXlyne()){
                        adapter?.setMCurrentType("Xlyne_L42A")
                    }else {
                        adapter?.setMCurrentType("VIBE")
                    }

                }

                // Keeps up to three pages on each side of the current one alive instead of
                // recreating them on swipe.
                detail_content?.offscreenPageLimit = 3
                detail_content?.adapter = adapter
                detail_content?.setPageTransformer(false, ZoomOutPageTransformer())
                // The listener is attached after the adapter so its page callbacks refer to the
                // fragments just built.
                detail_content?.addOnPageChangeListener(listener)

                // Maps the requested sport type to its starting page and title, and shows the day
                // choice in the popup only for sleep.
                var currentItem = 0
                if(mCurrentSportType == CURREMT_TYPE_WEEK_STEP || mCurrentSportType == CURREMT_TYPE_MONTH_STEP){
                    //步数
                    currentItem = 0
                    detail_tv_tittle?.text = context.getString(R.string.steps1)
                    detail_tv_beginSleep?.visibility = View.GONE
                    detail_tv_endSleep?.visibility = View.GONE
                    dialog_day_ll?.visibility = View.GONE
                }else if (mCurrentSportType == CURREMT_TYPE_WEEK_CAL || mCurrentSportType == CURREMT_TYPE_MONTH_CAL){
                    //卡路里
                    currentItem = 1
                    detail_tv_tittle?.text = context.getString(R.string.calories)
                    detail_tv_beginSleep?.visibility = View.GONE
                    detail_tv_endSleep?.visibility = View.GONE
                    dialog_day_ll?.visibility = View.GONE
                }else if (mCurrentSportType == CURREMT_TYPE_WEEK_DIS || mCurrentSportType == CURREMT_TYPE_MONTH_DIS){
                    //里程
                    currentItem = 2
                    detail_tv_tittle?.text = context.getString(R.string.distance)
                    detail_tv_beginSleep?.visibility = View.GONE
                    detail_tv_endSleep?.visibility = View.GONE
                    dialog_day_ll?.visibility = View.GONE
                }else if(mCurrentSportType == CURREMT_TYPE_WEEK_ACT || mCurrentSportType == CURREMT_TYPE_MONTH_ACT){
                    //活力
                    currentItem  = 3
                    detail_tv_tittle?.text = context.getString(R.string.activity_time)
                    detail_tv_beginSleep?.visibility = View.GONE
                    detail_tv_endSleep?.visibility = View.GONE
                    dialog_day_ll?.visibility = View.GONE

                }
                else if(mCurrentSportType == CURREMT_TYPE_WEEK_SLEEP || mCurrentSportType == CURREMT_TYPE_MONTH_SLEEP || mCurrentSportType == CURREMT_TYPE_DAY_SLEEP){

                    // Sleep is requested as page 4, the index it has when the activity page
                    // exists.
                    currentItem = 4

                    detail_tv_tittle?.text = context.getString(R.string.sleep)
                    dialog_day_ll?.visibility = View.VISIBLE
                    detail_tv_beginSleep?.visibility = View.GONE
                    detail_tv_endSleep?.visibility = View.GONE

                    // For day sleep the markers are shown and the day row is ticked in the popup
                    // before the page is set.
                    if(mCurrentSportType == CURREMT_TYPE_DAY_SLEEP){
                        detail_tv_beginSleep?.visibility = View.VISIBLE
                        detail_tv_endSleep?.visibility = View.VISIBLE
                        dialog_day_iv?.setBackgroundDrawable(context.resources.getDrawable(R.drawable.white_choice))
                        dialog_week_iv?.setBackgroundDrawable(null)
                        dialog_month_iv?.setBackgroundDrawable(null)
                    }
                }
                //动态设置到对应的Pager界面
                detail_content?.setCurrentItem(currentItem)

                // Day sleep only writes the day label here instead of calling setDateViewTime, so
                // no day data is pushed to sleepFragment at this point; every other type loads the
                // default week range.
                if(mCurrentSportType == CURREMT_TYPE_DAY_SLEEP){
                    detail_tv_beginSleep?.visibility = View.VISIBLE
                    detail_tv_endSleep?.visibility = View.VISIBLE
                    mCurrentCalendarType = CURRENT_CALEANDAR_DAY
                    val dateTimeformat = SimpleDateFormat("MM/dd/yyyy")

                    detail_tv_dateTime?.setText(dateTimeformat.format(mCalendar?.getTime()) + "\n" + DetailManager.getDayOfWeek(mCalendar?.get(Calendar.DAY_OF_WEEK)!!))
                }else{

                    setDateViewTime()
                }
            },500)

        }
    }

    /**
     * Loads seven days of sport and sleep data for the week holding calendar and sends them to the
     * fragments, with mCurrentWeekIndex as the preselected day.
     */
    private fun getSportDataWeek(calendar: Calendar?){
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")

        // Builds a yyyy-MM-dd key for each of the seven days DetailManager gives for the week;
        // records are matched against these keys.
        val first = dateFormat.format(DetailManager.getFirstDayOfWeek(calendar?.time!!))
        val second = dateFormat.format(DetailManager.getSecondDayOfWeek(calendar?.time!!))
        val thrid = dateFormat.format(DetailManager.getThridDayOfWeek(calendar?.time!!))
        val forth = dateFormat.format(DetailManager.getForthDayOfWeek(calendar?.time!!))
        val frith = dateFormat.format(DetailManager.getFrithDayOfWeek(calendar?.time!!))
        val sixth = dateFormat.format(DetailManager.getSixthDayOfWeek(calendar?.time!!))
        val seventh = dateFormat.format(DetailManager.getSeventhDayOfWeek(calendar?.time!!))
        LogUtil.e(TAG, "first = " + first + ",second = " + second + ",thrid = " + thrid + ",forth = " + forth + ",frith = " + frith + ",sixth = " + sixth + ",seventh = " + seventh)


        val week_steps: FloatArray = DetailManager.getWeekData()
        val week_cals: FloatArray = DetailManager.getWeekData()
        var week_dis: FloatArray = DetailManager.getWeekData()
        val week_acts: FloatArray = DetailManager.getWeekData()
        val week_sleeps: FloatArray = DetailManager.getWeekData()

        // Cached sport rows for the week and account; a null or empty result pushes fresh zero
        // arrays instead.
        val weekDatas = pvDbCall?.getWeekSportCacheList(calendar,pvSpCall?.accountID)
        if(weekDatas != null && weekDatas.size > 0){

            // isCurrentDate becomes true only when cached week rows are found; nothing in this
            // class sets it back to false.
            isCurrentDate = true
            for (i in 0 until weekDatas.size) {
                val itemData = weekDatas[i]

                val dataTime = itemData?.timeStamp!!
                // The record's seconds timestamp is formatted as a local date key; a record
                // matching none of the seven keys is ignored, and a later record for the same day
                // overwrites an earlier one.
                val dataFormat = dateFormat.format(Date(dataTime * 1000))

                if(dataFormat == first){
                    week_steps[0] = itemData.step.toFloat()
                    // Calories are stored scaled by 1000, so a stored 2500 is charted as 2.5.
                    week_cals[0] = itemData.calories.toFloat() / 1000
                    week_dis[0] = itemData.distance.toFloat()
                    week_acts[0] = itemData.sportTime.toFloat()
                }else if(dataFormat == second){
                    week_steps[1] = itemData.step.toFloat()
                    week_cals[1] = itemData.calories.toFloat() / 1000
                    week_dis[1] = itemData.distance.toFloat()
                    week_acts[1] = itemData.sportTime.toFloat()
                }else if( dataFormat == thrid){
                    week_steps[2] = itemData.step.toFloat()
                    week_cals[2] = itemData.calories.toFloat() / 1000
                    week_dis[2] = itemData.distance.toFloat()
                    week_acts[2] = itemData.sportTime.toFloat()
                }else if( dataFormat == forth){
                    week_steps[3] = itemData.step.toFloat()
                    week_cals[3] = itemData.calories.toFloat() / 1000
                    week_dis[3] = itemData.distance.toFloat()
                    week_acts[3] = itemData.sportTime.toFloat()
                }else if( dataFormat == frith){
                    week_steps[4] = itemData.step.toFloat()
                    week_cals[4] = itemData.calories.toFloat() / 1000
                    week_dis[4] = itemData.distance.toFloat()
                    week_acts[4] = itemData.sportTime.toFloat()
                }else if( dataFormat == sixth){
                    week_steps[5] = itemData.step.toFloat()
                    week_cals[5] = itemData.calories.toFloat() / 1000
                    week_dis[5] = itemData.distance.toFloat()
                    week_acts[5] = itemData.sportTime.toFloat()
                }else if( dataFormat == seventh){
                    week_steps[6] = itemData.step.toFloat()
                    week_cals[6] = itemData.calories.toFloat() / 1000
                    week_dis[6] = itemData.distance.toFloat()
                    week_acts[6] = itemData.sportTime.toFloat()
                }
            }

            // As in the month view, LITE devices chart a distance derived from steps by
            // DetailManager.getWeekDataL28T, not the stored value.
            if(pvSpCall.deviceType == "LITE"){
                week_dis  = DetailManager.getWeekDataL28T(week_steps)
            }
            stepFragment?.setWeekData(week_steps, week_steps, mCurrentWeekIndex)
            calFragment?.setWeekData(week_cals, week_cals, mCurrentWeekIndex)
            disFragment?.setWeekData(week_dis, week_dis, mCurrentWeekIndex)
            actFragment?.setWeekData(week_acts, week_acts, mCurrentWeekIndex)
        }else{
            LogUtil.e(TAG, "本地没有该天的运动数据，请求网络中...")

            val week_m_steps: FloatArray = DetailManager.getWeekData()
            val week_m_cals: FloatArray = DetailManager.getWeekData()
            val week_m_dis: FloatArray = DetailManager.getWeekData()
            val week_m_acts: FloatArray = DetailManager.getWeekData()

            stepFragment?.setWeekData(week_m_steps, week_m_steps, mCurrentWeekIndex)
            calFragment?.setWeekData(week_m_cals, week_m_cals, mCurrentWeekIndex)
            disFragment?.setWeekData(week_m_dis, week_m_dis, mCurrentWeekIndex)
            actFragment?.setWeekData(week_m_acts, week_m_acts, mCurrentWeekIndex)
        }

        //如果是42P，需要特殊处理
        val weekDetailsleepDatasList = pvDbCall?.getWeekDetailSleep(calendar,false)

        if(pvSpCall.is42P){
            if(weekDetailsleepDatasList != null && weekDetailsleepDatasList.size() > 0){

                for(i in 0 until weekDetailsleepDatasList.size()){
                    val daySleepData = weekDetailsleepDatasList[i]

                    // Each entry is cast to a list of SleepDB rows and reduced to one total by
                    // ToolUtil.getSleepTotalTime.
                    week_sleeps[i] = ToolUtil.getSleepTotalTime(daySleepData as ArrayList<SleepDB>)
                }
                sleepFragment?.setWeekData(week_sleeps,week_sleeps,mCurrentWeekIndex)
            }else{
                sleepFragment?.setWeekData(week_sleeps, week_sleeps, mCurrentWeekIndex)
            }
        }else{

            if (weekDetailsleepDatasList != null && weekDetailsleepDatasList.size() > 0) {
                LogUtil.e(TAG, "有睡眠周的数据")
                for (i in 0 until weekDetailsleepDatasList.size()) {
                    val daySleepArry = weekDetailsleepDatasList[i]
                    // Outside 42P a day's total is the plain sum of its rows' total fields; a null
                    // or empty day stays 0.
                    var totalSleep = 0F

                    daySleepArry?.let {
                        if(daySleepArry != null && daySleepArry.size > 0){

                            for(temp in daySleepArry){

                                totalSleep += temp.total
                            }
                        }
                    }

                    week_sleeps[i] = totalSleep
                }
                sleepFragment?.setWeekData(week_sleeps, week_sleeps, mCurrentWeekIndex)

            } else {
                LogUtil.e(TAG, "无睡眠周的数据,联网请求数据中...")
                sleepFragment?.setWeekData(week_sleeps, week_sleeps, mCurrentWeekIndex)
            }
        }

    }

    /**存储当前日期*/
    var mCalendar:Calendar? = null
    /**当前为一周的下标，便于默认选中对应的Index(0~6)*/
    var mCurrentWeekIndex = 0
    /**
     * Preselected chart slots; both are computed once from today in initData and not moved by the
     * date arrows.
     */
    var mCurrentMonthIndex = 0
    var isCurrentDate = false

    /**
     * The system back action follows the same path as the on-screen back button.
     */
    override fun goBack() {
        back()
    }


    /**
     * The first press only closes the popup when it is open; otherwise the screen notifies
     * ApptentiveManager, switches to MainUI, then removes itself from UIManager.
     */
    private fun back(){
        if (popupDataMenu != null && popupDataMenu!!.isShowing) {
            popupDataMenu?.dismiss()
        } else {
            ApptentiveManager.viewSportDetailUI(context)
            UIManager.changeUI(MainUI::class.java, false)
            UIManager.deleteUI(SportDataDetailUI::class.java)
        }

    }


    var total:Int = 0
    var dotViewList = ArrayList<ImageView>()

    /**
     * Number of page dots; initData raises it to 5 when the activity page is added.
     */
    var mDotViewSize = 4

    var detail_dot_content: LinearLayout? = null

    /**
     * Sets the title and sleep controls for a page index; index 3 is sleep on LITE devices because
     * their pager has no activity page.
     */
    fun setTittleViewState(position:Int){

        when(position){
            0 -> {
                detail_tv_tittle?.setText(context.getString(R.string.steps1))
                detail_tv_beginSleep?.visibility = View.GONE
                detail_tv_endSleep?.visibility = View.GONE
                dialog_day_ll?.visibility = View.GONE
            }
            1 -> {
                detail_tv_tittle?.setText(context.getString(R.string.calories))
                detail_tv_beginSleep?.visibility = View.GONE
                detail_tv_endSleep?.visibility = View.GONE
                dialog_day_ll?.visibility = View.GONE
            }
            2 -> {
                detail_tv_tittle?.setText(context.getString(R.string.distance))
                detail_tv_beginSleep?.visibility = View.GONE
                detail_tv_endSleep?.visibility = View.GONE
                dialog_day_ll?.visibility = View.GONE
            }
            3 -> {
                if(pvSpCall?.deviceType == "LITE") {
                    detail_tv_tittle?.setText(context.getString(R.string.sleep))
                    dialog_day_ll?.visibility = View.VISIBLE
                    detail_tv_beginSleep?.visibility = View.GONE
                    detail_tv_endSleep?.visibility = View.GONE
                }else{
                    detail_tv_tittle?.setText(context.getString(R.string.activity_time))
                    detail_tv_beginSleep?.visibility = View.GONE
                    detail_tv_endSleep?.visibility = View.GONE
                    dialog_day_ll?.visibility = View.GONE

                }
            }
            4 -> {
                detail_tv_tittle?.setText(context.getString(R.string.sleep))
                // Only the sleep page shows the day choice in the popup, but the markers stay
                // hidden until day mode is picked.
                dialog_day_ll?.visibility = View.VISIBLE
                detail_tv_beginSleep?.visibility = View.GONE
                detail_tv_endSleep?.visibility = View.GONE
            }
        }
    }

    /**
     * Reacts to page changes; only onPageSelected changes state, while the other two callbacks
     * only log.
     */
    val listener = object:ViewPager.OnPageChangeListener{
        override fun onPageScrollStateChanged(p0: Int) {
            Log.e(TAG,"p0 = $p0")
        }

        override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            Log.e(TAG,"p0 = $p0,p1 = $p1,p2 = $p2")
        }

        override fun onPageSelected(p0: Int) {

            // Day mode is only available on the sleep page, so any page change while in day mode
            // drops back to week mode, re-ticks the week row and reloads the week before the title
            // is updated.
            if(mCurrentCalendarType == CURRENT_CALEANDAR_DAY){
                mCurrentCalendarType = CURRENT_CALEANDAR_WEEK
                dialog_day_iv?.setBackgroundDrawable(null)
                dialog_week_iv?.setBackgroundDrawable(context.resources.getDrawable(R.drawable.white_choice))
                dialog_month_iv?.setBackgroundDrawable(null)
                setDateViewTime()
            }

            //设置Tittle界面
            setTittleViewState(p0)
        }
    }
}
