/*
 * Device menu screen: init inflates the layout, binds its rows and routes their clicks to onClick,
 * and initData then hides rows and trims the version text by the device type read from pvSpCall.
 * onClick either opens another UI through UIManager or starts an OTA check. That check shows a
 * loading dialog that stays open until getOTAMessage receives a result event. Events are switched
 * on by setEventBus(true) in init and off again in goBack, just before the screen hands over to
 * MainUI.
 */
package cn.selnorex.common.view.ui.threeplus.ui.commenu

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToastUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.threeplus.ui.home.MainUI
import cn.selnorex.common.view.ui.threeplus.ui.l42setting.L38IOtaRepairUI
import cn.selnorex.common.view.ui.threeplus.ui.ota.OtaUI
import cn.selnorex.presenter.logic.NetOTA
import cn.selnorex.presenter.mode.UIModuleCallBackInfo

import com.xlyne.IVE.R

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CommenuDeviceUI(context: Context) : BaseUI(context) {
    var device_check_update: LinearLayout? = null
    var device_info_detail: LinearLayout? = null
    var device_info: RelativeLayout? = null
    var device_l38i_repair: RelativeLayout? = null
    var device_un_band: RelativeLayout? = null
    var device_imei: TextView? = null
    var device_version: TextView? = null

    var updateType: String = ""

    public override fun init() {
        setEventBus(true)
        val view = View.inflate(context, R.layout.commenu_device_ui, null)
        // The inflated root is kept in middle; every findViewById below searches it, so this must
        // run first.
        middle = view as ViewGroup
        device_info = middle?.findViewById<View>(R.id.device_info) as RelativeLayout?
        device_info_detail = middle?.findViewById<View>(R.id.device_info_detail) as LinearLayout?
        device_imei = middle?.findViewById<View>(R.id.device_imei) as TextView?
        device_version = middle?.findViewById<View>(R.id.device_version) as TextView?
        device_check_update = middle?.findViewById<View>(R.id.device_check_update) as LinearLayout?
        device_l38i_repair = middle?.findViewById<View>(R.id.device_l38i_repair) as RelativeLayout?
        device_un_band = middle?.findViewById<View>(R.id.device_un_band) as RelativeLayout?
        setOnClickListener(device_info, device_check_update, device_l38i_repair, device_un_band)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.device_info -> UIManager.changeUI(CommDeviceDetailUI::class.java, false)

            R.id.device_check_update -> {
                // With no connection the toast below is the only outcome.
                if (pvBluetoothCall.isConnect) {
                    // If an OTA is already allowed, OtaUI opens straight away with from set to 1;
                    // otherwise a check starts and the loading dialog stays up until getOTAMessage
                    // closes it.
                    if (UIModuleCallBackInfo.isCanOTANow) {
                        // An existing bundle is reused, so any extras already in it travel to
                        // OtaUI along with from.
                        if (bundle == null) {
                            bundle = Bundle()
                        }
                        bundle?.putInt("from", 1)
                        UIManager.changeUI(OtaUI::class.java, bundle, false)
                    } else {
                        DialogUtil.showLoadingDialog(context)
                        // The update type is set before checkInit so the check runs for the
                        // current device type.
                        NetOTA.INSTANCE.setUpdateType(pvSpCall.deviceType)
                        NetOTA.INSTANCE.checkInit()
                    }

                } else {
                    // The cast requires the context to be an Activity.
                    ToastUtil.showToast(context as Activity, R.string.device_is_disconnected)
                }
            }
        R.id.device_l38i_repair -> UIManager.changeUI(L38IOtaRepairUI::class.java, false)

        R.id.device_un_band -> UIManager.changeUI(CommenuUnpairUI::class.java, false)

        else -> {
        }
    }
    }

    override fun getID(): String = ID.COMMENUDEVICEUI

    public override fun initData() {

        device_info_detail?.visibility = View.GONE
        var version = pvSpCall.deviceVersion
        val type = pvSpCall?.deviceType
        // L28T hides both the repair and update rows and shows the version untouched.
        if (type == PublicConstant.L28T) {
            device_l38i_repair?.visibility = View.GONE
            device_check_update?.visibility = View.GONE
        } else if (type == PublicConstant.L38I) {
            // Only characters 1..3 of the reported version are shown
            version = version.substring(1, 4)
        } else if (type == PublicConstant.L42A || type == "Xlyne_L42A") {
            // substring(1, 4) keeps characters 1 to 3: "A123456" becomes "123". A version shorter
            // than four characters makes substring throw.
            version = version.substring(1, 4)
            device_l38i_repair?.visibility = View.GONE
        }
        // The watch ID is what fills the IMEI field.
        device_imei?.text = pvSpCall.watchID
        device_version?.text = version
        updateType = pvSpCall.deviceType
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getOTAMessage(message: UIModuleCallBackInfo) {
        // Only these three results close the dialog; any other message type leaves it open.
        when (message.msgType) {
            "MSG_TYPE_UPDATE_LATEST_VERSION", "MSG_TYPE_UPDATE_FAIL", "MSG_TYPE_NEW_VERSION" -> {
                DialogUtil.closeDialog()
            }
        }
    }

    override fun goBack() {
        // A visible detail panel is collapsed first; only when it is hidden or absent does back
        // leave the screen.
        if (device_info_detail == null || device_info_detail!!.visibility != View.VISIBLE) {
            // Events are switched off before navigating away, so late OTA results no longer reach
            // this screen.
            setEventBus(false)
            NetOTA.INSTANCE.init()
            UIManager.changeUI(MainUI::class.java, false)
            UIManager.deleteUI(CommenuDeviceUI::class.java)
        } else {
            // Detail view is open: hide it and restore the device menu entries
            device_info_detail?.visibility = View.GONE
            // The repair row comes back only for L38I and is hidden for every other type. The
            // update row is not touched here, so it keeps whatever initData set.
            device_info?.visibility = View.VISIBLE
            device_un_band?.visibility = View.VISIBLE
            val type = pvSpCall.deviceType
            if (type == PublicConstant.L38I) {
                device_l38i_repair?.visibility = View.VISIBLE
            } else {
                device_l38i_repair?.visibility = View.GONE
            }

        }
    }

    companion object {

        val TAG = CommenuDeviceUI::class.java.simpleName
    }
}
