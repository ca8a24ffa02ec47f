/*
 * Lets the user pick a birthday on three linked wheels for year, month and day, where the year
 * wheel lists the 100 years ending with the current one. init binds the views and listeners;
 * initData then builds the lists, maps the stored birthday onto wheel positions, resizes the day
 * list for that month and year, and fills the wheels. Each wheel listener keeps the date from
 * passing today in the current year, resizes the day list when needed, and calls saveValue. With
 * the drawer closed, choices go straight into userInfo; with it open, they wait in the update
 * fields until the button submits them and goServerResult keeps or reverts them.
 */
package cn.selnorex.common.view.ui.profile

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.utils.FormatUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.custom.ProfileWheelView
import cn.selnorex.common.view.ui.widget.ProfileLinearLayout
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.presenter.util.TimeUtil
import cn.selnorex.sp.SPDefaultCommonValue
import com.xlyne.IVE.R
import java.util.ArrayList
import java.util.Calendar

class MyProfileBirthdayUI(context: Context) : MyProfileBaseUI(context) {
    
    companion object {
        private var TAG = MyProfileBirthdayUI::class.java.simpleName
    }
    
    private lateinit var pwv_profile_birth_year: ProfileWheelView
    private lateinit var pwv_profile_birth_month: ProfileWheelView
    private lateinit var pwv_profile_birth_day: ProfileWheelView
    private var arrBirthdayYear: MutableList<String>? = null
    private var arrBirthdayMonth: MutableList<String>? = null
    private var arrBirthdayDay: MutableList<String>? = null
    /**
     * Selected index on each wheel, 0-based; the month position follows Calendar.MONTH numbering
     * and day position 0 is day 1.
     */
    private var wheelYearPos: Int = 0
    private var wheelMonthPos: Int = 0
    private var wheelDayPos: Int = 0
    /**
     * Reused by returnMaxDay, which recreates it if null.
     */
    private var calendar: Calendar? = null
    /**
     * Chosen birthday in 1-based form, written by saveValue; initData resets all three to -1,
     * which onClick reads as no change.
     */
    private var updateDay: Int = 0
    private var updateMonth: Int = 0
    private var updateYear: Int = 0
    /**
     * Birthday held in userInfo just before a submit, put back by goServerResult when the edit
     * fails.
     */
    private var prevDay: Int = 0
    private var prevMonth: Int = 0
    private var prevYear: Int = 0
    
    init {
        calendar = Calendar.getInstance()
    }
    
    override fun init() {
        // The lateinit wheels are assigned only here, so every method that touches them needs init
        // to have run first.
        middle = View.inflate(context, R.layout.ui_my_profile_birthday, null) as ViewGroup
        pll_profile_top_icon = middle!!.findViewById(R.id.pll_profile_top_icon) as ProfileLinearLayout
        btn_next = middle!!.findViewById(R.id.btn_next) as Button
        pwv_profile_birth_year = middle!!.findViewById(R.id.pwv_profile_birth_year) as ProfileWheelView
        pwv_profile_birth_month = middle!!.findViewById(R.id.pwv_profile_birth_month) as ProfileWheelView
        pwv_profile_birth_day = middle!!.findViewById(R.id.pwv_profile_birth_day) as ProfileWheelView
        resetProfileWheelColor(PublicConstant.TYPE_MY_PROFILE_BIRTHDAY, pwv_profile_birth_day, pwv_profile_birth_month, pwv_profile_birth_year)
        DiffUIFromCustomTypeUtil.updateProfileWheelCenterLine(middle?.findViewById(R.id.v_top_line), middle?.findViewById(R.id.v_bottom_line))
        setOnClickListener()
    }
    
    override fun getID(): String {
        return ID.SET_PROFILE_BIRTH
    }
    
    fun setOnClickListener() {
        setOnClickListener(btn_next)
        
        pwv_profile_birth_year.setOnItemSelectedListener(object : ProfileWheelView.OnItemSelectedListener {
            override fun onItemSelected(view: ProfileWheelView, data: Any, position: Int) {
                // Re-selecting the year already chosen does nothing.
                if (wheelYearPos != position) {
                    wheelYearPos = position
                    // Position 1 is February, the only month whose length depends on the year, so
                    // moving from a leap year to a non-leap year shrinks its 29 days to 28.
                    if (wheelMonthPos == 1) {
                        updateMonthDays(initFebMonth(arrBirthdayYear!![wheelYearPos].toInt()))
                    }
                    // The last list entry is the current year; there a month after the current one
                    // is pulled back to it and a day after today to today, so no future birthday
                    // can be chosen.
                    if (wheelMonthPos >= Calendar.getInstance().get(Calendar.MONTH) && wheelYearPos == arrBirthdayYear!!.size - 1) { //当年处在引用年份的最高位
                        if (wheelMonthPos > Calendar.getInstance().get(Calendar.MONTH)) {//位于当前月的后面
                            wheelMonthPos = Calendar.getInstance().get(Calendar.MONTH)
                            pwv_profile_birth_month.setData(arrBirthdayMonth!!, wheelMonthPos, true, true, 7)
                        }
                        if (wheelDayPos > Calendar.getInstance().get(Calendar.DATE) - 1) {//位于今天的后面
                            wheelDayPos = Calendar.getInstance().get(Calendar.DATE) - 1
                            pwv_profile_birth_day.setData(arrBirthdayDay!!, wheelDayPos, true, true, 7)
                        }
                    }
                    saveValue()
                }
            }
        })
        pwv_profile_birth_month.setOnItemSelectedListener(object : ProfileWheelView.OnItemSelectedListener {
            override fun onItemSelected(view: ProfileWheelView, data: Any, position: Int) {
                var updatePos = position
                if (wheelMonthPos != position) {
                    // In the current year a month past the current one snaps back to it before the
                    // day check and resize use the position.
                    if (updatePos > Calendar.getInstance().get(Calendar.MONTH) && wheelYearPos == arrBirthdayYear!!.size - 1) {
                        updatePos = Calendar.getInstance().get(Calendar.MONTH)
                        pwv_profile_birth_month.setData(arrBirthdayMonth!!, updatePos, true, true, 7)
                    }
                    // The day is clamped against the new month first; the day list is rebuilt only
                    // when the count from returnMaxDay differs from the wheel's size.
                    wheelDayPos = resetMonthDay(wheelDayPos, updatePos, wheelYearPos)
                    val days = returnMaxDay(updatePos)
                    if (days != pwv_profile_birth_day.getListSize()) {
                        updateMonthDays(days)
                    }
                    // Stored only after resetMonthDay and returnMaxDay, which take the new month
                    // as an argument rather than reading this field.
                    wheelMonthPos = updatePos
                    saveValue()
                }
            }
        })
        
        pwv_profile_birth_day.setOnItemSelectedListener(object : ProfileWheelView.OnItemSelectedListener {
            override fun onItemSelected(view: ProfileWheelView, data: Any, position: Int) {
                if (wheelDayPos != position) {
                    // The day is clamped to today when the current month of the current year is
                    // shown, so a later day cannot stick.
                    wheelDayPos = resetMonthDay(position, wheelMonthPos, wheelYearPos)
                    saveValue()
                }
            }
        })
        
    }
    
    /**
     * Resizes the day list in place: 28 entries grown to 31 appends "29", "30", "31" at indices 28
     * to 30, and 31 shrunk to 30 removes index 30; removal runs from the end so the indices stay
     * valid.
     */
    private fun updateMonthDays(lastMaxDays: Int) {
        val beforeLastMaxDays = arrBirthdayDay!!.size
        if (beforeLastMaxDays < lastMaxDays) {//增加月份天数，显示在列表末尾
            for (pos in beforeLastMaxDays..(lastMaxDays - 1)) {
                arrBirthdayDay?.add(pos, (pos + 1).toString())
            }
        } else if (beforeLastMaxDays > lastMaxDays) {//减少月份天数，删除列表末尾
            for (pos in (beforeLastMaxDays - 1) downTo lastMaxDays) {
                arrBirthdayDay?.removeAt(pos)
            }
        }
        // A position past the end of the shortened list is clamped to the last day. For example,
        // position 30 with a 28-day list becomes 27.
        wheelDayPos = if (wheelDayPos > arrBirthdayDay!!.size - 1) arrBirthdayDay!!.size - 1 else wheelDayPos
        // The wheel gets the list again only when its size no longer matches the list's.
        val targetListSize = pwv_profile_birth_day.getListSize()
        if (arrBirthdayDay == null || targetListSize != arrBirthdayDay!!.size) {
            pwv_profile_birth_day.setData(arrBirthdayDay!!, wheelDayPos, true, true, 7)
        }
    }
    
    private fun initFebMonth(year: Int): Int {
        // Gregorian leap rule: 2000 gives 29, 1900 gives 28 and 2024 gives 29.
        return if (year % 4 == 0 && (year % 400 == 0 || year % 100 != 0)) {
            return 29
        } else {
            return 28
        }
    }
    
    private fun saveValue() {
        // Positions become 1-based values, e.g. month position 0 and day position 14 give month 1,
        // day 15.
        updateYear = arrBirthdayYear!![wheelYearPos].toInt()
        updateMonth = wheelMonthPos + 1
        updateDay = wheelDayPos + 1
        // While the drawer is open userInfo keeps the old birthday, so onClick can compare against
        // it and goServerResult commits the new one.
        if (!isDrawerOpen()) {
            userInfo?.birthdayYear = updateYear
            userInfo?.birthdayMonth = updateMonth
            userInfo?.birthdayDay = updateDay
        }
    }
    
    /**
     * 同步补充月时间
     */
    private fun resetMonthDay(dayPosition: Int, monthPosition: Int, yearPosition: Int): Int {
        // Pulls a day position back to today's index (Calendar.DATE - 1) only for the current
        // month of the last year in the list, e.g. position 14 on the 10th becomes 9, and moves
        // the day wheel there; otherwise returns the position unchanged.
        var updateDayPos = dayPosition
        if (updateDayPos > Calendar.getInstance().get(Calendar.DATE) - 1 && monthPosition == Calendar.getInstance().get(Calendar.MONTH) && yearPosition == arrBirthdayYear!!.size - 1) {//当前月的后面
            updateDayPos = Calendar.getInstance().get(Calendar.DATE) - 1
            pwv_profile_birth_day.setData(arrBirthdayDay!!, updateDayPos, true, true, 7)
        }
        return (updateDayPos)
    }
    
    private fun returnMaxDay(monthPos: Int): Int {
        if (null == calendar) {
            calendar = Calendar.getInstance()
        }
        // Month is set before year on the shared calendar, and the year comes from wheelYearPos,
        // so that position must be current before this is called.
        calendar?.set(Calendar.MONTH, monthPos)
        calendar?.set(Calendar.YEAR, arrBirthdayYear!![wheelYearPos].toInt())
        return TimeUtil.getMonthDay(calendar)
    }
    
    override fun initData() {
        showProfileType = PublicConstant.TYPE_MY_PROFILE_BIRTHDAY
        // -1 marks that no wheel choice has been made since the page was set up.
        updateYear = -1
        updateMonth = updateYear
        updateDay = updateYear
        super.initData()
        pll_profile_top_icon.isAlreadyClick(bundle!!, userInfo!!.selectPos!!, showProfileType)
        // initBirthList builds the day list from the positions left over from before, so
        // updateMonthDays must run after initBirthPos to fit it to the stored month and year.
        initBirthList()
        initBirthPos()
        updateMonthDays(returnMaxDay(wheelMonthPos))
        initProfileView()
    }
    
    override fun goServerResult(requestType: PVServerCallback.RequestType, isSuccess: Boolean) {
        // The new birthday is pushed to the watch only after a successful ACCOUNT_EDIT. A failed
        // one puts the previous birthday back into userInfo.
        if (requestType == PVServerCallback.RequestType.ACCOUNT_EDIT) {
            LogUtil.i(TAG, "编辑用户信息--isSuccess: " + isSuccess)
            if (isSuccess) {
                userInfo?.birthdayDay = updateDay
                userInfo?.birthdayMonth = updateMonth
                userInfo?.birthdayYear = updateYear
                updateUserInfoToWatch()
                goNextOrBack(true)
            } else {
                userInfo?.birthdayDay = prevDay
                userInfo?.birthdayMonth = prevMonth
                userInfo?.birthdayYear = prevYear
            }
        }
    }
    
    private fun initBirthList() {
        
        if (arrBirthdayYear == null) {
            arrBirthdayYear = ArrayList()
        }
        if (arrBirthdayYear?.isNotEmpty() == true) {
            arrBirthdayYear?.clear()
        }
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        // Builds 100 entries, from currentYear - 99 through currentYear at the last index 99,
        // rebuilt on every initData.
        for (pos in (currentYear - 99)..currentYear) {
            arrBirthdayYear?.add(pos.toString())
        }
        // The month names are filled once and kept for later calls.
        if (arrBirthdayMonth == null) {
            arrBirthdayMonth = ArrayList()
            arrBirthdayMonth?.addAll(FormatUtil.getMonthShortArray(context))
        }
        if (arrBirthdayDay == null) {
            arrBirthdayDay = ArrayList()
        }
        if (arrBirthdayDay!!.size > 0) {
            arrBirthdayDay?.clear()
        }
        // Adds "1" up to the count from returnMaxDay.
        val i = returnMaxDay(wheelMonthPos)
        for (pos in 1..(i + 1) - 1) {
            arrBirthdayDay?.add(pos.toString())
        }
        
    }
    
    private fun initBirthPos() {
        // A missing or non-positive year, month or day falls back to the SPDefaultCommonValue
        // default.
        userInfo?.birthdayYear = if ((userInfo?.birthdayYear ?: 0) <= 0) SPDefaultCommonValue.DEFAULT_BIRTHDAY_YEAR else userInfo!!.birthdayYear
        userInfo?.birthdayMonth = if ((userInfo?.birthdayMonth ?: 0) <= 0) SPDefaultCommonValue.DEFAULT_BIRTHDAY_MONTH else userInfo!!.birthdayMonth
        userInfo?.birthdayDay = if ((userInfo?.birthdayDay ?: 0) <= 0) SPDefaultCommonValue.DEFAULT_BIRTHDAY_DAY else userInfo!!.birthdayDay
        
        //************************默认生日*************************
        
        for (pos in 0..(arrBirthdayYear!!.size - 1)) {
            // If no entry matches the stored year, wheelYearPos keeps the value it had before.
            if ((userInfo?.birthdayYear ?: 0) == arrBirthdayYear!![pos].toInt()) {
                wheelYearPos = pos
                break
            }
        }
        // Stored 1-based month and day become 0-based positions, e.g. month 3 gives position 2.
        wheelMonthPos = userInfo!!.birthdayMonth - 1
        wheelDayPos = userInfo!!.birthdayDay - 1
    }
    
    private fun initProfileView() {
        pwv_profile_birth_day.setItemAlign(ProfileWheelView.ALIGN_RIGHT)
        pwv_profile_birth_year.setItemAlign(ProfileWheelView.ALIGN_LEFT)
        pwv_profile_birth_day.setTurnToCenter(1, true)
        pwv_profile_birth_year.setTurnToCenter(1, true)
        pwv_profile_birth_year.setData(arrBirthdayYear!!, wheelYearPos, true, true, 7)
        pwv_profile_birth_month.setData(arrBirthdayMonth!!, wheelMonthPos, true, true, 7)
        pwv_profile_birth_day.setData(arrBirthdayDay!!, wheelDayPos, true, true, 7)
    }
    
    override fun onClick(v: View) {
        when (v.id) {
            // A part counts as unchanged when its update value is still -1 or equals userInfo,
            // which saveValue leaves alone while the drawer is open; e.g. userInfo month 5 with
            // updateMonth 6 leads to a submit.
            R.id.btn_next ->
                // 抽屉打开且生日有改动时提交到服务器，否则直接下一步
                if (isDrawerOpen() && !(isDrawerOpen()
                                && (updateYear < 0 || userInfo?.birthdayYear == updateYear)
                                && (updateMonth < 0 || userInfo?.birthdayMonth == updateMonth)
                                && (updateDay < 0 || userInfo?.birthdayDay == updateDay))) {
                    // Returns without submitting when ToolUtil.showNetResult returns false.
                    if (!ToolUtil.showNetResult(context)) return
                    val userInfoLocal = userInfo
                    // Snapshot for goServerResult to restore, 0 for each part when userInfo is
                    // null.
                    prevDay = userInfoLocal?.birthdayDay ?: 0
                    prevMonth = userInfoLocal?.birthdayMonth ?: 0
                    prevYear = userInfoLocal?.birthdayYear ?: 0
                    // Only values set by saveValue (above -1) are copied into userInfo before it
                    // is sent.
                    updateDay.let {
                        if (it > -1 && userInfoLocal != null) {
                            userInfoLocal.birthdayDay = it
                        }
                    }
                    updateMonth.let {
                        if (it > -1 && userInfoLocal != null) {
                            userInfoLocal.birthdayMonth = it
                        }
                    }
                    updateYear.let {
                        if (it > -1 && userInfoLocal != null) {
                            userInfoLocal.birthdayYear = it
                        }
                    }
                    saveUserInfoToServer(userInfoLocal!!)
                } else {
                    // With the drawer closed saveValue has already written the choice into
                    // userInfo.
                    goNextOrBack(true)
                }
        }
    }
    
    override fun onResume() {
        super.onResume()
        updateHeadView(true)
    }
    
    /**
     * 更新头部View
     *
     * @param isOnResume 是否在onResume()调用
     */
    private fun updateHeadView(isOnResume: Boolean) {
        // Runs whenever the drawer is closed, and from onResume in either state; an open drawer
        // hides the top icon and labels the button OK, a closed one shows the icon and Next.
        if (!isDrawerOpen() || isOnResume && isDrawerOpen()) {
            LogUtil.i(TAG, "isOpen :" + isDrawerOpen())
            pll_profile_top_icon?.visibility = if (isDrawerOpen()) View.GONE else View.VISIBLE
            btn_next?.setText(if (isDrawerOpen()) R.string.s_ok else R.string.s_next)
        }
    }
    
}
