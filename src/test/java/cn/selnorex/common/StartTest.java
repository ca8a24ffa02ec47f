/*
 * Launches the app through its splash and checks that the first screen depends on the stored
 * sign-in state. start runs the splash, advances three seconds of looper time, checks that the
 * splash finished and asked for ThreePlusMainActivity, and then builds that activity from the
 * recorded intent, because Robolectric records the activities an app starts instead of launching
 * them. GlobalTaskTest also uses start to bring up its host. The two tests here differ only in
 * whether an account ID and the logged-in flag are stored before start.
 */
package cn.selnorex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import cn.selnorex.common.view.manager.UIManager;
import cn.selnorex.common.view.ui.FirstInComeUI;
import cn.selnorex.common.view.ui.threeplus.ui.DeviceTypeUI;
import cn.selnorex.presenter.implement.PSP;
import com.xlyne.IVE.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Launches the splash, lets its 3 s pass and brings up the activity it starts. */
    public static ThreePlusMainActivity start() {
        WelcomesActivityNew splash = Robolectric.buildActivity(WelcomesActivityNew.class).setup().get();
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        // Robolectric's getNextStartedActivity hands back the recorded intent and removes it from
        // the list. The host is built from that intent, so it gets the same extras the splash put
        // in.
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ThreePlusMainActivity.class.getName(), next.getComponent().getClassName());
        ThreePlusMainActivity main = Robolectric.buildActivity(ThreePlusMainActivity.class, next).setup().get();
        // Runs the work the host posted on creation, so the current screen is settled before the
        // caller checks it.
        ShadowLooper.idleMainLooper();
        return main;
    }

    @Test
    public void newUserLandsOnSignInAndCreateAccount() {
        // Nothing is stored for the account, so the first screen shows both sign-in and
        // create-account buttons.
        ThreePlusMainActivity main = start();
        assertTrue(UIManager.INSTANCE.getCurrentUI() instanceof FirstInComeUI);
        TextView signIn = main.findViewById(R.id.first_btn_sign_in);
        assertEquals(View.VISIBLE, signIn.getVisibility());
        assertEquals(main.getString(R.string.s_sign_in), signIn.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.first_btn_sign_up).getVisibility());
    }

    @Test
    public void signedInWithoutWatchGoesToDeviceType() {
        // The account and sign-in flag are stored before start so the splash and host read them.
        // With no watch paired, the device-type screen follows.
        PSP.INSTANCE.setAccountID("ann@example.com");
        PSP.INSTANCE.setLogInState(true);
        start();
        assertTrue(UIManager.INSTANCE.getCurrentUI() instanceof DeviceTypeUI);
    }
}
