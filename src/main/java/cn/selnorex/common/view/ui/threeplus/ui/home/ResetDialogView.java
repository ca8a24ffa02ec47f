/*
 * Keeps one non-cancelable reset confirmation dialog per Activity, cached in a WeakHashMap whose
 * values are weak references, so the cache holds neither the Activity nor the dialog alive.
 * getInstance builds the dialog from reset_dialog_ui on first request; peek returns the cached one
 * or null without building. Pressing the ok view dismisses it, switches to DeviceTypeUI, deletes
 * MainUI, disconnects the stored MAC and drops the dialog, so the next show inflates a fresh one.
 */
package cn.selnorex.common.view.ui.threeplus.ui.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import cn.selnorex.common.view.manager.UIManager;
import cn.selnorex.common.view.ui.threeplus.ui.DeviceTypeUI;
import cn.selnorex.presenter.implement.PBluetooth;
import cn.selnorex.presenter.implement.PSP;

import com.xlyne.IVE.R;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * funtcion peer device reset.
 */
public class ResetDialogView {

    private AlertDialog dialog;
    private AlertDialog.Builder builder;
    private static final WeakHashMap<Activity, WeakReference<ResetDialogView>> sMap = new WeakHashMap<>(4);

    private ResetDialogView(Activity applicationContext) {
        setDialog(applicationContext);
    }

    private void setDialog(Activity applicationContext) {
        final View view = LayoutInflater.from(applicationContext).inflate(R.layout.reset_dialog_ui, null);
        builder = new AlertDialog.Builder(applicationContext);
        builder.setView(view);
        builder.setCancelable(false);
        dialog = builder.create();
        view.findViewById(R.id.ok).setOnClickListener(v -> {
            dialog.dismiss();
            UIManager.INSTANCE.changeUI(DeviceTypeUI.class, false);
            UIManager.INSTANCE.deleteUI(MainUI.class);
            PBluetooth.INSTANCE.disConnect(PSP.INSTANCE.getMAC());

            // Nulling both lets show detect the used dialog and rebuild it.
            builder = null;
            dialog = null;
        });
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * A dialog already showing is dismissed and shown again; any exception is printed and
     * swallowed.
     */
    public void show(Activity applicationContext) {
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } else {
                setDialog(applicationContext);
            }
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dissmiss() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ResetDialogView getInstance(Activity applicationContext) {
        // The cached instance may already be collected, in which case a new one replaces the map
        // entry.
        WeakReference<ResetDialogView> ref = sMap.get(applicationContext);
        ResetDialogView dialog = ref != null ? ref.get() : null;
        if (dialog == null) {
            dialog = new ResetDialogView(applicationContext);
            sMap.put(applicationContext, new WeakReference<>(dialog));
        }
        return dialog;
    }

    public static ResetDialogView peek(Activity applicationContext) {
        WeakReference<ResetDialogView> ref = sMap.get(applicationContext);
        return ref != null ? ref.get() : null;
    }
}
