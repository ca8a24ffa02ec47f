package cn.selnorex.common.view.ui.threeplus.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import cn.selnorex.RunApp;
import cn.selnorex.common.StartTest;
import cn.selnorex.common.utils.clickUtils;
import cn.selnorex.common.view.ui.custom.ProfileWheelView;
import cn.selnorex.presenter.implement.PBluetooth;
import cn.selnorex.presenter.implement.PSP;
import cn.selnorex.server.ServerVal;
import cn.selnorex.stubs.server.CloudServerStandIn;
import cn.selnorex.stubs.watch.WatchStandIn;
import com.xlyne.IVE.R;
import java.io.File;
import java.util.concurrent.TimeUnit;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Ann signed in with a paired watch: the server's stand-in holds the accounts of accounts.json, the watch's
 * stand-in is near, and the app is started on its home screen, synced from the watch.
 */
public class SignedInWithWatch extends ExternalResource {
    public final CloudServerStandIn server = new CloudServerStandIn();
    public WatchStandIn watch;
    public Activity host;

    @Override
    protected void before() throws Throwable {
        server.load(new File(SignedInWithWatch.class.getResource("/accounts.json").toURI()));
        server.start(0).useAsAppServer();
        watch = WatchStandIn.install();
        RunApp.phoneSettings();
        signIn("ann@example.com", "t-ann", 1);
        WatchTest.paired(watch);
        // a tap is taken only 500 ms after the last one; the clock starts again with each test
        java.lang.reflect.Field last = clickUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
        restart();
    }

    @Override
    protected void after() {
        PBluetooth.INSTANCE.endService();
        server.stop();
    }

    /** The account the app holds as signed in (its token is one the server gave). */
    public void signIn(String account, String token, int ddId) {
        PSP.INSTANCE.setAccountID(account);
        PSP.INSTANCE.setPassword("123456");
        PSP.INSTANCE.setToken(token);
        ServerVal.accessToken = token;
        PSP.INSTANCE.setDDID(ddId);
        PSP.INSTANCE.setLogInState(true);
    }

    /** The app started again from its launcher, home synced. */
    public void restart() throws InterruptedException {
        host = StartTest.start();
        pass(5);
    }

    /** Lets app time pass (a second a step) while the app's background threads run. */
    public static void pass(double seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    public void tap(int id) throws InterruptedException {
        tap(host.findViewById(id));
    }

    public static void tap(View v) throws InterruptedException {
        v.performClick();
        pass(1);
    }

    public String text(int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    /** The home screen's drawer menu (0 devices, 1 reminders, 2 workouts, 3 goals, 4 account, 5 settings, 6 share). */
    public void menu(int item) throws InterruptedException {
        RecyclerView list = host.findViewById(R.id.menu_list);
        list.scrollToPosition(item);
        pass(0.2);
        tap(list.findViewHolderForAdapterPosition(item).itemView);
    }

    /** The title bar's save. */
    public void save() throws InterruptedException {
        View text = host.findViewById(R.id.tv_title_save);
        tap(text.getVisibility() == View.VISIBLE ? text : host.findViewById(R.id.iv_title_right));
    }

    public void back() throws InterruptedException {
        host.onBackPressed();
        pass(1);
    }

    /** The positive button of the dialog on top. */
    public static void confirm() throws InterruptedException {
        Dialog d = ShadowDialog.getLatestDialog();
        tap(d.findViewById(android.R.id.button1));
    }

    /** Drags a wheel up by that many rows (a finger moving slowly, so it stops there). */
    public static void scroll(ProfileWheelView wheel, int rows) {
        float row = (int) (wheel.getTextSize() * 2.2f) * rows;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 500, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, 500 - row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, 500 - row, 0));
    }

    /** The activity the app has just started, brought up as the system would. */
    public Activity started() throws InterruptedException {
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // the host is paused under it, as the system does
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(host);
        Activity a;
        try {
            a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        pass(1);
        return a;
    }

    /** A started activity finishing with its result, handed back to the host that asked for it. */
    public void finished(Activity a) throws InterruptedException {
        Shadows.shadowOf(host).receiveResult(a.getIntent(), Shadows.shadowOf(a).getResultCode(), Shadows.shadowOf(a).getResultIntent());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(host);
        pass(1);
    }
}
