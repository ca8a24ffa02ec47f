package com.mic.etoast2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * Replacement for EToast2 (not served by a registry): toasts drawn into the window of the
 * activity in front, so they show even when system notifications are off. init() tracks that
 * activity; show() needs it.
 */
public class EToastUtils {
    private static WeakReference<Activity> current = new WeakReference<>(null);

    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                current = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (current.get() == activity) current = new WeakReference<>(null);
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /** Shows text for durationMs at the bottom of the front activity; false without one. */
    public static boolean show(CharSequence text, long durationMs) {
        Activity activity = current.get();
        if (activity == null) return false;
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        final TextView view = new TextView(activity);
        view.setText(text);
        view.setPadding(32, 16, 32, 16);
        view.setBackgroundColor(0xCC333333);
        view.setTextColor(0xFFFFFFFF);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = 160;
        decor.addView(view, lp);
        view.postDelayed(() -> decor.removeView(view), durationMs);
        return true;
    }
}
