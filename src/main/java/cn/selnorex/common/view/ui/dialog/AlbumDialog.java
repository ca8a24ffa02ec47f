/*
 * Offers a list dialog with two picture sources, album first and camera second. The tapped item
 * goes to the listener, and cancel only closes the dialog. Each show builds a new AlertDialog and
 * keeps it so that dismiss and isVisible can act on it.
 */
package cn.selnorex.common.view.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.xlyne.IVE.R;

/** 头像来源: 相册 / 拍照 */
public class AlbumDialog {

    public interface OnDialogStatusClickListener {
        void onAlbumStatusClick();

        void onCameraStatusClick();
    }

    private OnDialogStatusClickListener listener;
    private AlertDialog dialog;

    /**
     * Returns a new object on every call; there is no shared instance.
     */
    public static AlbumDialog getInstance() {
        return new AlbumDialog();
    }

    public void setOnDialogStatusClickListener(OnDialogStatusClickListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        // Does nothing for a missing or finishing activity, so dialog stays as it was and
        // isVisible keeps reporting the previous dialog.
        if (activity == null || activity.isFinishing()) return;
        String[] items = {activity.getString(R.string.s_album), activity.getString(R.string.s_take_photo)};
        dialog = new AlertDialog.Builder(activity)
                .setItems(items, (d, which) -> {
                    if (listener == null) return;
                    // which is the item index: 0 goes to the album callback and any other index
                    // goes to the camera callback.
                    if (which == 0) listener.onAlbumStatusClick();
                    else listener.onCameraStatusClick();
                })
                .setNegativeButton(R.string.s_cancel, null)
                .create();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    public boolean isVisible() {
        return dialog != null && dialog.isShowing();
    }
}
