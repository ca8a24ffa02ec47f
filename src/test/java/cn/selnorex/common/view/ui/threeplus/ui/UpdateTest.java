package cn.selnorex.common.view.ui.threeplus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import cn.selnorex.RunApp;
import cn.selnorex.common.StartTest;
import cn.selnorex.common.view.manager.UIManager;
import cn.selnorex.common.view.ui.threeplus.ui.ota.OtaUI;
import cn.selnorex.presenter.implement.PBluetooth;
import cn.selnorex.presenter.implement.PSP;
import cn.selnorex.presenter.implement.PServer;
import cn.selnorex.stubs.server.CloudServerStandIn;
import cn.selnorex.stubs.watch.WatchStandIn;
import com.xlyne.IVE.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The firmware update from Device info, against the server's firmware and the watch's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private final CloudServerStandIn server = new CloudServerStandIn();
    private WatchStandIn watch;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        // Started before the registration below, which waits on this server's answer.
        server.start(0).useAsAppServer();
        watch = WatchStandIn.install();
        RunApp.phoneSettings();
        PServer.INSTANCE.register("ann@example.com", "secret", 0, null);
        // Registration answers asynchronously; a non-empty token shows that the answer has come
        // back.
        AccountTest.await(() -> !PSP.INSTANCE.getToken().isEmpty());
        PSP.INSTANCE.setLogInState(true);
        WatchTest.paired(watch);
    }

    @After
    public void tearDown() {
        PBluetooth.INSTANCE.endService();
        server.stop();
    }

    /**
     * Each tap is followed by a second of app time so the next screen is in place before the next
     * lookup.
     */
    private void tap(int id) throws InterruptedException {
        host.findViewById(id).performClick();
        WatchTest.pass(1);
    }

    @Test
    public void checkForUpdateOffersTheNewerFirmwareAndTheWatchRunsItAfterwards() throws Exception {
        host = StartTest.start();
        WatchTest.pass(5);
        tap(R.id.main_new_ll_l42a);
        tap(R.id.device_info);
        assertEquals("1.5", WatchTest.text(host, R.id.device_version));
        tap(R.id.device_check_update);
        WatchTest.pass(4);
        assertTrue(UIManager.INSTANCE.getCurrentUI() instanceof OtaUI);
        tap(R.id.ota_btn_start);
        WatchTest.pass(6);
        assertEquals(View.VISIBLE, host.findViewById(R.id.ota_ll_success).getVisibility());
        assertTrue(watch.softVersion.startsWith("N1.6"));
        tap(R.id.ota_btn_success);
        assertEquals("1.6", WatchTest.text(host, R.id.device_version));
        // A second check after the update finds nothing newer, which the app reports with a toast.
        tap(R.id.device_check_update);
        WatchTest.pass(4);
        assertEquals(host.getString(R.string.device_latest_version_tip), ShadowToast.getTextOfLatestToast());
    }
}
