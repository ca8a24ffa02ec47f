/*
 * Lets the user change the account password. init inflates the form and wires the button to
 * onClick. onClick reads the stored password and the three fields, runs the checks in a fixed
 * order and stops at the first failure with a toast. If every check passes it shows a progress
 * dialog and sends a modify-password request. The answer arrives in onServerSuccess or
 * onServerFail, keyed by request type. On success the new password is saved through pvSpCall, and
 * goBack clears the fields before returning to the account menu.
 */
package cn.selnorex.common.view.ui.threeplus.ui.settingcomm

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText

import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToastUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.threeplus.ui.commenu.CommenuAccountUI
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.server.mode.base.BaseResponse

import com.vdurmont.emoji.EmojiParser
import com.xlyne.IVE.R

class SettingCommChangePassWordUI(context: Context):BaseUI(context) {

    /**
     * All four views stay null until init finds them. Every later use goes through ?., so a
     * missing field gives the string "null" from toString instead of throwing.
     */
    var pass_word_old:EditText?=null//输入旧密码的
    var pass_word_new:EditText?=null//输入新密码的
    var pass_word_again:EditText?=null//再次输入新密码的
    var pass_word_change:Button? =null//修改密码按钮

    override fun init() {
        val inflate =  View.inflate(getContext(), R.layout.change_password_ui, null);
        // setMiddle has to run before the lookups below, because they search middle and not the
        // inflated root.
        setMiddle(inflate as ViewGroup);

        pass_word_old = middle?.findViewById(R.id.pass_word_old);
        pass_word_new = middle?.findViewById(R.id.pass_word_new);
        pass_word_again = middle?.findViewById(R.id.pass_word_again);
        pass_word_change = middle?.findViewById(R.id.pass_word_change);

        setOnClickListener(pass_word_change);
    }

    override fun onClick(v: View) {

        // If no password is stored, this is null, so the old-password comparison below fails and
        // the user sees the incorrect-password toast.
        val password = pvSpCall?.getPassword();
        val pass_old = pass_word_old?.text.toString();
        val pass_new = pass_word_new?.text.toString();
        val pass_again = pass_word_again?.text.toString();

        // Removing emoji and comparing finds them: any difference means the field held one. These
        // checks run before the empty check, so an empty field passes them.
        if (EmojiParser.removeAllEmojis(pass_old) != pass_old) {
            ViewUtil.showToast(context, R.string.s_can_not_contain_emoji)
            return
        }

        if (EmojiParser.removeAllEmojis(pass_new) != pass_new) {
            ViewUtil.showToast(context, R.string.s_can_not_contain_emoji)
            return
        }

        if (EmojiParser.removeAllEmojis(pass_again) != pass_again) {
            ViewUtil.showToast(context, R.string.s_can_not_contain_emoji)
            return
        }

        if (pass_old.isEmpty()) {
            ToastUtil.showToast(context as Activity, R.string.s_must_input_old_password);
            return;
        }

        // Replacing each space with N changes the string only when it holds a space, so inequality
        // means a space was found. For example, "ab c" becomes "abNc".
        if (pass_old != pass_old.replace(" ".toRegex(), "N")) {
            ViewUtil.showToast(context, R.string.s_password_can_not_contain_space)
            return
        }

        // The old password is checked against the stored copy on the device before any request is
        // sent.
        if(password != pass_old) {
            ToastUtil.showToast(context as Activity, R.string.s_the_old_password_is_incorrect);
            return;
        }

        if (pass_new != pass_new.replace(" ".toRegex(), "N")) {
            ViewUtil.showToast(context, R.string.s_password_can_not_contain_space)
            return
        }

        if (pass_again != pass_again.replace(" ".toRegex(), "N")) {
            ViewUtil.showToast(context, R.string.s_password_can_not_contain_space)
            return
        }

        // The accepted new-password length is 6 to 16 characters: a length of 5 fails here and a
        // length of 17 fails the next check.
        if(pass_new.length < 6) {
            ToastUtil.showToast(context as Activity, R.string.s_must_input_new_password);
            return;
        }

        if(pass_new.length >= 17) {
            ToastUtil.showToast(context as Activity, R.string.s_password_length_tip);
            return;
        }

        // The confirmation must match exactly. It is checked last, so a mismatched pair still gets
        // the space and length messages first.
        if(pass_new !=  pass_again) {
            ToastUtil.showToast(context as Activity, R.string.s_new_passwrod_not_same_repeat_password);
            return;
        }

        // This dialog cannot be cancelled, and only the server callbacks below close it.
        DialogUtil.showProgressDialog(context, context.resources.getString(R.string.s_data_sync),false,false)
        pvServerCall.modifyPassword(pvSpCall?.getAccountID(), pass_old, pass_new, pvServerCallback)
    }

    override fun onServerSuccess(requestType: PVServerCallback.RequestType, baseResponse: BaseResponse?) {
        when(requestType) {
            PVServerCallback.RequestType.MODIFY_PASSWORD -> {
                // The local copy changes only after the server accepts the request. It takes the
                // confirmation field, which matched the new password when the request was sent.
                pvSpCall.setPassword(pass_word_again?.text.toString())
                DialogUtil.closeDialog()
                ToastUtil.showToast(context as Activity, R.string.s_successful)
                goBack()
            }
            else -> {}
        }
    }

    override fun onServerFail(requestType: PVServerCallback.RequestType, errorCode: Int) {
        when(requestType) {
            PVServerCallback.RequestType.MODIFY_PASSWORD -> {
                // The fields keep their contents on failure, so the user can retry without typing
                // again.
                DialogUtil.closeDialog()
                ToastUtil.showToast(context as Activity, R.string.s_failed)
            }
            else -> {}
        }
    }

    /**
     * Blanks the fields so old input does not appear the next time this screen opens.
     */
    fun reset() {
        pass_word_old?.setText("")
        pass_word_new?.setText("")
        pass_word_again?.setText("")
    }

    override fun getID(): String {
        return ID.SETTINGCOMMCHANGEPASSWORDUI;
    }

    override fun goBack() {
        reset()
        UIManager.changeUI(CommenuAccountUI::class.java, false);
    }
}
