/*
 * Drives a registration screen that collects a name, password, sex, unit system, height, weight
 * and birthday, then registers an account whose login id is built from the device's ANDROID_ID
 * setting. Height, weight and birthday share one pop-up panel of three ProfileWheelView wheels.
 * onClick fills the wheels from DataHelp and sets mCurrentSelect, the three listeners store the
 * scrolled positions, and ok or cancel commits or rolls back the choice. register validates the
 * form and calls the server. onServerSuccess then queries a DDID, and onServerFail creates one on
 * error 2005. Once either succeeds, saveData stores the profile locally before reset clears the
 * form and the UI moves on.
 */
package cn.selnorex.common.view.ui.threeplus.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import cn.selnorex.common.GlobalApplication
import cn.selnorex.common.PublicVar
import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToastUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.FirstInComeUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.PolicyUI
import cn.selnorex.common.view.ui.custom.ProfileWheelView
import cn.selnorex.common.view.ui.threeplus.ui.datahelp.DataHelp
import cn.selnorex.db.mode.HeightWeightDB
import cn.selnorex.presenter.implement.PSP
import cn.selnorex.presenter.interfaces.PVServerCallback.RequestType
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.server.mode.base.BaseResponse

import com.vdurmont.emoji.EmojiParser
import com.xlyne.IVE.R

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar

/**
 * One instance listens to both radio groups (sex and unit), so onCheckedChanged tells them apart
 * by the checked button's id, not by the group.
 */
class RegistUI(context: Context) : BaseUI(context), RadioGroup.OnCheckedChangeListener {

    /**
     * Codes stored in mCurrentSelect to tell the shared wheel listeners and the ok/cancel handlers
     * which picker the panel is showing.
     */
    val HEIGHT = 1
    val WEIGHT = 2
    val BIRHT = 3

    /**
     * View references are null until init() looks them up in the inflated layout; later code
     * reaches several of them through !!.
     */
    var regUserName: EditText? = null
    var regUserAccount: EditText? = null
    var regPass: EditText? = null
    var regSexGroup: RadioGroup? = null
    var regLength: RadioGroup? = null
    var regMale: RadioButton? = null
    var regFeMale: RadioButton? = null
    var regUs: RadioButton? = null
    var regMetric: RadioButton? = null
    var regHeight: TextView? = null
    var regWeight: TextView? = null
    var regBirthday: TextView? = null
    var regServier: TextView? = null
    var regPolicy: TextView? = null
    var cancel: TextView? = null
    var ok: TextView? = null
    var regSignUp: Button? = null

    /**
     * Read from the incoming bundle; goBack returns to FirstInComeUI while it is negative and to
     * Login3PlusUI otherwise.
     */
    var value = -1

    var select_view_content: RelativeLayout? = null
    var select_left_view: ProfileWheelView? = null
    var select_right_view: ProfileWheelView? = null
    var select_other_view: ProfileWheelView? = null

    /**
     * True while the wheel panel is visible; the height, weight and birthday handlers return early
     * while it is set, so only one picker is open at a time.
     */
    var isOpenSelectView = false
    /**
     * -1:展开无选择框;1：展开高度选择框;2：展开体重选择框 ;3:展开生日选择框
     */
    var mCurrentSelect = -1
    /**
     * Captured once in initData; the initial birthday lists are built from its month and year.
     */
    var mCalendar: Calendar? = null

    /**
     * Rebuilt from DataHelp each time the height picker opens, using the unit selected at that
     * moment; register and saveData index them with the positions below.
     */
    var heightLeftList = ArrayList<String>()
    var heightRightList = ArrayList<String>()
    var heightOtherList = ArrayList<String>()

    /**
     * Live wheel positions written by the item listeners; ok, register and saveData read them as
     * indexes into the matching lists.
     */
    var heighLeftPosition = 0
    var heighRightPosition = 0
    var heighOtherPosition = 0

    var weightLeftList = ArrayList<String>()
    var weightRightList = ArrayList<String>()
    var weightOtherList = ArrayList<String>()

    var weighLeftPosition = 0
    var weighRightPosition = 0
    var weighOtherPosition = 0

    /**
     * Birthday lists: left holds days, right holds months and other holds years, matching how
     * register reads them as birthDay, birthMonth and birthYear.
     */
    var YearLeftList = ArrayList<String>() //数据容器集合
    var YearRightList = ArrayList<String>()
    var YearOtherList = ArrayList<String>()

    var YearLeftPosition = 0
    var YearRightPosition = 0
    var YearhOtherPosition = 0

    /**
     * Display strings that saveData stores in HeightWeightDB; they are rebuilt on ok and reset to
     * unit defaults when the unit radio changes.
     */
    var m_height_value = "3'0''ft in"
    var m_weight_value = "70.0lbs"

    /**
     * Mirrors of the left and right wheel positions, kept alongside the display strings so
     * HeightWeightDB saves both.
     */
    var m_height_left_pos = 0
    var m_height_right_pos = 0
    var m_weight_left_pos = 0
    var m_weight_right_pos = 0

    /**
     * Snapshots taken when a height or weight picker opens, so cancel can put the left and right
     * positions back.
     */
    private var heighLeftBackup = 0
    private var heighRightBackup = 0
    private var weighLeftBackup = 0
    private var weighRightBackup = 0


    /**
     * Reads the caller's "value", wires the three wheel listeners (the ?. calls do nothing if the
     * wheel views are still null) and starts the year wheel at defaultYearIndex.
     */
    override fun initData() {
        if (bundle != null) {
            value = bundle!!.getInt("value", -1)
        }
        mCalendar = Calendar.getInstance()

        select_left_view?.setOnItemSelectedListener(leftListener)
        select_right_view?.setOnItemSelectedListener(rightListener)
        select_other_view?.setOnItemSelectedListener(otherListener)

        // 设置默认值
        YearhOtherPosition = defaultYearIndex
    }

    override fun init() {
        // The initial weight string takes its unit suffix from the string resource, unlike the
        // field's declared default.
        m_weight_value = "70.0" + context.resources.getString(R.string.unit_lbs)
        // Every view lookup below searches this inflated tree, which is also what closeInput
        // passes to AppUtil.
        middle = View.inflate(context, R.layout.ui_regist, null) as ViewGroup

        regUserName = middle?.findViewById<View>(R.id.reg_et_username) as EditText?
        regUserAccount = middle?.findViewById<View>(R.id.reg_et_email) as EditText?
        regPass = middle?.findViewById<View>(R.id.reg_et_password) as EditText?
        regSexGroup = middle?.findViewById<View>(R.id.reg_rg_group_sex) as RadioGroup?
        regMale = middle?.findViewById<View>(R.id.reg_rb_male) as RadioButton
        regFeMale = middle?.findViewById<View>(R.id.reg_rb_female) as RadioButton
        regLength = middle?.findViewById<View>(R.id.reg_rg_group_unit) as RadioGroup?
        regUs = middle?.findViewById<View>(R.id.reg_rb_unit_us) as RadioButton
        regMetric = middle?.findViewById<View>(R.id.reg_rb_unit_kg) as RadioButton
        regHeight = middle?.findViewById<View>(R.id.reg_tv_height_value) as TextView?
        regWeight = middle?.findViewById<View>(R.id.reg_tv_weight_value) as TextView?
        regBirthday = middle?.findViewById<View>(R.id.reg_tv_birthday_value) as TextView?
        regServier = middle?.findViewById<View>(R.id.reg_tv_terms) as TextView?
        regPolicy = middle?.findViewById<View>(R.id.reg_tv_policy) as TextView?
        regSignUp = middle?.findViewById<View>(R.id.reg_btn_reg) as Button?

        select_view_content = middle?.findViewById<View>(R.id.select_view_content) as RelativeLayout?

        cancel = middle?.findViewById<View>(R.id.cancel) as TextView?
        ok = middle?.findViewById<View>(R.id.ok) as TextView?

        select_left_view = middle?.findViewById<View>(R.id.select_left_view) as ProfileWheelView?
        select_right_view = middle?.findViewById<View>(R.id.select_right_view) as ProfileWheelView?
        select_other_view = middle?.findViewById<View>(R.id.select_other_view) as ProfileWheelView?

        regMale?.isChecked = true
        // The defaults are checked before the listeners are attached below, so these two calls do
        // not run onCheckedChanged.
        regMetric?.isChecked = true

        // All eight views send clicks to onClick, which branches on the view id.
        setOnClickListener(regServier, regPolicy, regHeight, regWeight, regBirthday, regSignUp, cancel, ok)

        regSexGroup!!.setOnCheckedChangeListener(this)
        regLength!!.setOnCheckedChangeListener(this)
    }

    /**
     * Keeps each pair of radio buttons mutually exclusive by hand. On any unit change it closes
     * the panel and clears every height and weight selection, because the stored positions index
     * lists built for the other unit.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        closeInput()
        // After clearCheck the group's checked id is View.NO_ID, findViewById returns null for it,
        // and no branch runs.
        when ((group?.findViewById<View>(group.checkedRadioButtonId) as? RadioButton)?.id) {
            R.id.reg_rb_male -> {
                regFeMale?.isChecked = false
            }

            R.id.reg_rb_female -> {
                regMale?.isChecked = false
            }

            // Selecting the US unit resets the labels to their defaults, every wheel position to
            // 0, and the stored strings to US defaults.
            R.id.reg_rb_unit_us -> {
                regMetric?.isChecked = false
                select_view_content?.visibility = View.GONE
                isOpenSelectView = false

                // A default label is what register checks to reject an unchosen height or weight,
                // so the user must pick them again after a unit change.
                regHeight?.text = context.getString(R.string.height_default)
                regWeight?.text = context.getString(R.string.weight_default)
                weighLeftPosition = 0
                weighRightPosition = 0
                weighOtherPosition = 0
                heighLeftPosition = 0
                heighRightPosition = 0
                heighOtherPosition = 0
                m_height_value = "3'0''ft in"
                m_weight_value = "70.0" + context.getString(R.string.unit_lbs)
                m_height_left_pos = 0
                m_height_right_pos = 0
                m_weight_left_pos = 0
                m_weight_right_pos = 0
            }

            // Same reset as the US branch, with metric default strings.
            R.id.reg_rb_unit_kg -> {
                regUs?.isChecked = false
                select_view_content?.visibility = View.GONE
                isOpenSelectView = false

                regHeight?.text = context.getString(R.string.height_default)
                regWeight?.text = context.getString(R.string.weight_default)
                weighLeftPosition = 0
                weighRightPosition = 0
                weighOtherPosition = 0
                heighLeftPosition = 0
                heighRightPosition = 0
                heighOtherPosition = 0
                m_height_value = "90.0cm"
                m_weight_value = "30.0kg"
                m_height_left_pos = 0
                m_height_right_pos = 0
                m_weight_left_pos = 0
                m_weight_right_pos = 0
            }
        }

    }

    /**
     * Opening a picker closes the keyboard, shows the panel, loads the wheels and records which
     * picker is active; ok and cancel close the panel and act on mCurrentSelect.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.reg_tv_height_value -> {
                closeInput()
                if (isOpenSelectView) {
                    return
                }
                select_view_content?.visibility = View.VISIBLE
                isOpenSelectView = true
                heightLeftList.clear()
                heightRightList.clear()
                heightOtherList.clear()

                // DataHelp receives 1 for the US unit and 0 for metric.
                if (regUs!!.isChecked) {
                    heightLeftList = DataHelp.getHeightLeftList(1)
                    heightRightList = DataHelp.getHeightRightList(1)
                    heightOtherList = DataHelp.getHeightOtherList(1)
                } else {
                    heightLeftList = DataHelp.getHeightLeftList(0)
                    heightRightList = DataHelp.getHeightRightList(0)
                    heightOtherList = DataHelp.getHeightOtherList(0)
                }
                // Only the left and right positions are snapshotted; cancel leaves the other
                // wheel's position unchanged.
                heighLeftBackup = heighLeftPosition
                heighRightBackup = heighRightPosition
                select_left_view?.setData(heightLeftList, heighLeftPosition, true, true, 6)
                select_right_view?.setData(heightRightList, heighRightPosition, true, true, 6)
                // The third wheel gets only the list and its position.
                select_other_view?.setData(heightOtherList, heighOtherPosition)
                mCurrentSelect = HEIGHT
            }

            R.id.reg_tv_weight_value -> {
                closeInput()
                if (isOpenSelectView) {
                    return
                }
                select_view_content?.visibility = View.VISIBLE
                isOpenSelectView = true
                weightLeftList.clear()
                weightRightList.clear()
                weightOtherList.clear()

                // The right weight list is requested without a unit argument, so it is the same
                // for both units.
                weightRightList = DataHelp.getWeightRightList()
                if (regUs!!.isChecked) {
                    weightLeftList = DataHelp.getWeightLeftList(1)
                    weightOtherList = DataHelp.getWeightOtherList(1)
                } else {
                    weightLeftList = DataHelp.getWeightLeftList(0)
                    weightOtherList = DataHelp.getWeightOtherList(0)
                }
                weighLeftBackup = weighLeftPosition
                weighRightBackup = weighRightPosition
                select_left_view?.setData(weightLeftList, weighLeftPosition, true, true, 6)
                select_right_view?.setData(weightRightList, weighRightPosition, true, true, 6)
                select_other_view?.setData(weightOtherList, weighOtherPosition)
                mCurrentSelect = WEIGHT
            }

            R.id.reg_tv_birthday_value -> {
                closeInput()
                if (isOpenSelectView) {
                    return
                }
                select_view_content?.visibility = View.VISIBLE
                isOpenSelectView = true
                // The birthday lists are built only on first open; after that the month and year
                // listeners rebuild the day list.
                if (YearLeftList.size <= 0) {
                    // Calendar.MONTH is zero-based, so +1 gives the month number passed to
                    // DataHelp for the first day list (e.g. March → 2 + 1 = 3).
                    val defaultYearLeftPosition = mCalendar!!.get(Calendar.MONTH) + 1
                    YearLeftList = DataHelp.getYearLeftList(defaultYearLeftPosition,
                            mCalendar!!.get(Calendar.YEAR))
                    YearRightList = DataHelp.getYearRightList()
                    YearOtherList = DataHelp.getYearOtherList(mCalendar!!.get(Calendar.YEAR))
                }

                // The saved positions are reapplied, so reopening the picker shows the previous
                // choice.
                select_left_view?.setData(YearLeftList, YearLeftPosition, true, true, 6)
                select_right_view?.setData(YearRightList, YearRightPosition, true, true, 6)
                select_other_view?.setData(YearOtherList, YearhOtherPosition, true, true, 6)
                mCurrentSelect = BIRHT
            }

            // Depending on the GlobalApplication flag, shows the terms in PolicyUI, passing its
            // title resource in the screen's bundle, or opens a fixed page in an external viewer
            // through ACTION_VIEW.
            R.id.reg_tv_terms -> {
                closeInput()
                if (GlobalApplication.isXlyne()) {
                    // This is the same bundle initData read "value" from; it is created only when
                    // none was supplied.
                    if (bundle == null) {
                        bundle = Bundle()
                    }
                    bundle?.putInt(PolicyUI.KEY_TITLE_RES_ID, R.string.s_title_nut)
                    UIManager.changeUI(PolicyUI::class.java, bundle, false)
                } else {
                    val uri = Uri.parse("https://vendor.example/terms-and-conditions/")
                    val it = Intent(Intent.ACTION_VIEW, uri)
                    context.startActivity(it)
                }
            }
            // Same routing as the terms link, with a different PolicyUI title and page.
            R.id.reg_tv_policy -> {
                closeInput()
                if (GlobalApplication.isXlyne()) {
                    if (bundle == null) {
                        bundle = Bundle()
                    }
                    bundle?.putInt(PolicyUI.KEY_TITLE_RES_ID, R.string.s_title_dat)
                    UIManager.changeUI(PolicyUI::class.java, bundle, false)
                } else {
                    val uri = Uri.parse("https://vendor.example/privacy-policy/")
                    val it = Intent(Intent.ACTION_VIEW, uri)
                    context.startActivity(it)
                }

            }
            R.id.reg_btn_reg -> {
                closeInput()
                register()
            }
            // Hides the panel and restores the left and right positions saved when it opened;
            // birthday positions and the other wheel keep whatever was scrolled.
            R.id.cancel -> {
                select_view_content?.visibility = View.GONE
                isOpenSelectView = false
                when (mCurrentSelect) {
                    HEIGHT -> {
                        heighLeftPosition = heighLeftBackup
                        heighRightPosition = heighRightBackup
                        m_height_left_pos = heighLeftBackup
                        m_height_right_pos = heighRightBackup
                    }
                    WEIGHT -> {
                        weighLeftPosition = weighLeftBackup
                        weighRightPosition = weighRightBackup
                        m_weight_left_pos = weighLeftBackup
                        m_weight_right_pos = weighRightBackup
                    }
                }
                mCurrentSelect = -1
                mStringLeftValue = ""
                mStringRifhtValue = ""
                mStringOtherValue = ""
            }

            // Commits the current wheel positions by building the label text from the selected
            // list entries.
            R.id.ok -> {
                select_view_content?.visibility = View.GONE
                isOpenSelectView = false

                when (mCurrentSelect) {
                    HEIGHT -> {
                        mStringLeftValue = heightLeftList[heighLeftPosition]
                        mStringRifhtValue = heightRightList[heighRightPosition]
                        // The unit suffix follows the current unit radio button, not the list
                        // contents.
                        mStringOtherValue = if (regUs!!.isChecked) "ft in" else "cm"
                        m_height_value = "$mStringLeftValue$mStringRifhtValue$mStringOtherValue"
                        regHeight?.text = m_height_value
                    }

                    WEIGHT -> {
                        mStringLeftValue = weightLeftList[weighLeftPosition]
                        mStringRifhtValue = weightRightList[weighRightPosition]
                        mStringOtherValue = if (regUs!!.isChecked) context.getString(R.string.unit_lbs) else "kg"

                        m_weight_value = "$mStringLeftValue$mStringRifhtValue$mStringOtherValue"
                        regWeight?.text = m_weight_value
                    }

                    BIRHT -> {
                        mStringLeftValue = YearLeftList[YearLeftPosition]
                        mStringRifhtValue = YearRightList[YearRightPosition]
                        mStringOtherValue = YearOtherList[YearhOtherPosition]
                        // Shown as day.month.year, e.g. day "5", month "3", year "1990" gives
                        // "5.3.1990".
                        regBirthday?.text = "$mStringLeftValue." + "$mStringRifhtValue." +
                                mStringOtherValue
                    }
                }

                mCurrentSelect = -1
                mStringLeftValue = ""
                mStringRifhtValue = ""
                mStringOtherValue = ""
            }
        }
    }

    /**
     * Checks, in order, name, emoji, name length, generated email length, email/password format,
     * network, height, weight and birthday, returning after the first failure with a toast. It
     * then shows a loading dialog and sends the request, whose result arrives in onServerSuccess
     * or onServerFail.
     */
    fun register() {
        // Trims characters at or below a space from both ends before the empty check.
        val userNameVal = regUserName?.text.toString().trim { it <= ' ' }
        if (userNameVal.isEmpty()) {
            ViewUtil.showToast(context, R.string.input_name_tip)
            return
        }

        // A name with any emoji is rejected by comparing it with its emoji-stripped copy.
        val removedAllEmoji = EmojiParser.removeAllEmojis(userNameVal)
        if (removedAllEmoji != userNameVal) {
            ViewUtil.showToast(context, R.string.s_can_not_contain_emoji)
            return
        }

        if (userNameVal.length > 50) {
            ToastUtil.showToast(context as Activity, R.string.input_name_length_tip)
            return
        }

        // The account email comes from the device id rather than the email field on screen.
        val email = doCreateUserEmailByDeviceId()
        if (email.length > 255) {
            ViewUtil.showToast(context, R.string.s_email_length_long)
            return
        }
        val psw = doCreateUserPsw()
        if (!ToolUtil.checkEmailAndPasswordType(context, email, psw)) {
            return
        }

        AppUtil.closeInputMethod(context, regUserName!!)
        AppUtil.closeInputMethod(context, regUserAccount!!)
        AppUtil.closeInputMethod(context, regPass!!)

        // ToolUtil.showNetResult returns false to stop registration here.
        if (!ToolUtil.showNetResult(context)) {
            return
        }

        // Sex is 0 for male and 1 otherwise; unit is 0 for metric and 1 otherwise.
        val sex = if (regMale!!.isChecked) 0 else 1
        val innerUnit = if (regMetric!!.isChecked) 0 else 1
        val heightValue: Double
        // An empty list means the height picker was never opened.
        if (heightLeftList.size == 0) {
            ToastUtil.showToast(context as Activity, R.string.select_height_tip)
            return
        }

        // The default label means no height was confirmed with ok, or a unit change reset it.
        if (regHeight?.text.toString() == context.getString(R.string.height_default)) {
            ToastUtil.showToast(context as Activity, R.string.select_height_tip)
            return
        }

        // The two wheel strings are joined. With a foot mark, e.g. "5'8''", split("'") gives "5"
        // and "8", so the value is 5 × 12 + 8 = 68; otherwise the joined text is parsed directly
        // as a number.
        val height = heightLeftList[heighLeftPosition] + heightRightList[heighRightPosition]
        if (height.contains("'")) {
            val heightParts = height.split("'")
            heightValue = (heightParts[0].toInt() * 12 + heightParts[1].split("''")[0].toInt()).toDouble()
        } else {
            heightValue = height.toDouble()
        }

        if (weightLeftList.size == 0) {
            ToastUtil.showToast(context as Activity, R.string.select_weight_tip)
            return
        }

        if (regWeight?.text.toString() == context.getString(R.string.weight_default)) {
            ToastUtil.showToast(context as Activity, R.string.select_weight_tip)
            return
        }

        // The left and right weight strings are joined and parsed as one Double, so together they
        // must form a number.
        val weightValue = (weightLeftList[weighLeftPosition] + weightRightList[weighRightPosition]).toDouble()
        LogUtil.e(TAG, "heightValue =  $heightValue")
        LogUtil.e(TAG, "weightValue =  $weightValue")

        val pattern = "yyyyMMdd"
        if (YearLeftList.size == 0) {
            ToastUtil.showToast(context as Activity, R.string.select_birthday_tip)
            return
        }
        if (regBirthday?.text.toString() == context.getString(R.string.birthday_default)) {
            ToastUtil.showToast(context as Activity, R.string.select_birthday_tip)
            return
        }

        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH) + 1
        val day = calendar.get(Calendar.DATE)

        val birthYear = YearOtherList[YearhOtherPosition].toInt()
        val birthMonth = YearRightList[YearRightPosition].toInt()
        val birthDay = YearLeftList[YearLeftPosition].toInt()
        val sim = SimpleDateFormat(pattern)
        // Rejects the birthday when its year is the current year or later and its month is later
        // than this month, or its month is the current month and its day is later than today.
        if (birthYear >= year) {
            if (birthMonth >= month) {
                if (birthMonth == month) {
                    if (birthDay > day) {
                        ToastUtil.showToast(context as Activity, R.string.date_greater_than_current)
                        return
                    }
                } else {
                    ToastUtil.showToast(context as Activity, R.string.date_greater_than_current)
                    return
                }
            }
        }

        // Year, month and day strings are joined in that order to match the yyyyMMdd pattern, and
        // the parsed time in milliseconds is sent.
        val date = sim.parse(YearOtherList[YearhOtherPosition] + YearRightList[YearRightPosition] + YearLeftList[YearLeftPosition])
        // The loading dialog stays open until one of the server callbacks closes it.
        DialogUtil.showLoadingDialog(context, true)
        // The same unit code is sent for height and weight.
        pvServerCall!!.register(email, psw, 111, userNameVal, sex, heightValue, innerUnit, weightValue, innerUnit, date.time, pvServerCallback)
    }

    /**
     * Copies the form into the preferences wrapper and a HeightWeightDB row. It reads the name and
     * password fields, so it must run before reset() clears them.
     */
    private fun saveData() {
        val email = doCreateUserEmailByDeviceId()
        val psw = doCreateUserPsw()
        val sex = if (regMale!!.isChecked) 0 else 1
        val innerUnit = if (regMetric!!.isChecked) 0 else 1
        val heightValue: Double
        val height = heightLeftList[heighLeftPosition] + heightRightList[heighRightPosition]
        if (height.contains("'")) {
            val heightParts = height.split("'")
            heightValue = (heightParts[0].toInt() * 12 + heightParts[1].split("''")[0].toInt()).toDouble()
        } else {
            heightValue = height.toDouble()
        }

        val weightValue = (weightLeftList[weighLeftPosition] + weightRightList[weighRightPosition]).toDouble()
        // Year, month and day are joined here only for the log line below.
        val birthday = YearOtherList[YearhOtherPosition] + YearRightList[YearRightPosition] + YearLeftList[YearLeftPosition]
        pvSpCall!!.name = regUserName!!.text.toString()
        pvSpCall?.setAccountID(email)
        pvSpCall?.setPassword(psw)
        pvSpCall?.setUnit(innerUnit)
        pvSpCall?.setHeight(heightValue.toFloat())
        pvSpCall?.setWeight(weightValue.toFloat())

        pvSpCall?.setBirthdayYear(YearOtherList[YearhOtherPosition].toInt())
        pvSpCall?.setBirthdayMonth(YearRightList[YearRightPosition].toInt())
        pvSpCall?.setBirthdayDay(YearLeftList[YearLeftPosition].toInt())
        pvSpCall?.setGender(sex)

        // Saves the displayed height and weight strings and their wheel positions under the
        // generated email.
        var db = HeightWeightDB(email,
                innerUnit,
                m_height_value,
                m_weight_value,
                m_height_left_pos,
                m_height_right_pos,
                m_weight_left_pos,
                m_weight_right_pos)
        Log.d(TAG, db.toString())
        db.save()

        Log.e(TAG, "email = $email " +
                ",sex = $sex " +
                ",unit = $innerUnit" +
                ",heightValue = $heightValue" +
                ",weightValue = $weightValue " +
                ",birthday = $birthday"
        )
    }

    /**
     * A successful REGISTER marks the user as logged in and registered, then queries a DDID. A
     * successful query or creation finishes the flow: store data, clear the form, open the device
     * screen and drop this UI.
     */
    override fun onServerSuccess(requestType: RequestType, baseResponse: BaseResponse?) {
        when (requestType) {

            RequestType.REGISTER -> {
                pvSpCall.isSyncUserInfoToWatch = false
                PublicVar.setThirdPartyLogin(false)
                pvSpCall.setisShowGoogleFitSwitch(true)
                DialogUtil.closeDialog()
                pvSpCall?.setLogInState(true)
                pvSpCall?.setIsRegister(true)
                PublicVar.setThirdPartyLogin(false)
                // Uses the account id from pvSpCall, which saveData sets only later in this flow.
                pvServerCall!!.queryDDID(pvServerCallback, pvSpCall.getAccountID())
            }

            RequestType.QUERY_DDID, RequestType.CREATE_DD -> {
                DialogUtil.closeDialog()
                pvSpCall?.setLogInState(true)
                ToastUtil.showToast(context as Activity, R.string.s_successful)
                PublicVar.setThirdPartyLogin(false)
                // saveData must come before reset(), which empties the text fields saveData reads.
                saveData()
                reset()
                // The target screen depends on the GlobalApplication flag; in one branch the
                // device type is also set through PSP.
                UIManager.changeUI(if (GlobalApplication.isXlyne()) {
                    PSP.setDeviceType("Xlyne_L42A")
                    DeviceTypeUI::class.java
                } else {
                    SelectDeviceUI::class.java
                }, false)
                // This screen is removed after moving on, so going back does not return to a used
                // registration form.
                UIManager.deleteUI(RegistUI::class.java)
            }
            else -> {
            }
        }

    }

    /**
     * Closes the loading dialog and shows a toast chosen by request type and error code. The one
     * exception is a QUERY_DDID failure with 2005, which keeps the dialog and chains into
     * createDD.
     */
    override fun onServerFail(requestType: RequestType, errorCode: Int) {
        when (requestType) {
            RequestType.REGISTER -> {
                DialogUtil.closeDialog()
                when (errorCode) {
                    // Error 9999 shows the no-network toast and 8002 the account-exists toast;
                    // every other code shows the generic failure.
                    9999 -> ToastUtil.showToast(context as Activity, R.string.s_net_unconnect)
                    8002 -> ToastUtil.showToast(context as Activity, R.string.account_exist_tip)
                    else -> ToastUtil.showToast(context as Activity, R.string.s_failed)
                }
            }
            // createDD reads the name from the field, which is still filled because reset() runs
            // only after success.
            RequestType.QUERY_DDID -> if (errorCode == 2005) {
                pvServerCall!!.createDD(pvServerCallback, pvSpCall.getAccountID(), regUserName!!.text.toString(), pvSpCall.getDeviceType(), pvSpCall.getImagePath())
            } else {
                DialogUtil.closeDialog()
                ToastUtil.showToast(context as Activity, R.string.s_failed)
            }
            RequestType.CREATE_DD -> {
                DialogUtil.closeDialog()
                ToastUtil.showToast(context as Activity, R.string.s_failed)
            }
            else -> {
            }
        }

    }

    override fun getID(): String {
        return ID.REGISTUI
    }

    /**
     * When the panel is open, back only hides it; the scrolled positions stay and no backup is
     * restored. Otherwise it clears the form, returns to the screen chosen by value and removes
     * this UI.
     */
    override fun goBack() {
        if (isOpenSelectView) {
            isOpenSelectView = false
            select_view_content?.visibility = View.GONE
            return
        }
        reset()
        if (value < 0) {
            UIManager.changeUI(FirstInComeUI::class.java)
        } else {
            UIManager.changeUI(Login3PlusUI::class.java)
        }
        // value is cleared so a reused instance falls back to FirstInComeUI unless a new bundle
        // sets it.
        value = -1
        UIManager.deleteUI(RegistUI::class.java)
    }

    /**
     * The left wheel is shared by all three pickers; mCurrentSelect decides which position field
     * it updates.
     */
    var leftListener: ProfileWheelView.OnItemSelectedListener =
            object : ProfileWheelView.OnItemSelectedListener {
                override fun onItemSelected(view: ProfileWheelView, data: Any, position: Int) {
                    when (mCurrentSelect) {
                        HEIGHT -> {
                            heighLeftPosition = position
                            m_height_left_pos = position
                        }
                        WEIGHT -> {
                            weighLeftPosition = position
                            m_weight_left_pos = position
                        }
                        BIRHT -> {
                            YearLeftPosition = position
                        }
                    }
                }
            }

    /**
     * For the birthday picker, changing the month rebuilds the day list for that month and year
     * and resets the day to the first entry.
     */
    var rightListener: ProfileWheelView.OnItemSelectedListener =
            object : ProfileWheelView.OnItemSelectedListener {
                override fun onItemSelected(view: ProfileWheelView, data: Any, position: Int) {
                    when (mCurrentSelect) {
                        HEIGHT -> {
                            heighRightPosition = position
                            m_height_right_pos = position
                        }
                        WEIGHT -> {
                            weighRightPosition = position
                            m_weight_right_pos = position
                        }
                        BIRHT -> {
                            YearRightPosition = position

                            // E.g. a month entry "2" with year "2000" asks DataHelp for the days
                            // of month 2 of 2000.
                            YearLeftList = DataHelp.getYearLeftList(YearRightList[YearRightPosition].toInt(), YearOtherList[YearhOtherPosition].toInt())

                            YearLeftPosition = 0
                            select_left_view?.setData(YearLeftList, YearLeftPosition)
                        }
                    }
                }
            }

    /**
     * The third wheel stores its position; for the birthday picker it also rebuilds the day list
     * for the newly selected year.
     */
    var otherListener: ProfileWheelView.OnItemSelectedListener =
            object : ProfileWheelView.OnItemSelectedListener {
                override fun onItemSelected(view: ProfileWheelView, data: Any, position: Int) {
                    when (mCurrentSelect) {
                        HEIGHT -> {
                            heighOtherPosition = position
                        }
                        WEIGHT -> {
                            weighOtherPosition = position
                        }
                        BIRHT -> {
                            YearhOtherPosition = position

                            YearLeftList = DataHelp.getYearLeftList(YearRightList[YearRightPosition].toInt(), YearOtherList[YearhOtherPosition].toInt())

                            YearLeftPosition = 0
                            select_left_view?.setData(YearLeftList, YearLeftPosition)
                        }
                    }
                }
            }


    /**
     * Scratch values filled and read only inside the ok handler and emptied again by ok and
     * cancel.
     */
    var mStringLeftValue = ""
    var mStringRifhtValue = ""
    var mStringOtherValue = ""

    /**
     * Index of the year entry the year wheel starts on.
     */
    private val defaultYearIndex: Int
        get() = 100

    /**
     * Clears the radio groups (which triggers onCheckedChanged with no checked button), empties
     * the text fields and restores the default labels. The lists and wheel positions keep their
     * values.
     */
    private fun reset() {
        regSexGroup?.clearCheck()
        regLength?.clearCheck()

        regUserAccount?.setText("")
        regUserName?.setText("")
        regPass?.setText("")
        regHeight?.text = context.getString(R.string.height_default)
        regWeight?.text = context.getString(R.string.weight_default)
        regBirthday?.text = context.getString(R.string.birthday_default)
        mCurrentSelect = -1
    }

    /**
     * Reads the ANDROID_ID setting value and appends a fixed domain suffix to form the account
     * email.
     */
    private fun doCreateUserEmailByDeviceId(): String {
        val mUserEmail = Settings.System.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID)
        return "$mUserEmail@watch.com"
    }

    /**
     * Hides the soft keyboard through the inflated root view.
     */
    private fun closeInput() {
        AppUtil.closeInputMethod(context, middle)
    }

    /**
     * The password sent at registration is the raw text of the password field.
     */
    private fun doCreateUserPsw(): String {
        return regPass?.text.toString()
    }

    companion object {
        private var TAG = "注册界面"
    }
}
