/*
 * Drives the one title bar shared by all hosted screens. UIManager calls updateTitleView on every
 * switch, which looks up the screen ID's title, bit flags and right-hand text, shows or hides each
 * bar element to match, and keeps the flags. Clicks on bar elements go to the screen UIManager
 * reports as current, and the kept flags choose which method runs, such as goSave, goSync or
 * goShortcutSettings. init must run first, since every view is found there. The battery view is
 * not in the layout and is built on first request.
 */
package cn.selnorex.common.view.manager

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.device.CustomConfig
import cn.selnorex.common.device.ViewUIConfig
import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.custom.BatteryView
import cn.selnorex.presenter.interfaces.PVSPCall
import com.facebook.drawee.view.SimpleDraweeView
import com.xlyne.IVE.R

/**
 * 标题栏（布局 title_bar_ui）：按界面ID显示标题和按钮，按钮调用当前界面的 go* 方法
 */
object TitleManager : View.OnClickListener {
    /**
     * Each flag is its own power of two, so Config combines them with or and checks are made with
     * and. For example, HEAD or BATTERY or RIGHT_SYNC is 128 + 32 + 8 = 168.
     */
    private const val BACK = 1
    private const val SAVE = 2          // 右侧文字按钮
    private const val RIGHT_SAVE = 4    // 右侧图标：保存
    private const val RIGHT_SYNC = 8    // 右侧图标：同步
    private const val RIGHT_EDIT = 16   // 右侧图标：编辑
    private const val BATTERY = 32
    private const val DATE = 64
    private const val HEAD = 128
    private const val SHORTCUT = 256    // 右侧文字按钮：快捷键设置 (goShortcutSettings)

    /**
     * A title of 0 leaves the title empty, and flags default to a back button only. rightText is
     * what the right text button shows when SAVE or SHORTCUT is set.
     */
    private class Config(val title: Int, val flags: Int = BACK, val rightText: Int = R.string.s_save)

    /** 全屏界面（自带标题或不需要标题） */
    private val hiddenIds = setOf(ID.FIRSTINCOMEUI, ID.LOGIN3PLUSUI, ID.MAINUI, ID.COMMENULEADERUI, ID.SPORTDATADETAIL,
            ID.SETTINGCOMMABOUTUSUI, ID.SETTING_ADVANCED_SETTING_AUTOMATIC_TIME,
            ID.SETTING_CONNECT_OPEN_DEVICE_QR_CODE_SCAN, ID.EXERCISE_TRACK_NB)

    /**
     * An ID that is neither listed here nor hidden falls back to Config(0): an empty title and a
     * back button. LOGIN and REGISTER use the SAVE text button to show the other form's name, so
     * tapping it calls goSave. ACTIVITY has no back button and an empty title, which
     * updateActivityUserInfo fills.
     */
    private val configs: Map<String, Config> = mapOf(
            ID.REGISTUI to Config(R.string.s_sign_up),
            ID.FORGETPASS to Config(R.string.s_forgot_password),
            ID.KEY_POLICY to Config(R.string.s_title_dat),
            ID.SELECTDEVICE to Config(R.string.select_device_tip),
            ID.DEIVCETYPEUI to Config(R.string.select_device_tip),
            ID.OPENBLUETOOTHUI to Config(R.string.s_open_bluetooth_tip),
            ID.DEVIECSCANNUI to Config(R.string.s_pair_device),
            ID.COMMENUACCOUNTUI to Config(R.string.menu_account, BACK or SAVE),
            ID.COMMENUDEVICEUI to Config(R.string.menu_devices),
            ID.COMMDEVICEDETAILUI to Config(R.string.s_info),
            ID.COMMENUUNPAIRUI to Config(R.string.s_unpair),
            ID.COMMENUREMINDSUI to Config(R.string.menu_reminders),
            ID.COMMENUADDREMINDUI to Config(R.string.menu_reminders, BACK or SAVE),
            ID.COMMENUGOALSUI to Config(R.string.menu_goals, BACK or SAVE),
            ID.COMMENUFINDFRIENDUI to Config(R.string.leader_board_add_friend),
            ID.COMMENUFRIENDSUI to Config(R.string.leader_board),
            ID.OTAUI to Config(R.string.s_updates),
            ID.L38IOTAREPAIRUI to Config(R.string.s_updates),
            ID.L28TSETTINGUI to Config(R.string.menu_settings),
            ID.l38AND42AUI to Config(R.string.menu_settings),
            ID.SETTINGUNITUI to Config(R.string.s_units),
            ID.SETTINGCALORIESTYPE to Config(R.string.s_calories_type),
            ID.COMMSETTINGNOTIFICATIONUI to Config(R.string.s_notifications, BACK or SAVE),
            ID.SETTINGCOMMINACTIVITYUI to Config(R.string.s_inactivity_alert, BACK or SAVE),
            ID.SETTINGPRESLEEPUI to Config(R.string.s_preset_sleep, BACK or SAVE),
            ID.SETTINGCPMMRESETUI to Config(R.string.s_reset),
            ID.SETTINGCOMMCHANGEPASSWORDUI to Config(R.string.s_change_password),
            ID.L28TTIMEFORMATUI to Config(R.string.s_time_format),
            ID.L38ITIMEFORMATUI to Config(R.string.s_time_format),
            ID.L38IVIBRATION to Config(R.string.s_vibration),
            ID.L42ADEVICEFACEUI to Config(R.string.s_watch_face),
            ID.HEARTRATESETTINGUI to Config(R.string.s_heart_rate, BACK or SAVE),
            ID.HEARTRATEDETAILUI to Config(R.string.s_heart_rate),
            ID.L42AWORKOUTUI to Config(R.string.menu_workOut),
            ID.SHAREUI to Config(R.string.menu_share),
            // MainActivity 的界面
            ID.LOGIN to Config(R.string.s_sign_in, SAVE, R.string.s_sign_up),
            ID.REGISTER to Config(R.string.s_sign_up, SAVE, R.string.s_sign_in),
            ID.ACTIVITY to Config(0, HEAD or BATTERY or RIGHT_SYNC),
            ID.ACTIVITY_DETAIL_SPORT_DAY to Config(R.string.s_steps_capital, BACK or DATE),
            ID.ACTIVITY_DETAIL_DISTANCE_DAY to Config(R.string.s_distance_capital, BACK or DATE),
            ID.ACTIVITY_DETAIL_CALORIES_DAY to Config(R.string.s_calories_capital, BACK or DATE),
            ID.ACTIVITY_DETAIL_SPORT_TIME_DAY to Config(R.string.s_active_min_capital, BACK or DATE),
            ID.ACTIVITY_DETAIL_SLEEP_DAY to Config(R.string.s_sleep_capital, BACK or DATE),
            ID.ACTIVITY_DETAIL_HEART_RATE_DAY to Config(R.string.s_heart_rate_capital, BACK or DATE),
            ID.ACTIVITY_EXERCISE to Config(R.string.menu_workOut, BACK or DATE),
            ID.SETTING to Config(R.string.menu_settings, SHORTCUT, R.string.s_shortcut_keys),
            ID.SETTING_ABOUT_US to Config(R.string.s_about_us),
            ID.SETTING_CONNECT_START_TIP to Config(R.string.s_pair_device),
            ID.SETTING_CONNECT_WATCH_TYPE to Config(R.string.s_pair_device),
            ID.SETTING_CONNECT_OPEN_BLUETOOTH_TIP to Config(R.string.s_open_bluetooth_tip),
            ID.SETTING_CONNECT_OPEN_DEVICE_QR_CODE_TIP to Config(R.string.s_pair_device),
            ID.SETTING_CONNECT_PAIR_RESULT to Config(R.string.s_pair_device),
            ID.SETTING_CONNECT_BIND_UNBIND to Config(R.string.s_unpair),
            ID.SET_ALL_SET to Config(0),
            ID.SETTING_OTA_UPDATING to Config(R.string.s_updates),
            ID.SETTING_OTA_RESULT to Config(R.string.s_updates),
            ID.SETTING_WATCH_FACES to Config(R.string.s_watch_face),
            ID.SETTING_WATCH_FACES_ONLINE to Config(R.string.s_watch_face),
            ID.SETTING_WATCH_FACES_ADD_CHG to Config(R.string.s_watch_face, BACK or RIGHT_SAVE),
            ID.SETTING_ADVANCED_SETTING_ANALOG_MODE to Config(R.string.s_night_mode),
            ID.SETTING_DO_NOT_DISTURB to Config(R.string.s_do_not_disturb, BACK or SAVE),
            ID.SETTING_ADVANCED_SETTING_PRESET_SLEEP to Config(R.string.s_preset_sleep, BACK or SAVE),
            ID.SETTING_INACTIVITY_ALERT to Config(R.string.s_inactivity_alert, BACK or SAVE),
            ID.SETTING_ADVANCED_SETTING_WEATHER to Config(R.string.s_weather, BACK or SAVE),
            ID.SETTING_HEART_RATE_VARIABILITY to Config(R.string.s_heart_rate),
            ID.SETTING_NOTIFICATION to Config(R.string.s_notifications),
            ID.KEY_SEARCH_PHONE_RANG to Config(0, BACK or SAVE),
            ID.KEY_LOCATION_SETTINGS to Config(0, BACK or RIGHT_EDIT),
            ID.SET_PROFILE_BIRTH to Config(R.string.select_birthday_tip),
            ID.SET_PROFILE_HEIGHT to Config(R.string.select_height_tip),
            ID.SET_PROFILE_WEIGHT to Config(R.string.select_weight_tip))

    /**
     * View references from the last init. They stay null until init runs, so every call made
     * before it does nothing.
     */
    private var activity: Activity? = null
    private var titleBar: View? = null
    private var ivBack: ImageView? = null
    private var ivHead: SimpleDraweeView? = null
    private var tvTitle: TextView? = null
    private var llRight: LinearLayout? = null
    private var tvSave: TextView? = null
    private var ivRight: ImageView? = null
    private var ivUpdate: ImageView? = null
    private var ivDate: ImageView? = null
    private var batteryView: BatteryView? = null
    /**
     * ID and flags of the screen last passed to updateTitleView. onClick, showUpdateView and
     * getBatteryView read them.
     */
    private var currentId: String? = null
    private var currentFlags = 0

    fun init(activity: Activity) {
        this.activity = activity
        titleBar = activity.findViewById(R.id.rl_title_bar)
        ivBack = activity.findViewById(R.id.iv_title_back)
        ivHead = activity.findViewById(R.id.iv_title_head)
        tvTitle = activity.findViewById(R.id.tv_title_center)
        llRight = activity.findViewById(R.id.ll_title_right)
        tvSave = activity.findViewById(R.id.tv_title_save)
        ivRight = activity.findViewById(R.id.iv_title_right)
        ivUpdate = activity.findViewById(R.id.iv_title_update)
        ivDate = activity.findViewById(R.id.iv_title_date)
        // Cleared so a battery view built inside an earlier host's bar is not reused;
        // getBatteryView then builds one in the new bar.
        batteryView = null
        currentId = null
        // Every clickable bar element shares this object's onClick, which tells them apart by view
        // ID. The head view is not among them.
        for (v in arrayOf(ivBack, tvSave, ivRight, ivUpdate, ivDate)) v?.setOnClickListener(this)
        ivUpdate?.setImageResource(ViewUIConfig.updateIcon)
        ivDate?.setImageResource(ViewUIConfig.dateIcon)
    }

    /** UIManager 切换界面时调用 */
    fun updateTitleView(id: String?) {
        currentId = id
        // Flags are cleared before the hidden check, so on a hidden bar no flag matches in onClick
        // or getBatteryView.
        currentFlags = 0
        if (id != null && id in hiddenIds) {
            titleBar?.visibility = View.GONE
            return
        }
        titleBar?.visibility = View.VISIBLE
        // A null id also misses the map and falls back to Config(0).
        val config = configs[id] ?: Config(0)
        val flags = config.flags
        currentFlags = flags
        if (config.title > 0) tvTitle?.setText(config.title) else tvTitle?.text = ""
        // The back image is reset on every switch because setCustomChildView may have replaced it
        // for the previous screen.
        ivBack?.setImageResource(R.drawable.title_back)
        show(ivBack, flags and BACK != 0)
        show(ivHead, flags and HEAD != 0)
        tvSave?.setText(config.rightText)
        show(tvSave, flags and (SAVE or SHORTCUT) != 0)
        // Sync outranks edit. With neither flag set, the save icon is used, which covers
        // RIGHT_SAVE and screens where the icon stays hidden.
        ivRight?.setImageResource(when {
            flags and RIGHT_SYNC != 0 -> ViewUIConfig.syncIcon
            flags and RIGHT_EDIT != 0 -> ViewUIConfig.editIcon
            else -> ViewUIConfig.saveIcon
        })
        // Stops any animation on the right icon so it does not carry over to the next screen.
        ivRight?.clearAnimation()
        show(ivRight, flags and (RIGHT_SAVE or RIGHT_SYNC or RIGHT_EDIT) != 0)
        // The update icon starts hidden on every switch; only showUpdateView with the matching ID
        // shows it.
        show(ivUpdate, false)
        show(ivDate, flags and DATE != 0)
        // The battery needs both the flag and CustomConfig's switch. Until getBatteryView has
        // built the view this does nothing, and getBatteryView applies the same rule later.
        show(batteryView, flags and BATTERY != 0 && CustomConfig.isShowBatteryView())
    }

    private fun show(view: View?, isShow: Boolean) {
        view?.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun onClick(v: View) {
        // Clicks are ignored while no screen is current. The battery view is created in code, so
        // it is matched by identity in the else branch.
        val ui = UIManager.getCurrentUI() ?: return
        when (v.id) {
            R.id.iv_title_back -> ui.goBack()
            // The text button means shortcut settings only under SHORTCUT, which only SETTING
            // sets. Every other text button, including LOGIN's and REGISTER's, calls goSave.
            R.id.tv_title_save -> if (currentFlags and SHORTCUT != 0) ui.goShortcutSettings(false) else ui.goSave()
            // Only RIGHT_SYNC leads to goSync. The save and edit icons both call goSave, so the
            // screen must tell them apart itself.
            R.id.iv_title_right -> if (currentFlags and RIGHT_SYNC != 0) ui.goSync() else ui.goSave()
            R.id.iv_title_update -> ui.goUpdate()
            R.id.iv_title_date -> ui.goDate()
            else -> if (v === batteryView) ui.goBatteryUpdate()
        }
    }

    /** PolicyUI 等自定义标题；左右图片传 -1 表示不变 */
    fun setCustomChildView(titleResId: Int, leftResId: Int, rightResId: Int) {
        // Only positive IDs apply, so 0 or -1 leaves that part as updateTitleView set it.
        // currentFlags is not changed, so a right icon shown here calls goSave unless the screen's
        // config has RIGHT_SYNC.
        if (titleResId > 0) tvTitle?.setText(titleResId)
        if (leftResId > 0) {
            ivBack?.setImageResource(leftResId)
            show(ivBack, true)
        }
        if (rightResId > 0) {
            ivRight?.setImageResource(rightResId)
            show(ivRight, true)
        }
    }

    fun showBackView(isShow: Boolean) = show(ivBack, isShow)

    /**
     * @param isText true 取右侧文字按钮（保存），false 取右侧图标按钮（同步/保存/编辑）
     */
    fun getSaveView(isText: Boolean): View? = if (isText) tvSave else ivRight

    /** 右侧图标在保存（TYPE_SAVE）和编辑（TYPE_EDIT）之间切换，点击都调用 goSave */
    fun updateShowRightType(type: Int) {
        // Any type other than TYPE_SAVE shows the edit icon. The icon is shown whatever the
        // current flags say, until the next updateTitleView.
        ivRight?.setImageResource(if (type == PublicConstant.TYPE_SAVE) ViewUIConfig.saveIcon else ViewUIConfig.editIcon)
        show(ivRight, true)
    }

    /** 只有 id 是当前界面时才显示/隐藏固件更新图标 */
    fun showUpdateView(id: String, isShow: Boolean) {
        // For example, a call for ID.ACTIVITY while SETTING is showing does nothing.
        if (id == currentId) show(ivUpdate, isShow)
    }

    fun getBatteryView(): BatteryView? {
        // Built on the first call and inserted at index 0 of the right-hand group, so it sits to
        // the left of the other right-hand views; before init this returns null. The size is 30 by
        // 15 dp, for example 60 by 30 px at density 2.
        if (batteryView == null) {
            val act = activity ?: return null
            val density = act.resources.displayMetrics.density
            batteryView = BatteryView(act, null).also {
                it.layoutParams = LinearLayout.LayoutParams((30 * density).toInt(), (15 * density).toInt())
                it.setOnClickListener(this)
                llRight?.addView(it, 0)
            }
            // Visibility follows the current flags, just as updateTitleView would have set it had
            // the view already existed.
            show(batteryView, currentFlags and BATTERY != 0 && CustomConfig.isShowBatteryView())
        }
        return batteryView
    }

    fun updateActivityUserInfo(nickName: String?, country: String?) {
        // A null or empty country gives the nickname alone; otherwise the nickname and country go
        // on two lines.
        tvTitle?.text = if (TextUtils.isEmpty(country)) nickName else "$nickName\n$country"
    }

    fun updateHeadPhoto(pvSpCall: PVSPCall) {
        // Does nothing before init. Otherwise it shows the head view even when the current flags
        // lack HEAD.
        val head = ivHead ?: return
        show(head, true)
        AppUtil.updateHeadPhoto(head, pvSpCall)
    }
}
