/*
 * Manages the list of emergency contacts. initData first shows the contact JSON stored under
 * EMERGENCY_CONTACT_IFNO and then asks the server for the list. The server's reply rewrites that
 * stored JSON and redraws, so the stored value is shared between the server callback and
 * resetData. Adding a contact goes to the server. On success the inputs are cleared and the list
 * is queried again, so the new list comes from a fresh query rather than a local edit. The title
 * bar's right button toggles the adapter's edit mode.
 */
package cn.selnorex.common.view.ui.setting

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.adapter.EmergencyAdapter
import cn.selnorex.common.model.EmergencyInfo
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.view.manager.TitleManager
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.server.mode.base.BaseResponse
import cn.selnorex.server.mode.sos.QueryEmergencyContactNet
import com.google.gson.Gson
import com.xlyne.IVE.R

/**
 * 紧急联系人: 列表从服务器取来, 存进 SP 中的 JSON 再显示; 名字和电话填好后添加到服务器;
 * 标题栏右侧按钮切换编辑模式, 编辑模式下可删除
 */
class SettingEmergencyContactUI(context: Context) : BaseUI(context) {
    private lateinit var listView: ListView
    private lateinit var etName: EditText
    private lateinit var etPhone: EditText
    private var adapter: EmergencyAdapter? = null

    override fun init() {
        middle = View.inflate(context, R.layout.ui_setting_emergency_contact, null) as ViewGroup
        listView = middle!!.findViewById(R.id.lv_emergency_contact)
        etName = middle!!.findViewById(R.id.et_emergency_name)
        etPhone = middle!!.findViewById(R.id.et_emergency_phone)
        setOnClickListener(middle?.findViewById(R.id.btn_emergency_add))
    }

    override fun initData() {
        // Showing the stored list before the query gives the screen content at once, even offline,
        // because query stops early when there is no network.
        resetData()
        query()
    }

    private fun query() {
        // When showNetResult returns false, the method stops before the loading dialog opens, so
        // no dialog waits on a request that was never sent.
        if (!ToolUtil.showNetResult(context)) return
        DialogUtil.showLoadingDialog(context)
        pvServerCall.queryEmergencyContact(pvSpCall.userInfoId, pvServerCallback)
    }

    override fun onClick(v: View) {
        val name = etName.text.toString().trim()
        val phone = etPhone.text.toString().trim()
        // Both fields are trimmed first, so input of only spaces counts as empty and nothing is
        // sent. The network check comes last, so it runs only for complete input.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone) || !ToolUtil.showNetResult(context)) return
        DialogUtil.showLoadingDialog(context)
        pvServerCall.addEmergencyContact(pvSpCall.userInfoId, name, phone, pvServerCallback)
    }

    override fun onServerSuccess(requestType: PVServerCallback.RequestType, response: BaseResponse?) {
        // The dialog is closed for every successful reply, whichever request it answers.
        DialogUtil.closeDialog()
        // A reply to an add carries no list, so the fields are cleared and the list is fetched
        // again; query opens a new loading dialog for that.
        if (requestType == PVServerCallback.RequestType.ADD_EMERGENCY_CONTACT) {
            etName.setText("")
            etPhone.setText("")
            query()
        } else if (response is QueryEmergencyContactNet) {
            // Only the id and name of each contact from the server are kept in EmergencyInfo.
            val contacts = response.contacts.map { EmergencyInfo(it.sosId, it.emergencyContactName) }
            // An empty result is stored as empty text. resetData checks for that with
            // TextUtils.isEmpty and builds an empty list without calling Gson.
            pvSpCall.setSPValue(PublicConstant.EMERGENCY_CONTACT_IFNO, if (contacts.isEmpty()) "" else Gson().toJson(contacts))
            resetData()
        }
    }

    /** 重新读取联系人; 没有联系人时隐藏编辑按钮 */
    fun resetData() {
        // A null or empty stored value gives an empty list; otherwise the JSON array is parsed
        // into a mutable list for the adapter.
        val json = pvSpCall.getSPValue(PublicConstant.EMERGENCY_CONTACT_IFNO, 1) as String?
        val contacts: MutableList<EmergencyInfo> = if (TextUtils.isEmpty(json)) ArrayList()
                else Gson().fromJson(json, Array<EmergencyInfo>::class.java).toMutableList()
        // A new adapter replaces the old one on each reload, so the edit mode set by goSave is not
        // carried over to it.
        adapter = EmergencyAdapter(context, contacts, this)
        listView.adapter = adapter
        // With no contacts the right title button is hidden; otherwise it is set to the edit type.
        if (contacts.isEmpty()) TitleManager.getSaveView(false)?.visibility = View.GONE
        else TitleManager.updateShowRightType(PublicConstant.TYPE_EDIT)
    }

    override fun goSave() {
        // Before resetData has run there is no adapter, and pressing the button does nothing.
        val a = adapter ?: return
        a.isEditMode = !a.isEditMode
        // While editing, the button shows the save type; pressing it again returns to the edit
        // type.
        TitleManager.updateShowRightType(if (a.isEditMode) PublicConstant.TYPE_SAVE else PublicConstant.TYPE_EDIT)
        // Redraws the rows so they pick up the new edit mode.
        a.notifyDataSetChanged()
    }

    override fun goBack() = UIManager.changeUI(SettingAdvancedSettingUI::class.java, false)

    override fun getID(): String = "SETTING_EMERGENCY_CONTACT"
}
