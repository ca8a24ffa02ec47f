/*
 * Drives the app's account screens under Robolectric against a CloudServerStandIn that each test
 * starts before the app. Tests tap and type into the activity from StartTest.start(), then poll
 * with await until the server's answer has changed the current UI or the PSP values. createAccount
 * is the shared sign-up path, and seven of the ten tests begin with it. Some tests call PServer
 * directly with the answered proxy to set up or read server state without going through screens.
 * GlobalTask is built only by the token test, and tearDown destroys it after stopping the server.
 */
package cn.selnorex.common.view.ui.threeplus.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.TextView;
import cn.selnorex.RunApp;
import cn.selnorex.common.GlobalTask;
import cn.selnorex.common.PublicConstant;
import cn.selnorex.common.StartTest;
import cn.selnorex.common.box.ui.BoxingActivity;
import cn.selnorex.common.view.manager.UIManager;
import cn.selnorex.common.view.ui.threeplus.ui.commenu.CommenuAccountUI;
import cn.selnorex.common.view.ui.threeplus.ui.commenu.CommenuUnpairUI;
import cn.selnorex.common.view.ui.PolicyUI;
import cn.selnorex.db.mode.HeightWeightDB;
import cn.selnorex.presenter.implement.PSP;
import cn.selnorex.presenter.implement.PServer;
import cn.selnorex.presenter.interfaces.PVServerCallback;
import cn.selnorex.presenter.mode.UIModuleCallBackInfo;
import cn.selnorex.server.ServerVal;
import cn.selnorex.stubs.server.CloudServerStandIn;
import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.xlyne.IVE.R;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.greenrobot.eventbus.EventBus;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Sign in, create account and forgot password, through the screens against the server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets a newly constructed server.
     */
    private final CloudServerStandIn server = new CloudServerStandIn();
    private Activity host;
    private ServiceController<GlobalTask> service;

    @Before
    public void setUp() throws Exception {
        // Made the app's server before the app is started, so requests sent from launch onward
        // reach this instance.
        server.start(0).useAsAppServer();
        host = StartTest.start();
    }

    @After
    public void tearDown() {
        server.stop();
        // Only the token-expiry test builds the service, so it is null in every other test.
        if (service != null) service.destroy();
    }

    /** Lets the app's requests reach the server and their answers come back. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 250 times with a 20 ms sleep, so the wait is about 5 s of real time plus
        // looper work. Sleeping lets background request threads run while the main looper drains
        // what they post. A timeout returns silently, which is why callers assert afterwards.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // A last drain runs callbacks posted after the final check, or after a check that was
        // already true on entry.
        ShadowLooper.idleMainLooper();
    }

    /** A server callback that only notes that the answer came. */
    static PVServerCallback answered(boolean[] flag) {
        // Every method called on the proxy sets flag[0] and returns null; the one-element array
        // lets the lambda write a value the caller can poll.
        return (PVServerCallback) Proxy.newProxyInstance(PVServerCallback.class.getClassLoader(),
                new Class<?>[] {PVServerCallback.class}, (proxy, method, args) -> { flag[0] = true; return null; });
    }

    private void tap(int id) {
        host.findViewById(id).performClick();
        // Runs only what the click posted to the main looper; it does not wait for network
        // answers, which is what await is for.
        ShadowLooper.idleMainLooper();
    }

    private void type(int id, String text) {
        ((TextView) host.findViewById(id)).setText(text);
    }

    /**
     * Opens sign-up, enters a name and password, and opens each of the height, weight and birthday
     * pickers in turn, confirming the value each one starts on. It then registers and waits for
     * device setup. The account ID is not typed here, so tests read it back from PSP.
     */
    private void createAccount() throws InterruptedException {
        tap(R.id.first_btn_sign_up);
        type(R.id.reg_et_username, "Ann");
        type(R.id.reg_et_password, "sunny-day");
        for (int field : new int[] {R.id.reg_tv_height_value, R.id.reg_tv_weight_value, R.id.reg_tv_birthday_value}) {
            tap(field);
            tap(R.id.ok);
        }
        tap(R.id.reg_btn_reg);
        // If registration is refused, this wait runs to its timeout and leaves the sign-up screen
        // current.
        await(() -> UIManager.INSTANCE.getCurrentUI() instanceof DeviceTypeUI);
    }

    @Test
    public void createAccountGoesToDeviceSetup() throws Exception {
        createAccount();
        assertTrue(UIManager.INSTANCE.getCurrentUI() instanceof DeviceTypeUI);
        // The success toast is the latest one, so no later toast was shown before device setup.
        assertEquals(host.getString(R.string.s_successful), ShadowToast.getTextOfLatestToast());
        assertEquals("Ann", PSP.INSTANCE.getName());
        assertTrue(PSP.INSTANCE.getToken().length() > 0);
    }

    @Test
    public void creatingTheSameAccountAgainIsRefused() throws Exception {
        createAccount();
        // Leaves device setup so that the first screen's buttons are reachable again for the next
        // step.
        UIManager.INSTANCE.getCurrentUI().goBack();
        // The server already holds this name, so the wait inside createAccount times out and the
        // screen stays on sign-up.
        createAccount();
        assertTrue(UIManager.INSTANCE.getCurrentUI() instanceof RegistUI);
        assertEquals(host.getString(R.string.account_exist_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInChecksPasswordThenGoesToDeviceSetup() throws Exception {
        createAccount();
        // Taken from PSP because createAccount never types an account ID.
        String email = PSP.INSTANCE.getAccountID();
        UIManager.INSTANCE.getCurrentUI().goBack();
        tap(R.id.first_btn_sign_in);
        type(R.id.login_ed_email, email);
        type(R.id.login_ed_password, "123456"); // no built-in password: the account has the one typed at sign-up
        tap(R.id.login_tv_sign_in);
        // The sign-up success toast already counts as one, so a count above one means the sign-in
        // answer has produced its own toast.
        await(() -> ShadowToast.shownToastCount() > 1);
        assertTrue(UIManager.INSTANCE.getCurrentUI() instanceof Login3PlusUI);
        assertEquals(host.getString(R.string.password_error_tip), ShadowToast.getTextOfLatestToast());

        // The password given in createAccount; with it, the same form now moves on to device
        // setup.
        type(R.id.login_ed_password, "sunny-day");
        tap(R.id.login_tv_sign_in);
        await(() -> UIManager.INSTANCE.getCurrentUI() instanceof DeviceTypeUI);
        assertTrue(UIManager.INSTANCE.getCurrentUI() instanceof DeviceTypeUI);
        assertTrue(PSP.INSTANCE.getLogInState());
    }

    @Test
    public void signingInOnAnotherPhoneShowsTheAccountsHeightAndWeight() throws Exception {
        boolean[] done = {false};
        // Registers straight through PServer with height 175 and weight 72, the figures later
        // expected on the account screen as "175.0cm" and "72.0kg".
        PServer.INSTANCE.register("bea@example.com", "123456", 111, "Bea", 1, 175, 0, 72, 0, 0, answered(done));
        await(() -> done[0]);
        LitePal.deleteAll(HeightWeightDB.class); // the other phone keeps nothing of the account
        tap(R.id.first_btn_sign_in);
        type(R.id.login_ed_email, "bea@example.com");
        type(R.id.login_ed_password, "123456");
        tap(R.id.login_tv_sign_in);
        await(() -> UIManager.INSTANCE.getCurrentUI() instanceof DeviceTypeUI);
        // Opens the account screen directly, so the figures shown come only from what sign-in
        // brought back from the server.
        UIManager.INSTANCE.changeUI(CommenuAccountUI.class);
        assertEquals("175.0cm", ((TextView) host.findViewById(R.id.account_height)).getText().toString());
        assertEquals("72.0kg", ((TextView) host.findViewById(R.id.account_weight)).getText().toString());
    }

    @Test
    public void expiredTokenIsRenewedWithoutAsking() throws Exception {
        createAccount();
        String old = PSP.INSTANCE.getToken();
        // The service is created before the event is posted, since the test relies on it to act on
        // the token-expired message.
        service = Robolectric.buildService(GlobalTask.class).create();
        EventBus.getDefault().post(new UIModuleCallBackInfo("MSG_TYPE_TOKEN_EXPIRED"));
        await(() -> PSP.INSTANCE.getToken().length() > 0);
        assertNotEquals(old, PSP.INSTANCE.getToken());
        // The renewed token must be the same in PSP and in ServerVal, because requests after
        // renewal use the ServerVal copy.
        assertEquals(PSP.INSTANCE.getToken(), ServerVal.accessToken);
        assertTrue(UIManager.INSTANCE.getCurrentUI() instanceof DeviceTypeUI);
    }

    @Test
    public void unpairRemovesTheWatchFromTheServer() throws Exception {
        createAccount();
        // Device name and watch ID are put in PSP so that the pair request made next has a watch
        // to register.
        PSP.INSTANCE.setDeviceName("IVE XW-2B9E");
        PSP.INSTANCE.setWatchID("XWC47A3B1A2B9E");
        boolean[] done = {false};
        PServer.INSTANCE.pair(answered(done));
        await(() -> done[0]);
        UIManager.INSTANCE.changeUI(CommenuUnpairUI.class);
        tap(R.id.un_pair);
        await(() -> UIManager.INSTANCE.getCurrentUI() instanceof DeviceTypeUI);
        // The unpair confirmation dialog must be closed once the app is back on device setup.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        done[0] = false;
        // Asks the server for the paired device after unpairing; its answer must leave PSP with an
        // empty watch ID.
        PServer.INSTANCE.getPairDevice("Xlyne_L42A", answered(done));
        await(() -> done[0]);
        assertEquals("", PSP.INSTANCE.getWatchID());
    }

    @Test
    public void editedNameSurvivesSigningInAgain() throws Exception {
        createAccount();
        UIManager.INSTANCE.changeUI(CommenuAccountUI.class);
        type(R.id.account_username, "Bea");
        int gender = PSP.INSTANCE.getGender();
        tap(R.id.account_sex); // a gender scrolled to, then cancelled, is not saved
        // Moves the wheel one row off the saved gender: +1 when it is 0, -1 otherwise, so the
        // wheel moves in either case.
        SignedInWithWatch.scroll(host.findViewById(R.id.select_left_view), gender == 0 ? 1 : -1);
        tap(R.id.cancel);
        // Counted before saving, so the wait below ends only on a toast shown by the save.
        int toasts = ShadowToast.shownToastCount();
        tap(R.id.tv_title_save);
        await(() -> ShadowToast.shownToastCount() > toasts);
        boolean[] done = {false};
        // A fresh login overwrites PSP with the server's profile, so the edited name must come
        // back and the gender must be the one saved before the cancelled change.
        PServer.INSTANCE.login(PSP.INSTANCE.getAccountID(), "sunny-day", answered(done));
        await(() -> done[0]);
        assertEquals("Bea", PSP.INSTANCE.getName());
        assertEquals(gender, PSP.INSTANCE.getGender());
    }

    @Test
    public void avatarFromTheAppsPickerIsUploadedAndComesBackAtSignIn() throws Exception {
        RunApp.phoneSettings();
        createAccount();
        UIManager.INSTANCE.changeUI(CommenuAccountUI.class);
        tap(R.id.account_icon);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        // The picker is started for a result, and its intent is needed to send the result back to
        // the host.
        Intent picker = Shadows.shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(BoxingActivity.class.getName(), picker.getComponent().getClassName());
        File photo = new File(host.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 40 x 20 image, deliberately not square, so the check below shows that the app
            // crops or resizes it.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returns the photo as if the picker had chosen it; the app then writes its own copy to
        // the temp photo path.
        Shadows.shadowOf(host).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(Boxing.EXTRA_SELECTED_MEDIA,
                new ArrayList<>(Collections.singletonList(new ImageMedia("0", photo.getPath())))));
        assertEquals(PublicConstant.Companion.getPATH_TEMP_PHOTO(), PSP.INSTANCE.getImagePath());
        Bitmap avatar = BitmapFactory.decodeFile(PSP.INSTANCE.getImagePath());
        // The 40 x 20 input comes back square.
        assertEquals(avatar.getWidth(), avatar.getHeight());
        // The upload is asynchronous, so the test polls the saved server state until it records a
        // jpg suffix.
        await(() -> serverHolds("\"imageSuffix\":\"jpg\""));
        assertTrue(serverHolds("\"imageSuffix\":\"jpg\""));
        // signed in on a phone without it, the avatar is fetched back
        byte[] uploaded = Files.readAllBytes(new File(PSP.INSTANCE.getImagePath()).toPath());
        // Deleting the file and clearing the path makes the phone look as if it never had the
        // avatar, so the next login must download it.
        new File(PSP.INSTANCE.getImagePath()).delete();
        PSP.INSTANCE.setImagePath("");
        boolean[] done = {false};
        PServer.INSTANCE.login(PSP.INSTANCE.getAccountID(), "sunny-day", answered(done));
        await(() -> done[0]);
        // The downloaded file must match, byte for byte, what was on the phone before deletion.
        assertArrayEquals(uploaded, Files.readAllBytes(new File(PSP.INSTANCE.getImagePath()).toPath()));
    }

    /**
     * Dumps the server's state to a cache file and searches it as text. An IOException is rethrown
     * unchecked so the method can serve as a BooleanSupplier for await.
     */
    private boolean serverHolds(String text) {
        try {
            File saved = new File(host.getCacheDir(), "server.json");
            server.save(saved);
            return new String(Files.readAllBytes(saved.toPath())).contains(text);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    @Test
    public void forgotPasswordForUnknownAccountSaysItDoesNotExist() throws Exception {
        tap(R.id.first_btn_sign_in);
        tap(R.id.login_tv_forget_password);
        type(R.id.forget_email, "nobody@example.com");
        tap(R.id.forget_btn);
        // No account is created first, so the first toast shown is the server's answer to the
        // reset request.
        await(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(host.getString(R.string.s_login_account_no_exit), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void termsAndPrivacyTextsOpenFromSignUp() {
        tap(R.id.first_btn_sign_up);
        // PolicyUI serves both texts; which of its views is visible shows which text was opened.
        tap(R.id.reg_tv_terms);
        assertTrue(UIManager.INSTANCE.getCurrentUI() instanceof PolicyUI);
        assertEquals(View.VISIBLE, host.findViewById(R.id.tv_about_nut).getVisibility());
        UIManager.INSTANCE.getCurrentUI().goBack();
        tap(R.id.reg_tv_policy);
        assertEquals(View.VISIBLE, host.findViewById(R.id.tv_about_dat).getVisibility());
        // After the policy text is opened, the terms view is hidden again, so the two texts are
        // never shown together.
        assertEquals(View.GONE, host.findViewById(R.id.tv_about_nut).getVisibility());
    }
}
