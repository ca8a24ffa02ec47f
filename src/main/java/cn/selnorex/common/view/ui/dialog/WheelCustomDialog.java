/*
 * Shows one to three WheelLinearLayout wheels in an AlertDialog. setData or refreshData supplies
 * the item lists and their starting positions. Each time a wheel stops, endSelect reports that
 * wheel, the position and the item text. OK only reports the click, so callers must track the
 * picks from endSelect. Cancel only closes.
 */
package cn.selnorex.common.view.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.xlyne.IVE.R;

import java.util.List;

import cn.selnorex.common.view.ui.widget.WheelLinearLayout;

/** 一到三个滚轮的选择对话框: 滚动停下回调 endSelect(滚轮, 位置, 文字), 确定回调 onOkWheelStatusClick */
public class WheelCustomDialog {

    public interface OnWheelDialogStatusClickListener {
        void onOkWheelStatusClick();

        /** @param v 停下的滚轮, tag 为 WheelLinearLayout.LEFT_TAG/CENTER_TAG/RIGHT_TAG */
        void endSelect(View v, int id, String text);
    }

    private OnWheelDialogStatusClickListener listener;
    private List<String> left, center, right;
    /**
     * Starting selections for each wheel, passed to the layout with their lists.
     */
    private int leftPos, centerPos, rightPos;
    private WheelLinearLayout wheelLayout;
    private AlertDialog dialog;

    public static WheelCustomDialog getInstance() {
        // Returns a new object on every call; there is no shared instance.
        return new WheelCustomDialog();
    }

    public void setOnDialogStatusClickListener(OnWheelDialogStatusClickListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the values; an open dialog does not change until refreshData or the next show.
     * The lists are kept by reference.
     */
    public void setData(List<String> left, int leftPos, List<String> center, int centerPos, List<String> right, int rightPos) {
        this.left = left;
        this.leftPos = leftPos;
        this.center = center;
        this.centerPos = centerPos;
        this.right = right;
        this.rightPos = rightPos;
    }

    /** 对话框打开时更新滚轮内容 */
    public void refreshData(List<String> left, int leftPos, List<String> center, int centerPos, List<String> right, int rightPos) {
        setData(left, leftPos, center, centerPos, right, rightPos);
        // wheelLayout is null before the first show. After a dismiss it still refers to the last
        // layout, which then gets the update.
        if (wheelLayout != null) wheelLayout.setData(left, leftPos, center, centerPos, right, rightPos);
    }

    public void show(Activity activity) {
        if (activity == null || activity.isFinishing()) return;
        // Each show builds a fresh layout from the stored lists and positions, so it reflects the
        // latest setData or refreshData.
        wheelLayout = new WheelLinearLayout(activity);
        wheelLayout.setData(left, leftPos, center, centerPos, right, rightPos);
        wheelLayout.setOnItemSelectedListener((view, data, position) -> {
            // The item goes through String.valueOf, so a null item arrives as "null". The position
            // is passed as the id argument.
            if (listener != null) listener.endSelect(view, position, String.valueOf(data));
        });
        dialog = new AlertDialog.Builder(activity)
                .setView(wheelLayout)
                .setPositiveButton(R.string.s_ok, (d, w) -> {
                    // No positions are passed; the caller relies on what endSelect already
                    // reported.
                    if (listener != null) listener.onOkWheelStatusClick();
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
