/*
 * Shows and edits the signed-in account's profile (name, avatar, gender, height, weight,
 * birthday), saves it locally and to the server, and pushes it to the band. initData loads stored
 * values into the row texts and into the wheel positions. Tapping a row opens one shared
 * three-wheel picker; the wheel listeners record positions, and the ok and cancel handlers turn
 * them back into row text. goSave checks the name and birthday, then writes preferences, the local
 * height/weight record and the server edit, and starts a device sync. The avatar flow runs through
 * AlbumDialog, permission callbacks, onActivityResult and a later initData.
 */
package cn.selnorex.common.view.ui.threeplus.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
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
import cn.selnorex.common.view.ui.threeplus.ui.l42setting.L38And42SettingUI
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

class BandUpdateAccountUI(context: Context) : BaseUI(context) {


    // 性别、身高、体重、生日 等等
    val GENDER = 1
    val HEIGHT = 2
    val WEIGHT = 3
    val BIRTHDAY = 4

    //----------------控件------------------------
    var layout_gender: RelativeLayout? = null
    var layout_height: RelativeLayout? = null
    var layout_weight: RelativeLayout? = null
    var layout_birthday: RelativeLayout? = null
    var layout_change_password: RelativeLayout? = null
    var account_icon: SimpleDraweeView? = null
    var account_username: EditText? = null
    var account_sex: TextView? = null
    var account_height: TextView? = null
    var account_weight: TextView? = null
    var account_email: TextView? = null
    var tv_date_show: TextView? = null
    var account_logout: Button? = null

    //------选择界面-------
    var select_view_content: RelativeLayout? = null
    var cancel: TextView? = null
    var ok: TextView? = null

    var select_left_view: ProfileWheelView? = null
    var select_right_view: ProfileWheelView? = null
    var select_other_view: ProfileWheelView? = null
    //-------------------------------------------
    var isOpenSelectView = false //是否正在设置界面
    /**
     * Holds the last Intent given to onActivityResult, null included; it is only stored here.
     */
    var mCurrentIntentData: Intent? = null

    /**
     * Image file built from the bundle path in setAvatarIcon and read by the type 2 branch of
     * grantedWriteStorageDetail.
     */
    private var file: File? = null

    /**
     * 备份原图片的路径
     */
    var mFileBefore: File? = null
    var mCalendar: Calendar? = null
    // 用来标识正处于那种设置页面
    var mCurrentSelect = -1

    /**
     * Scratch strings filled in the ok handler from the chosen list entries and then joined into
     * the row text.
     */
    var mStringLeftValue = ""
    var mStringRifhtValue = ""
    var mStringOtherValue = ""

    //-----性别选择界面
    var genderList: ArrayList<String> = ArrayList()
    /**
     * Index into genderList; initData sets it from the stored gender (0 or 1), and goSave sends it
     * as the gender value.
     */
    var genderPosition = 0
    // ----- 身高选择句面------
    var heightLeftList: ArrayList<String> = ArrayList()
    var heightRightList: ArrayList<String> = ArrayList()
    var heightOtherList: ArrayList<String> = ArrayList()

    /**
     * Current wheel indexes for height; the listeners update them while the picker is open, and
     * setSelectViewState reopens the wheels at these indexes.
     */
    var heighLeftPosition = 0
    var heighRightPosition = 0
    var heighOtherPosition = 0
    //----- 体重选择界面------
    var weightLeftList: ArrayList<String> = ArrayList()
    var weightRightList: ArrayList<String> = ArrayList()
    var weightOtherList: ArrayList<String> = ArrayList()
    //---------------- 年龄选择-------------------
    var YearLeftList: ArrayList<String> = ArrayList()
    var YearRightList: ArrayList<String> = ArrayList()
    var YearOtherList: ArrayList<String> = ArrayList()

    /**
     * Wheel indexes for weight and birthday. For the birthday, Left is the day, Right the month
     * and Other the year, so index 0 of each means day 1, month 1 and year 1900 in initData's
     * mapping.
     */
    var weighLeftPosition = 0
    var weighRightPosition = 0
    var weighOtherPosition = 0
    var YearLeftPosition = 0
    var YearRightPosition = 0
    var YearhOtherPosition = 0


    /**
     * Set when the album or camera is opened; setAvatarIcon reads it to choose between loading the
     * returned photo and showing the stored avatar. goBack clears it.
     */
    private var  isSnap = false

    // 个人信息
    var userInfo: UserInfo ?= null


    /**
     * Height text in the selected unit. goSave checks for the "ft in" suffix to choose how to
     * parse it, so every value written here keeps either that suffix or "cm".
     */
    var m_height_value: String = "3'0''ft in"
    var m_height_left_pos: Int = 0
    var m_height_right_pos: Int = 0
    var m_height_left_pos_cache: Int = 0
    var m_height_right_pos_cache: Int = 0


    //---------------- 体重默认选择值 --------------
    var m_weight_value: String = "70.0"+context.getResources().getString(R.string.unit_lbs)
    var m_weight_left_pos: Int = 0
    var m_weight_right_pos: Int = 0
    var m_weight_left_pos_cache: Int = 0
    var m_weight_right_pos_cache: Int = 0


    /**
     * Local height/weight record for the account; it holds both display texts and the four wheel
     * positions so the pickers reopen where they were.
     */
    var unitDBS: HeightWeightDB? = null

    /**
     * Records whether the camera or the album was picked, so onPermissionsGranted knows which
     * granted action to run.
     */
    var isTakePhoto = false //是否点击照相
    /**
     * Created lazily on the first avatar tap and reused after that; goneDialog dismisses it on
     * pause and before opening the camera or album.
     */
    var dialog: AlbumDialog? = null

    /**
     * Left wheel listener: stores the new index in the position field of whichever picker
     * mCurrentSelect names, so ok and goSave read the last scrolled value.
     */
    var leftListener: ProfileWheelView.OnItemSelectedListener = (object : ProfileWheelView.OnItemSelectedListener {
        override fun onItemSelected(view: ProfileWheelView, data: Any, position: Int) {
            when (this@BandUpdateAccountUI.mCurrentSelect) {// pos  表示选中的position  数据
                GENDER -> genderPosition = position

                HEIGHT -> heighLeftPosition = position

                WEIGHT -> weighLeftPosition = position

                BIRTHDAY -> YearLeftPosition = position
            }
        }
    })
    /**
     * Right wheel listener. For the birthday it also rebuilds the day list for the new month and
     * the current year and resets the day to index 0, so the day wheel always matches the month
     * length.
     */
    var  rightListener: ProfileWheelView.OnItemSelectedListener = (object : ProfileWheelView.OnItemSelectedListener {
        override fun onItemSelected(view: ProfileWheelView, data: Any, position: Int) {
            when (this@BandUpdateAccountUI.mCurrentSelect) {
                HEIGHT -> heighRightPosition = position
                WEIGHT -> weighRightPosition = position
                BIRTHDAY ->{
                    YearRightPosition = position
                    // Month and year values come from the list entries, not the indexes, so
                    // getYearLeftList receives, for example, 2 and the selected year.
                    YearLeftList = DataHelp.getYearLeftList(Integer.parseInt(YearRightList[YearRightPosition]), Integer.parseInt(YearOtherList[YearhOtherPosition]))
                    YearLeftPosition = 0
                    select_left_view?.setData(YearLeftList, 0)
                }
            }
        }

    })

    /**
     * Year wheel listener; for the birthday it rebuilds the day list the same way the right
     * listener does, because a year change can change February's length.
     */
    var otherListener: ProfileWheelView.OnItemSelectedListener = (object : ProfileWheelView.OnItemSelectedListener {
        override fun onItemSelected(view: ProfileWheelView, data: Any, position: Int) {
            when (this@BandUpdateAccountUI.mCurrentSelect) {
                HEIGHT -> heighOtherPosition = position
                WEIGHT -> weighOtherPosition = position
                BIRTHDAY -> {
                    YearhOtherPosition = position
                    YearLeftList = DataHelp.getYearLeftList(Integer.parseInt(YearRightList[YearRightPosition]), Integer.parseInt(YearOtherList[YearhOtherPosition]))
                    YearLeftPosition = 0
                    select_left_view?.setData(YearLeftList, 0)
                }
            }
        }
    })

    /**
     * Inflates the account layout into the middle area and caches its views; initData must run
     * after this, since it fills these views.
     */
    override fun init() {

        setMiddle(View.inflate(context, R.layout.commenu_account_ui, null) as ViewGroup)
        // --------------
        layout_gender = getMiddle()?.findViewById(R.id.layout_gender)
        layout_height = getMiddle()?.findViewById(R.id.layout_height)
        layout_weight = getMiddle()?.findViewById(R.id.layout_weight)
        layout_birthday = getMiddle()?.findViewById(R.id.layout_birthday)
        layout_change_password = getMiddle()?.findViewById(R.id.layout_change_password)
        // --------------
        account_icon = getMiddle()?.findViewById(R.id.account_icon)
        account_username = getMiddle()?.findViewById(R.id.account_username)
        account_sex = getMiddle()?.findViewById(R.id.account_sex)
        account_height = getMiddle()?.findViewById(R.id.account_height)
        account_weight = getMiddle()?.findViewById(R.id.account_weight)
        account_email = getMiddle()?.findViewById(R.id.account_email)
        tv_date_show = getMiddle()?.findViewById(R.id.tv_date_show)
        account_logout = getMiddle()?.findViewById(R.id.account_logout)
        //--------------------选项界面
        select_view_content = getMiddle()?.findViewById(R.id.select_view_content)

        cancel = getMiddle()?.findViewById(R.id.cancel)
        ok = getMiddle()?.findViewById(R.id.ok)

        select_left_view = getMiddle()?.findViewById(R.id.select_left_view)
        select_right_view = getMiddle()?.findViewById(R.id.select_right_view)
        select_other_view = getMiddle()?.findViewById(R.id.select_other_view)

        // **************   设置监听    ******************
        setOnClickListener(account_icon, account_logout, layout_change_password, account_username, account_sex, account_height, account_weight, tv_date_show,  cancel, ok)
        Log.e(TAG,"初始化")
    }

    /**
     * 用来设置选项界面的状态
     */
    fun setSelectViewState(type: Int) {
        Log.e(TAG,"打开选项类型")
        if (type == GENDER) {
            select_left_view?.visibility = View.VISIBLE
            select_right_view?.visibility = View.GONE
            select_other_view?.visibility = View.GONE
            genderList = DataHelp.getGenderString(context)
           // The gender wheel is set up with false flags and 2 as the last argument, unlike the
           // other wheels, which pass true, true, 6.
           select_left_view?.setData(genderList, genderPosition, false, false, 2)
        }

        if (type == HEIGHT) {
            select_left_view?.visibility = View.VISIBLE
            select_right_view?.visibility = View.VISIBLE
            select_other_view?.visibility = View.VISIBLE
            // Any unit other than 0 gets the unit 1 lists.
            if (getPvSpCall()!!.unit == 0) {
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
        }

        if (type == WEIGHT) {

            select_left_view?.visibility = View.VISIBLE
            select_right_view?.visibility = View.VISIBLE
            select_other_view?.visibility = View.VISIBLE
            val unit = getPvSpCall()!!.unit

            if(unit==0){
                weightLeftList = DataHelp.getWeightLeftList(unit)
                weightRightList = DataHelp.getWeightRightList()
                weightOtherList = DataHelp.getWeightOtherList(unit)
            }else{
                weightLeftList = DataHelp.getWeightLeftList(1)
                weightRightList = DataHelp.getWeightRightList()
                weightOtherList = DataHelp.getWeightOtherList(1)
            }
            select_left_view?.setData(weightLeftList, weighLeftPosition, true, true, 6)
            select_right_view?.setData(weightRightList, weighRightPosition, true, true, 6)
            select_other_view?.setData(weightOtherList, weighOtherPosition)
        }
        // pos  表示选中的position  数据
        if (type == BIRTHDAY) {
            // 根据当前的月份来
            // 如果是 触摸了 月份 的滑动  需要改变年月这一栏的数据（2  月份是 29 还是 28）

            select_left_view?.visibility = View.VISIBLE
            select_right_view?.visibility = View.VISIBLE
            select_other_view?.visibility = View.VISIBLE
            // The birthday lists are built here only while the day list is empty. initData
            // normally fills all three, so this runs only if it has not, and it needs mCalendar
            // set by initData.
            if (YearLeftList.size <= 0) {
                // 首次还没有
                YearLeftList = DataHelp.getYearLeftList(mCalendar!!.get(Calendar.MONTH) + 1, mCalendar!!.get(Calendar.YEAR))
                YearRightList = DataHelp.getYearRightList()
                YearOtherList = DataHelp.getYearOtherList(mCalendar!!.get(Calendar.YEAR))
            }
            select_left_view?.setData(YearLeftList, YearLeftPosition, true, true, 6)
            select_right_view?.setData(YearRightList, YearRightPosition, true, true, 6)
            select_other_view?.setData(YearOtherList, YearhOtherPosition, true, true, 6)
        }
    }

    /**
     * Saves the profile. Steps: device check, name checks, closing the picker, parsing height and
     * weight, a future date check, then writing preferences, the local record and the server edit,
     * and finally the band sync and navigation. Any check that fails shows a toast and returns
     * before anything is written.
     */
    override fun goSave() {

        // The device check applies only when the stored device type is "LITE" and PBluetooth
        // reports no connection; other device types save without a connection.
        if (!PBluetooth.isConnect() && getPvSpCall().deviceType == "LITE") {
            Log.e(TAG,"28T蓝牙未连接不能设置个人信息")
            ToastUtil.showToast(context as Activity, R.string.device_disconnected_tip)
            return
        }
        Log.e(TAG,"保存操作")
        // 得到 性别  生日年龄  身高单位 体重单位
        val s = account_username?.text.toString()
        if (TextUtils.isEmpty(s)) {
            ToastUtil.showToast(context as Activity, R.string.s_user_name_null)
            return
        }else{
            if(s.length>50){
                ToastUtil.showToast(context as Activity, R.string.account_username_length_max)
                return
            }
            //对emoji表情进行限制
            if (EmojiParser.removeAllEmojis(s) != s) {
                ViewUtil.showToast(context, R.string.s_can_not_contain_emoji)
                return
            }
        }

        select_view_content?.visibility = View.GONE
        isOpenSelectView = false // 当前需要去保存了 ，那么 已经没有了 选择操作界面
        mCurrentSelect = -1

        var height_value: Float
        var weight_value: Float
        // 保存身高数据，保存体重数据，保存年龄数据
        if (m_height_value.contains("ft in"))
        {
            height_value = DataHelp.toFt(m_height_value).toFloat()
        }else{
            height_value = m_height_value.split("cm").get(0).toFloat()
        }
        var weight_string = context.getResources().getString(R.string.unit_lbs)
        // Weight example: "150.0" plus the unit_lbs text splits to 150.0; otherwise the value is
        // split on "kg".
        if(m_weight_value.contains(weight_string)){
            weight_value = m_weight_value.split(weight_string).get(0).toFloat()
        }else{
            weight_value = m_weight_value.split("kg").get(0).toFloat()
        }

        // Birthday parts are read from the wheel lists at the stored positions, so ok need not
        // have been pressed; cancel puts these positions back to the shown date first.
        val left = YearLeftList.get(YearLeftPosition)
        val right = YearRightList.get(YearRightPosition)
        val other = YearOtherList.get(YearhOtherPosition)
        // 当前这一天
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH) + 1
        val date = calendar.get(Calendar.DATE)

        val year_temp = Integer.parseInt(other)
        val month_temp = Integer.parseInt(right)// 用户当前设置的月份
        val day = Integer.parseInt(left)

        // Rejects birthdays after today only when the year is the current year or later. Example:
        // current month 5 and day 10: month 6 is rejected, month 5 day 11 is rejected, month 5 day
        // 10 passes, and month 4 passes.
        if (year_temp >= year) {
            if (month_temp >= month) { // 当前年的月份

                if (month_temp == month) { // 如果当月的月份 是一样的 ，那么 天数多于今天的天数则不允许
                    if (day > date) {
                        ToastUtil.showToast(context as Activity, R.string.account_data_max)
                        return
                    }

                } else {// 很明显 月份是 大于当前月份的
                    ToastUtil.showToast(context as Activity, R.string.account_data_max)
                    return
                }

            }
        }
        // The progress dialog stays up until a server callback closes it, or until the close call
        // at the end of this method for non-LITE devices.
        DialogUtil.showProgressDialog(context, context.getResources().getString(R.string.s_data_sync), false)


        // The same text is stored as name, first name and last name.
        getPvSpCall().name = s

        getPvSpCall().firstName = s

        getPvSpCall().lastName = s

        getPvSpCall().gender = genderPosition

        getPvSpCall().birthdayYear = Integer.parseInt(YearOtherList[YearhOtherPosition])

        getPvSpCall().birthdayMonth = Integer.parseInt(YearRightList[YearRightPosition])

        getPvSpCall().birthdayDay = Integer.parseInt(YearLeftList[YearLeftPosition])

        getPvSpCall().height = height_value

        getPvSpCall().weight = weight_value

        getPvSpCall().unit = getPvSpCall()!!.unit
        // Saves the height/weight texts and the four wheel positions so setBuildHeightAndWeight
        // can restore them unchanged when the unit stays the same.
        unitDBS = HeightWeightDB(getPvSpCall()?.accountID, getPvSpCall()?.unit, m_height_value, m_weight_value,
                heighLeftPosition, heighRightPosition, weighLeftPosition, weighRightPosition)
        MDB.updateUnitDbs(getPvSpCall()?.accountID, unitDBS)
        // The birthday goes to the server as a GregorianCalendar timestamp; the month is lowered
        // by one because Calendar months start at 0.
        pvServerCall.accountEdit(s, genderPosition, height_value.toDouble(), getPvSpCall().unit, weight_value.toDouble(), getPvSpCall().unit,
                GregorianCalendar(year_temp, month_temp - 1, day).timeInMillis, pvServerCallback)
        // LITE devices stop here without syncing, leaving the screen open with the progress dialog
        // until the server callback.
        if (getPvSpCall()?.deviceType == "LITE") {
            // 28T 不需要进行同步
            return
        }


        //------------同步数据到手环----------
        // 计算年龄
        val now = Calendar.getInstance()

        // Age is the difference in years only, so someone whose birthday has not yet come this
        // year gets one year more.
        val age = now.get(Calendar.YEAR) - Integer.parseInt(YearOtherList[YearhOtherPosition])
        //-------------------------------------
        if (SyncUserInfoToDevice.getSyncState() != 1) {

            SyncUserInfoToDevice.startSync(age, genderPosition,
                    Integer.parseInt(YearOtherList[YearhOtherPosition]),
                    Integer.parseInt(YearRightList[YearRightPosition]),
                    Integer.parseInt(YearLeftList[YearLeftPosition]),
                    getPvSpCall()!!.stepGoal,
                    getPvSpCall()?.deviceType,
                    getPvSpCall()?.accountID,
                    getPvSpCall()?.mac)//同步
        }
        // The screen closes right after the server request is sent, without waiting for its
        // result; the server callbacks still run and show their toasts.
        DialogUtil.closeDialog()
        UIManager.changeUI(L38And42SettingUI::class.java, false)
        UIManager.deleteUI(BandUpdateAccountUI::class.java)
    }

    /**
     * Server result handler. For the account edit it closes the progress dialog, rewrites the
     * local record from the current fields, shows success and, for non-LITE devices, calls the
     * band sync again under the same state check as goSave.
     */
    override fun onServerSuccess(requestType: PVServerCallback.RequestType, baseResponse: BaseResponse?) {
        Log.e(TAG,"同步至网络成功，本地数据开始更新")
        DialogUtil.closeDialog()
        when (requestType) {
            PVServerCallback.RequestType.ACCOUNT_EDIT -> {
                // Like goSave, this stores the current wheel positions.
                unitDBS = HeightWeightDB(getPvSpCall()?.accountID, getPvSpCall()?.unit, m_height_value, m_weight_value,
                        heighLeftPosition, heighRightPosition, weighLeftPosition, weighRightPosition)
                MDB.updateUnitDbs(getPvSpCall()?.accountID, unitDBS)
                ToastUtil.showToast(context as Activity, R.string.s_successful)
                if (getPvSpCall()?.deviceType == "LITE") {
                // 28T 不需要进行同步
                return
                }

                    // 计算年龄
                val now = Calendar.getInstance()
                val age = now.get(Calendar.YEAR) - Integer.parseInt(YearOtherList[YearhOtherPosition])

                if (SyncUserInfoToDevice.getSyncState() != 1) {
                    SyncUserInfoToDevice.startSync(age, genderPosition, Integer.parseInt(YearOtherList[YearhOtherPosition]),
                            Integer.parseInt(YearRightList[YearRightPosition]), Integer.parseInt(YearLeftList[YearLeftPosition]), getPvSpCall()!!.stepGoal, getPvSpCall()?.deviceType, getPvSpCall()?.accountID, getPvSpCall()?.mac)//同步
                }
            }
            // An avatar upload success only logs; the new photo was already shown when the upload
            // started.
            PVServerCallback.RequestType.UPLOAD_IMAGE ->
            {
                Log.e(TAG,"头像上传成功！！")
            }
            else -> {
            }
        }
    }

    /**
     * On failure the dialog is closed; for the account edit, server code 2033 shows the
     * name-length message and any other code a generic failure. Nothing written locally or to
     * preferences by goSave is rolled back.
     */
    override fun onServerFail(requestType: PVServerCallback.RequestType, errorCode: Int) {
        Log.e(TAG,"同步网络失败")
        DialogUtil.closeDialog()
        when (requestType) {
            PVServerCallback.RequestType.ACCOUNT_EDIT ->
            {
                if(errorCode==2033){
                    ToastUtil.showToast(context as Activity, R.string.account_username_length_max)
                }
                else{
                    ToastUtil.showToast(context as Activity, R.string.s_failed)
                }
                return
            }
            PVServerCallback.RequestType.UPLOAD_IMAGE -> Log.e(TAG,"头像上传失败！！")

            else -> {}
        }

    }

    /**
     * Stores the result Intent and passes it, with this screen's bundle, to
     * ToolUtil.onActivityResult.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e(TAG,"onActivityResult 回调")
        mCurrentIntentData = data

        if (data!=null)
        {
            Log.e(TAG,"onActivityResult 回调,data 含有数据 ！")

        }else{
            Log.e(TAG,"onActivityResult 回调,data 不含数据！！")
        }

        ToolUtil.onActivityResult(context, bundle, null, requestCode, resultCode, data)

    }

    /**
     * Both permission requests end here; isTakePhoto, set by the dialog buttons, picks the camera
     * path or the storage path.
     */
    override fun onPermissionsGranted(requestCode: Int, list: List<String>) {
        if (isTakePhoto) {
            Log.e(TAG,"打开相机？？")
            grantedCameraDetail()
        } else {
            Log.e(TAG,"哪个操作？？")
            grantedWriteStorageDetail()
        }
    }

    /** Leaving the screen also closes the avatar dialog. */
    override fun onPause() {
        super.onPause()
        goneDialog()
    }

    /**
     * Dismisses the dialog if it was created; it is kept for reuse, not cleared.
     */
    private fun goneDialog() {
        if (dialog != null) {
            dialog!!.isVisible()
            dialog?.dismiss()
        }
    }

    /**
     * Runs after storage permission is granted; the type set before the request picks the action.
     * Type 0 opens the album, type 1 the camera (both set isSnap), and type 2, set by
     * setAvatarIcon, shows and uploads the returned photo.
     */
    override fun grantedWriteStorageDetail() {
        Log.d(TAG,"grantedWriteStorageDetail")
        when (getGrantedPermissionType()) {
            0 -> {
                goneDialog()
                Log.e(TAG,"打开相册")
                isSnap = true
                ToolUtil.openBandUpdateCameraOrAlbum(context as Activity,false)
            }
            1 -> {
                goneDialog()
                Log.e(TAG,"打开相机")
                isSnap = true
                ToolUtil.openBandUpdateCameraOrAlbum(context as Activity,true)
            }
            2 -> {
                Log.e(TAG,"拍照或者相册回调")
                showPhoto(file)
            }
        }

    }

    /**
     * Applies a returned photo: it updates the avatar view, stores the path in preferences and
     * starts the upload. Paths of two characters or fewer count as no selection. file must not be
     * null, because it is dereferenced with !!.
     */
    private fun showPhoto(file: File?) {
        Log.e(TAG,"展示图片")
        try {
            Log.e(TAG,"file.absolutePath = " + file?.absolutePath)
            Log.e(TAG,"mFileBefore.absolutePath = " + mFileBefore?.absolutePath)
        } catch (e: Exception) {
            Log.e(TAG,"获取文件路径出现异常")
        }
        if (file!!.absolutePath.length > 2) {
            Log.e(TAG,"用户已经选择了图片，并设置成功了！ ")

            AppUtil.updateHeadPhoto(account_icon!!, getPvSpCall(), Uri.fromFile(file), context)
            getPvSpCall().imagePath = file.absolutePath
            pvServerCall.uploadImage(file, pvServerCallback)
        } else {
            Log.e(TAG,"认为用户没有选择图片")
        }

    }

    /**
     * Camera path after camera permission: it closes the dialog, sets isSnap, and opens the camera
     * through ToolUtil.openCameraOrAlbum rather than the call used in grantedWriteStorageDetail.
     */
    override fun grantedCameraDetail() {
        Log.e(TAG,"打开相积极")
        goneDialog()
        isSnap = true
        ToolUtil.openCameraOrAlbum(context as Activity, true)

    }

    /**
     * Hides the keyboard for the name field and keeps it focusable, so tapping another row ends
     * name editing without blocking later edits; account_username must already be set by init.
     */
    fun closeCustomEdNameInput() {
        AppUtil.closeInputMethod(context, account_username!!)
        account_username?.isFocusable = true
        account_username?.isFocusableInTouchMode = true
    }

    /**
     * Handles every registered click. The four picker rows share one pattern: close the keyboard,
     * return if a picker is open, otherwise show the panel, set mCurrentSelect and fill the
     * wheels.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.account_icon -> {
                closeCustomEdNameInput()
                // The listener is attached once, with the dialog; each button records the source
                // and the permission type before requesting permission, and the grant callbacks
                // read both.
                if (dialog == null) {
                    dialog = AlbumDialog.getInstance()
                    dialog?.setOnDialogStatusClickListener(object : AlbumDialog.OnDialogStatusClickListener {
                        override fun onAlbumStatusClick() {
                            Log.d(TAG,"点击相册")
                            isTakePhoto = false
                            setGrantedPermissionType(0)
                            openPermissionWriteStorage()
                        }

                        override fun onCameraStatusClick() {
                            Log.d(TAG,"点击相机")
                            isTakePhoto = true
                            setGrantedPermissionType(1)
                            openPermissionCamera()
                        }
                    })
                }
                dialog?.show(context as Activity)
            }


            R.id.layout_change_password -> UIManager.changeUI(SettingCommChangePassWordUI::class.java, false)

            R.id.account_logout -> {
                ViewUtil.ExistAccount(context as Activity, getPvDbCall(), getPvSpCall())
                return
            }

            // Tapping the name field closes any open picker without applying its positions, so the
            // scrolled positions stay and are used by a later save.
            R.id.account_username -> {
                select_view_content?.visibility = View.GONE
                isOpenSelectView = false // 当前需要去保存了 ，那么 已经没有了 选择操作界面
                mCurrentSelect = -1
                return
            }

            R.id.account_sex -> {
                closeCustomEdNameInput()
                if (isOpenSelectView) {
                    return
                }
                isOpenSelectView = true
                select_view_content?.visibility = View.VISIBLE

                mCurrentSelect = GENDER

                setSelectViewState(mCurrentSelect)
                return
            }

            R.id.account_height -> {
                closeCustomEdNameInput()
                if (isOpenSelectView) {
                    return
                }
                isOpenSelectView = true
                select_view_content?.visibility = View.VISIBLE

                mCurrentSelect = HEIGHT

                setSelectViewState(mCurrentSelect)
                return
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
                return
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
                return
            }

            // Cancel only hides the panel and restores the gender and birthday positions; height
            // and weight positions keep whatever was scrolled.
            R.id.cancel -> {
                isOpenSelectView = false
                select_view_content?.visibility = View.GONE
                // The save reads the gender and birthday positions, so a cancel puts them back to
                // what the screen shows.
                if (mCurrentSelect == GENDER) genderPosition = genderList.indexOf(account_sex?.text.toString())
                if (mCurrentSelect == BIRTHDAY) {
                    // The date text is split on "." in day, month, year order, as initData and ok
                    // write it. Example: "05.03.1990" gives day index 4, month index 2 and year
                    // index 90, and the day list is rebuilt for March 1990.
                    val (day, month, year) = tv_date_show?.text.toString().split(".").map { it.toInt() }
                    YearLeftList = DataHelp.getYearLeftList(month, year)
                    YearLeftPosition = day - 1
                    YearRightPosition = month - 1
                    YearhOtherPosition = year - 1900
                }
            }

            // Ok turns the current positions into row text; only height and weight also update the
            // m_ values that goSave parses.
            R.id.ok -> {

                isOpenSelectView = false
                select_view_content?.visibility = View.GONE

                when (mCurrentSelect)
                {

                    GENDER -> {
                        account_sex?.text = genderList[genderPosition]
                    }

                    HEIGHT -> {
                        mStringLeftValue = heightLeftList[heighLeftPosition]
                        mStringRifhtValue = heightRightList[heighRightPosition]
                        // The suffix depends on the current unit, and goSave uses it to choose the
                        // parse path; for example the left and right entries plus "cm".
                        mStringOtherValue = if (getPvSpCall()?.unit == 1) "ft in" else "cm"
                        m_height_value = mStringLeftValue + mStringRifhtValue + mStringOtherValue
                        account_height?.text = m_height_value
                    }
                    WEIGHT ->
                    {
                        mStringLeftValue = weightLeftList[weighLeftPosition]
                        mStringRifhtValue = weightRightList[weighRightPosition]
                        mStringOtherValue = if (getPvSpCall()?.unit == 1) context.getResources().getString(R.string.unit_lbs)  else "kg"
                        m_weight_value = mStringLeftValue + mStringRifhtValue + mStringOtherValue
                        account_weight?.text = m_weight_value
                    }
                    // The date text is built from the list entries in day.month.year order, the
                    // format cancel later parses.
                    BIRTHDAY -> {
                        mStringLeftValue = YearLeftList[YearLeftPosition]
                        mStringRifhtValue = YearRightList[YearRightPosition]
                        mStringOtherValue = YearOtherList[YearhOtherPosition]

                        val sb = StringBuilder()
                        sb.append(mStringLeftValue).append(".").append(mStringRifhtValue).append(".").append(mStringOtherValue)
                        tv_date_show?.text = sb
                    }

                }
            }
        }
    }

    /**
     * Loads stored values into the views and picker state, attaches the wheel listeners, builds
     * height, weight and date lists, and sets the avatar. It must run after init, and
     * setSelectViewState needs the mCalendar set here.
     */
    override fun initData() {
        mCalendar = Calendar.getInstance()
        // 首先从本地去读取之前的信息  用户名
        // 登出不显示
        account_logout?.visibility = View.GONE


        account_username?.setText(getPvSpCall().name)

        getPvSpCall()?.imagePath

        Log.e(TAG,"用户头像  = "+getPvSpCall()?.imagePath)
        var gender: String = ""

        // Gender 0 shows male with index 0; any other stored value shows female with index 1.
        if (getPvSpCall().gender == 0) {
            gender = context.getResources().getString(R.string.item_male)
            genderPosition = 0
        } else {
            gender = context.getResources().getString(R.string.item_female)
            genderPosition = 1
        }

        account_sex?.text = gender

        account_email?.text = getPvSpCall()?.accountID


        var year = getPvSpCall()!!.birthdayYear

        var month = getPvSpCall()!!.birthdayMonth

        var day = getPvSpCall()!!.birthdayDay

        //------------------如果年份早于1900 那么 不行，
        YearhOtherPosition = year - 1900

        if (YearhOtherPosition < 0) {
            YearhOtherPosition = 0
            year = 1900

            getPvSpCall()?.birthdayYear = 1900

        }

        // An out-of-range month becomes 12 and a day outside 1 to 31 becomes 1; both are written
        // back to preferences. Example: month 0 becomes 12 and month index 11.
        month = if (month > 12 || month < 1) (12).also { getPvSpCall()?.birthdayMonth = 12 } else month

        day = if (day < 1 || day >= 32) (1).also { getPvSpCall()?.birthdayDay= 1 } else day


        YearLeftPosition = day - 1

        YearRightPosition = month - 1

        // Day and month are padded to two digits, so day 5, month 3 and year 1990 show as
        // "05.03.1990".
        var mySelectMonth = if (month < 10) "0$month" else "" + month

        var mySelectDay = if (day < 10) "0$day" else "" + day

        val sb = StringBuilder()
        sb.append(mySelectDay).append(".").append(mySelectMonth).append(".").append(year)

        tv_date_show?.text = sb
        //-------------------
        select_left_view?.setOnItemSelectedListener(leftListener)

        select_right_view?.setOnItemSelectedListener(rightListener)
        select_other_view?.setOnItemSelectedListener(otherListener)
        //--------------- 根据当前的默认单位 来  初始化 身高 体重，并设置默认选择

        setBuildHeightAndWeight() // 来同步身高和体重值
        //设置头像
        setAvatarIcon()

        // Both branches hide the password row; only third-party accounts also get the smaller
        // email text.
        if (getPvSpCall().thirdPartLogin) {
            //账号是第三方登录的，隐藏修改密码
            layout_change_password?.visibility = View.GONE
            account_email?.textSize = 12f

        } else {
            //账号不是第三方登录的，同样隐藏修改密码
            layout_change_password?.visibility = View.GONE
        }

    }

    /**
     * 头像设置
     */
    private fun setAvatarIcon() {
        LogUtil.i(TAG, "setAvatarIcon->isSnap: $isSnap")
        if (isSnap) {
            Log.d(TAG,"从相册或者相机获取图片")
            var path = bundle?.getString(PublicConstant.AVATAR_PHOTO)
            path = path ?: ""
            file = File(path)
            mFileBefore = file
            setGrantedPermissionType(2)
            openPermissionWriteStorage()
        } else {
            AppUtil.updateHeadPhoto(account_icon!!, getPvSpCall())
        }

    }

    /**
     * Loads the height and weight text and wheel positions from the local record for the account.
     * It makes a default record if none exists, converts values if the record's unit differs from
     * the current unit, and otherwise copies them. It then seeds the picker positions and row text
     * and builds the date, height and weight lists.
     */
    fun setBuildHeightAndWeight() {
        var  mAccountID =getPvSpCall()?.accountID
        unitDBS = MDB.getHeightWeightDB(mAccountID)

        if (unitDBS != null) {
            Log.e(TAG,"--->" + unitDBS)
        } else {
            Log.e(TAG,"---> unitDBS = null")
        }


        var unit = getPvSpCall()?.unit
        // With no record, unit 0 starts at 90.0 cm and 30.0 kg and unit 1 at 3'0'' and 70.0 lbs,
        // all at position 0; any other unit keeps the field defaults. The new record is saved
        // right away.
        if (unitDBS == null) {
            // 根据当前的 selectTag  是 0 /1  来设置 初始化的身高和体重值  ，选择值

            if (unit == 0) {
                m_height_value = "90.0 cm"
                m_weight_value = "30.0 kg"

                m_height_left_pos = 0
                m_height_right_pos = 0
                m_weight_left_pos = 0
                m_weight_right_pos = 0
            } else if (unit == 1) {
                m_height_value = "3'0''ft in"
                m_weight_value = "70.0" + context.getResources().getString(R.string.unit_lbs)

                m_height_left_pos = 0
                m_height_right_pos = 0
                m_weight_left_pos = 0
                m_weight_right_pos = 0
            }

            unitDBS = HeightWeightDB(mAccountID, unit,
                    m_height_value, m_weight_value, m_height_left_pos, m_height_right_pos, m_weight_left_pos, m_weight_right_pos)

            unitDBS!!.save()
        } else { // 如果不为空 那么直接进行赋值
            if (unitDBS!!.unit != unit) { // 需要转换

                // Imperial to metric: the stored values go through DataHelp.toFt and
                // DataHelp.toLb, then are divided by 0.3937 and multiplied by 0.4532 and
                // truncated. Example: 70 and 154 give 177 cm and 69 kg, which become left
                // positions 87 and 39.
                if (unit == 0) { // 由 英-- > 转为 公制 据需要对身高和体重进行计算
                    m_height_value = "90.0cm"
                    m_weight_value = "30.0kg"

                    m_height_left_pos = 0
                    m_height_right_pos = 0
                    m_weight_left_pos = 0
                    m_weight_right_pos = 0

                    var temp_height = DataHelp.toFt(unitDBS?.heightValue!!)

                    var temp_weight = DataHelp.toLb(context, unitDBS?.weightValue!!)
                    var cm = (temp_height / 0.3937).toInt()
                    // Height is clamped to 90 to 240 cm, so position cm - 90 runs from 0 to 150.
                    if (cm > 240) {
                        cm = 240
                    }
                    if (cm < 90) {
                        cm = 90
                    }


                    var kg = (temp_weight * 0.4532).toInt()
                    // Weight is clamped to 30 to 240 kg, so kg - 30 is never below 0 and this
                    // branch does not run after the clamp.
                    if (kg < 30) {
                        kg = 30
                    }
                    if (kg > 240) {
                        kg = 240
                    }


                    m_height_value = "" + cm + ".0 cm"

                    m_weight_value = "" + kg + ".0 kg"

                    m_height_left_pos = cm - 90

                    m_weight_left_pos = kg - 30

                    if (m_weight_left_pos < 0) {
                        m_weight_left_pos = 0
                        m_weight_right_pos = 0
                        m_weight_value = "" + kg + ".0 kg"
                    }


                } else if (unit == 1) { //从公制 --> 英制

                    m_height_value = "3'0''ft in"
                    m_weight_value = "70.0" + context.getResources().getString(R.string.unit_lbs)

                    m_height_left_pos = 0
                    m_height_right_pos = 0
                    m_weight_left_pos = 0
                    m_weight_right_pos = 0

                    var temp_height = unitDBS?.heightValue!!
                    var temp_weight = unitDBS?.weightValue!!

                    var weightLeftList = DataHelp.getWeightLeftList(1)

                    val sum = DataHelp.toFt(temp_height)

                    val ft = sum / 12

                    val inch = sum % 12

                    val lb = DataHelp.toLb(context, temp_weight)
                    // Finds the weight wheel entry equal to the converted pounds; with no match
                    // the position stays at 0 while the text still shows the converted number.
                    for (i in weightLeftList.indices) {
                        if (lb == Integer.parseInt(weightLeftList[i])) {
                            m_weight_left_pos = i

                        }
                    }

                    var f_ft = ft
                    var f_inc = inch
                    // Heights under 3 feet show as 3'0'', and the feet position is limited to 0 to
                    // 4, that is 3 to 7 feet.
                    if (f_ft < 3) {
                        f_ft = 3
                        f_inc = 0
                    }


                    m_height_value = "" + f_ft + "'" + f_inc + "''ft in"

                    val left_position = if (ft <= 3) 0 else if (ft >= 7) 4 else ft - 3

                    m_weight_value = "" + lb + ".0" + context.getResources().getString(R.string.unit_lbs)

                    m_height_left_pos = left_position

                    m_height_right_pos = f_inc


                }

            } else { // 不需要转换 --- 本地单位 与当前设置的单位相同，那么就将数据库中取出的数据写到 内存用来显示
                // Same unit: the record's texts and positions are used as saved by goSave or by
                // the server success handler.
                m_height_value = unitDBS?.heightValue!!
                m_weight_value = unitDBS?.weightValue!!
                m_height_left_pos = unitDBS?.h_left_pos!!
                m_height_right_pos = unitDBS?.h_right_pos!!
                m_weight_left_pos = unitDBS?.w_left_pos!!
                m_weight_right_pos = unitDBS?.w_right_pos!!
            }
        }

        // 缓存当前的选择位置

        m_height_left_pos_cache = m_height_left_pos
        m_height_right_pos_cache = m_height_right_pos
        m_weight_left_pos_cache = m_weight_left_pos
        m_weight_right_pos_cache = m_weight_right_pos

        heighLeftPosition = m_height_left_pos
        heighRightPosition = m_height_right_pos
        weighLeftPosition = m_weight_left_pos
        weighRightPosition = m_weight_right_pos

        Log.e(TAG,"身高值=$m_height_value,体重值=$m_weight_value")

        account_height?.text = m_height_value
        account_weight?.text = m_weight_value  // 首先赋值好 中间的值

        //--------------- 初始化 年龄 显示

        unit = getPvSpCall()?.unit

        // The day list is built from the birthday month and year already clamped above, so it
        // matches the date shown.
        YearOtherList = DataHelp.getYearOtherList(mCalendar!!.get(Calendar.YEAR))

        YearRightList = DataHelp.getYearRightList()

        YearLeftList = DataHelp.getYearLeftList(getPvSpCall()?.birthdayMonth!!, getPvSpCall()?.birthdayYear!!)

        // Lists are rebuilt for the current unit so the ok handler indexes the same entries the
        // wheels show.
        if (unit == 0) { //公制
            heightLeftList = DataHelp.getHeightLeftList(0) // 男女都是相同的
            heightRightList = DataHelp.getHeightRightList(0)
            heightOtherList = DataHelp.getHeightOtherList(0)
            weightLeftList = DataHelp.getWeightLeftList(0) // 体重左侧(小数点前面)
            weightRightList = DataHelp.getWeightRightList()
            weightOtherList = DataHelp.getWeightOtherList(0)
        } else {
            heightLeftList = DataHelp.getHeightLeftList(1) // 身高
            heightRightList = DataHelp.getHeightRightList(1)
            heightOtherList = DataHelp.getHeightOtherList(1)
            weightLeftList = DataHelp.getWeightLeftList(1) // 体重左侧(小数点前面)
            weightRightList = DataHelp.getWeightRightList()
            weightOtherList = DataHelp.getWeightOtherList(1)
        }


//创建个人用户的实体数据
        userInfo = UserInfo(getPvSpCall().name, getPvSpCall().name, getPvSpCall().gender,
                getPvSpCall().birthdayYear, getPvSpCall().birthdayMonth, getPvSpCall().birthdayDay,
                getPvSpCall().weight, getPvSpCall().height.toInt(), getPvSpCall().unit,
                "", "unRegiser", getPvSpCall().userInfoId)

    }

    override fun getID(): String {
        return ID.COMMENUACCOUNTUI
    }

    /**
     * Back closes an open picker first; otherwise it resets the wheel positions, switches to the
     * settings screen and removes this screen, dropping unsaved edits.
     */
    override fun goBack() {
        if (isOpenSelectView) { // 如果已经打开选择界面，那么关闭选择界面并重置状态
            isOpenSelectView = false
            select_view_content?.visibility = View.GONE
            mCurrentSelect = -1
            return
        }
        resetPositionData()
        UIManager.changeUI(L38And42SettingUI::class.java, false)
        UIManager.deleteUI(BandUpdateAccountUI::class.java)
        userInfo = null
        isSnap = false

    }
    /**
     * 重置所有选择位置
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

    companion object {

        /**
         * Log tag used by every log call here; only this class can change it.
         */
        var TAG = "个人信息"
            private set
    }


}
