package cn.selnorex.common.view.ui.threeplus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import cn.selnorex.common.GlobalTask;
import cn.selnorex.common.StartTest;
import cn.selnorex.common.view.manager.UIManager;
import cn.selnorex.common.view.ui.PolicyUI;
import cn.selnorex.presenter.implement.PSP;
import cn.selnorex.presenter.mode.UIModuleCallBackInfo;
import cn.selnorex.server.ServerVal;
import cn.selnorex.stubs.server.CloudServerStandIn;
import com.xlyne.IVE.R;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.greenrobot.eventbus.EventBus;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Sign in, create account and forgot password, through the screens against the server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private final CloudServerStandIn server = new CloudServerStandIn();
    private Activity host;

    @Before
    public void setUp() throws Exception {
        server.start(0).useAsAppServer();
        host = StartTest.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Lets the app's requests reach the server and their answers come back. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    private void tap(int id) {
        host.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void type(int id, String text) {
        ((TextView) host.findViewById(id)).setText(text);
    }

    private void createAccount() throws InterruptedException {
        tap(R.id.first_btn_sign_up);
        type(R.id.reg_et_username, "Ann");
        for (int field : new int[] {R.id.reg_tv_height_value, R.id.reg_tv_weight_value, R.id.reg_tv_birthday_value}) {
            tap(field);
            tap(R.id.ok);
        }
        tap(R.id.reg_btn_reg);
        await(() -> UIManager.INSTANCE.getCurrentUI() instanceof DeviceTypeUI);
    }

    @Test
    public void createAccountGoesToDeviceSetup() throws Exception {
        createAccount();
        assertTrue(UIManager.INSTANCE.getCurrentUI() instanceof DeviceTypeUI);
        assertEquals(host.getString(R.string.s_successful), ShadowToast.getTextOfLatestToast());
        assertEquals("Ann", PSP.INSTANCE.getName());
        assertTrue(PSP.INSTANCE.getToken().length() > 0);
    }

    @Test
    public void creatingTheSameAccountAgainIsRefused() throws Exception {
        createAccount();
        UIManager.INSTANCE.getCurrentUI().goBack();
        createAccount();
        assertTrue(UIManager.INSTANCE.getCurrentUI() instanceof RegistUI);
        assertEquals(host.getString(R.string.account_exist_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInChecksPasswordThenGoesToDeviceSetup() throws Exception {
        createAccount();
        String email = PSP.INSTANCE.getAccountID();
        UIManager.INSTANCE.getCurrentUI().goBack();
        tap(R.id.first_btn_sign_in);
        type(R.id.login_ed_email, email);
        type(R.id.login_ed_password, "not-it");
        tap(R.id.login_tv_sign_in);
        await(() -> ShadowToast.shownToastCount() > 1);
        assertTrue(UIManager.INSTANCE.getCurrentUI() instanceof Login3PlusUI);
        assertEquals(host.getString(R.string.password_error_tip), ShadowToast.getTextOfLatestToast());

        type(R.id.login_ed_password, "123456");
        tap(R.id.login_tv_sign_in);
        await(() -> UIManager.INSTANCE.getCurrentUI() instanceof DeviceTypeUI);
        assertTrue(UIManager.INSTANCE.getCurrentUI() instanceof DeviceTypeUI);
        assertTrue(PSP.INSTANCE.getLogInState());
    }

    @Test
    public void expiredTokenIsRenewedWithoutAsking() throws Exception {
        createAccount();
        String old = PSP.INSTANCE.getToken();
        Robolectric.buildService(GlobalTask.class).create();
        EventBus.getDefault().post(new UIModuleCallBackInfo("MSG_TYPE_TOKEN_EXPIRED"));
        await(() -> PSP.INSTANCE.getToken().length() > 0);
        assertNotEquals(old, PSP.INSTANCE.getToken());
        assertEquals(PSP.INSTANCE.getToken(), ServerVal.accessToken);
        assertTrue(UIManager.INSTANCE.getCurrentUI() instanceof DeviceTypeUI);
    }

    @Test
    public void forgotPasswordForUnknownAccountSaysItDoesNotExist() throws Exception {
        tap(R.id.first_btn_sign_in);
        tap(R.id.login_tv_forget_password);
        type(R.id.forget_email, "nobody@example.com");
        tap(R.id.forget_btn);
        await(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(host.getString(R.string.s_login_account_no_exit), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void termsAndPrivacyTextsOpenFromSignUp() {
        tap(R.id.first_btn_sign_up);
        tap(R.id.reg_tv_terms);
        assertTrue(UIManager.INSTANCE.getCurrentUI() instanceof PolicyUI);
        assertEquals(View.VISIBLE, host.findViewById(R.id.tv_about_nut).getVisibility());
        UIManager.INSTANCE.getCurrentUI().goBack();
        tap(R.id.reg_tv_policy);
        assertEquals(View.VISIBLE, host.findViewById(R.id.tv_about_dat).getVisibility());
        assertEquals(View.GONE, host.findViewById(R.id.tv_about_nut).getVisibility());
    }
}
