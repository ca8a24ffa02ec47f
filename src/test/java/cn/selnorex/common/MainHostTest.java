package cn.selnorex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import cn.selnorex.RunApp;
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil;
import cn.selnorex.common.utils.ActivityUtil;
import cn.selnorex.common.utils.ToolUtil;
import cn.selnorex.common.utils.ViewUtil;
import cn.selnorex.common.view.manager.UIManager;
import cn.selnorex.common.view.ui.BaseUI;
import cn.selnorex.common.view.ui.FirstInComeUI;
import cn.selnorex.common.view.ui.activity.ActivityDetailHeartRateUI;
import cn.selnorex.common.view.ui.activity.ActivityUI;
import cn.selnorex.common.view.ui.profile.MyProfileHeightUI;
import cn.selnorex.common.view.ui.setting.SettingAdvancedAutomaticTimeUI;
import cn.selnorex.common.view.ui.setting.SettingAdvancedNightModeUI;
import cn.selnorex.common.view.ui.setting.SettingConnectBindUnbindUI;
import cn.selnorex.common.view.ui.setting.SettingConnectPairResultUI;
import cn.selnorex.common.view.ui.setting.SettingConnectQRCodePairNewUI;
import cn.selnorex.common.view.ui.setting.SettingConnectStartTipUI;
import cn.selnorex.common.view.ui.setting.SettingEmergencyContactUI;
import cn.selnorex.common.view.ui.setting.SettingOTAResultUI;
import cn.selnorex.common.view.ui.setting.SettingUI;
import cn.selnorex.common.view.ui.threeplus.ui.SignedInWithWatch;
import cn.selnorex.common.view.ui.threeplus.ui.l42setting.HeartRateSettingUI;
import cn.selnorex.db.mode.HeartRateDB;
import cn.selnorex.db.mode.SleepDB;
import cn.selnorex.db.mode.SportCacheDB;
import cn.selnorex.presenter.implement.PBluetooth;
import cn.selnorex.presenter.implement.PSP;
import cn.selnorex.presenter.implement.PServer;
import cn.selnorex.presenter.logic.NetOTA;
import cn.selnorex.presenter.util.TimeUtil;
import cn.selnorex.stubs.server.CloudServerStandIn;
import cn.selnorex.stubs.watch.WatchStandIn;
import com.xlyne.IVE.R;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The second host, MainActivity, opened by name: sign-in, its bottom tabs and the settings jobs against the server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainHostTest {
    private final CloudServerStandIn server = new CloudServerStandIn();
    private MainActivity host;
    private ServiceController<GlobalTask> service;

    @Before
    public void setUp() throws Exception {
        server.start(0).useAsAppServer();
        WatchStandIn.install();
        RunApp.phoneSettings();
        host = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        service = Robolectric.buildService(GlobalTask.class).create(); // started by the host; Robolectric starts no service by itself
        // Runs the work that setup and service creation posted, so the first screen is current
        // before any test looks at it.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        server.stop();
        PBluetooth.INSTANCE.endService();
        service.destroy(); // a service left running keeps its subscriptions, and the next expiry signs in once for each
    }

    private static BaseUI current() {
        return UIManager.INSTANCE.getCurrentUI();
    }

    /** Lets app time pass (0.1 s a step) while the app's requests and the watch's answers come back. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // The wait takes at most 250 steps of 100 ms, which is 25 s of looper time and at least 5
        // s of real time. It stops as soon as the condition holds. It never fails on a timeout, so
        // callers assert the condition again afterwards.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // One last idle runs whatever became due in the step that made the condition true.
        ShadowLooper.idleMainLooper();
    }

    private void tap(int id) {
        // The click is followed by an idle, so handlers posted by the click have run before the
        // caller's next step.
        host.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A new user signs in with Google: the stand-in's account is created on the server, then pairing starts. */
    private void signInWithGoogle() throws InterruptedException {
        tap(R.id.first_btn_sign_in);
        tap(R.id.iv_sign_google);
        await(() -> current() instanceof SettingConnectStartTipUI);
    }

    @Test
    public void newUserSignsInWithThirdPartyAtTheServerAndReachesPairingStart() throws Exception {
        assertTrue(current() instanceof FirstInComeUI);
        signInWithGoogle();
        assertTrue(current() instanceof SettingConnectStartTipUI);
        assertTrue(PSP.INSTANCE.getToken().length() > 0);
        assertTrue(PSP.INSTANCE.getThirdPartLogin());
        // A fresh Google sign-in leaves the host holding no token alert.
        assertNull(host.getTokenAlert());
        assertEquals(View.GONE, host.findViewById(R.id.ll_bottom_bar).getVisibility());
    }

    @Test
    public void rootScreensShowTheTabsAndFeedbackIsKeptByTheServer() throws Exception {
        signInWithGoogle();
        // Going back from the pairing start screen reaches Settings, a root screen. The bottom bar
        // hidden during pairing shows again there.
        current().goBack();
        assertTrue(current() instanceof SettingUI);
        assertEquals(View.VISIBLE, host.findViewById(R.id.ll_bottom_bar).getVisibility());
        tap(R.id.tab_activity);
        assertTrue(current() instanceof ActivityUI);
        tap(R.id.tab_setting);
        assertTrue(current() instanceof SettingUI);
        UIManager.INSTANCE.changeUI(HeartRateSettingUI.class); // a Settings row of the other host's screens: Back lands on this host's Settings
        current().goBack();
        assertTrue(current() instanceof SettingUI);

        // This opens the feedback dialog directly rather than through a settings row.
        DiffUIFromCustomTypeUtil.INSTANCE.updateChangeFeedBackUI(host, PSP.INSTANCE);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_feedback)).setText("The strap is great");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> server.getFeedbacks().size() == 1);
        assertEquals("The strap is great", server.getFeedbacks().get(0).get("opiNion"));
        assertEquals(host.getString(R.string.s_successful), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emergencyContactsAreAddedListedAndDeletedOnTheServer() throws Exception {
        signInWithGoogle();
        UIManager.INSTANCE.changeUI(SettingEmergencyContactUI.class);
        ListView list = host.findViewById(R.id.lv_emergency_contact);
        for (String[] c : new String[][] {{"Bob", "555 0101"}, {"Cid", "555 0102"}}) {
            ((EditText) host.findViewById(R.id.et_emergency_name)).setText(c[0]);
            ((EditText) host.findViewById(R.id.et_emergency_phone)).setText(c[1]);
            // The count is taken before each add, so the wait is for exactly one more row for each
            // contact.
            int before = list.getAdapter().getCount();
            tap(R.id.btn_emergency_add);
            await(() -> list.getAdapter().getCount() == before + 1);
        }
        assertEquals(2, list.getAdapter().getCount());

        current().goSave();
        // The row view for position 0 (Bob) is built, and its delete button opens a confirmation.
        // Confirming it should leave one row.
        list.getAdapter().getView(0, null, list).findViewById(R.id.img_del).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> list.getAdapter().getCount() == 1);

        // the list comes back from the server, not from what the phone kept
        PSP.INSTANCE.setSPValue(PublicConstant.EMERGENCY_CONTACT_IFNO, "");
        UIManager.INSTANCE.changeUI(SettingUI.class);
        UIManager.INSTANCE.changeUI(SettingEmergencyContactUI.class);
        ListView again = host.findViewById(R.id.lv_emergency_contact);
        await(() -> again.getAdapter().getCount() == 1);
        assertEquals("Cid", ((TextView) again.getAdapter().getView(0, null, again).findViewById(R.id.text_name)).getText().toString());
    }

    /** The watch's QR code scanned: the watch is bound, then the pairing is recorded on the server. */
    private Dialog pairByQr() throws InterruptedException {
        // The pair type is set to failed first, so the wait below can see it become succeed
        // through this pairing and not through one left over from an earlier test.
        PSP.INSTANCE.setSPValue(PublicConstant.SP_INTERNET_PAIR_TYPE, PublicConstant.TYPE_INTERNET_PAIR_FAILED);
        UIManager.INSTANCE.changeUI(SettingConnectQRCodePairNewUI.class);
        ((SettingConnectQRCodePairNewUI) current()).onScanQRCodeSuccess("Info=" + WatchStandIn.NAME + "|"
                + WatchStandIn.MAC.replace(":", "") + "|XWC47A3B1A2B9E|1.0|Xlyne_L42A");
        // The loading dialog is already showing right after the scan, before any looper time
        // passes.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The wait needs both the result screen and the stored pair type set to succeed, because
        // the screen and the server record may finish in either order.
        await(() -> current() instanceof SettingConnectPairResultUI && Integer.valueOf(PublicConstant.TYPE_INTERNET_PAIR_SUCCEED)
                .equals(PSP.INSTANCE.getSPValue(PublicConstant.SP_INTERNET_PAIR_TYPE, 2)));
        return loading;
    }

    @Test
    public void qrPairingClosesItsLoadingDialogOnTheResultScreen() throws Exception {
        signInWithGoogle();
        Dialog loading = pairByQr();
        assertTrue(String.valueOf(current()), current() instanceof SettingConnectPairResultUI);
        assertFalse(loading.isShowing());
        assertEquals(WatchStandIn.MAC, PSP.INSTANCE.getMAC());
    }

    @Test
    public void qrCodeWithAnOddLengthAddressIsRefusedAsUnsupported() throws Exception {
        signInWithGoogle();
        // Dropping the first character of the colon-free address leaves an odd number of
        // characters. The refusal shows as a toast straight away, with no wait.
        UIManager.INSTANCE.changeUI(SettingConnectQRCodePairNewUI.class);
        ((SettingConnectQRCodePairNewUI) current()).onScanQRCodeSuccess("Info=" + WatchStandIn.NAME + "|"
                + WatchStandIn.MAC.replace(":", "").substring(1) + "|XWC47A3B1A2B9E|1.0|Xlyne_L42A");
        assertEquals(host.getString(R.string.s_can_not_support_device), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unbindIsSentToTheServerAndFinishedInItsReply() throws Exception {
        signInWithGoogle();
        pairByQr();
        UIManager.INSTANCE.changeUI(SettingConnectBindUnbindUI.class);
        // Unbinding takes the button and then the positive button of its confirmation. After that
        // the stored address empties and the same button reads as the start of pairing.
        tap(R.id.btn_setting_connect_unbind_next);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> PSP.INSTANCE.getMAC().isEmpty());
        assertEquals("", PSP.INSTANCE.getMAC());
        assertEquals(host.getString(R.string.s_start_pairing), ((TextView) host.findViewById(R.id.btn_setting_connect_unbind_next)).getText().toString());
        // A stale name is stored first, so the wait shows that the server's pair-device reply for
        // the unbound account clears it.
        PSP.INSTANCE.setDeviceName("stale");
        PServer.INSTANCE.getPairDevice(null, null);
        await(() -> PSP.INSTANCE.getDeviceName().isEmpty());
        assertEquals("", PSP.INSTANCE.getDeviceName());
    }

    @Test
    public void firmwareUpdateFromTheServerRunsToTheResultScreen() throws Exception {
        signInWithGoogle();
        NetOTA.INSTANCE.checkInit(); // the check starts afresh: an earlier test's download may have been cut off
        pairByQr(); // the result screen checks for firmware; the host keeps what is found for the screens opened later
        // This waits for the check that the pairing result screen started to mark an update as
        // found.
        await(() -> ToolUtil.INSTANCE.isShowUpdateOtaView());
        UIManager.INSTANCE.changeUI(SettingUI.class);
        assertTrue(ToolUtil.INSTANCE.isShowUpdateOtaView());
        // The update row should open a confirmation dialog. If it never shows, the latest toast
        // becomes the failure message.
        tap(R.id.ll_setting_update);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowAlertDialog.getLatestAlertDialog() != null);
        // Confirming the update should run the download and install through to the result screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> current() instanceof SettingOTAResultUI);
        assertTrue(String.valueOf(current()), current() instanceof SettingOTAResultUI);
    }

    @Test
    public void firmwareCheckStartsWithTheHostAgain() throws Exception {
        signInWithGoogle();
        pairByQr();
        await(() -> ToolUtil.INSTANCE.isShowUpdateOtaView()); // the pairing result's check
        // a new run of the app: nothing found yet and no check running
        NetOTA.INSTANCE.onDestroy();
        // Clearing the found version together with NetOTA.onDestroy leaves nothing for the new
        // host to reuse, so the update flag can come back only from a check started by the new
        // host.
        PublicVar.INSTANCE.setOtaPathVersion(null);
        host = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        await(() -> ToolUtil.INSTANCE.isShowUpdateOtaView());
        assertTrue(ToolUtil.INSTANCE.isShowUpdateOtaView());
    }

    @Test
    public void manualHandCalibrationStartIsAnsweredByTheWatchAndUnlocksTheHands() throws Exception {
        signInWithGoogle();
        pairByQr();
        UIManager.INSTANCE.changeUI(SettingAdvancedAutomaticTimeUI.class);
        assertEquals(View.VISIBLE, host.findViewById(R.id.rl_automatic_show).getVisibility());
        await(() -> !PBluetooth.INSTANCE.checkContainPageCommand()); // the screen's own reset command is answered first
        // Once the reset is answered, the next button should change the tip to the twelve-o'clock
        // hands text and keep the button labelled as next.
        tap(R.id.btn_next);
        TextView tip = host.findViewById(R.id.tv_setting_advanced_settings_automatic_tip);
        await(() -> host.getString(R.string.s_hands_12).equals(tip.getText().toString()));
        assertEquals(host.getString(R.string.s_hands_12), tip.getText().toString());
        assertEquals(host.getString(R.string.s_next), ((TextView) host.findViewById(R.id.btn_next)).getText().toString());
    }

    @Test
    public void nightModeClosesItsLoadingDialogWhenTheWatchAnswers() throws Exception {
        signInWithGoogle();
        pairByQr();
        UIManager.INSTANCE.changeUI(SettingAdvancedNightModeUI.class);
        // Opening the screen shows a loading dialog at once, and it is expected to close only
        // after the watch's answer arrives.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        await(() -> !loading.isShowing());
        assertFalse(loading.isShowing());
    }

    @Test
    public void heightThatTheServerDidNotTakeIsSentAgainOnTheNextOk() throws Exception {
        signInWithGoogle();
        UIManager.INSTANCE.changeUI(MyProfileHeightUI.class); // the drawer's Height
        // The height wheel is moved by 5 positions so there is a changed value to save.
        SignedInWithWatch.scroll(host.findViewById(R.id.pwv_profile_height_value), 5);
        server.stop(); // the save fails
        // The first OK fails against the stopped server and its dialog closes. The second OK makes
        // another attempt whose dialog also closes, and because the server is still down the
        // screen stays on Height.
        tap(R.id.btn_next);
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        tap(R.id.btn_next);
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(String.valueOf(current()), current() instanceof MyProfileHeightUI);
    }

    @Test
    public void firmwareCheckWithoutAnUpdateSaysTheWatchIsUpToDate() {
        // With no new version marked, the helper only shows a toast, and it does so synchronously.
        PublicVar.INSTANCE.setExistNewVersion(false);
        ViewUtil.INSTANCE.showOTAUpdateDialog(host, PSP.INSTANCE);
        assertEquals(host.getString(R.string.device_latest_version_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void heartRateDetailIsTitledHeartRateAndTheHomeRowShowsTheDaysLastValue() {
        String today = TimeUtil.timeStampToString(System.currentTimeMillis(), 2);
        HeartRateDB db = new HeartRateDB();
        db.setDate(today);
        // The readings are comma-separated pairs joined by "&". The home row at index 2 shows 75,
        // so the last pair, whose value is 0, is not the value shown.
        db.setSubmit("100&72,101&75,102&0");
        db.save();
        assertEquals("75", ActivityUtil.INSTANCE.returnActivityBeanList(null, 0, new SportCacheDB(), today, PSP.INSTANCE, null)
                .get(2).getItemRight().getValue());

        UIManager.INSTANCE.changeUI(ActivityUI.class);
        // Index 2 is the same index as the home row checked above, and it opens the heart-rate
        // detail screen.
        ActivityUtil.INSTANCE.changeUI(2, false, null, Calendar.getInstance());
        assertTrue(current() instanceof ActivityDetailHeartRateUI);
        assertEquals(host.getString(R.string.s_heart_rate_capital), ((TextView) host.findViewById(R.id.tv_title_center)).getText().toString());
    }

    @Test
    public void sleepDayOutsideGmt8KeepsTheNightThatStartedTheEveningBefore() {
        Calendar day = Calendar.getInstance();
        TimeUtil.resetDayStart(day);
        // The window runs from the start of today to 86340000 ms later, which is 23 h 59 min.
        long start = day.getTimeInMillis();
        SleepDB night = new SleepDB();
        // The night entry starts 2 h before the window and the next evening entry starts 22 h into
        // it. With offset -8, only the night entry is kept.
        night.setDetail(TimeUtil.timeStampToString(start - 2 * 3600000L, 1, true) + "&LIGHT");
        SleepDB nextEvening = new SleepDB();
        nextEvening.setDetail(TimeUtil.timeStampToString(start + 22 * 3600000L, 1, true) + "&LIGHT");
        List<SleepDB> kept = ToolUtil.INSTANCE.startAddWeekData(new long[] {start, start + 86340000L}, Arrays.asList(night, nextEvening), -8);
        assertEquals(Arrays.asList(night), kept);
    }
}
