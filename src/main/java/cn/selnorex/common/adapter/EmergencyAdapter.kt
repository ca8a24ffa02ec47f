/*
 * Shows emergency contacts by name, with a delete icon that is visible only while isEditMode is
 * true. Deleting asks for confirmation, checks the network, then calls
 * PServer.deleteEmergencyContact. On success, the contact is removed from mObjects, which is the
 * same list that backs the adapter. The rest of the list is then saved as JSON in preferences. If
 * the list becomes empty, the stored value is cleared, edit mode ends, the save view is hidden and
 * the owning SettingEmergencyContactUI is reset.
 */
package cn.selnorex.common.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.model.EmergencyInfo
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.TitleManager
import cn.selnorex.common.view.ui.setting.SettingEmergencyContactUI
import cn.selnorex.presenter.implement.PSP
import cn.selnorex.presenter.implement.PServer
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.server.mode.base.BaseResponse

import com.google.gson.Gson
import com.xlyne.IVE.R

/**
 * mObjects is given to ArrayAdapter and also kept, so removing from it changes the adapter's data
 * directly.
 */
class EmergencyAdapter(context: Context, val mObjects: MutableList<EmergencyInfo>,val mUI : SettingEmergencyContactUI) : ArrayAdapter<EmergencyInfo>(context, R.layout.adapter_emergency, mObjects) {

    private val mInflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * getView reads this flag on each bind to decide whether the delete icon shows.
     */
    var isEditMode = false
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // No view holder is used here; the child views are looked up again on every bind.
        val row = convertView ?: mInflater.inflate(R.layout.adapter_emergency, parent, false)
        val textName = row.findViewById<TextView>(R.id.text_name)
        val imgDel = row.findViewById<ImageView>(R.id.img_del)

        val emergencyInfo = getItem(position)

        // The listener is replaced on each bind and captures this position's item, so a recycled
        // row deletes the contact it currently shows.
        imgDel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (emergencyInfo == null) return

                // context must be an Activity, because it is cast directly to show the dialog.
                DialogUtil.showChooseGrayGoogleDialog(context as Activity, R.string.s_tip, R.string.s_del_emergency_contact, object : DialogUtil.DialogOkCallBack {
                    override fun onClickOK() {
                        // With no network, the flow stops before the progress dialog appears.
                        if (!ToolUtil.showNetResult(context, true)) {
                            return
                        }

                        DialogUtil.showProgressDialog(context, context.getString(R.string.s_loading), false, false, false)
                        PServer.deleteEmergencyContact(
                            PSP.userInfoId, emergencyInfo.id, object : PVServerCallback {
                                override fun onSuccess(baseResponse: BaseResponse, requestType: PVServerCallback.RequestType) {
                                    DialogUtil.closeDialog()
                                    ViewUtil.showToastSuccess(context)
                                    // The list is changed only after the server confirms, and
                                    // notifyDataSetChanged redraws the rows.
                                    mObjects.remove(emergencyInfo)
                                    notifyDataSetChanged()
                                    // A non-empty list is saved as one JSON array; an empty list
                                    // is stored as an empty string.
                                    if (mObjects.size != 0){
                                        PSP.setSPValue(PublicConstant.EMERGENCY_CONTACT_IFNO,Gson().toJson(mObjects))
                                    }else{
                                        PSP.setSPValue(PublicConstant.EMERGENCY_CONTACT_IFNO,"")
                                        isEditMode = false
                                        val imgSave = TitleManager.getSaveView(false)
                                        imgSave?.visibility = View.GONE
                                        mUI.resetData()
                                    }
                                }

                                // On failure the list and preferences stay unchanged; only the
                                // dialog closes and a failure toast shows.
                                override fun onFail(requestType: PVServerCallback.RequestType, responseCode: Int, message: String) {
                                    DialogUtil.closeDialog()
                                    ViewUtil.showToastFailed(context)

                                }
                                // These remaining overloads take no action for this request.
                                override fun onFail(requestType: PVServerCallback.RequestType?, message: String?) {
                                }

                                override fun onSuccess(requestType: PVServerCallback.RequestType) {
                                }

                                override fun onSuccess(obj: Any?, requestType: PVServerCallback.RequestType?) {
                                }
                            }
                        )
                    }
                })
            }
        })

        if (emergencyInfo != null) {
            textName.text = emergencyInfo.name
        }

        // Visibility is set on every bind, because a recycled row may carry the state from an
        // earlier bind.
        imgDel.visibility = if(isEditMode) View.VISIBLE else View.GONE

        return row
    }
}
