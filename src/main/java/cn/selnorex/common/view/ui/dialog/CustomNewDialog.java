/*
 * Builds an AlertDialog from a DialogContent each time show runs. The title and message may be
 * string resource ids or plain strings. The content can add a text field and up to two buttons.
 * Each button first closes the dialog and then calls its View.OnClickListener with a null view.
 * The builder setters return this, so calls chain before show.
 */
package cn.selnorex.common.view.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import cn.selnorex.common.model.DialogContent;

/** 通用提示/确认/输入对话框; 按钮点击后先关闭对话框再回调 */
public class CustomNewDialog {
    /**
     * Replaced by every getInstance call, so it refers to the most recently created instance
     * unless setDialog overwrites it.
     */
    private static CustomNewDialog sDialog;
    private DialogContent content;
    private View.OnClickListener positiveListener, negativeListener;
    private boolean cancelable = true;
    private AlertDialog dialog;
    private EditText dialogEditText;

    public static CustomNewDialog getInstance() {
        sDialog = new CustomNewDialog();
        return sDialog;
    }

    public static void setDialog(CustomNewDialog dialog) {
        sDialog = dialog;
    }

    /** 字符串资源 id (>0) 或字符串, 其它 (如 -1) 为空 */
    static String text(Context context, Object value) {
        // A positive Integer is looked up as a resource. Zero or a negative value gives null, and
        // the builder then shows no title or message. Any other object uses its toString.
        if (value instanceof Integer) return (Integer) value > 0 ? context.getString((Integer) value) : null;
        return value == null ? null : value.toString();
    }

    public CustomNewDialog setDialogContent(DialogContent content) {
        this.content = content;
        return this;
    }

    public CustomNewDialog setPositiveButton(View.OnClickListener listener) {
        positiveListener = listener;
        return this;
    }

    public CustomNewDialog setNegativeButton(View.OnClickListener listener) {
        negativeListener = listener;
        return this;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public EditText getDialogEditText() {
        return dialogEditText;
    }

    public void show(Activity activity) {
        if (activity == null || activity.isFinishing() || content == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setCancelable(cancelable);
        builder.setTitle(text(activity, content.getTitle()));
        String message = text(activity, content.getContent());
        // The subtitle goes on a new line after the content, so content "A" and subtitle "B" give
        // "A\nB". With no content, the message is the subtitle alone. getSubTitle must not return
        // null here.
        if (!content.getSubTitle().isEmpty()) message = (message == null ? "" : message + "\n") + content.getSubTitle();
        builder.setMessage(message);
        if (content.isEdit()) {
            // A new EditText is made on each show. getDialogEditText returns null until a show
            // with edit content has run, and after that it returns the field from the latest such
            // show.
            dialogEditText = new EditText(activity);
            dialogEditText.setText(content.getEditText());
            builder.setView(dialogEditText);
        }
        // A button id of zero or less adds no button. With neither button, the dialog closes only
        // by back or an outside touch, and only while it is cancelable.
        if (content.getPositive() > 0) builder.setPositiveButton(content.getPositive(), (d, w) -> click(positiveListener));
        if (content.getNegative() > 0) builder.setNegativeButton(content.getNegative(), (d, w) -> click(negativeListener));
        dialog = builder.create();
        // Outside-touch closing follows the same flag that setCancelable applied to the back key.
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
    }

    private void click(View.OnClickListener listener) {
        // The dialog is closed before the callback runs, so the listener sees isVisible as false
        // and may call show again without the old dialog lingering.
        dismiss();
        if (listener != null) listener.onClick(null);
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    public boolean isVisible() {
        return dialog != null && dialog.isShowing();
    }
}
