package cn.selnorex.common.view.ui.threeplus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import cn.selnorex.RunApp;
import cn.selnorex.common.GlobalTask;
import cn.selnorex.common.StartTest;
import cn.selnorex.common.view.manager.UIManager;
import cn.selnorex.common.view.ui.threeplus.ui.home.MainUI;
import cn.selnorex.common.view.ui.threeplus.ui.l42setting.L38And42SettingUI;
import cn.selnorex.presenter.implement.PBluetooth;
import cn.selnorex.presenter.implement.PSP;
import cn.selnorex.presenter.implement.PServer;
import cn.selnorex.server.ServerVal;
import cn.selnorex.stubs.server.CloudServerStandIn;
import cn.selnorex.stubs.watch.WatchStandIn;
import com.xlyne.IVE.R;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/** Pairing with the watch and the home screen's sync from it, through the screens against the watch's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WatchTest {
    private WatchStandIn watch;

    @Before
    public void setUp() throws Exception {
        watch = WatchStandIn.install();
        RunApp.phoneSettings();
        PSP.INSTANCE.setAccountID("ann@example.com");
        PSP.INSTANCE.setLogInState(true);
    }

    @After
    public void tearDown() {
        PBluetooth.INSTANCE.endService();
    }

    /** Lets app time pass (a second a step) while the app's background threads run. */
    static void pass(int seconds) throws InterruptedException {
        // Each second is ten 100 ms looper steps plus 200 ms of real sleep; pass(5) runs 50 steps.
        for (int i = 0; i < seconds * 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    static String text(Activity host, int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    /** From the device-type screen, through the scan, to the watch bound. */
    private static void pair(Activity host) throws InterruptedException {
        pass(1);
        host.findViewById(R.id.btn_next).performClick();
        pass(2);
        RecyclerView found = host.findViewById(R.id.recyclerview);
        assertEquals(1, found.getChildCount());
        found.getChildAt(0).performClick();
        pass(1);
        host.findViewById(R.id.search_device_btn_next).performClick();
        pass(3);
        // A different state text here means the bind did not finish within the three seconds
        // allowed.
        assertEquals(host.getString(R.string.s_pairing_successful_tip1), text(host, R.id.search_device_tv_state));
    }

    @Test
    public void pairsWithTheWatchTheScanFinds() throws Exception {
        // With the register flag set, Next after pairing leads to the settings screen; the next
        // test leaves it unset and lands on the profile screen BandUpdateAccountUI.
        PSP.INSTANCE.setIsRegister(true);
        Activity host = StartTest.start();
        pair(host);
        assertTrue(watch.isBound());
        assertEquals(WatchStandIn.MAC, PSP.INSTANCE.getMAC());
        assertEquals(WatchStandIn.NAME, PSP.INSTANCE.getDeviceName());
        assertEquals("XWC47A3B1A2B9E", PSP.INSTANCE.getWatchID());
        host.findViewById(R.id.search_device_btn_next).performClick();
        pass(1);
        assertTrue(UIManager.INSTANCE.getCurrentUI() instanceof L38And42SettingUI);
    }

    @Test
    public void profileAfterPairingReachesTheWatch() throws Exception {
        Activity host = StartTest.start();
        pair(host);
        host.findViewById(R.id.search_device_btn_next).performClick();
        pass(1);
        assertTrue(UIManager.INSTANCE.getCurrentUI() instanceof BandUpdateAccountUI);
        ((TextView) host.findViewById(R.id.account_username)).setText("Ann");
        int gender = PSP.INSTANCE.getGender();
        host.findViewById(R.id.account_sex).performClick(); // a gender scrolled to, then cancelled, is not saved
        // Scrolls one step away from the current gender, up from 0 and down otherwise, so there is
        // a change for Cancel to discard; the check after saving expects the old value.
        SignedInWithWatch.scroll(host.findViewById(R.id.select_left_view), gender == 0 ? 1 : -1);
        host.findViewById(R.id.cancel).performClick();
        host.findViewById(R.id.account_height).performClick();
        SignedInWithWatch.scroll(host.findViewById(R.id.select_left_view), 1);
        host.findViewById(R.id.ok).performClick();
        // Reads the height as shown: text such as "170.6 cm" keeps "170.6" and rounds to 171, to
        // compare with what reaches the watch.
        int cm = Math.round(Float.parseFloat(text(host, R.id.account_height).replaceAll("[^0-9.]", "")));
        // Either title button may be the visible save action, so whichever is shown gets the
        // click.
        android.view.View save = host.findViewById(R.id.tv_title_save);
        (save.isShown() ? save : host.findViewById(R.id.iv_title_right)).performClick();
        pass(2);
        byte[] user = watch.setting(0x010B);
        // Bytes 2 and 3 of the user setting hold a little-endian height: 0xAA then 0x00 read as
        // 170.
        assertEquals(cm, (user[2] & 0xFF) | (user[3] & 0xFF) << 8);
        assertEquals(gender, PSP.INSTANCE.getGender());
        assertTrue(UIManager.INSTANCE.getCurrentUI() instanceof L38And42SettingUI);
    }

    @Test
    public void imperialProfileNotYetOnTheWatchIsSentInCmAndKg() throws Exception {
        // signed in again (nothing sent to the watch since): 5'7'' and 150 lbs
        PSP.INSTANCE.setUnit(1);
        // Height in inches under unit 1; 67 in times 2.54 is 170.18, which arrives as 170.
        PSP.INSTANCE.setHeight(67);
        PSP.INSTANCE.setWeight(150);
        paired(watch);
        StartTest.start();
        // Waits up to 120 app seconds for the connection, stopping as soon as it is up.
        for (int i = 0; i < 120 && !PBluetooth.INSTANCE.isConnect(); i++) pass(1);
        StartTest.start(); // opened again: the background task checks at once, with the watch connected
        // Then up to 100 seconds for the flag that marks the profile as sent.
        for (int i = 0; i < 100 && !PSP.INSTANCE.isSyncUserInfoToWatch(); i++) pass(1);
        byte[] user = watch.setting(0x010B);
        assertEquals(170, (user[2] & 0xFF) | (user[3] & 0xFF) << 8);
        assertEquals(67, (user[4] & 0xFF) | (user[5] & 0xFF) << 8);
    }

    @Test
    public void deviceTypeWithBluetoothOffAsksToTurnItOn() throws Exception {
        StartTest.start();
        // Turned off after the app is open, so only the Next tap meets a disabled adapter.
        WatchStandIn.setBluetoothEnabled(false);
        UIManager.INSTANCE.getCurrentUI().getView().findViewById(R.id.btn_next).performClick();
        android.content.Intent asked = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(android.bluetooth.BluetoothAdapter.ACTION_REQUEST_ENABLE, asked.getAction());
        // The app stays on the device-type screen while the enable request is pending.
        assertTrue(UIManager.INSTANCE.getCurrentUI() instanceof DeviceTypeUI);
    }

    /** The app's settings as after pairing with the watch. */
    public static void paired(WatchStandIn watch) {
        // Called before StartTest.start, these preferences make the app open on MainUI, as the
        // home test asserts, rather than on the device-type screen the pairing tests begin from.
        PSP.INSTANCE.setDeviceType("Xlyne_L42A");
        PSP.INSTANCE.setDeviceName(WatchStandIn.NAME);
        PSP.INSTANCE.setMAC(WatchStandIn.MAC);
        PSP.INSTANCE.setWatchID(watch.watchId);
        PSP.INSTANCE.setFirstEntryServerless(true);
        watch.uid = 1234567;
        PSP.INSTANCE.setUID(watch.uid);
    }

    @Test
    public void homeShowsTheDaySyncedFromTheWatch() throws Exception {
        paired(watch);
        int[] today = watch.today.clone();
        Activity host = StartTest.start();
        assertTrue(UIManager.INSTANCE.getCurrentUI() instanceof MainUI);
        pass(5);
        assertEquals(String.valueOf(today[0]), text(host, R.id.main_new_tv_stepValue));
        assertEquals("80 %", text(host, R.id.main_new_tv_l42a_battery));
        assertTrue(Float.parseFloat(text(host, R.id.main_new_tv_sleepValue)) > 0);
    }

    @Test
    public void expiredTokenAtStartSignsInAgainAndReconnects() throws Exception {
        // Only this test needs a server; it is stopped in finally even when an assertion fails.
        CloudServerStandIn server = new CloudServerStandIn().start(0).useAsAppServer();
        ServiceController<GlobalTask> service = null;
        try {
            boolean[] done = {false};
            PServer.INSTANCE.register("ann@example.com", "123456", 111, "Ann", 0, 170, 0, 60, 0, 0, AccountTest.answered(done));
            AccountTest.await(() -> done[0]);
            paired(watch);
            // Both the saved token and the in-memory ServerVal token are replaced, so nothing
            // valid is left for the app to reuse.
            PSP.INSTANCE.setToken("expired");
            ServerVal.accessToken = "";
            StartTest.start();
            AccountTest.await(() -> !PSP.INSTANCE.getToken().equals("expired"));
            // Robolectric only records services the app starts, so GlobalTask is created here by
            // hand and destroyed in finally.
            service = Robolectric.buildService(GlobalTask.class).create();
            AccountTest.await(() -> PSP.INSTANCE.getToken().length() > 0);
            assertNotEquals("", PSP.INSTANCE.getToken());
            assertNotEquals("expired", PSP.INSTANCE.getToken());
            for (int i = 0; i < 120 && !PBluetooth.INSTANCE.isConnect(); i++) pass(1);
            assertTrue(PBluetooth.INSTANCE.isConnect());
        } finally {
            server.stop();
            if (service != null) service.destroy();
        }
    }
}
