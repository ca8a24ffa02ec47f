/*
 * Builds and shows the app's modal dialogs from one shared object: a progress box built on
 * AlertDialog, OK/Cancel or single-button prompts built on CustomNewDialog, a three-column wheel
 * picker, and a watch key description dialog. Most show methods call closeDialog first, which
 * dismisses every dialog held in the four shared fields and sets them to null, so usually only one
 * of these dialogs is on screen. The many overloads only fill in defaults and pass through to one
 * full version for each dialog kind. Button clicks reach the caller through the two callback
 * interfaces declared at the end.
 */
package cn.selnorex.common.utils

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.model.DialogContent
import cn.selnorex.common.model.WatchDialogModel
import cn.selnorex.common.view.ui.dialog.CustomNewDialog
import cn.selnorex.common.view.ui.dialog.WatchKeyDescDialog
import cn.selnorex.common.view.ui.dialog.WheelCustomDialog
import cn.selnorex.presenter.util.LogUtil

import com.xlyne.IVE.R

object DialogUtil {
    private val TAG = DialogUtil::class.java.simpleName
    /**
     * Only this object can replace the progress dialog, and closeDialog sets it back to null after
     * dismissing it.
     */
    var progressDialog: AlertDialog? = null
        private set
    /**
     * The fields below hold the current dialog of each kind so that closeDialog can dismiss it
     * later; unlike progressDialog, they can also be written from outside.
     */
    var dialogN: WheelCustomDialog? = null
    var watchDialog: WatchKeyDescDialog? = null
    var customNewDialog: CustomNewDialog? = null

    /**
     * Passes the standard loading text on. Through the overloads below, allowCancel and allowBack
     * both become false, so neither the back key nor an outside tap can close this box.
     */
    fun showLoadingDialog(context: Context) {
        val content = context.getString(R.string.s_loading)
        showProgressDialog(context, content, true)
    }

    /**
     * 进度提示框
     */
    fun showProgressDialog(context: Context, msg: String, isCancelRequest: Boolean) {
        // Sets allowCancel to false.
        showProgressDialog(context, msg, false, isCancelRequest)
    }

    fun showProgressDialog(
        context: Context, msg: String, allowCancel: Boolean,
        isCancelRequest: Boolean
    ) {
        // Sets allowBack to false, so the resulting dialog cannot be cancelled at all.
        showProgressDialog(context, msg, allowCancel, false, isCancelRequest)
    }

    /**
     * JvmOverloads lets Java callers leave out cancelCallBack.
     */
    @JvmOverloads
    fun showProgressDialog(
        context: Context?, msg: String, allowCancel: Boolean,
        allowBack: Boolean, isCancelRequest: Boolean, cancelCallBack: DialogInterface.OnDismissListener? = null
    ) {
        // closeDialog runs before the null check, so a null context still clears the current
        // dialog and then shows nothing.
        closeDialog()
        if (context == null) {
            return
        }
        progressDialog = AlertDialog.Builder(context).create()
        // With no title and no window background, only the inflated layout is visible.
        progressDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        progressDialog?.window?.setBackgroundDrawable(null)
        // The icon comes from DiffUIFromCustomTypeUtil.updateNotifyIcon() and the text from msg.
        // The safe casts skip a view that is absent from the layout.
        val layoutView = View.inflate(context, R.layout.dialog_progress, null)
        (layoutView?.findViewById<View>(R.id.iv_icon) as ImageView?)
            ?.setImageResource(DiffUIFromCustomTypeUtil.updateNotifyIcon())
        (layoutView?.findViewById<View>(R.id.tv_msg) as TextView?)?.text = msg
        progressDialog?.setView(layoutView)
        // allowCancel matters only when allowBack is true. For example, allowBack=false with
        // allowCancel=true still gives a dialog that outside taps cannot close, because a dialog
        // that is not cancelable ignores outside taps.
        if (!allowBack) {
            progressDialog?.setCancelable(false)
        } else {
            progressDialog?.setCanceledOnTouchOutside(allowCancel)
        }
        // The listener fires on every dismissal, including the one closeDialog performs.
        if (cancelCallBack != null) {
            progressDialog?.setOnDismissListener(cancelCallBack)
        }
        try {

            // If show throws, the exception is printed and progressDialog keeps the unshown dialog
            // until the next closeDialog.
            progressDialog?.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The inner try lets the other dialogs still be closed when dismissing the progress box
     * throws. An exception from any later dismiss lands in the outer catch and skips the dialogs
     * after it.
     */
    fun closeDialog() {
        try {
            if (progressDialog != null) {
                try {
                    progressDialog?.dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                progressDialog = null
            }
            if (customNewDialog != null) {
                customNewDialog?.dismiss()
                customNewDialog = null
                CustomNewDialog.setDialog(null)
            }
            if (dialogN != null) {
                dialogN?.dismiss()
                dialogN = null
            }
            if (watchDialog != null) {
                watchDialog?.dismiss()
                watchDialog = null
            }
        } catch (e: Exception) {
            LogUtil.i(TAG, "关闭对话框异常")
            e.printStackTrace()
        }
    }

    /**
     * Passes the caller's isCancelRequest through, but the box is not cancelable either way.
     */
    fun showLoadingDialog(context: Context, isCancelRequest: Boolean) {
        val content = context.getString(R.string.s_loading)
        showProgressDialog(context, content, isCancelRequest)
    }

    /**
     * The only OK/Cancel shortcut that passes true for isCancle.
     */
    fun showKeepRunningBackDialog(
        context: Activity, title: Any, content: Any,
        dialogOkCallBack: DialogOkCallBack, dialogCancelCallBack: DialogCancelCallBack?
    ) {
        LogUtil.i("BaseDialogFragment", "showTipDialog执行了---145")
        showChooseGrayGoogleDialog(
            context, title, content,
            R.string.s_ok_capital, R.string.s_cancel, true,
            dialogOkCallBack, dialogCancelCallBack
        )
    }

    /**
     * 通用选择Dialog
     */
    fun showChooseGrayGoogleDialog(
        context: Activity, title: Any, content: Any,
        dialogOkCallBack: DialogOkCallBack
    ) {
        LogUtil.i("BaseDialogFragment", "showTipDialog执行了---145")
        showChooseGrayGoogleDialog(
            context, title, content,
            R.string.s_ok_capital, R.string.s_cancel, false,
            dialogOkCallBack, null
        )
    }

    /**
     * Passes -1 instead of a string resource for the negative button, and no cancel callback.
     */
    fun showNoCancelDialog(
        context: Activity, title: Any, content: Any,
        dialogOkCallBack: DialogOkCallBack
    ) {
        LogUtil.i("BaseDialogFragment", "showTipDialog执行了---145")
        showChooseGrayGoogleDialog(
            context, title, content,
            R.string.s_ok_capital, -1, false,
            dialogOkCallBack, null
        )
    }

    /**
     * dialogCancelCallBack defaults to null, so Kotlin callers can omit it.
     */
    fun showChooseGrayGoogleDialog(
        context: Activity, title: Any, content: Any,
        dialogOkCallBack: DialogOkCallBack, dialogCancelCallBack: DialogCancelCallBack? = null
    ) {
        LogUtil.i("BaseDialogFragment", "showTipDialog执行了---145")
        showChooseGrayGoogleDialog(
            context, title, content,
            R.string.s_ok_capital, R.string.s_cancel, false,
            dialogOkCallBack, dialogCancelCallBack
        )
    }

    /**
     * 通用选择Dialog
     */
    fun showChooseGrayGoogleDialog(
        activity: Activity?, title: Any, content: Any,
        @StringRes positiveText: Int, @StringRes negativeText: Int, isCancle: Boolean,
        dialogOkCallBack: DialogOkCallBack?, dialogCancelCallBack: DialogCancelCallBack?
    ) {
        // title and content are typed Any and are handed to DialogContent unchanged.
        closeDialog()
        if (activity == null) return
        LogUtil.i("BaseDialogFragment", "showTipDialog执行了---123")
        // The listeners only relay clicks to the callbacks. When a callback is null, clicking that
        // button does nothing here.
        customNewDialog = CustomNewDialog.getInstance().setDialogContent(DialogContent(title, content, positiveText, negativeText)).setNegativeButton(View.OnClickListener {
            dialogCancelCallBack?.onClickCancel()
        }).setPositiveButton(View.OnClickListener {
            dialogOkCallBack?.onClickOK()
        })
        // isCancle goes to setCancelable before the dialog is shown.
        customNewDialog?.setCancelable(isCancle)
        customNewDialog?.show(activity!!)
    }

    /**
     * Builds the dialog but does not show it; the caller must show it. The result is not kept in
     * customNewDialog, so closeDialog does not dismiss it.
     */
    fun showEditTextDialog(
        title: Any, editTextStr: String, dialogOkCallBack: DialogOkCallBack?,
        dialogCancelCallBack: DialogCancelCallBack?
    ): CustomNewDialog? {
        LogUtil.i("BaseDialogFragment", "showEditTextDialog---123")
        return CustomNewDialog().setDialogContent(DialogContent(title, R.string.s_ok_capital, R.string.s_cancel, true, editTextStr))
            .setNegativeButton(View.OnClickListener {
                if (dialogCancelCallBack != null) {
                    dialogCancelCallBack.onClickCancel()
                }
            }).setPositiveButton(View.OnClickListener {
                if (dialogOkCallBack != null) {
                    dialogOkCallBack.onClickOK()
                }
            })
    }

    /**
     * 纯提示
     */
    fun showTipDialog(activity: Activity?, @StringRes resId: Int) {
        LogUtil.i("BaseDialogFragment", "showTipDialog执行了:")
        closeDialog()
        if (activity == null) return
        // Passes -1 as the title and R.string.s_yes_capital as the only button, with no click
        // listener attached.
        customNewDialog = CustomNewDialog.getInstance().setDialogContent(DialogContent(-1, resId, R.string.s_yes_capital))
        customNewDialog?.show(activity!!)
    }

    /**
     * 提示
     */
    fun showDiscEditDialog(activity: Activity?, title: String, details: String, subTitle: String) {
        LogUtil.i("BaseDialogFragment", "showTipDialog执行了")
        closeDialog()
        if (activity == null) return
        // Passes the three strings with a single yes button and no click listener.
        customNewDialog = CustomNewDialog.getInstance().setDialogContent(DialogContent(title, details, subTitle, R.string.s_yes_capital))
        customNewDialog?.show(activity!!)
    }

    /**
     * 初始化参数
     */
    fun showWheelCustomDialog(
        activity: Activity?,
        leftList: List<String>?, leftSelectPos: Int,
        centerList: List<String>?, centerSelectPos: Int,
        rightList: List<String>?, rightSelectPos: Int,
        listener: WheelCustomDialog.OnWheelDialogStatusClickListener
    ) {
        closeDialog()
        if (activity == null) return
        // initWheelCustomDialog has already assigned dialogN, so this assignment stores the same
        // object again.
        dialogN = initWheelCustomDialog(listener)
        // The listener is set before the data, and any of the three lists may be null.
        dialogN?.setData(leftList,  leftSelectPos, centerList, centerSelectPos, rightList, rightSelectPos)
        dialogN?.show(activity!!)
    }

    /**
     * Can be called alone to prepare a picker without showing it. It overwrites dialogN without
     * dismissing the picker that was there.
     */
    fun initWheelCustomDialog(listener: WheelCustomDialog.OnWheelDialogStatusClickListener): WheelCustomDialog? {
        dialogN = WheelCustomDialog.getInstance()
        dialogN?.setOnDialogStatusClickListener(listener)
        return dialogN
    }

    /**
     * This method does not call closeDialog. It assigns watchDialog before the null check, so a
     * null activity still leaves watchDialog set.
     */
    fun showWatchKeySettingDialog(activity: Activity?, watchModel: WatchDialogModel, dialogOkCallBack: DialogOkCallBack?) {
        watchDialog = WatchKeyDescDialog.getInstance()
        if (activity == null) return
        watchDialog?.setWatchDialogModel(watchModel)
        // The settings click is mapped onto the OK callback.
        watchDialog?.setOnDialogSettingClickListener { dialogOkCallBack?.onClickOK()  }
        watchDialog?.show(activity!!)
    }

    /**
     * 刷新数据
     */
    fun refreshWheelCustomDialog(
        wheelCustomDialogN: WheelCustomDialog,
        leftList: List<String>, leftSelectPos: Int,
        centerList: List<String>, centerSelectPos: Int,
        rightList: List<String>, rightSelectPos: Int
    ) {
        // Refreshes whatever picker is passed in, which need not be dialogN. Here the lists must
        // be non-null.
        wheelCustomDialogN.refreshData(
            leftList, leftSelectPos,
            centerList, centerSelectPos, rightList, rightSelectPos
        )
    }

    /**
     * Callers implement this to react to the positive button.
     */
    interface DialogOkCallBack {
        fun onClickOK()
    }

    /**
     * Callers implement this to react to the negative button.
     */
    interface DialogCancelCallBack {
        fun onClickCancel()
    }
}
