/*
 * Runs the account profile screen. The user edits name, gender, height, weight and birthday,
 * changes the avatar, and saves the result to preferences, a local per-account height/weight row,
 * the server and the device. initData reads stored values and clamps the birthday. Through
 * setBuildHeightAndWeight it loads or converts the height/weight row into display texts and wheel
 * positions. Tapping a field sets mCurrentSelect and fills one shared three-wheel picker; the
 * wheel listeners write positions into per-field fields, and ok turns them into the texts that
 * goSave parses. goSave validates, writes everything and calls the server, whose success callback
 * stores the row again and starts device sync.
 */
package cn.selnorex.common.view.ui.threeplus.ui.commenu

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.model.UserInfo
import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToastUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.custom.ProfileWheelView
import cn.selnorex.common.view.ui.dialog.AlbumDialog
import cn.selnorex.common.view.ui.threeplus.ui.datahelp.DataHelp
import cn.selnorex.common.view.ui.threeplus.ui.datahelp.SyncUserInfoToDevice
import cn.selnorex.common.view.ui.threeplus.ui.home.MainUI
import cn.selnorex.common.view.ui.threeplus.ui.settingcomm.SettingCommChangePassWordUI
import cn.selnorex.db.implement.MDB
import cn.selnorex.db.mode.HeightWeightDB
import cn.selnorex.presenter.implement.PBluetooth
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.server.mode.base.BaseResponse

import com.facebook.drawee.view.SimpleDraweeView
import com.vdurmont.emoji.EmojiParser
import com.xlyne.IVE.R

import java.io.File
import java.util.ArrayList
import java.util.Calendar
import java.util.GregorianCalendar

/**
 * Picker state lives in mutable fields rather than being passed between methods, so call order
 * matters. initData must run before a picker opens or goSave reads the lists, because it sets
 * mCalendar and fills the birthday, height and weight lists.
 */
class CommenuAccountUI(context: Context) : BaseUI(context) {

    var account_email: TextView? = null

    var account_height: TextView? = null

    var account_icon: SimpleDraweeView? = null

    var account_logout: Button? = null

    var account_sex: TextView? = null

    var account_username: EditText? = null

    var account_weight: TextView? = null

    var cancel: TextView? = null

    /**
     * The avatar source dialog, kept so goneDialog can dismiss it on pause and before the camera
     * or album opens.
     */
    var dialog: AlbumDialog? = null

    var layout_birthday: RelativeLayout? = null

    var layout_change_password: RelativeLayout? = null

    var layout_gender: RelativeLayout? = null

    var layout_height: RelativeLayout? = null

    var layout_weight: RelativeLayout? = null

    var ok: TextView? = null

    var select_left_view: ProfileWheelView? = null

    var select_other_view: ProfileWheelView? = null

    var select_right_view: ProfileWheelView? = null

    /**
     * Holds the three wheels. It is shown while isOpenSelectView is true and hidden by ok, cancel,
     * a tap on the name field, goSave and goBack.
     */
    var select_view_content: RelativeLayout? = null

    var tv_date_show: TextView? = null

    /**
     * Birthday wheel indexes: left is day minus 1, right is month minus 1, and other is year minus
     * 1900, as initData and the cancel branch set them.
     */
    var YearLeftPosition: Int = 0

    var YearRightPosition: Int = 0

    var YearhOtherPosition: Int = 0

    /**
     * Avatar file picked by camera or album. setAvatarIcon builds it from the path in the bundle
     * and it is handed to showPhoto.
     */
    private var file: File? = null

    /**
     * Gender index into genderList, and also the value sent to preferences, server and device.
     * initData sets 0 for a stored gender of 0 and 1 for anything else.
     */
    var genderPosition: Int = 0

    /**
     * Height wheel indexes, set by the wheel listeners and setBuildHeightAndWeight and read by ok.
     * goSave stores the left and right ones in the local row; the other index only goes back to
     * its wheel and to a log line.
     */
    var heighLeftPosition: Int = 0

    var heighOtherPosition: Int = 0

    var heighRightPosition: Int = 0

    /**
     * Blocks a second field from opening the picker while one is shown. The four field taps return
     * early while it is true, and the first goBack only clears it.
     */
    var isOpenSelectView: Boolean = false

    /**
     * Tells onPermissionsGranted which path to take: true goes to grantedCameraDetail, false to
     * grantedWriteStorageDetail.
     */
    var isTakePhoto: Boolean = false

    /**
     * Set in initData. The birthday lists are built from its year and month, and
     * setSelectViewState dereferences it with !! when those lists are empty.
     */
    var mCalendar: Calendar? = null

    /**
     * Last result Intent given to onActivityResult, exposed through its getter and setter.
     */
    private var mCurrentIntentData: Intent? = null

    /**
     * Set to the same File as file in setAvatarIcon. In this class it is read only for a log line
     * and by its getter.
     */
    private var mFileBefore: File? = null

    /**
     * Positions worked out by setBuildHeightAndWeight from the stored row, from defaults or from a
     * unit conversion. They are then copied into the cache fields and into the heigh and weigh
     * position fields the picker uses.
     */
    var m_height_left_pos: Int = 0

    var m_height_left_pos_cache: Int = 0

    var m_height_right_pos: Int = 0

    var m_height_right_pos_cache: Int = 0

    var m_weight_left_pos: Int = 0

    var m_weight_left_pos_cache: Int = 0

    var m_weight_right_pos: Int = 0

    var m_weight_right_pos_cache: Int = 0

    /**
     * Local per-account row holding the unit, the height and weight display texts and four wheel
     * positions. setBuildHeightAndWeight loads it, or creates it when missing; goSave and
     * onServerSuccess rebuild it.
     */
    var unitDBS: HeightWeightDB? = null

    /**
     * Snapshot of the stored profile, built at the end of setBuildHeightAndWeight and cleared in
     * goBack.
     */
    var userInfo: UserInfo? = null

    /**
     * Weight wheel indexes, handled the same way as the height ones.
     */
    var weighLeftPosition: Int = 0

    var weighOtherPosition: Int = 0

    var weighRightPosition: Int = 0

    /**
     * Codes for mCurrentSelect, which picks the field the shared wheels edit; -1 means no picker
     * is open.
     */
    val GENDER = 1

    val HEIGHT = 2

    val WEIGHT = 3

    var mCurrentSelect = -1


    /**
     * Scratch parts that ok joins into the height, weight or birthday text.
     */
    var mStringLeftValue = ""

    var mStringRifhtValue = ""

    var mStringOtherValue = ""

    val BIRTHDAY = 4

    /**
     * Wheel contents from DataHelp. The height and weight lists are chosen by unit, and the index
     * fields above point into them.
     */
    var heightLeftList = ArrayList<String>()

    var heightRightList = ArrayList<String>()

    var heightOtherList = ArrayList<String>()

    var weightLeftList = ArrayList<String>()

    var weightRightList = ArrayList<String>()

    var weightOtherList = ArrayList<String>()

    /**
     * Birthday lists: days for the left wheel, months for the right and years for the other. The
     * day list depends on the chosen month and year and is rebuilt when either changes.
     */
    var YearLeftList = ArrayList<String>()

    var YearRightList = ArrayList<String>()

    var YearOtherList = ArrayList<String>()

    var genderList = ArrayList<String>()

    /**
     * Set once the user has chosen camera or album, which makes setAvatarIcon load the picked file
     * instead of the stored avatar; goBack clears it.
     */
    private var isSnap: Boolean? = false

    /**
     * Display texts that goSave parses. A height ending in "ft in" goes through DataHelp.toFt, and
     * any other is read before "cm". A weight containing the unit_lbs string is read before it,
     * and any other before "kg".
     */
    var m_height_value = "3'0''ft in"

    var m_weight_value = "70.0" + context.resources.getString(R.string.unit_lbs)

    /**
     * Inflates the layout and looks up every view; no stored data is read here, that happens in
     * initData.
     */
    override fun init() {
        val view = View.inflate(getContext(), R.layout.commenu_account_ui, null)
        // middle is the BaseUI container every lookup below goes through.
        middle = view as ViewGroup
        layout_gender = middle?.findViewById<RelativeLayout>(R.id.layout_gender)
        layout_height = middle?.findViewById<RelativeLayout>(R.id.layout_height)
        layout_weight = middle?.findViewById<RelativeLayout>(R.id.layout_weight)
        layout_birthday = middle?.findViewById<RelativeLayout>(R.id.layout_birthday)
        layout_change_password = middle?.findViewById<RelativeLayout>(R.id.layout_change_password)
        account_icon = middle?.findViewById<SimpleDraweeView>(R.id.account_icon)
        account_username = middle?.findViewById<EditText>(R.id.account_username)
        account_sex = middle?.findViewById<TextView>(R.id.account_sex)
        account_height = middle?.findViewById<TextView>(R.id.account_height)
        account_weight = middle?.findViewById<TextView>(R.id.account_weight)
        account_email = middle?.findViewById<TextView>(R.id.account_email)
        tv_date_show = middle?.findViewById<TextView>(R.id.tv_date_show)
        account_logout = middle?.findViewById<Button>(R.id.account_logout)
        select_view_content = middle?.findViewById<RelativeLayout>(R.id.select_view_content)
        cancel = middle?.findViewById<TextView>(R.id.cancel)
        ok = middle?.findViewById<TextView>(R.id.ok)
        select_left_view = middle?.findViewById<ProfileWheelView>(R.id.select_left_view)
        select_right_view = middle?.findViewById<ProfileWheelView>(R.id.select_right_view)
        select_other_view = middle?.findViewById<ProfileWheelView>(R.id.select_other_view)

        // Taps on these ten views reach onClick; all other views are only looked up.
        setOnClickListener(
            account_icon, account_logout, layout_change_password, account_username, account_sex, account_height,
            account_weight, tv_date_show, cancel, ok
        )
        Log.e(TAG, "初始化")
    }

    /**
     * Fills the shared wheels for the chosen field. Gender shows only the left wheel, while
     * height, weight and birthday show all three, each placed at the stored index for that field.
     */
    fun setSelectViewState(type: Int) {
        Log.e(TAG, "打开选项类型")
        if (type == GENDER) {
            select_left_view?.setVisibility(View.VISIBLE)
            select_right_view?.setVisibility(View.GONE)
            select_other_view?.setVisibility(View.GONE)
            genderList = DataHelp.getGenderString(getContext())
            select_left_view?.setData(genderList, genderPosition, false, false, 2)
        } else if (type == HEIGHT) {
            select_left_view?.setVisibility(View.VISIBLE)
            select_right_view?.setVisibility(View.VISIBLE)
            select_other_view?.setVisibility(View.VISIBLE)
            // A unit of 0 takes the metric lists and any other value the imperial ones, so a null
            // pvSpCall also lands in the imperial branch.
            if (pvSpCall?.getUnit() == 0) {
                heightLeftList = DataHelp.getHeightLeftList(0)
                heightRightList = DataHelp.getHeightRightList(0)
                heightOtherList = DataHelp.getHeightOtherList(0)
            } else {
                heightLeftList = DataHelp.getHeightLeftList(1)
                heightRightList = DataHelp.getHeightRightList(1)
                heightOtherList = DataHelp.getHeightOtherList(1)
            }
            select_left_view?.setData(heightLeftList, heighLeftPosition, true, true, 6)
            select_right_view?.setData(heightRightList, heighRightPosition, true, true, 6)
            select_other_view?.setData(heightOtherList, heighOtherPosition)
        } else if (type == WEIGHT) {
            select_left_view?.setVisibility(View.VISIBLE)
            select_right_view?.setVisibility(View.VISIBLE)
            select_other_view?.setVisibility(View.VISIBLE)
            val unit = pvSpCall?.getUnit()
            // The right weight list is the same for both units; only the left and other lists
            // depend on the unit.
            weightRightList = DataHelp.getWeightRightList()
            if (unit == 0) {
                weightLeftList = DataHelp.getWeightLeftList(0)
                weightOtherList = DataHelp.getWeightOtherList(0)
            } else {
                weightLeftList = DataHelp.getWeightLeftList(1)
                weightOtherList = DataHelp.getWeightOtherList(1)
            }
            select_left_view?.setData(weightLeftList, weighLeftPosition, true, true, 6)
            select_right_view?.setData(weightRightList, weighRightPosition, true, true, 6)
            select_other_view?.setData(weightOtherList, weighOtherPosition)
        } else if (type == BIRTHDAY) {
            select_left_view?.setVisibility(View.VISIBLE)
            select_right_view?.setVisibility(View.VISIBLE)
            select_other_view?.setVisibility(View.VISIBLE)
            // Birthday lists are built here only when the day list is empty. After initData they
            // are normally filled, so the existing lists are reused, including a day list rebuilt
            // by the month or year listener or by cancel.
            if (YearLeftList.size <= 0) {
                val i = mCalendar!!.get(Calendar.MONTH) + 1
                YearLeftList = DataHelp.getYearLeftList(i, mCalendar!!.get(Calendar.YEAR))
                YearRightList = DataHelp.getYearRightList()
                YearOtherList = DataHelp.getYearOtherList(mCalendar!!.get(Calendar.YEAR))
            }
            select_left_view?.setData(YearLeftList, YearLeftPosition, true, true, 6)
            select_right_view?.setData(YearRightList, YearRightPosition, true, true, 6)
            select_other_view?.setData(YearOtherList, YearhOtherPosition, true, true, 6)
        }
    }

    /**
     * Validates, closes the picker, parses the texts, writes preferences and the local row, sends
     * the server edit and, unless the device type is "LITE", starts device sync. Each failed check
     * shows a toast and returns before anything is written.
     */
    override fun goSave() {
        // A "LITE" device must be connected over Bluetooth before saving; other device types may
        // save while disconnected.
        if (!PBluetooth.isConnect() && pvSpCall!!.getDeviceType() == "LITE") {
            Log.e(TAG, "28T蓝牙未连接不能设置个人信息")
            ToastUtil.showToast(getContext() as Activity, R.string.device_disconnected_tip)
            return
        }
        Log.e(TAG, "保存操作")
        val userName = account_username?.text.toString()
        if (userName.isEmpty()) {
            ToastUtil.showToast(getContext() as Activity, R.string.s_user_name_null)
            return
        }
        // Names over 50 characters are refused locally; the server's error 2033 gives the same
        // message in onServerFail.
        if (userName.length > 50) {
            ToastUtil.showToast(getContext() as Activity, R.string.account_username_length_max)
            return
        }
        var height: Float?
        var weight: Float?
        val nameWithoutEmoji = EmojiParser.removeAllEmojis(userName)
        // Emoji are detected by comparing the name with its emoji-stripped copy; any difference
        // means at least one emoji was removed.
        if (nameWithoutEmoji != userName) {
            ViewUtil.showToast(getContext(), R.string.s_can_not_contain_emoji)
            return
        }
        // The saved height and weight come from the texts last set by ok or
        // setBuildHeightAndWeight, not from wheels moved without pressing ok.
        select_view_content?.visibility = View.GONE
        isOpenSelectView = false
        // With mCurrentSelect at -1, a later ok or wheel callback changes nothing until a field is
        // tapped again.
        mCurrentSelect = -1
        // Example: the default "90.0 cm" splits on "cm" to "90.0 ", which toFloat reads as 90.0
        // because Java float parsing trims surrounding whitespace.
        if (m_height_value!!.contains("ft in")) {
            height = DataHelp.toFt(m_height_value!!).toFloat()
        } else {
            height = m_height_value!!.split("cm")[0].toFloat()
        }
        val lbs = getContext()!!.resources.getString(R.string.unit_lbs)
        // Example: "30.0 kg" gives 30.0, and the imperial default "70.0" followed by unit_lbs
        // gives 70.0.
        if (m_weight_value!!.contains(lbs)) {
            weight = m_weight_value!!.split(lbs)[0].toFloat()
        } else {
            weight = m_weight_value!!.split("kg")[0].toFloat()
        }
        // The left wheel holds days, the right months and the other years, as the birthday
        // setters below show.
        val day: String = YearLeftList!![YearLeftPosition]
        val month: String = YearRightList!![YearRightPosition]
        val year: String = YearOtherList!![YearhOtherPosition]
        val instance = Calendar.getInstance()
        val currentYear = instance.get(Calendar.YEAR)
        val currentMonth = instance.get(Calendar.MONTH) + 1
        val currentDay = instance.get(Calendar.DAY_OF_MONTH)
        val birthYear = Integer.parseInt(year)
        val birthMonth = Integer.parseInt(month)
        val birthDay = Integer.parseInt(day)
        // The check applies only when the birth year is not before the current year and the month
        // is not before the current month. With the current month 3 and day 15, month 3 day 16 or
        // month 4 is rejected, while month 3 day 15 or month 2 passes.
        if (birthYear >= currentYear && birthMonth >= currentMonth) {
            if (birthMonth == currentMonth) {
                if (birthDay > currentDay) {
                    ToastUtil.showToast(getContext() as Activity, R.string.account_data_max)
                    return
                }
            } else if (birthMonth > currentMonth) {
                ToastUtil.showToast(getContext() as Activity, R.string.account_data_max)
                return
            }
        }
        val syncText = getContext()!!.resources.getString(R.string.s_data_sync)
        // onServerSuccess and onServerFail close this progress dialog.
        DialogUtil.showProgressDialog(getContext(), syncText, false)
        // The one name is stored as name, first name and last name alike.
        this.pvSpCall!!.setName(userName)
        this.pvSpCall!!.setFirstName(userName)
        this.pvSpCall!!.setLastName(userName)
        this.pvSpCall!!.setGender(genderPosition)
        // Birthday parts are parsed from the list entries at the chosen indexes, not from the
        // indexes themselves.
        this.pvSpCall!!.setBirthdayYear(Integer.parseInt(YearOtherList!![YearhOtherPosition]))
        this.pvSpCall!!.setBirthdayMonth(Integer.parseInt(YearRightList!![YearRightPosition]))
        this.pvSpCall!!.setBirthdayDay(Integer.parseInt(YearLeftList!![YearLeftPosition]))
        this.pvSpCall!!.setHeight(height)
        this.pvSpCall!!.setWeight(weight)
        // Writes the current unit back unchanged.
        this.pvSpCall!!.setUnit(pvSpCall!!.getUnit())
        LogUtil.e(TAG, "aa:" + heighLeftPosition + "/" + heighRightPosition + "/" + heighOtherPosition)
        LogUtil.e(TAG, "bb:" + weighLeftPosition + "/" + weighRightPosition + "/" + weighOtherPosition)
        // The local row is written before the server answers, with the current texts and wheel
        // indexes. The other-wheel indexes are only logged, not stored.
        unitDBS = HeightWeightDB(
            pvSpCall?.getAccountID(),
            pvSpCall?.getUnit(),
            m_height_value,
            m_weight_value,
            heighLeftPosition,
            heighRightPosition,
            weighLeftPosition,
            weighRightPosition
        )
        MDB.updateUnitDbs(pvSpCall?.getAccountID(), unitDBS)
        // GregorianCalendar months start at 0, hence birthMonth - 1: month 3 becomes index 2,
        // March. The millis are for local midnight of that day.
        pvServerCall.accountEdit(userName, genderPosition, height.toDouble(), pvSpCall!!.getUnit(), weight.toDouble(), pvSpCall!!.getUnit(),
            GregorianCalendar(birthYear, birthMonth - 1, birthDay).timeInMillis, pvServerCallback)
        // "LITE" devices skip device sync; the server edit is already sent by this point.
        if (pvSpCall?.getDeviceType() == "LITE") {
            return
        }
        //进行同步至设备
        val i = Calendar.getInstance().get(Calendar.YEAR)
        // Age is the difference of years only: a birth year 30 before the current one gives 30
        // even before this year's birthday.
        val userAge = i - Integer.parseInt(YearOtherList!![YearhOtherPosition])
        if (SyncUserInfoToDevice.getSyncState() != 1) {//判断同步是否正在进行中
            SyncUserInfoToDevice.startSync(
                userAge,
                genderPosition,
                Integer.parseInt(YearOtherList!![YearhOtherPosition]),
                Integer.parseInt(YearRightList!![YearRightPosition]),
                Integer.parseInt(YearLeftList!![YearLeftPosition]),
                this.pvSpCall!!.getStepGoal(),
                pvSpCall?.getDeviceType(),
                pvSpCall?.getAccountID(),
                pvSpCall?.getMAC()
            )
        }
    }

    /**
     * Called when a server request succeeds. For the account edit it rewrites the local row,
     * confirms with a toast and, for non-"LITE" devices, starts device sync again. The sync-state
     * check skips that start while the sync begun by goSave still reports 1.
     */
    override fun onServerSuccess(requestType: PVServerCallback.RequestType, baseResponse: BaseResponse?) {
        Log.e(TAG, "同步至网络成功，本地数据开始更新")
        // Closes the progress dialog goSave opened; an avatar upload also ends here.
        DialogUtil.closeDialog()
        when (requestType) {
            PVServerCallback.RequestType.ACCOUNT_EDIT -> {
                // Like goSave, this stores the current wheel positions.
                unitDBS = HeightWeightDB(
                    pvSpCall?.getAccountID(),
                    pvSpCall?.getUnit(),
                    m_height_value,
                    m_weight_value,
                    heighLeftPosition,
                    heighRightPosition,
                    weighLeftPosition,
                    weighRightPosition
                )
                MDB.updateUnitDbs(pvSpCall?.getAccountID(), unitDBS)
                ToastUtil.showToast(getContext() as Activity, R.string.s_successful)
                if (pvSpCall?.getDeviceType() == "LITE") {
                    return
                }
                //进行同步至设备
                val i = Calendar.getInstance().get(Calendar.YEAR)
                val userAge = i - Integer.parseInt(YearOtherList!![YearhOtherPosition])
                if (SyncUserInfoToDevice.getSyncState() != 1) {//判断同步是否正在进行中
                    SyncUserInfoToDevice.startSync(
                        userAge,
                        genderPosition,
                        Integer.parseInt(YearOtherList!![YearhOtherPosition]),
                        Integer.parseInt(YearRightList!![YearRightPosition]),
                        Integer.parseInt(YearLeftList!![YearLeftPosition]),
                        pvSpCall!!.getStepGoal(),
                        pvSpCall?.getDeviceType(),
                        pvSpCall?.getAccountID(),
                        pvSpCall?.getMAC()
                    )
                }
            }

            // The upload result is only logged, since showPhoto already updated the avatar view
            // and preferences.
            PVServerCallback.RequestType.UPLOAD_IMAGE -> {
                Log.e(TAG, "头像上传成功！！")
            }
            else -> {}
        }
    }

    /**
     * Error code 2033 maps to the name-length message and any other code to a generic failure. The
     * preferences and local row written by goSave are left as they are.
     */
    override fun onServerFail(requestType: PVServerCallback.RequestType, errorCode: Int) {
        Log.e(TAG, "同步网络失败")
        DialogUtil.closeDialog()
        when (requestType) {
            PVServerCallback.RequestType.ACCOUNT_EDIT -> {
                if (errorCode == 2033) {
                    ToastUtil.showToast(getContext() as Activity, R.string.account_username_length_max)
                } else {
                    ToastUtil.showToast(getContext() as Activity, R.string.s_failed)
                }
            }

            // A failed upload is only logged; the new avatar stays in the view and preferences.
            PVServerCallback.RequestType.UPLOAD_IMAGE -> {
                Log.e(TAG, "头像上传失败！！")
            }
            else -> {}
        }
    }


    fun getMCurrentIntentData(): Intent? {
        return mCurrentIntentData
    }

    fun setMCurrentIntentData(mCurrentIntentData: Intent?) {
        this.mCurrentIntentData = mCurrentIntentData
    }


    /**
     * Keeps the result Intent, then passes the request to ToolUtil.onActivityResult along with
     * this screen's bundle.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e(TAG, "onActivityResult 回调")
        mCurrentIntentData = data
        if (data != null) {
            Log.e(TAG, "onActivityResult 回调,data 含有数据 ！")
        } else {
            Log.e(TAG, "onActivityResult 回调,data 不含数据！！")
        }
        ToolUtil.onActivityResult(getContext(), getBundle(), null, requestCode, resultCode, data)
    }

    /**
     * Routes a permission grant by isTakePhoto, which the avatar dialog sets before requesting
     * permission.
     */
    override fun onPermissionsGranted(i: Int, list: List<String>) {
        if (isTakePhoto) {
            Log.e(TAG, "打开相机？？")
            grantedCameraDetail()
        } else {
            Log.e(TAG, "哪个操作？？")
            grantedWriteStorageDetail()
        }
    }


    /** Leaving the screen also closes the avatar dialog. */
    override fun onPause() {
        super.onPause()
        goneDialog()
    }

    /**
     * Dismisses the avatar dialog if one was created; before the first avatar tap it does nothing.
     */
    private fun goneDialog() {
        if (dialog != null) {
            dialog!!.isVisible()
            dialog?.dismiss()
        }
    }

    /**
     * grantedPermissionType selects the step: 0 opens the album, 1 the camera, and 2 shows the
     * file picked earlier. isSnap is set before opening either, so the next setAvatarIcon takes
     * the picked-file path.
     */
    override fun grantedWriteStorageDetail() {
        Log.d(TAG, "grantedWriteStorageDetail")
        when (grantedPermissionType) {
            0 -> {
                goneDialog()
                Log.e(TAG, "打开相册")
                isSnap = true
                ToolUtil.openCameraOrAlbum(getContext() as Activity, false)
            }

            1 -> {
                goneDialog()
                Log.e(TAG, "打开相机")
                isSnap = true
                ToolUtil.openCameraOrAlbum(getContext() as Activity, true)
            }

            2 -> {
                Log.e(TAG, "拍照或者相册回调")
                showPhoto(file)
            }
            else -> {}
        }
    }

    /**
     * A path of more than two characters counts as a chosen image. It is shown in the avatar view,
     * saved to preferences and uploaded, and the upload result arrives as UPLOAD_IMAGE in the
     * server callbacks.
     */
    private fun showPhoto(file: File?) {
        Log.e(TAG, "展示图片")
        try {
            Log.e(TAG, "file.absolutePath = " + file?.absolutePath)
            Log.e(TAG, "mFileBefore.absolutePath = " + mFileBefore?.absolutePath)
        } catch (e: Exception) {
            Log.e(TAG, "获取文件路径出现异常")
        }

        if (file?.absolutePath?.length!! > 2) {
            Log.e(TAG, "用户已经选择了图片，并设置成功了！ ")
            val uri = Uri.fromFile(file)
            AppUtil.updateHeadPhoto(account_icon!!, pvSpCall, uri, getContext())
            pvSpCall!!.setImagePath(file?.absolutePath)
            pvServerCall.uploadImage(file, pvServerCallback)
        } else {
            Log.e(TAG, "认为用户没有选择图片")
        }
    }

    /**
     * Camera grant path, doing the same as grantedPermissionType 1 in grantedWriteStorageDetail.
     */
    override fun grantedCameraDetail() {
        Log.e(TAG, "打开相积极")
        goneDialog()
        isSnap = true
        ToolUtil.openCameraOrAlbum(getContext() as Activity, true)
    }

    /**
     * Hides the keyboard for the name field before the picker or avatar dialog opens, and keeps
     * the field focusable so it can be edited again.
     */
    fun closeCustomEdNameInput() {
        val context = getContext()
        AppUtil.closeInputMethod(context, account_username!!)
        account_username?.setFocusable(true)
        account_username?.setFocusableInTouchMode(true)
    }

    /**
     * Field taps share one pattern: hide the keyboard, return if a picker is already open, then
     * mark it open, record the field in mCurrentSelect and fill the wheels.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.account_height -> {
                closeCustomEdNameInput()
                if (isOpenSelectView) {
                    return
                }
                isOpenSelectView = true
                select_view_content?.visibility = View.VISIBLE
                mCurrentSelect = HEIGHT
                setSelectViewState(mCurrentSelect)
            }
            // The dialog only records the source and asks for a permission; the camera or album
            // opens from the grant callback.
            R.id.account_icon -> {
                closeCustomEdNameInput()
                // The status listener is set again on every avatar tap.
                dialog = AlbumDialog.getInstance()
                dialog?.setOnDialogStatusClickListener(object : AlbumDialog.OnDialogStatusClickListener {
                    override fun onAlbumStatusClick() {
                        Log.d(TAG, "点击相册")
                        isTakePhoto = false
                        grantedPermissionType = 0
                        openPermissionWriteStorage()
                    }

                    override fun onCameraStatusClick() {
                        Log.d(TAG, "点击相机")
                        isTakePhoto = true
                        grantedPermissionType = 1
                        openPermissionCamera()
                    }
                })
                dialog?.show(getContext() as Activity)
            }
            // Logout is handed to ViewUtil.ExistAccount along with the database and preference
            // callbacks.
            R.id.account_logout -> ViewUtil.ExistAccount(
                getContext() as Activity,
                pvDbCall,
                pvSpCall
            )
            R.id.account_sex -> {
                closeCustomEdNameInput()
                if (isOpenSelectView) {
                    return
                }
                isOpenSelectView = true
                select_view_content?.visibility = View.VISIBLE
                mCurrentSelect = GENDER
                setSelectViewState(mCurrentSelect)
            }
            // Tapping the name closes any open picker without applying its wheels.
            R.id.account_username -> {
                select_view_content?.visibility = View.GONE
                isOpenSelectView = false
                mCurrentSelect = -1
            }
            R.id.account_weight -> {
                closeCustomEdNameInput()
                if (isOpenSelectView) {
                    return
                }
                isOpenSelectView = true
                select_view_content?.visibility = View.VISIBLE
                mCurrentSelect = WEIGHT
                setSelectViewState(mCurrentSelect)
            }

            R.id.cancel -> {
                isOpenSelectView = false
                select_view_content?.visibility = View.GONE
                // The save reads the gender and birthday positions, so a cancel puts them back to
                // what the screen shows.
                if (mCurrentSelect == GENDER) genderPosition = genderList.indexOf(account_sex?.text.toString())
                if (mCurrentSelect == BIRTHDAY) {
                    // The text has the day.month.year shape that initData writes. Day 5, month 3
                    // and year Y give day index 4, month index 2 and year index Y - 1900, and the
                    // day list is rebuilt for that month and year.
                    val (day, month, year) = tv_date_show?.text.toString().split(".").map { it.toInt() }
                    YearLeftList = DataHelp.getYearLeftList(month, year)
                    YearLeftPosition = day - 1
                    YearRightPosition = month - 1
                    YearhOtherPosition = year - 1900
                }
            }
            R.id.layout_change_password -> {
                UIManager.changeUI(SettingCommChangePassWordUI::class.java, false)
            }
            // Applies the open field's wheels to its display text; with mCurrentSelect at -1 it
            // only hides the picker.
            R.id.ok -> {
                isOpenSelectView = false
                select_view_content?.visibility = View.GONE
                if (mCurrentSelect == GENDER) {
                    account_sex?.text = genderList[genderPosition]
                } else if (mCurrentSelect == HEIGHT) {
                    mStringLeftValue = heightLeftList!![heighLeftPosition]
                    mStringRifhtValue = heightRightList!![heighRightPosition]
                    // Unit 1 gives "ft in"; any other unit, or a null pvSpCall, gives "cm". goSave
                    // detects imperial by this suffix, so the two must match.
                    mStringOtherValue = if (pvSpCall != null) {
                        if (pvSpCall!!.getUnit() == 1) {
                            "ft in"
                        } else {
                            "cm"
                        }
                    } else {
                        "cm"
                    }
                    m_height_value = mStringLeftValue + mStringRifhtValue + mStringOtherValue
                    account_height?.text = m_height_value
                } else if (mCurrentSelect == WEIGHT) {
                    mStringLeftValue = weightLeftList!![weighLeftPosition]
                    mStringRifhtValue = weightRightList!![weighRightPosition]
                    // Same rule for weight: unit_lbs for unit 1, otherwise "kg", matching the
                    // split goSave does.
                    mStringOtherValue = if (pvSpCall != null) {
                        if (pvSpCall!!.getUnit() == 1) {
                            getContext()!!.resources.getString(R.string.unit_lbs)
                        } else {
                            "kg"
                        }
                    } else {
                        "kg"
                    }
                    m_weight_value = mStringLeftValue + mStringRifhtValue + mStringOtherValue
                    account_weight?.text = m_weight_value
                } else if (mCurrentSelect == BIRTHDAY) {
                    mStringLeftValue = YearLeftList!![YearLeftPosition]
                    mStringRifhtValue = YearRightList!![YearRightPosition]
                    mStringOtherValue = YearOtherList!![YearhOtherPosition]
                    // Joined with dots so the cancel branch can split it back into day, month and
                    // year.
                    val date_show = (mStringLeftValue + "." + mStringRifhtValue + "." + mStringOtherValue)
                    tv_date_show?.text = date_show
                }
            }

            R.id.tv_date_show -> {
                closeCustomEdNameInput()
                if (isOpenSelectView) {
                    return
                }
                isOpenSelectView = true
                select_view_content?.visibility = View.VISIBLE
                mCurrentSelect = BIRTHDAY
                setSelectViewState(mCurrentSelect)
            }
        }
    }

    /**
     * Loads the profile into the views in this order: mCalendar first, then name, gender, email
     * and a clamped birthday, then the wheel listeners, the height/weight row and the avatar.
     */
    override fun initData() {
        mCalendar = Calendar.getInstance()
        account_username?.setText(pvSpCall!!.getName())
        pvSpCall?.getImagePath()
        Log.e(TAG, "用户头像  = " + pvSpCall?.getImagePath())
        val s = pvSpCall!!.getGender()
        val gender: String
        if (s == 0) {
            gender = getContext()!!.resources.getString(R.string.item_male)
            genderPosition = 0
        } else {
            gender = getContext()!!.resources.getString(R.string.item_female)
            genderPosition = 1
        }
        account_sex?.text = gender
        account_email?.text = pvSpCall?.getAccountID()

        // Out-of-range parts are repaired and stored back. A year before 1900 becomes 1900, a
        // month outside 1 to 12 becomes 12, and a day outside 1 to 31 becomes 1. A stored 0, 0, 0
        // thus shows "01.12.1900" with indexes 0, 11 and 0.
        var bir_year: Int = pvSpCall!!.getBirthdayYear()
        var bir_month: Int = pvSpCall!!.getBirthdayMonth()
        var bir_day: Int = pvSpCall!!.getBirthdayDay()

        YearhOtherPosition = bir_year - 1900
        if (YearhOtherPosition < 0) {
            YearhOtherPosition = 0
            pvSpCall?.setBirthdayYear(1900)
            bir_year = 1900
        }

        if (bir_month > 12 || bir_month < 1) {
            bir_month = 12
            pvSpCall?.setBirthdayMonth(bir_month)
        }
        if (bir_day < 1 || bir_day >= 32) {
            bir_day = 1
            pvSpCall?.setBirthdayDay(bir_day)
        }
        YearLeftPosition = bir_day - 1
        YearRightPosition = bir_month - 1
        val month_str: String
        // Month and day are padded to two digits, so month 3 shows as "03".
        if (bir_month < 10) {
            month_str = "0$bir_month"
        } else {
            month_str = bir_month.toString() + ""
        }
        val day_str: String
        if (bir_day < 10) {
            day_str = "0$bir_day"
        } else {
            day_str = bir_day.toString() + ""
        }
        val date_str = "$day_str.$month_str.$bir_year"
        tv_date_show?.text = date_str
        // Each listener writes into the fields of the field named by mCurrentSelect, so one set of
        // wheels serves every picker.
        select_left_view?.setOnItemSelectedListener(leftListener)
        select_right_view?.setOnItemSelectedListener(rightListener)
        select_other_view?.setOnItemSelectedListener(otherListener)
        setBuildHeightAndWeight()
        setAvatarIcon()
        // The change-password row is hidden in both branches; a third-party login also gets a
        // smaller email text.
        if (pvSpCall!!.getThirdPartLogin()) {
            layout_change_password?.visibility = View.GONE
            account_email?.textSize = 12f
        } else {
            layout_change_password?.visibility = View.GONE
        }
    }

    fun getMFileBefore(): File? {
        return mFileBefore
    }

    fun setMFileBefore(mFileBefore: File?) {
        this.mFileBefore = mFileBefore
    }

    /**
     * With isSnap set, it takes the picked path from the bundle under PublicConstant.AVATAR_PHOTO
     * and asks for storage permission with type 2, which leads through grantedWriteStorageDetail
     * to showPhoto. Otherwise AppUtil draws the stored avatar.
     */
    private fun setAvatarIcon() {
        LogUtil.i(TAG, "setAvatarIcon->isSnap: " + isSnap)
        if (isSnap!!) {
            Log.d(TAG, "从相册或者相机获取图片")
            val bundle = this.bundle
            val data: String = bundle?.getString(PublicConstant.AVATAR_PHOTO) ?: ""
            file = File(data)
            mFileBefore = file
            grantedPermissionType = 2
            openPermissionWriteStorage()
        } else {
            AppUtil.updateHeadPhoto(account_icon!!, pvSpCall)
        }
    }

    /**
     * Fills the height and weight texts and wheel indexes from the account's local row. With no
     * row it creates one with unit defaults; a row in the current unit is copied; a row in the
     * other unit is converted. Afterwards the birthday, height and weight lists and userInfo are
     * rebuilt.
     */
    fun setBuildHeightAndWeight() {

        var accountID = pvSpCall?.getAccountID()
        unitDBS = MDB.getHeightWeightDB(accountID)
        if (unitDBS != null) {
            Log.e(TAG, "--->" + unitDBS)
        } else {
            Log.e(TAG, "---> unitDBS = null")
        }
        val unit = pvSpCall!!.getUnit()
        // Defaults are 90.0 cm and 30.0 kg, or 3 ft 0 in and 70.0 lb, all at wheel index 0. Any
        // unit other than 0 or 1 keeps the current field values and saves them.
        if (unitDBS == null) {
            //如果数据库没有存值，则选用默认值
            if (unit == 0) {//对应cm/kg
                m_height_value = "90.0 cm"
                m_weight_value = "30.0 kg"

                m_height_right_pos = 0
                m_height_left_pos = m_height_right_pos
                m_weight_right_pos = 0
                m_weight_left_pos = m_weight_right_pos
            } else if (unit == 1) {//对应ft/lb
                m_height_value = "3'0''ft in"
                m_weight_value = "70.0" + getContext()!!.resources.getString(R.string.unit_lbs)

                m_height_right_pos = 0
                m_height_left_pos = m_height_right_pos
                m_weight_right_pos = 0
                m_weight_left_pos = m_weight_right_pos
            }

            unitDBS = HeightWeightDB(
                accountID, unit, m_height_value, m_weight_value, m_height_left_pos, m_height_right_pos,
                m_weight_left_pos, m_weight_right_pos
            )
            // Saving the new row means later loads in the same unit take the copy branch.
            unitDBS!!.save()
        } else {
            //比较本地存储值的单位，不同则转化
            var local_height: String?
            var local_weight: String?
            if (unitDBS!!.getUnit() == unit) {

                local_height = unitDBS!!.getHeightValue()
                m_height_value = local_height!!

                local_weight = unitDBS!!.getWeightValue()
                m_weight_value = local_weight!!

                m_height_left_pos = unitDBS!!.getH_left_pos()!!
                m_height_right_pos = unitDBS!!.getH_right_pos()!!

                m_weight_left_pos = unitDBS!!.getW_left_pos()!!
                m_weight_right_pos = unitDBS!!.getW_right_pos()!!
            } else {
                if (unit == 0) {//对应cm/kg
                    m_height_value = "90.0cm"
                    m_weight_value = "30.0kg"
                    m_height_right_pos = 0
                    m_height_left_pos = m_height_right_pos
                    m_weight_right_pos = 0
                    m_weight_left_pos = m_weight_right_pos
                    //表示，从ft/lb转化到cm/kg
                    local_height = unitDBS!!.getHeightValue()
                    local_weight = unitDBS!!.getWeightValue()

                    // DataHelp.toFt yields total inches here, since the imperial branch splits its
                    // result by 12. Dividing by 0.3937 inches per centimetre gives centimetres: 70
                    // inches is 177.8, truncated to 177 cm, clamped to 90..240, wheel index 177 -
                    // 90 = 87.
                    var height_float = DataHelp.toFt(local_height!!).toFloat()
                    var height = (height_float / 0.3937).toInt()
                    if (height > 240) {
                        height = 240
                    }
                    if (height < 90) {
                        height = 90
                    }

                    // Multiplying pounds by 0.4532 gives about kilograms: 150 lb is 67.98,
                    // truncated to 67 kg, clamped to 30..240, wheel index 67 - 30 = 37.
                    var weight_float = DataHelp.toLb(getContext(), local_weight!!).toFloat()
                    var weight = (weight_float * 0.4532).toInt()
                    if (weight < 30) {
                        weight = 30
                    }
                    if (weight > 240) {
                        weight = 240
                    }

                    // The converted right indexes stay 0, so the right wheels start at their first
                    // entry.
                    m_height_value = height.toString() + ".0" + " " + "cm"
                    m_weight_value = weight.toString() + ".0" + " " + "kg"
                    m_height_left_pos = height - 90
                    m_weight_left_pos = weight - 30

                    if (m_weight_left_pos < 0) {
                        m_weight_left_pos = 0
                        m_weight_right_pos = 0
                        m_weight_value = weight.toString() + ".0" + " " + "kg"
                    }

                } else if (unit == 1) {//对应ft/lb
                    m_height_value = "3'0''ft in"
                    m_weight_value = "70.0" + getContext()!!.resources.getString(R.string.unit_lbs)

                    m_height_right_pos = 0
                    m_height_left_pos = m_height_right_pos
                    m_weight_right_pos = 0
                    m_weight_left_pos = m_weight_right_pos

                    //表示，从cm/kg转化到ft/lb
                    local_height = unitDBS!!.getHeightValue()
                    local_weight = unitDBS!!.getWeightValue()
                    // The pound value is matched against the imperial left weight list by integer
                    // value; with no match the left index stays 0.
                    var weightLeft: MutableList<String> = DataHelp.getWeightLeftList(1)

                    val height = DataHelp.toFt(local_height!!)
                    // Total inches are split into feet and inches. 70 gives 5 ft 10 in, shown as
                    // 5'10''ft in, with left index 5 - 3 = 2 and right index 10. Under 3 ft
                    // becomes 3'0'', and 7 ft or more uses left index 4.
                    var feet = height / 12
                    var inches = height % 12
                    var weight = DataHelp.toLb(getContext(), local_weight!!)
                    for (i: Int in 0..weightLeft!!.size - 1) {
                        if (weight == weightLeft.get(i).toInt()) {
                            m_weight_left_pos = i
                        }
                    }

                    if (feet < 3) {
                        feet = 3
                        inches = 0
                    }

                    m_height_value = feet.toString() + "'" + inches.toString() + "''" + "ft in"
                    var f_leftpos = feet
                    if (f_leftpos <= 3) {
                        f_leftpos = 0
                    } else if (f_leftpos >= 7) {
                        f_leftpos = 4
                    } else {
                        f_leftpos = f_leftpos - 3
                    }
                    m_weight_value = weight.toString() + ".0" + getContext()!!.resources.getString(R.string.unit_lbs)
                    m_height_left_pos = f_leftpos
                    m_height_right_pos = inches
                }
            }
        }
        // The derived indexes become the picker positions used by setSelectViewState, the
        // listeners and ok.
        m_height_left_pos_cache = m_height_left_pos
        m_height_right_pos_cache = m_height_right_pos
        m_weight_left_pos_cache = m_weight_left_pos
        m_weight_right_pos_cache = m_weight_right_pos
        heighLeftPosition = m_height_left_pos
        heighRightPosition = m_height_right_pos
        weighLeftPosition = m_weight_left_pos
        weighRightPosition = m_weight_right_pos

        Log.e(TAG, "身高值=" + m_height_value + ",体重值=" + m_weight_value)
        account_height?.text = m_height_value
        account_weight?.text = m_weight_value

        val s = pvSpCall!!.getUnit()

        // The day list follows the stored birthday month and year, which initData has already
        // clamped.
        YearOtherList = DataHelp.getYearOtherList(mCalendar!!.get(Calendar.YEAR))
        YearRightList = DataHelp.getYearRightList()
        val birthdayMonth = pvSpCall!!.getBirthdayMonth()
        YearLeftList = DataHelp.getYearLeftList(birthdayMonth, pvSpCall!!.getBirthdayYear())

        if (s == 0) {
            heightLeftList = DataHelp.getHeightLeftList(0)
            heightRightList = DataHelp.getHeightRightList(0)
            heightOtherList = DataHelp.getHeightOtherList(0)
            weightLeftList = DataHelp.getWeightLeftList(0)
            weightRightList = DataHelp.getWeightRightList()
            weightOtherList = DataHelp.getWeightOtherList(0)
        } else {
            heightLeftList = DataHelp.getHeightLeftList(1)
            heightRightList = DataHelp.getHeightRightList(1)
            heightOtherList = DataHelp.getHeightOtherList(1)
            weightLeftList = DataHelp.getWeightLeftList(1)
            weightRightList = DataHelp.getWeightRightList()
            weightOtherList = DataHelp.getWeightOtherList(1)
        }
        // The height is stored as a whole number, dropping any fraction.
        userInfo = UserInfo(
            pvSpCall!!.getName(),
            pvSpCall!!.getName(),
            pvSpCall!!.getGender(),
            pvSpCall!!.getBirthdayYear(),
            pvSpCall!!.getBirthdayMonth(),
            pvSpCall!!.getBirthdayDay(),
            pvSpCall!!.getWeight(),
            pvSpCall!!.getHeight().toInt(),
            pvSpCall!!.getUnit(),
            "",
            "unRegiser",
            pvSpCall!!.getUserInfoId()
        )
    }

    override fun getID(): String {
        return ID.COMMENUACCOUNTUI
    }

    /**
     * The first back only closes an open picker. The next one resets all indexes, switches to
     * MainUI and clears userInfo and isSnap.
     */
    override fun goBack() {
        if (isOpenSelectView) {
            isOpenSelectView = false
            select_view_content?.visibility = View.GONE
            mCurrentSelect = -1
            return
        }
        resetPositionData()
        UIManager.changeUI(MainUI::class.java, false)
        userInfo = null
        isSnap = false
    }

    /**
     * Zeroes every picker index; the m_ position fields and the display texts are not touched.
     */
    fun resetPositionData() {

        heighLeftPosition = 0

        heighRightPosition = 0

        heighOtherPosition = 0

        weighLeftPosition = 0

        weighRightPosition = 0

        weighOtherPosition = 0

        YearLeftPosition = 0

        YearRightPosition = 0

        YearhOtherPosition = 0

        genderPosition = 0

    }

    /**
     * Left wheel: sets the gender, height, weight or day index, chosen by mCurrentSelect.
     */
    var leftListener: ProfileWheelView.OnItemSelectedListener = object : ProfileWheelView.OnItemSelectedListener {
        override fun onItemSelected(widget: ProfileWheelView, data: Any, position: Int) {
            when (mCurrentSelect) {
                GENDER -> genderPosition = position
                HEIGHT -> heighLeftPosition = position
                WEIGHT -> weighLeftPosition = position
                BIRTHDAY -> YearLeftPosition = position
            }
        }
    }

    /**
     * Year wheel: besides setting the year index, it rebuilds the day list for the current month
     * and the new year. It resets the day to index 0, so an index from a longer month cannot run
     * past the new list's end.
     */
    var otherListener: ProfileWheelView.OnItemSelectedListener = object : ProfileWheelView.OnItemSelectedListener {
        override fun onItemSelected(widget: ProfileWheelView, data: Any, position: Int) {
            when (mCurrentSelect) {
                HEIGHT -> heighOtherPosition = position
                WEIGHT -> weighOtherPosition = position
                BIRTHDAY -> {
                    YearhOtherPosition = position
                    YearLeftList = DataHelp.getYearLeftList(
                        Integer.parseInt(
                            YearRightList!![YearRightPosition]
                        ), Integer.parseInt(YearOtherList!![YearhOtherPosition])
                    )
                    YearLeftPosition = 0
                    select_left_view?.setData(YearLeftList, YearLeftPosition)
                }
            }
        }
    }

    /**
     * Month wheel: works like the year wheel, rebuilding the day list for the new month and the
     * current year and putting the day at index 0.
     */
    var rightListener: ProfileWheelView.OnItemSelectedListener = object : ProfileWheelView.OnItemSelectedListener {
        override fun onItemSelected(widget: ProfileWheelView, data: Any, position: Int) {
            when (mCurrentSelect) {
                HEIGHT -> heighRightPosition = position
                WEIGHT -> weighRightPosition = position
                BIRTHDAY -> {
                    YearRightPosition = position
                    YearLeftList = DataHelp.getYearLeftList(
                        Integer.parseInt(
                            YearRightList!![YearRightPosition]
                        ), Integer.parseInt(YearOtherList!![YearhOtherPosition])
                    )
                    YearLeftPosition = 0
                    select_left_view?.setData(YearLeftList, YearLeftPosition)
                }
            }
        }
    }

    /**
     * Log tag for this screen; its setter is private.
     */
    companion object {
        var TAG = "个人信息"
            private set
    }
}
