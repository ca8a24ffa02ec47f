/*
 * Exercises the watch settings hub (drawer item 5) and the screens it opens through
 * SignedInWithWatch. Each test changes a control, then checks the value written to the watch
 * through WatchStandIn.setting(key) bytes or its switches array, or checks that the control's
 * state survives fx.restart(). open() goes to the hub, taps the row, and dismisses the hint dialog
 * only when it is showing, so tests work whether or not it appears.
 */
package cn.selnorex.common.view.ui.threeplus.ui;

import static cn.selnorex.common.view.ui.threeplus.ui.SignedInWithWatch.confirm;
import static cn.selnorex.common.view.ui.threeplus.ui.SignedInWithWatch.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import cn.selnorex.common.view.manager.UIManager;
import cn.selnorex.common.view.ui.threeplus.ui.settingcomm.SettingCommAboutUsUI;
import cn.selnorex.presenter.implement.PSP;
import com.xlyne.IVE.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The watch's settings hub and the screens it opens, against the watch's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public final SignedInWithWatch fx = new SignedInWithWatch();

    private boolean checked(int id) {
        return ((CheckBox) fx.host.findViewById(id)).isChecked();
    }

    /** Opens a screen of the settings hub. */
    private void open(int row) throws Exception {
        fx.menu(5);
        fx.tap(row);
        View hint = fx.host.findViewById(R.id.bt_hint_ok);
        // The hint is not always present, so it is tapped only if it exists and is shown.
        if (hint != null && hint.isShown()) fx.tap(R.id.bt_hint_ok);
    }

    @Test
    public void hubSwitchesAreKept() throws Exception {
        fx.menu(5);
        boolean before = checked(R.id.cb_auto_sync);
        fx.tap(R.id.cb_auto_sync);
        fx.restart();
        fx.menu(5);
        // Whatever state the switch started in, it must be flipped after the restart.
        assertEquals(!before, checked(R.id.cb_auto_sync));
    }

    @Test
    public void milesReachTheWatchAndHome() throws Exception {
        open(R.id.layout_lengthunits);
        fx.tap(R.id.layout_unit_miles);
        // Choosing miles sets byte 0 of the watch's setting 0x010A to 1.
        assertEquals(1, fx.watch.setting(0x010A)[0]);
        fx.back();
        // Two backs return from the units screen through the hub to home, where the distance unit
        // label must now show miles.
        fx.back();
        assertEquals(fx.host.getString(R.string.s_share_distance_mile_unit), fx.text(R.id.tv_distance_unit));
    }

    @Test
    public void caloriesTypeReachesTheWatch() throws Exception {
        open(R.id.rl_calories_type);
        fx.tap(R.id.layout_active_resting_calories);
        // Active plus resting calories writes 1 to byte 0 of setting 0x0111; active only writes 0
        // back.
        assertEquals(1, fx.watch.setting(0x0111)[0]);
        fx.tap(R.id.layout_active_calories);
        assertEquals(0, fx.watch.setting(0x0111)[0]);
    }

    @Test
    public void notificationSwitchesReachTheWatchAndComeBackAfterARestart() throws Exception {
        open(R.id.layout_notification);
        fx.tap(R.id.notification_sms);
        fx.save();
        // SMS is switches[6] on the watch; the missed-call switch, switches[5], stays off.
        assertTrue(fx.watch.switches[6]);
        assertFalse(fx.watch.switches[5]);
        fx.restart();
        open(R.id.layout_notification);
        // After the restart, the screen reloads the saved states rather than its defaults.
        assertTrue(checked(R.id.notification_sms));
        assertFalse(checked(R.id.notification_miss_call));
    }

    @Test
    public void presetSleepReachesTheWatch() throws Exception {
        open(R.id.rl_preset_sleep);
        // The expected state is the opposite of the one the checkbox opens with.
        boolean on = !checked(R.id.sleep_cb_auto_sleep);
        fx.tap(R.id.sleep_cb_auto_sleep);
        fx.save();
        assertEquals(on, fx.watch.switches[3]);
        // Byte 0 of setting 0x0208 carries the bedtime hour kept in PSP.
        assertEquals(PSP.INSTANCE.getBedtimeHour(), fx.watch.setting(0x0208)[0]);
    }

    @Test
    public void factoryResetClearsTheWatch() throws Exception {
        open(R.id.layout_reset);
        fx.tap(R.id.btn_reset);
        confirm();
        // Five seconds let the reset reach the watch and the app return to device setup.
        pass(5);
        assertFalse(fx.watch.isBound());
        assertTrue(UIManager.INSTANCE.getCurrentUI() instanceof DeviceTypeUI);
    }

    @Test
    public void aboutShowsTheAppVersion() throws Exception {
        fx.menu(5);
        // The version string shown must be the package's versionName as reported by the package
        // manager.
        String version = fx.host.getPackageManager().getPackageInfo(fx.host.getPackageName(), 0).versionName;
        assertEquals(version, fx.text(R.id.tv_version));
        fx.tap(R.id.layout_about_app);
        assertTrue(UIManager.INSTANCE.getCurrentUI() instanceof SettingCommAboutUsUI);
    }

    @Test
    public void heartRateSettingsReachTheWatch() throws Exception {
        open(R.id.layout_heartrate);
        fx.tap(R.id.heart_rate_cb_auto);
        fx.tap(R.id.heart_rate_cb_alert);
        // Read after both taps, so the expected value follows the toggle whatever the starting
        // state.
        boolean auto = checked(R.id.heart_rate_cb_auto);
        fx.save();
        // Any nonzero byte counts as on for automatic heart rate, while the alert switch must be
        // exactly 1.
        assertEquals(auto, fx.watch.setting(0x020C)[0] != 0);
        assertEquals(checked(R.id.heart_rate_cb_alert), fx.watch.setting(0x020B)[0] == 1);
    }

    @Test
    public void timeFormatAndWatchFaceReachTheWatch() throws Exception {
        open(R.id.layout_wach_face);
        fx.tap(R.id.tv_watch_time_24);
        // Choosing 24-hour time sets byte 1 of setting 0x020D, and PSP's time format follows as 1.
        assertEquals(1, fx.watch.setting(0x020D)[1]);
        byte face = fx.watch.setting(0x020D)[5];
        fx.tap(R.id.tv_face_orbit);
        // Byte 5 of the same setting holds the face, which must change when a different face is
        // chosen.
        assertNotEquals(face, fx.watch.setting(0x020D)[5]);
        assertEquals(1, PSP.INSTANCE.getTimeFormat());
    }
}
