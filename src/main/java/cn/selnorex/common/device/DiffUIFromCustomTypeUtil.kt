/*
 * Central helpers for customer-dependent looks and navigation. Screens call them to colour text,
 * set backgrounds and icons, open the pairing or policy page, and show the feedback dialog instead
 * of choosing resources themselves. Colours and drawables come from ViewUIConfig or fixed
 * resources, navigation goes through UIManager.changeUI, and a few calls forward to NetOTA,
 * PServer, EventBus or the third-party login object. The object keeps no mutable state and reads
 * the customer type from CustomConfig on each call.
 */
package cn.selnorex.common.device

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.PolicyUI
import cn.selnorex.common.view.ui.setting.SettingConnectQRCodeTipUI
import cn.selnorex.common.view.ui.setting.SettingConnectStartTipUI
import cn.selnorex.presenter.device.CustomType
import cn.selnorex.presenter.implement.PSP
import cn.selnorex.presenter.implement.PServer
import cn.selnorex.presenter.implement.PThirdPartyLoginShare
import cn.selnorex.presenter.interfaces.PVSPCall
import cn.selnorex.presenter.interfaces.PVThirdPartyLoginShareCallback
import cn.selnorex.presenter.logic.NetOTA
import com.google.android.material.navigation.NavigationView
import com.xlyne.IVE.R
import org.greenrobot.eventbus.EventBus

/**
 * 不同客户类型在界面上的差异（颜色、图标、跳转页面）
 */
object DiffUIFromCustomTypeUtil {
    // 微信开放平台的 key 不写在代码里（第三方登录在此构建中是替身）
    const val WECHAT_CONSUMER_KEY = ""
    const val WECHAT_APPSECRET_KEY = ""

    fun setIsAllview() {
        // Copies the current customer check into ViewUIConfig, so it must run after
        // CustomConfig.setConfig, or it records the default customer type.
        ViewUIConfig.isAllview = CustomConfig.customType == CustomType.Allview
    }

    fun returnCustomType(): String = CustomConfig.customType

    /** 启动时告诉 OTA 检查当前手表型号 */
    fun isUpdateOTAInit(pvSpCall: PVSPCall) {
        // Gives NetOTA the model saved through PVSPCall; checkUpdateNow below reads PSP.deviceType
        // directly instead.
        NetOTA.INSTANCE.setUpdateType(pvSpCall.deviceType)
    }

    /** 配对成功后立即检查固件更新 */
    fun isUpdateOTACheckNow() {
        NetOTA.INSTANCE.checkUpdateNow(PSP.deviceType)
    }

    /** 只有 NB 手表（WNB11-A）有 NB 服务：63 启动，64 停止 */
    fun resetNBService(activity: Activity?, intent: Intent?, isStop: Boolean) {
        // Posts a bare Integer event for NB11 watches, so subscribers must accept an Int; every
        // other model posts nothing.
        if (DiffNotUIFromDeviceTypeUtil.isNB11()) EventBus.getDefault().post(if (isStop) 64 else 63)
    }

    /**
     * The action is the package-name constant followed by .ACTION_STOP_APP.
     */
    fun updateReceiverAction() = "${PublicConstant.xlynePackageName}.ACTION_STOP_APP"

    fun updateNotifyIcon() = R.mipmap.foreground_apk

    fun returnColor(context: Context, colorRes: Int) = ContextCompat.getColor(context, colorRes)

    /**
     * goNextStartBindUI opens this same class, so changing it changes both uses.
     */
    fun returnBackStartBindUI(): Class<out BaseUI> = SettingConnectStartTipUI::class.java

    fun goNextStartBindUI() {
        UIManager.changeUI(returnBackStartBindUI(), false)
    }

    fun changeBindPage(bundle: Bundle?) {
        // The caller's bundle, possibly null, is passed on unchanged to the QR-code tip page.
        UIManager.changeUI(SettingConnectQRCodeTipUI::class.java, bundle, false)
    }

    /** 此构建没有表盘控件编辑页，返回 null 时 UIManager 不切换 */
    fun getWatchFacesAddChgWidgetUI(): Class<out BaseUI>? = null

    fun returnPointerResId() = R.mipmap.setting_handy_time

    fun getCityName() = R.string.s_default_city

    /** 扫码配对: 为 true 时提示此构建不支持该型号 */
    fun isSupportDevice(deviceType: String?) = !DeviceConfig.isSupportType(deviceType)

    /**
     * An out-of-range index resets to 0, e.g. index 5 with size 3 gives 0 while index 2 gives 2;
     * with size 0 every index gives 0.
     */
    fun changeBackgroundType(index: Int, size: Int) = if (index in 0 until size) index else 0

    /**
     * When sleep-awake display is off the value is forced to 0; with the default true it passes
     * through unchanged.
     */
    fun updateSleepAwake(awake: Int) = if (CustomConfig.uiSleepAwake) awake else 0

    /** 意见反馈：输入的意见发给服务器（FeedBack，带上手表型号、固件版本和 app 版本），结果交给当前界面 */
    fun updateChangeFeedBackUI(context: Context, pvSpCall: PVSPCall) {
        // A new EditText and dialog are built on each call; the field gets R.id.et_feedback and at
        // least three lines.
        val input = EditText(context).apply { id = R.id.et_feedback; minLines = 3 }
        AlertDialog.Builder(context).setTitle(R.string.s_feedback).setView(input)
                .setNegativeButton(R.string.s_cancel, null)
                .setPositiveButton(R.string.s_ok) { _, _ ->
                    if (input.text.isBlank()) return@setPositiveButton
                    // Blank input closes the dialog without sending; otherwise the loading dialog
                    // shows and the trimmed text is sent with the model and version joined by one
                    // space, e.g. "X 1.2".
                    DialogUtil.showLoadingDialog(context)
                    // The callback comes from whichever UI is current when OK is pressed; with no
                    // current UI, null is passed.
                    PServer.feedBack(pvSpCall.userInfoId, input.text.toString().trim(), pvSpCall.deviceType + " " + pvSpCall.deviceVersion,
                            PublicConstant.APP_VERSION, pvSpCall.email, UIManager.getCurrentUI()?.pvServerCallback)
                }.show()
    }

    fun updateRegisterPolicyWebsite(context: Context) {
        val bundle = Bundle()
        // The bundle carries only the title resource under PolicyUI.KEY_TITLE_RES_ID.
        bundle.putInt(PolicyUI.KEY_TITLE_RES_ID, R.string.s_title_nut)
        UIManager.changeUI(PolicyUI::class.java, bundle, false)
    }

    fun startThirdAppLogin(context: Context, tag: String, share: PThirdPartyLoginShare, callback: PVThirdPartyLoginShareCallback) {
        // The tag, such as PublicConstant.TAG_GOOGLE, is passed straight through with the caller's
        // callback.
        share.login(context, tag, callback)
    }

    /**
     * Six identical entries, so every detail type 0..5 uses the same next arrow; the
     * previous-arrow array below follows the same rule.
     */
    fun updateActivityNextIcons() = IntArray(6) { R.mipmap.activity_next }

    fun updateActivityProIcons() = IntArray(6) { R.mipmap.activity_pre }

    /** 下标为运动类型 0..5 */
    fun updateActivityDateSelectBtnBG() = intArrayOf(R.color.colorActivityDetailSteps, R.color.colorActivityDetailHeartRate,
            R.color.colorActivityDetailDistance, R.color.colorActivityDetailCalories,
            R.color.colorActivityDetailSportTime, R.color.colorActivityDetailSleep)

    /** 下标 0..2：左、中、右按钮 */
    fun updateActivityDateUnSelectBtnBG() = IntArray(3) { ViewUIConfig.settingEmptyButtonBackground }

    /**
     * Detail time text uses the same top text colour as titles.
     */
    fun updateActivityDeatilTimeColor(context: Context) = returnColor(context, ViewUIConfig.topTextColor)

    fun updateTitleTextColor(context: Context, vararg textViews: TextView?) {
        updateTextColor(context, ViewUIConfig.topTextColor, *textViews)
    }

    /**
     * Non-title text falls back to colorTextCustomDeep.
     */
    fun updateTitleTextColor(context: Context, isTitle: Boolean, vararg textViews: TextView?) {
        updateTextColor(context, if (isTitle) ViewUIConfig.topTextColor else R.color.colorTextCustomDeep, *textViews)
    }

    /**
     * Resolves the colour once and applies it to each view; null entries are skipped and an empty
     * vararg does nothing.
     */
    fun updateTextColor(context: Context, colorRes: Int, vararg textViews: TextView?) {
        val color = returnColor(context, colorRes)
        for (tv in textViews) tv?.setTextColor(color)
    }

    fun updateExerciseTimeTextColor(context: Context, textView: TextView?) = updateTitleTextColor(context, textView)

    fun updateTemperature(textView: TextView?) {
        // Uses the view's own context, so no Context argument is needed; a null view is ignored.
        textView?.let { updateTitleTextColor(it.context, it) }
    }

    /** result: -1 提示放好手表，0 成功，其他失败 */
    fun updateCalibrationResultTextColor(context: Context, textView: TextView?, result: Int) {
        // Chosen by sign, e.g. -1 gives the top text colour, 0 the steps colour and 3 red.
        updateTextColor(context, when {
            result < 0 -> ViewUIConfig.topTextColor
            result == 0 -> R.color.colorActivityDetailSteps
            else -> R.color.red
        }, textView)
    }

    fun updateBlueButtonDrawable(vararg views: View?) {
        // Null views are skipped; each remaining view gets the same button background.
        for (v in views) v?.setBackgroundResource(ViewUIConfig.blueButtonBackground)
    }

    fun updateSettingUpdateBG(view: View?) {
        view?.setBackgroundResource(ViewUIConfig.settingBlueButtonBackground)
    }

    /**
     * Same background as updateSettingUpdateBG, but this one takes a non-null view.
     */
    fun updateAutomaticTimeTitleBG(view: View) {
        view.setBackgroundResource(ViewUIConfig.settingBlueButtonBackground)
    }

    fun updateBaseBackground(view: View?) {
        // White for every customer; updateShareBackGround reuses this.
        view?.setBackgroundColor(Color.WHITE)
    }

    fun updateShareBackGround(view: View?) = updateBaseBackground(view)

    fun updatePXLineBG(context: Context, view: View?) {
        view?.setBackgroundColor(returnColor(context, R.color.color_activity_detail_solid_line_bg))
    }

    fun updateProfileWheelCenterLine(vararg views: View?) {
        // Each line is coloured through updatePXLineBG with that view's own context; nulls are
        // skipped.
        for (v in views) v?.let { updatePXLineBG(it.context, it) }
    }

    /** 睡眠图例的三个圆点：清醒、浅睡、深睡 */
    fun updateSleepTypeCircleColors(context: Context, awake: View?, light: View?, deep: View?) {
        // Colours line up by index with the three views, e.g. light (index 1) gets the sleep
        // colour; each dot gets the same dot_on drawable, and only its tint differs.
        val colors = intArrayOf(R.color.dark_orange, R.color.colorActivityDetailSleep, R.color.colorTextCustomDeep)
        arrayOf(awake, light, deep).forEachIndexed { i, v ->
            v?.setBackgroundResource(R.drawable.dot_on)
            v?.backgroundTintList = ColorStateList.valueOf(returnColor(context, colors[i]))
        }
    }

    fun updateReminderToggleBG(vararg views: View?) {
        // Only TextView instances are recoloured; other views and nulls are passed over, and
        // updateToggleStyle behaves the same way.
        for (v in views) (v as? TextView)?.let { updateTitleTextColor(it.context, it) }
    }

    fun updateToggleStyle(vararg views: View?) = updateReminderToggleBG(*views)

    fun updateImageView(context: Context, imageView: ImageView?) {
        // Always the same back-arrow drawable.
        imageView?.setImageResource(R.drawable.title_back)
    }

    fun updateAutomaticIncreaseAndReduce(context: Context, increase: ImageView?, reduce: ImageView?) {
        increase?.setImageResource(ViewUIConfig.automaticTimeIncreaseIcon)
        reduce?.setImageResource(ViewUIConfig.automaticTimeReduceIcon)
    }

    fun updateExerciseImageAndIcon(context: Context, deck: ImageView?, pre: ImageView?, next: ImageView?) {
        deck?.setImageResource(R.drawable.activity1)
        // The arrows are decoded from mipmaps into new bitmaps on every call, while the deck uses
        // a drawable resource id.
        pre?.setImageBitmap(BitmapFactory.decodeResource(context.resources, R.mipmap.activity_pre))
        next?.setImageBitmap(BitmapFactory.decodeResource(context.resources, R.mipmap.activity_next))
    }

    fun updateWatchFaceAddChgIcons(context: Context, vararg imageViews: ImageView?) {
        val icons = intArrayOf(ViewUIConfig.settingCameraIcon, ViewUIConfig.settingWatchFaceIcon, ViewUIConfig.settingWatchFaceIcon)
        // Icons repeat every three views, e.g. views 0..4 get camera, face, face, camera, face.
        imageViews.forEachIndexed { i, iv -> iv?.setImageResource(icons[i % icons.size]) }
    }

    fun updateSettingCameraBottomTakePhotoIcon(view: View?) {
        (view as? ImageView)?.setImageResource(ViewUIConfig.settingCameraIcon)
    }

    fun updateOTAStartBG(context: Context, imageView: ImageView?) {
        imageView?.setImageResource(R.drawable.ota_42a_updating)
    }

    fun updateOTAResultUIBG(context: Context, imageView: ImageView, isSuccess: Boolean) {
        // Both success and failure use the 42a image set, whatever the paired model.
        imageView.setImageResource(if (isSuccess) R.drawable.ota_iv_42a else R.drawable.ota_42a_failed)
    }

    fun updateOTAProgressBG(context: Context, progressBar: ProgressBar?) {
        // Tints the progress part with ViewUIConfig.stepTextColorNotWhite.
        progressBar?.progressTintList = ColorStateList.valueOf(returnColor(context, ViewUIConfig.stepTextColorNotWhite))
    }

    fun updatePairUIBG(context: Context, imageView: ImageView?, isBind: Boolean) {
        // Bound shows the success image; unbound shows the same device picture used on the
        // open-Bluetooth tip.
        imageView?.setImageResource(if (isBind) R.drawable.bind_success_l42c else R.drawable.device_type_42a)
    }

    fun updatePairResultUIBG(context: Context, imageView: ImageView?, isSuccess: Boolean) {
        // Shares its success image with updatePairUIBG, so both screens show the same picture on
        // success.
        imageView?.setImageResource(if (isSuccess) R.drawable.bind_success_l42c else R.drawable.bind_fail_l42a)
    }

    fun updateOpenBluetoothTipImage(context: Context, imageView: ImageView) {
        imageView.setImageResource(R.drawable.device_type_42a)
    }

    fun updateConnectQRCodeTipeImage(context: Context, imageView: ImageView?) {
        imageView?.setImageResource(R.mipmap.pair_device00_allview)
    }

    fun updateThridAppVisiblity(view: View?) {
        // The third-party login area is always made visible.
        view?.visibility = View.VISIBLE
    }

    fun updateThirdLoginDrawable(context: Context, vararg imageViews: ImageView?) {
        // Only visibility changes; the images keep whatever drawables the layout gave them.
        for (iv in imageViews) iv?.visibility = View.VISIBLE
    }

    fun updateNavigationViewMenu(context: Context, drawer: View?, navigationView: NavigationView?) {
        // A single-colour ColorStateList gives menu item text the top text colour in every state,
        // including checked.
        navigationView?.itemTextColor = ColorStateList.valueOf(returnColor(context, ViewUIConfig.topTextColor))
    }
}
