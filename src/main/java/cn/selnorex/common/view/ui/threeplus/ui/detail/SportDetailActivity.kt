/*
 * Shows step, calorie, distance, optional activity-time and sleep charts for a chosen day, week or
 * month, with one chart on each page of a horizontally paged view. onCreate builds the pages.
 * initData then reads the requested type from the launch extras to pick the starting page and
 * calendar mode. setDateViewTime formats the date label and loads matching records from PDB into
 * each fragment. The shared mCalendar and mCurrentCalendarType are the state that every date
 * button, popup choice and page change updates before calling setDateViewTime again, while the
 * device type from PSP decides whether the activity page exists and how distance and sleep figures
 * are built.
 */
package cn.selnorex.common.view.ui.threeplus.ui.detail

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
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
import cn.selnorex.common.ThreePlusMainActivity
import cn.selnorex.common.utils.ToastUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.threeplus.ui.ApptentiveManager
import cn.selnorex.db.mode.SleepDB
import cn.selnorex.presenter.implement.PDB
import cn.selnorex.presenter.implement.PSP
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.sp.implement.MSP

import com.xlyne.IVE.R

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * A single onClick switches on the view id to handle the back, mode, page and date buttons and the
 * three popup rows.
 */
class SportDetailActivity : AppCompatActivity(), View.OnClickListener {
    var detail_iv_back: ImageView? = null       //返回按钮
    var detail_tv_tittle: TextView? = null      //标题名称
    var detail_iv_show_type: ImageView?= null  //时间显示
    var detail_tv_dateTime : TextView? = null   //时间
    var detail_iv_datePre : ImageView?= null    //时间pre备
    var detail_tv_beginSleep: ImageView? = null //开始睡眠
    var detail_iv_dateNext : ImageView?= null   //时间next
    var detail_tv_endSleep : ImageView?= null   //结束睡眠
    var detail_iv_type_pre : ImageView ?= null  //类型pre
    var detail_iv_type_next :ImageView ?= null  //类型next
    /**
     * Paged view holding the chart fragments; init sets their order and the page index selects
     * which metric is shown.
     */
    var detail_content : NoScrollViewPager ?= null//内容填充区域

    var stepFragment : StepDetailFragment ?= null
    var calFragment : CalDetailFragment ?= null
    var disFragment : DisDetailFragment ?= null
    var actFragment : ActDetailFragment ?= null
    var sleepFragment : SleepDetailFragment ?= null

    /**
     * The launch extras are kept so initData can read "type" again when it runs a second time
     * after the delay.
     */
    var bundle : Bundle ?= null
    var popupDataMenu: PopupWindow ?= null
    var dialog_day_ll : LinearLayout ?= null
    var dialog_day_iv : ImageView ?= null
    var dialog_week_ll: LinearLayout ?= null
    var dialog_week_iv : ImageView ?= null
    var dialog_month_ll : LinearLayout ?= null
    var dialog_month_iv : ImageView ?= null

    /**
     * Date the charts show; every date button moves it and setDateViewTime reads it. It stays null
     * until initData runs.
     */
    var mCalendar : Calendar?= null
    var isCurrentDate = false  //判断是不是当前日期
    /**
     * Derived from today, not from mCalendar. DAY_OF_WEEK starts at 1, so Sunday gives 0 and
     * Saturday gives 6; the value is passed to every setWeekData call.
     */
    var mCurrentWeekIndex = 0 //当前选中的星期 为本周的某一天
    /**
     * Today's day of month minus one, so the 1st gives 0; the value is passed to every
     * setMonthData call.
     */
    var mCurrentMonthIndex = 0//当前选中的日期 为本月的某一天
    /**
     * Calendar mode codes held by mCurrentCalendarType; the day row in the popup is only made
     * visible while a sleep page is selected.
     */
    val CURRENT_CALEANDAR_DAY = 1    //选择了某天
    val CURRENT_CALEANDAR_WEEK = 2   //选择了某周
    val CURRENT_CALEANDAR_MONTH = 3  //选择了某月
    var mCurrentCalendarType = CURRENT_CALEANDAR_WEEK //选择的日历状态 某天，某周，某月，默认为某周
    /**
     * Launch type codes read from the "type" extra; the week and month codes of one metric open
     * the same page.
     */
    val CURREMT_TYPE_WEEK_CAL = 1
    val CURREMT_TYPE_WEEK_DIS = 2
    val CURREMT_TYPE_WEEK_ACT = 3
    val CURREMT_TYPE_WEEK_SLEEP = 4
    val CURREMT_TYPE_MONTH_STEP = 5
    val CURREMT_TYPE_MONTH_CAL = 6
    val CURREMT_TYPE_MONTH_DIS = 7
    val CURREMT_TYPE_MONTH_ACT = 8
    val CURREMT_TYPE_MONTH_SLEEP = 9
    val CURREMT_TYPE_DAY_SLEEP = 10
    /**
     * The step week code is 0, which is what getInt returns when the extra is absent, so a launch
     * without a type opens the steps page.
     */
    private var CURREMT_TYPE_WEEK_STEP = 0

    var mCurrentSportType = -1

    var adapter : DataViewPagerAdapter ?= null
    var fragments : ArrayList<Fragment> = ArrayList()

    var mUnit = 1
    /**
     * Set in init: 4 without the activity page, 5 with it.
     */
    var mDotViewSize = 4

    val pvDbCall = PDB
    val pvSpCall = PSP

    companion object {
        var TAG = "SportDetailActivity"
            private set
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.sport_detail_ui)
        // When the system recreates this activity from saved state, all UI tracked by UIManager is
        // cleared and the main screen is started instead, returning before any view or fragment is
        // set up.
        if (savedInstanceState != null) {
            UIManager.clearAllUI()
            startActivity(Intent(this, ThreePlusMainActivity::class.java))
            this.finish()
            return
        }
        detail_iv_back = findViewById(R.id.detail_iv_back)
        detail_tv_tittle = findViewById(R.id.detail_tv_tittle)
        detail_iv_show_type = findViewById(R.id.detail_iv_show_type)
        detail_tv_dateTime = findViewById(R.id.detail_tv_dateTime)
        detail_iv_datePre = findViewById(R.id.detail_iv_datePre)
        detail_tv_beginSleep = findViewById(R.id.detail_tv_beginSleep)
        detail_iv_dateNext = findViewById(R.id.detail_iv_dateNext)
        detail_tv_endSleep = findViewById(R.id.detail_tv_endSleep)
        detail_iv_type_pre = findViewById(R.id.detail_iv_type_pre)
        detail_iv_type_next = findViewById(R.id.detail_iv_type_next)
        detail_content = findViewById(R.id.detail_content)
        // initPopu must run before the dialog_* rows get listeners below; otherwise those fields
        // are still null and the safe calls skip silently.
        initPopu()
        val intent = intent
        bundle = intent.extras
        detail_iv_back?.setOnClickListener(this)
        detail_iv_show_type?.setOnClickListener(this@SportDetailActivity)
        detail_iv_type_pre?.setOnClickListener(this@SportDetailActivity)
        detail_iv_type_next?.setOnClickListener(this@SportDetailActivity)
        detail_iv_datePre?.setOnClickListener(this@SportDetailActivity)
        detail_iv_dateNext?.setOnClickListener(this@SportDetailActivity)
        dialog_day_ll?.setOnClickListener(this@SportDetailActivity)
        dialog_week_ll?.setOnClickListener(this@SportDetailActivity)
        dialog_month_ll?.setOnClickListener(this@SportDetailActivity)

        // init builds the pages and the adapter before initData selects a page, since setting
        // currentItem works on the adapter's pages.
        init()
        initData()
        // A Handler created here posts to the main thread's looper; initData runs a second time 50
        // ms later, recomputing the calendar from now and sending the same data to the fragments
        // again.
        Handler().postDelayed({
            setDataLater()
        }, 50)
    }

    private fun setDataLater() {
        initData()
    }

    /**
     * Each lookup resets the resources to a default Configuration, e.g. a font scale of 1, so
     * system display settings do not change this screen's sizing.
     */
    override fun getResources(): Resources {
        val res = super.getResources()
        val config = Configuration()
        config.setToDefaults()
        res.updateConfiguration(config, res.displayMetrics)
        return res
    }

    //加载自定义的控件
    private fun init(){
        // Builds the pages in a fixed order: steps 0, calories 1, distance 2, then activity 3 and
        // sleep 4. When the device type is "LITE" there is no activity page and sleep is at 3;
        // setTittleViewState relies on this order.
        stepFragment = StepDetailFragment()
        calFragment = CalDetailFragment()
        disFragment = DisDetailFragment()
        sleepFragment = SleepDetailFragment()

        fragments.add(stepFragment!!)
        fragments.add(calFragment!!)
        fragments.add(disFragment!!)
        if (pvSpCall.deviceType != "LITE") {
            mDotViewSize = 5
            actFragment = ActDetailFragment()
        }
        if (actFragment != null) {
            fragments.add(actFragment!!)
        }
        fragments.add(sleepFragment!!)


        adapter = DataViewPagerAdapter(fragments, supportFragmentManager)

        // The adapter gets a device label: "LITE", otherwise "Xlyne_L42A" when
        // GlobalApplication.isXlyne, otherwise "VIBE".
        if (pvSpCall.deviceType == "LITE") {
            adapter?.setMCurrentType("LITE")
        } else if (GlobalApplication.isXlyne) {
            adapter?.setMCurrentType("Xlyne_L42A")
        } else {
            adapter?.setMCurrentType("VIBE")
        }

        // A limit of 5 covers every page in either layout, so all pages stay within the retained
        // range while swiping.
        detail_content?.offscreenPageLimit = 5
        detail_content?.adapter = adapter
        detail_content?.setPageTransformer(false, ZoomOutPageTransformer())
        detail_content?.addOnPageChangeListener(listener)
    }

    /**
     * 数据表的页面切换监听器
     *  * **/
    val listener = object : ViewPager.OnPageChangeListener {
        // The scroll state and offset callbacks only write to the log.
        override fun onPageScrollStateChanged(p0: Int) {
           Log.e(TAG, "p0 = $p0")
        }

        override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
          Log.e(TAG, "p0 = $p0,p1 = $p1,p2 = $p2")
        }

        // Day mode exists only for sleep, so leaving any page while in day mode falls back to week
        // mode. It moves the popup highlight to the week row and reloads the week data before the
        // title is updated.
        @SuppressLint("ResourceAsColor")
        override fun onPageSelected(position: Int) {
            if(mCurrentCalendarType == CURRENT_CALEANDAR_DAY) {
                mCurrentCalendarType = CURRENT_CALEANDAR_WEEK
                dialog_day_iv?.setBackgroundDrawable(null)
               dialog_week_iv?.setBackgroundDrawable(resources.getDrawable(R.drawable.white_choice))
                dialog_month_iv?.setBackgroundDrawable(null)
                setDateViewTime()
            }
            setTittleViewState(position)
        }
    }

    /**
     * Read-only access to the private step week code.
     */
    fun getCURREMT_TYPE_WEEK_STEP() : Int{
        return CURREMT_TYPE_WEEK_STEP
    }
    /**
     * 功能：根据传入的类型设置标题、页面和日期数据
     */
    fun initData(){
        // mCalendar restarts at now on each call, discarding any date the user navigated to.
        mCalendar = Calendar.getInstance()
        val c = Calendar.getInstance()

        mCurrentWeekIndex = c.get(Calendar.DAY_OF_WEEK) - 1
        mCurrentMonthIndex = c.get(Calendar.DAY_OF_MONTH) - 1

        mUnit = MSP.getUnit()
        (bundle ?: Bundle()).let {
            mCurrentSportType = it.getInt("type")
            LogUtil.e(TAG, "mCurrentSportType = $mCurrentSportType")
            // Each branch sets the title, hides the begin/end sleep icons and shows the day row
            // only for sleep types; an unknown code only selects page 0 and leaves the title as it
            // was.
            when {
                mCurrentSportType == CURREMT_TYPE_WEEK_STEP || mCurrentSportType == CURREMT_TYPE_MONTH_STEP -> {
                    detail_tv_tittle?.text = getString(R.string.steps1)
                   detail_tv_beginSleep?.visibility = View.GONE
                    detail_tv_endSleep?.visibility = View.GONE
                    dialog_day_ll?.visibility = View.GONE
                     detail_content?.currentItem = 0
                    }
                mCurrentSportType == CURREMT_TYPE_WEEK_CAL || mCurrentSportType == CURREMT_TYPE_MONTH_CAL -> {
                    detail_tv_tittle?.text = getString(R.string.calories)
                   detail_tv_beginSleep?.visibility = View.GONE
                    detail_tv_endSleep?.visibility = View.GONE
                    dialog_day_ll?.visibility = View.GONE
                    detail_content?.currentItem = 1
                    }
                mCurrentSportType == CURREMT_TYPE_WEEK_DIS || mCurrentSportType == CURREMT_TYPE_MONTH_DIS -> {
                    detail_tv_tittle?.text = getString(R.string.distance)
                    detail_tv_beginSleep?.visibility = View.GONE
                    detail_tv_endSleep?.visibility = View.GONE
                    dialog_day_ll?.visibility = View.GONE
                    detail_content?.currentItem = 2
                    }
                mCurrentSportType == CURREMT_TYPE_WEEK_ACT || mCurrentSportType == CURREMT_TYPE_MONTH_ACT -> {
                    detail_tv_tittle?.text = getString(R.string.activity_time)
                  detail_tv_beginSleep?.visibility = View.GONE
                    detail_tv_endSleep?.visibility = View.GONE
                    dialog_day_ll?.visibility = View.GONE
                    detail_content?.currentItem = 3
                    }
                // All three sleep codes select page 4; only the day code also shows the sleep
                // markers and highlights the day row here.
                mCurrentSportType == CURREMT_TYPE_WEEK_SLEEP || mCurrentSportType == CURREMT_TYPE_MONTH_SLEEP
                        || mCurrentSportType == CURREMT_TYPE_DAY_SLEEP-> {
                    detail_tv_tittle?.text = getString(R.string.sleep)
                    dialog_day_ll?.visibility = View.VISIBLE
                    detail_tv_beginSleep?.visibility = View.GONE
                    detail_tv_endSleep?.visibility = View.GONE
                    if(mCurrentSportType == CURREMT_TYPE_DAY_SLEEP) {
                        detail_tv_beginSleep?.visibility = View.VISIBLE
                        detail_tv_endSleep?.visibility = View.VISIBLE
                        dialog_day_iv?.setBackgroundDrawable(resources.getDrawable(R.drawable.white_choice))
                        dialog_week_iv?.setBackgroundDrawable(null)
                        dialog_month_iv?.setBackgroundDrawable(null)
                    }
                    detail_content?.currentItem = 4
                }
                else -> detail_content?.currentItem = 0
            }

            // Day sleep switches to day mode and loads one day directly. Other codes keep the
            // current mode, week by default, and let setDateViewTime fill the charts.
            if(mCurrentSportType == CURREMT_TYPE_DAY_SLEEP) {
                detail_tv_beginSleep?.visibility = View.VISIBLE
                detail_tv_endSleep?.visibility = View.VISIBLE
                mCurrentCalendarType = CURRENT_CALEANDAR_DAY
                // The label shows "dd/MM/yyyy" plus a weekday line, while the fragment receives
                // the same day as "yyyy-MM-dd".
                val simpleDateFormat = SimpleDateFormat("dd/MM/yyyy")
                val simpleDateFormat1 = SimpleDateFormat("yyyy-MM-dd")
                val dateTime = simpleDateFormat.format(mCalendar?.time)
                var week= DetailManager.getDayOfWeek(mCalendar!![Calendar.DAY_OF_WEEK])
                detail_tv_dateTime?.text = "$dateTime\n$week"
                if(sleepFragment != null) {
                    val sleepTime = simpleDateFormat1.format(mCalendar?.time)
                    sleepFragment?.setDayData(sleepTime,mCalendar!!)
                }
            } else {
                setDateViewTime()
            }
        }
    }

    /**
     * Date buttons only move mCalendar and then reload through setDateViewTime. Popup rows change
     * the mode, move the highlight, close the popup and reload.
     */
    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.detail_iv_back ->  back()  //返回按钮
            R.id.detail_iv_show_type-> {
                if(popupDataMenu?.isShowing == true) {
                    popupDataMenu?.dismiss()
                } else {
                    popupDataMenu?.showAsDropDown(detail_iv_show_type,0,0, Gravity.END)
                }
            }
            // ViewPager clamps the target, so pressing pre on page 0 or next on the last page
            // leaves the page unchanged.
            R.id.detail_iv_type_pre -> {
                //切换类型-pre
                detail_content?.setCurrentItem(detail_content!!.currentItem - 1)
            }
            R.id.detail_iv_type_next -> {
                //切换条目
                detail_content?.setCurrentItem(detail_content!!.currentItem + 1)
            }
            R.id.detail_iv_datePre -> {
                //切换日期-pre
                //注意开始月是0
                if(mCurrentCalendarType == CURRENT_CALEANDAR_DAY) {
                    // Day mode moves one day, week mode seven days and month mode one month.
                    // Calendar.add clamps the day, so day 31 moved back into a 30-day month
                    // becomes day 30.
                    mCalendar?.add(Calendar.DAY_OF_MONTH, -1)
                } else if(mCurrentCalendarType == CURRENT_CALEANDAR_WEEK) {
                    mCalendar?.add(Calendar.DAY_OF_MONTH, -7)
                } else if(mCurrentCalendarType == CURRENT_CALEANDAR_MONTH) {
                    mCalendar?.add(Calendar.MONTH, -1)
                }


                // sleepFragment is told of the change before setDateViewTime sends the new range.
                sleepFragment?.dateChange()
                setDateViewTime()
            }
            R.id.detail_iv_dateNext -> {
                //切换日期-next
                val c = Calendar.getInstance()
                if(mCurrentCalendarType == CURRENT_CALEANDAR_DAY) {
                    // Stops at today: when mCalendar is already on or after c, a toast is shown
                    // and nothing changes.
                    if(DetailManager.isBigerorEqualDay(mCalendar, c)) {
                        ToastUtil.showToast(this, R.string.no_more_data_tip)
                        return
                    }
                    mCalendar?.add(Calendar.DAY_OF_MONTH, 1)
                } else if (mCurrentCalendarType == CURRENT_CALEANDAR_WEEK){
                    // 下一周时间显示切换
                    c.time = mCalendar?.time
                    // c is now a copy of the shown date. The forward step is the
                    // DetailManager.diffDate result capped at 7, so one press never moves more
                    // than a week.
                    var diffDays = DetailManager.diffDate(Calendar.getInstance(), c)!!
                    if(diffDays > 7) {
                        diffDays = 7
                    }
                    c.add(Calendar.DAY_OF_MONTH, diffDays)
                    // The move is refused when the shown date is already on or past today, or when
                    // DetailManager.isInSameWeek reports mCalendar and the stepped date c in the
                    // same week.
                    if(DetailManager.isBigerorEqualDay(mCalendar,Calendar.getInstance())
                            || DetailManager.isInSameWeek(mCalendar, c)) {
                        ToastUtil.showToast(this, R.string.no_more_data_tip)
                        return
                    }
                    mCalendar?.add(Calendar.DAY_OF_MONTH,diffDays)
                } else if(mCurrentCalendarType == CURRENT_CALEANDAR_MONTH) {
                    //下一个月时间切换
                    if(DetailManager.isBigerorEqualDay(mCalendar,Calendar.getInstance())
                            || DetailManager.isInSameMonth(mCalendar, c)) {
                        ToastUtil.showToast(this, R.string.no_more_data_tip)
                        return
                    }

                   // After moving forward the day is set to the 1st; e.g. showing day 20 of one
                   // month leads to day 1 of the next.
                   mCalendar?.add(Calendar.MONTH,1)
                    mCalendar?.set(Calendar.DAY_OF_MONTH,1)
                }
                sleepFragment?.dateChange()
                setDateViewTime()
            }
            R.id.dialog_day_ll -> {
                //修改的时候一定要改变标题 还有时间数据显示
                mCurrentCalendarType = CURRENT_CALEANDAR_DAY
                // Day mode shows the sleep begin/end icons; the week and month rows hide them
                // below.
                detail_tv_beginSleep?.visibility = View.VISIBLE
                detail_tv_endSleep?.visibility = View.VISIBLE
                dialog_day_iv?.setBackgroundDrawable(resources.getDrawable(R.drawable.white_choice))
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
                dialog_week_iv?.setBackgroundDrawable(resources.getDrawable(R.drawable.white_choice))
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
                dialog_month_iv?.setBackgroundDrawable(resources.getDrawable(R.drawable.white_choice))
                popupDataMenu?.dismiss()
                setDateViewTime()
            }
        }
    }

    /**
     * Inflates the mode menu once and keeps its rows in fields; the same window is reused for
     * every show and dismiss.
     */
    private fun initPopu() {
        val dataLayout = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dataMenuLayout = dataLayout.inflate(R.layout.detail_calendar_ui, null)

        popupDataMenu = PopupWindow(dataMenuLayout)
        popupDataMenu?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        popupDataMenu?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialog_day_ll = dataMenuLayout.findViewById(R.id.dialog_day_ll)
        dialog_day_iv = dataMenuLayout.findViewById(R.id.dialog_day_iv)
        dialog_week_ll = dataMenuLayout.findViewById(R.id.dialog_week_ll)
        dialog_week_iv = dataMenuLayout.findViewById(R.id.dialog_week_iv)
        dialog_month_ll = dataMenuLayout.findViewById(R.id.dialog_month_ll)
        dialog_month_iv = dataMenuLayout.findViewById(R.id.dialog_month_iv)

        // Outside touches are allowed; the mode button and back() also dismiss the popup
        // explicitly.
        popupDataMenu?.isOutsideTouchable = true
    }

    /**
     * 根据时间类型显示时间
     * 切换类型的时候，或者切换前一天，后一天，前一周，
     * 后一周，前一月，后一月的时候改变时间
     */

    fun setDateViewTime(){
        // Reads mCalendar and mCurrentCalendarType, writes the label and feeds the fragments: day
        // mode feeds only the sleep fragment, while week and month modes feed every page.
        if(mCurrentCalendarType == CURRENT_CALEANDAR_DAY) {
            //显示天
            LogUtil.w(TAG,"时间类型：睡眠天")
            val simpleDateFormat = SimpleDateFormat("dd/MM/yyyy")
            val simpleDateFormat1 = SimpleDateFormat("yyyy-MM-dd")
            val dateTime = simpleDateFormat.format(mCalendar?.time)
            var week = DetailManager.getDayOfWeek(mCalendar!![Calendar.DAY_OF_WEEK])
            detail_tv_dateTime?.text = "$dateTime\n$week"
            val sleepTime = simpleDateFormat1.format(mCalendar?.time)
            if(sleepFragment != null) {
                sleepFragment?.setDayData(sleepTime, mCalendar!!)
            }

        } else if(mCurrentCalendarType == CURRENT_CALEANDAR_WEEK) {

            //显示周
            LogUtil.w(TAG,"时间类型：周")
            val simpleDateFormat = SimpleDateFormat("dd/MM")
            val startTime = simpleDateFormat.format(DetailManager.getFirstDayOfWeek(mCalendar!!.time))
            val endTime = simpleDateFormat.format(DetailManager.getLastDayOfWeek(mCalendar!!.time))

            // Layout of curWeek: index 0 holds the end, index 1 the start, and indices 2 to 6 the
            // days 1 to 5 after the start, all as "dd/MM". A start on day d puts day d+1 at index
            // 2 through day d+5 at index 6.
            DataViewChart.curWeek[0] = endTime
            DataViewChart.curWeek[1] = startTime

            for(i in 1..5) {
                DataViewChart.curWeek[i + 1] = simpleDateFormat.format(DetailManager.getDayOfWeek(DetailManager.getFirstDayOfWeek(mCalendar!!.time), i))
            }

            // The label reads "start-end", both parts in "dd/MM".
            detail_tv_dateTime?.text = startTime + "-" + endTime

            getSportDataWeek(mCalendar!!)
        } else if (mCurrentCalendarType == CURRENT_CALEANDAR_MONTH) {
            //显示月
            LogUtil.w(TAG,"时间类型：月")
            // Month mode labels with "MM/yyyy" and leaves the day inside the month to
            // getSportMonthData.
            val simpleDateFormat = SimpleDateFormat("MM/yyyy")
            val month = simpleDateFormat.format(mCalendar?.time)
            detail_tv_dateTime?.text = month
            getSportMonthData(mCalendar)
        }
    }

    /**
     *           显示的数据为该日期所在的月份，该月份的每一天有数据
     */
    private fun getSportMonthData(calendar: Calendar?) {
        // Builds four arrays with DetailManager.getMonth, fills them by day of month from the
        // cached month records and sends them to every sport fragment. Sleep follows, and is42P
        // chooses one of two sources for it.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        val simpleDateFormat1 = SimpleDateFormat("dd")
        var stepArray = DetailManager.getMonth()
        var calArray = DetailManager.getMonth()
        var distanceArray = DetailManager.getMonth()
        var actArray = DetailManager.getMonth()
        val sportDBList = pvDbCall.getMonthSportCacheList(calendar, pvSpCall.getAccountID())
        // Both branches call the setters, so a month without records still sends the newly built
        // arrays.
        if(sportDBList != null && sportDBList.size > 0) {
            //有数据
            val size = sportDBList.size
            for(i in 0 until size) {
                val sportDB = sportDBList[i]
                //时间戳
                val timeStamp = sportDB.timeStamp
                //月一号对应下标 0
                var day = simpleDateFormat1.format(Date(timeStamp * 1000)).toInt()
                DetailManager.buildData(stepArray, calArray, distanceArray, actArray, sportDB, day)
                LogUtil.e(TAG, "数据库存在该月某一天的数据：${simpleDateFormat.format(Date(timeStamp * 1000))}")
                LogUtil.e(TAG, "数据库存在该月某一天的数据：${simpleDateFormat1.format(Date(timeStamp * 1000))}")
            }
            //本地有数据
            if (pvSpCall.getDeviceType() == "LITE") {    // L28T的特殊处理
                // For "LITE", distance is not taken from the records but rebuilt from the step
                // array by DetailManager.getMonDataL28T.
                distanceArray = DetailManager.getMonDataL28T(stepArray)
            }
            // Each setter receives the same array twice plus today's day index.
            stepFragment?.setMonthData(stepArray, stepArray,mCurrentMonthIndex)
            calFragment?.setMonthData(calArray, calArray,mCurrentMonthIndex)
            disFragment?.setMonthData(distanceArray, distanceArray,mCurrentMonthIndex)
            actFragment?.setMonthData(actArray, actArray, mCurrentMonthIndex)
        } else {
            //没有数据
            LogUtil.e(TAG, "本地数据没有该月的数据，联网请求中...")
            if (pvSpCall.getDeviceType() == "LITE") {    // L28T的特殊处理
                distanceArray = DetailManager.getMonDataL28T(stepArray)
            }
            stepFragment?.setMonthData(stepArray, stepArray,mCurrentMonthIndex)
            calFragment?.setMonthData(calArray, calArray,mCurrentMonthIndex)
            disFragment?.setMonthData(distanceArray, distanceArray,mCurrentMonthIndex)
            actFragment?.setMonthData(actArray, actArray, mCurrentMonthIndex)

        }
        // With is42P, sleep comes from per-session SleepDB rows grouped by their date; otherwise
        // DetailManager builds the month from getMonthSleep.
        if (pvSpCall.is42P) {//睡眠数据
            //月睡眠数据 31天
            val sleepListDB = pvDbCall.getMonthSleepData(calendar, pvSpCall.getAccountID())
            // 31 slots cover the longest month; days without sessions stay 0.
            var sleepArray = FloatArray(31)
            if(sleepListDB!= null && sleepListDB.size>0){
                var sleepMap: HashMap<String, ArrayList<SleepDB>> = HashMap<String, ArrayList<SleepDB>>()//每天睡眠数据Map
                var sleepPerDayList: ArrayList<SleepDB>?    //一天的睡眠单词数据
                //循环遍历,获取每天的睡眠数据
                val size = sleepListDB.size

                // 按天，分装List
                for (i in 0 until size) {
                    //从Map中取出当天的数据
                    sleepPerDayList = sleepMap[sleepListDB[i].date]
                    if (sleepPerDayList == null) {
                        sleepPerDayList = ArrayList()
                    }
                    //加入到Map
                    sleepPerDayList.add(sleepListDB[i])
                    // Rows with the same date string collect in one list, kept in query order.
                    sleepMap[sleepListDB[i].date] = sleepPerDayList
                }
                // 遍历一天睡眠集合
                for (entry in sleepMap.entries) {
                    if (entry.value.size > 0) {
                        // The third "-" part of a "yyyy-MM-dd" style date is the day, so a date
                        // ending in -07 fills index 6 with the total from
                        // ToolUtil.getSleepTotalTime.
                        val dateArray = entry.value[0].date.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        sleepArray[dateArray[2].toInt() - 1] = ToolUtil.getSleepTotalTime(entry.value)
                    }
                }
            }
            sleepFragment?.setMonthData(sleepArray, sleepArray,mCurrentMonthIndex)
        } else {//睡眠数据
            val sleepArray = DetailManager.getMonth()
            val sleepdatas = pvDbCall.getMonthSleep(calendar, pvSpCall.getAccountID())
            //有数据，更新至表格和数据库
            if (DetailManager.judgeSleepDatas(sleepdatas)){
                LogUtil.e(TAG, "本地有睡眠数据 ...")
                DetailManager.buildSleepMonthData(sleepArray, sleepdatas)
                sleepFragment?.setMonthData(sleepArray, sleepArray, mCurrentMonthIndex)
            } else {
                //无数据，请求网络
                LogUtil.e(TAG, "本地数据没有该月的睡眠数据，联网请求中...")
                sleepFragment?.setMonthData(sleepArray, sleepArray, mCurrentMonthIndex)
            }
        }
    }

    /**
     * 功能：根据选择某一个时间，根据这个时间返回所选时间的一周数据（7天时间戳）
     * 过滤周日周一等等辨别该日期的前一周星期数或者后一周的日期选项，
     *
     * 数组一天
     *
     */
    private fun getSportDataWeek(calendar: Calendar) {
        // Formats the seven week days from DetailManager as "yyyy-MM-dd" and puts each cached
        // record into the slot whose day string equals the record's own day.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        val first = simpleDateFormat.format(DetailManager.getFirstDayOfWeek(calendar.time))
        val second = simpleDateFormat.format(DetailManager.getSecondDayOfWeek(calendar.time))
        val thrid = simpleDateFormat.format(DetailManager.getThridDayOfWeek(calendar.time))
        val forth = simpleDateFormat.format(DetailManager.getForthDayOfWeek(calendar.time))
        val frith = simpleDateFormat.format(DetailManager.getFrithDayOfWeek(calendar.time))
        val sixth = simpleDateFormat.format(DetailManager.getSixthDayOfWeek(calendar.time))
        val seventh = simpleDateFormat.format(DetailManager.getSeventhDayOfWeek(calendar.time))
        LogUtil.e(TAG, "first = $first,second = $second,thrid = $thrid,forth = $forth,frith = $frith,sixth = $sixth,seventh = $seventh")
        var stepArray = DetailManager.getWeekData()
        var calArray = DetailManager.getWeekData()
        var distanceArray = DetailManager.getWeekData()
        var actArray = DetailManager.getWeekData()
        var sportDBList = pvDbCall.getWeekSportCacheList(calendar, pvSpCall.getAccountID())
        if(sportDBList != null && sportDBList.size > 0) {
            isCurrentDate = true
            //星期数据
            val size = sportDBList.size
            for(i in 0 until size) {
                //寻找该数据所在的一周位置
                val sportDB = sportDBList[i]
                val longValue = sportDB.timeStamp
                // Matching on the formatted day rather than the exact time puts a record from any
                // hour of that day into its slot; records outside the seven days are ignored.
                val timeStamp = simpleDateFormat.format(Date(longValue  * 1000))
                if(timeStamp == first) {
                    //星期天
                    stepArray[0] = sportDB.step.toFloat()
                    // Calories are divided by 1000 for display, e.g. 2500 becomes 2.5.
                    calArray[0] = sportDB.calories.toFloat()/1000
                    distanceArray[0] = sportDB.distance.toFloat()
                    actArray[0] = sportDB.sportTime.toFloat()
                } else if (timeStamp == second) {
                    //星期一
                    stepArray[1] = sportDB.step.toFloat()
                    calArray[1] = sportDB.calories.toFloat()/1000
                    distanceArray[1] = sportDB.distance.toFloat()
                    actArray[1] = sportDB.sportTime.toFloat()

                } else if(timeStamp == thrid) {
                    //星期二
                    stepArray[2] = sportDB.step.toFloat()
                    calArray[2] = sportDB.calories.toFloat()/1000
                    distanceArray[2] = sportDB.distance.toFloat()
                    actArray[2] = sportDB.sportTime.toFloat()
                } else if(timeStamp == forth ) {
                    //星期三
                    stepArray[3] = sportDB.step.toFloat()
                    calArray[3] = sportDB.calories.toFloat()/1000
                    distanceArray[3] = sportDB.distance.toFloat()
                    actArray[3] = sportDB.sportTime.toFloat()
                } else if(timeStamp == frith) {
                    //星期四
                    stepArray[4] = sportDB.step.toFloat()
                    calArray[4] = sportDB.calories.toFloat()/1000
                    distanceArray[4] = sportDB.distance.toFloat()
                    actArray[4] = sportDB.sportTime.toFloat()
                } else if(timeStamp == sixth) {
                    //星期五
                    stepArray[5] = sportDB.step.toFloat()
                    calArray[5] = sportDB.calories.toFloat()/1000
                    distanceArray[5] = sportDB.distance.toFloat()
                    actArray[5] = sportDB.sportTime.toFloat()
                } else if (timeStamp == seventh) {
                    //星期六
                    stepArray[6] = sportDB.step.toFloat()
                    calArray[6] = sportDB.calories.toFloat()/1000
                    distanceArray[6] = sportDB.distance.toFloat()
                    actArray[6] = sportDB.sportTime.toFloat()
                }
            }
            //本地有该天的运动数据，更新UI
            if (pvSpCall.getDeviceType() == "LITE") {    // L28T的特殊处理
                // For "LITE", weekly distance is rebuilt from steps by
                // DetailManager.getWeekDataL28T instead of using the record values.
                distanceArray = DetailManager.getWeekDataL28T(stepArray)
            }
            stepFragment?.setWeekData(stepArray, stepArray,mCurrentWeekIndex)
            calFragment?.setWeekData(calArray, calArray,mCurrentWeekIndex)
            disFragment?.setWeekData(distanceArray, distanceArray,mCurrentWeekIndex)
            actFragment?.setWeekData(actArray, actArray, mCurrentWeekIndex)

        } else {
            LogUtil.e(TAG, "本地没有该天的运动数据，请求网络中...")
            // This branch builds new local arrays with the same initial contents and still sends
            // them, so each chart is refreshed for the empty week.
            val stepArray = DetailManager.getWeekData()
            val calArray = DetailManager.getWeekData()
            val distanceArray = DetailManager.getWeekData()
            val actArray = DetailManager.getWeekData()
            stepFragment?.setWeekData(stepArray, stepArray, mCurrentWeekIndex)
            calFragment?.setWeekData(calArray, calArray, mCurrentWeekIndex)
            disFragment?.setWeekData(distanceArray, distanceArray, mCurrentWeekIndex)
            actFragment?.setWeekData(actArray, actArray, mCurrentWeekIndex)
        }
        // The week's sleep comes from getWeekDetailSleep and is read per day by index from 0.
        val sleepWeekMap = pvDbCall.getWeekDetailSleep(calendar, false)
        var sleepArray = DetailManager.getWeekData()
        if(pvSpCall.is42P){//睡眠数据
            if (sleepWeekMap != null && sleepWeekMap.size() > 0) {
                val size = sleepWeekMap.size()
                for (i in 0 until size) {
                    val sleepPerDayList = sleepWeekMap.get(i)
                    // With is42P, each day's total comes from ToolUtil.getSleepTotalTime over that
                    // day's sessions.
                    sleepArray[i] = ToolUtil.getSleepTotalTime(sleepPerDayList as ArrayList<SleepDB>)
                }
                sleepFragment?.setWeekData(sleepArray, sleepArray, mCurrentWeekIndex)
            } else {
                sleepFragment?.setWeekData(sleepArray, sleepArray, mCurrentWeekIndex)
            }
        } else {
            if (sleepWeekMap != null && sleepWeekMap.size() > 0) {
                LogUtil.e(TAG, "有睡眠周的数据")
                val size = sleepWeekMap.size()
                for (i in 0 until size) {
                    val sleepPerDayList = sleepWeekMap.get(i)
                    // Otherwise a day's total is the sum of each row's total field; a null or
                    // empty day adds nothing and stays 0.
                    var sleepPerDayTotal = 0f
                    if (sleepPerDayList != null && sleepPerDayList.size > 0) {
                        val size1 = sleepPerDayList.size

                        for (i in 0 until size1) {
                            val sleepDB = sleepPerDayList[i]
                            sleepPerDayTotal += sleepDB.total
                        }
                    }
                    sleepArray[i] = sleepPerDayTotal
                }
                sleepFragment?.setWeekData(sleepArray, sleepArray,mCurrentWeekIndex)
            } else {
                LogUtil.e(TAG, "无睡眠周的数据,联网请求数据中...")
                sleepFragment?.setWeekData(sleepArray, sleepArray,mCurrentWeekIndex)
            }
        }
    }


    /**
     * 功能：返回
     * 弹窗显示时先关闭弹窗，否则关闭当前界面
     */
    private fun back() {
        // The first press closes an open popup; otherwise the view is reported to
        // ApptentiveManager, the result is set to 1 and the activity finishes.
        if(popupDataMenu?.isShowing == true) {
            popupDataMenu?.dismiss()
        } else {
            ApptentiveManager.viewSportDetailUI(this@SportDetailActivity)
            this@SportDetailActivity?.setResult(1)
            this@SportDetailActivity?.finish()
        }
    }

    /**
     * Maps a page index to the title and to the visibility of the sleep markers and the day row.
     * The split at position 3 follows init's page order, where "LITE" has no activity page; the
     * begin/end icons are always hidden here, and choosing the day row shows them again.
     */
    fun setTittleViewState(position: Int) {
        when(position) {
            0 -> {
                detail_tv_tittle?.text = getString(R.string.steps1)
                detail_tv_beginSleep?.visibility = View.GONE
                detail_tv_endSleep?.visibility = View.GONE
                dialog_day_ll?.visibility = View.GONE
            }
            1 -> {
                detail_tv_tittle?.text = getString(R.string.calories)
                detail_tv_beginSleep?.visibility = View.GONE
                detail_tv_endSleep?.visibility = View.GONE
                dialog_day_ll?.visibility = View.GONE
            }
            2 -> {
                detail_tv_tittle?.text = getString(R.string.distance)
                detail_tv_beginSleep?.visibility = View.GONE
                detail_tv_endSleep?.visibility = View.GONE
                dialog_day_ll?.visibility = View.GONE
            }
            3 -> {
                // LITE 带睡眠功能
                if (pvSpCall.getDeviceType() == "LITE") {
                    detail_tv_tittle?.text = getString(R.string.sleep)
                    dialog_day_ll?.visibility = View.VISIBLE
                    detail_tv_beginSleep?.visibility = View.GONE
                    detail_tv_endSleep?.visibility = View.GONE
                } else {
                    detail_tv_tittle?.text = getString(R.string.activity_time)
                    detail_tv_beginSleep?.visibility = View.GONE
                    detail_tv_endSleep?.visibility = View.GONE
                    dialog_day_ll?.visibility = View.GONE
                }
            }
            4 -> {
                detail_tv_tittle?.text = getString(R.string.sleep)
                dialog_day_ll?.visibility = View.VISIBLE
                detail_tv_beginSleep?.visibility = View.GONE
                detail_tv_endSleep?.visibility = View.GONE
            }
        }
    }

    /**
     * The popup is dismissed before the window goes away; the result is set to 1 here as well as
     * in back().
     */
    override fun onDestroy() {
        popupDataMenu?.dismiss()
        super.onDestroy()
        setResult(1)
    }
}
