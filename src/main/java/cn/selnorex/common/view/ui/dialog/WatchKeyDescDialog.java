/*
 * Shows a watch key explanation from a WatchDialogModel: title, text and an optional icon. The OK
 * button reports onSettingClick, and cancel just closes. show does nothing until a model has been
 * set. The built dialog is kept for dismiss and isVisible.
 */
package cn.selnorex.common.view.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.xlyne.IVE.R;

import cn.selnorex.common.model.WatchDialogModel;

/** 手表按键说明: 标题、说明、示意图, "设置" 按钮回调 OnDialogSettingClickListener */
public class WatchKeyDescDialog {

    public interface OnDialogSettingClickListener {
        void onSettingClick();
    }

    private WatchDialogModel model;
    private OnDialogSettingClickListener listener;
    private AlertDialog dialog;

    /**
     * Returns a new object on every call; there is no shared instance.
     */
    public static WatchKeyDescDialog getInstance() {
        return new WatchKeyDescDialog();
    }

    public void setWatchDialogModel(WatchDialogModel model) {
        this.model = model;
    }

    public void setOnDialogSettingClickListener(OnDialogSettingClickListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        if (activity == null || activity.isFinishing() || model == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(CustomNewDialog.text(activity, model.getTitle()))
                .setMessage(CustomNewDialog.text(activity, model.getContent()))
                .setPositiveButton(R.string.s_ok, (d, w) -> {
                    if (listener != null) listener.onSettingClick();
                })
                .setNegativeButton(R.string.s_cancel, null);
        // An icon is set only for a positive resource id.
        if (model.getImageRes() > 0) builder.setIcon(model.getImageRes());
        dialog = builder.create();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    public boolean isVisible() {
        return dialog != null && dialog.isShowing();
    }
}
