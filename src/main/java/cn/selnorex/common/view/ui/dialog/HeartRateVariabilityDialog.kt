/*
 * Shows a loading message with a cancel button inside a DialogFragment. updateSucces and
 * updateFail change the message in place and relabel the button to OK. Any dismissal, whether by
 * the button or otherwise, calls the stored listener after the fragment's own handling.
 */
package cn.selnorex.common.view.ui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.content.DialogInterface
import android.os.Bundle
import com.xlyne.IVE.R

/** 心率变异性测量中的对话框: 测量完成后显示成功/失败, 关闭时回调 */
class HeartRateVariabilityDialog : DialogFragment() {
    private var onDismissListener: (() -> Unit)? = null

    fun setOnDissmissListener(listener: () -> Unit) {
        onDismissListener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
            AlertDialog.Builder(activity).setMessage(R.string.s_loading).setNegativeButton(R.string.s_cancel, null).create()

    fun updateSucces() = showResult(R.string.s_successful)

    fun updateFail() = showResult(R.string.s_failed)

    private fun showResult(resId: Int) {
        (dialog as? AlertDialog)?.let {
            it.setMessage(getString(resId))
            // getButton can return null before the dialog is shown; then only the message changes.
            it.getButton(DialogInterface.BUTTON_NEGATIVE)?.setText(R.string.s_ok)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissListener?.invoke()
    }
}
