package cn.selnorex.common;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.widget.TextView;
import cn.selnorex.RunApp;
import cn.selnorex.common.camera.CameraActivity;
import cn.selnorex.common.view.manager.UIManager;
import cn.selnorex.common.view.ui.setting.SettingAdvancedWeatherSearchCityUI;
import cn.selnorex.common.view.ui.setting.SettingAdvancedWeatherUI;
import cn.selnorex.common.view.ui.threeplus.ui.WatchTest;
import cn.selnorex.presenter.implement.PBluetooth;
import cn.selnorex.presenter.implement.PSP;
import cn.selnorex.stubs.server.CloudServerStandIn;
import cn.selnorex.stubs.watch.WatchStandIn;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.xlyne.IVE.R;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

/**
 * The background jobs with the watch connected after a restart: find my phone, the watch's shutter, the relay of a
 * call, and a chosen city's weather, against the watch's and the server's stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalTaskTest {
    private final CloudServerStandIn server = new CloudServerStandIn();
    private final Application app = RuntimeEnvironment.getApplication();
    private WatchStandIn watch;
    private ThreePlusMainActivity host;
    private ServiceController<GlobalTask> service;

    /** A signed-in user with a paired watch opens the app again; its service runs and the watch connects. */
    @Before
    public void setUp() throws Exception {
        // This has to come before the registration request, because that request's address is
        // built from getBaseUrl.
        server.start(0).useAsAppServer();
        // the account and its session on the server, as signing in left them
        HttpURLConnection account = (HttpURLConnection) new URL(server.getBaseUrl() + "/account/register").openConnection();
        // HttpURLConnection refuses getOutputStream unless output is enabled, and writing a body
        // turns the request into a POST.
        account.setDoOutput(true);
        account.getOutputStream().write("{\"accountId\":\"ann@example.com\",\"accountPassword\":\"123456\"}".getBytes(UTF_8));
        // Reading the input stream sends the request and parses the reply as JSON. If the reply
        // has no accessToken field, get returns null and getAsString throws, so setUp fails before
        // any test runs.
        PSP.INSTANCE.setToken(new Gson().fromJson(new InputStreamReader(account.getInputStream(), UTF_8), JsonObject.class)
                .get("accessToken").getAsString());
        watch = WatchStandIn.install();
        RunApp.phoneSettings();
        PSP.INSTANCE.setAccountID("ann@example.com");
        PSP.INSTANCE.setLogInState(true);
        WatchTest.paired(watch);
        // the app's service is running (the app starts it again at its start) before the watch connects
        service = Robolectric.buildService(GlobalTask.class).create().startCommand(0, 1);
        host = StartTest.start();
        // Gives the host five seconds of looper time (50 steps) to connect before the connection
        // is checked.
        pass(5);
        assertTrue(PBluetooth.INSTANCE.isConnect());
    }

    @After
    public void tearDown() {
        // The service is destroyed first, then the Bluetooth presenter is ended, and the server is
        // stopped last.
        service.destroy();
        PBluetooth.INSTANCE.endService();
        server.stop();
    }

    private static void pass(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    @Test
    public void findPhoneFromTheWatchRingsUntilTheWatchEndsIt() throws Exception {
        watch.sendFindPhone(true);
        pass(1);
        // The dialog that is checked is the latest one shown, and the same object is checked again
        // after the watch sends false.
        AlertDialog ring = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ring.isShowing());
        assertEquals(host.getString(R.string.s_otherfunction_close_ring), Shadows.shadowOf(ring).getMessage().toString());
        watch.sendFindPhone(false);
        pass(1);
        assertFalse(ring.isShowing());
    }

    @Test
    public void bluetoothTurnedOffWithCommandsWaitingDisconnectsTheWatch() throws Exception {
        // Five battery requests with no callback are queued, so commands are still waiting when
        // Bluetooth reports the off state.
        for (int i = 0; i < 5; i++) PBluetooth.INSTANCE.getBatteryPower(null);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        pass(1);
        assertFalse(PBluetooth.INSTANCE.isConnect());
    }

    @Test
    public void shutterOnTheWatchTakesAPicture() throws Exception {
        // The camera screen is set up before the shutter arrives. Exactly one image insert into
        // external storage is then expected.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        watch.sendShutter();
        pass(1);
        List<ShadowContentResolver.InsertStatement> saved = Shadows.shadowOf(camera.getContentResolver()).getInsertStatements();
        assertEquals(1, saved.size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.get(0).getUri());
    }

    @Test
    public void ringingPhoneIsShownOnTheWatchAndMissedWhenItStops() throws Exception {
        // The ringing broadcast carries the number, but the later idle broadcast does not. The
        // second push can still show 5551234 only because the number from the first broadcast was
        // kept.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5551234"));
        pass(1);
        // The latest push changes from the "message 0" form to the "message 1" form, and the
        // second form comes only after the idle state.
        assertEquals("message 0: 5551234 | ", watch.pushes.get(watch.pushes.size() - 1));
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        pass(1);
        assertEquals("message 1: 5551234 | ", watch.pushes.get(watch.pushes.size() - 1));
    }

    @Test
    public void chosenCitysWeatherIsSentToTheWatch() throws Exception {
        // The search for "lyon" is expected to find exactly this one entry.
        server.addPlace("lyon-1", "Lyon", "France", 45.76, 4.84, 1, 18, "Sunny",
                new int[]{1, 9, 19}, new int[]{2, 10, 17}, new int[]{3, 8, 14}, new int[]{1, 7, 16});
        UIManager.INSTANCE.changeUI(SettingAdvancedWeatherSearchCityUI.class, false);
        ((TextView) host.findViewById(R.id.et_search_city)).setText("lyon");
        host.findViewById(R.id.btn_search_city).performClick();
        android.widget.ListView found = host.findViewById(R.id.lv_search_city);
        MainHostTest.await(() -> found.getCount() > 0);
        assertEquals(1, found.getCount());
        // Choosing row 0 should lead back to the weather settings screen within two seconds.
        found.performItemClick(null, 0, 0);
        pass(2);
        assertTrue(UIManager.INSTANCE.getCurrentUI() instanceof SettingAdvancedWeatherUI);
        // The unit is read before the toggle is clicked, so that the later check can compare
        // against it.
        boolean unit = PSP.INSTANCE.getTemperatureUnit();
        host.findViewById(R.id.tb_weather_temper_switch).performClick(); // the other temperature unit
        // The push count is taken before saving, so only pushes made after the save are searched
        // for the weather one.
        int pushed = watch.pushes.size();
        UIManager.INSTANCE.getCurrentUI().goSave();
        // The wait needs both the weather push and the changed stored unit, since either one could
        // arrive first.
        MainHostTest.await(() -> watch.pushes.subList(pushed, watch.pushes.size()).stream().anyMatch(p -> p.startsWith("weather"))
                && PSP.INSTANCE.getTemperatureUnit() != unit);
        assertEquals("weather Lyon, 4 days", watch.pushes.get(watch.pushes.size() - 1));
        assertEquals("lyon-1", PSP.INSTANCE.getWeatherCityId());
        assertEquals(!unit, PSP.INSTANCE.getTemperatureUnit()); // kept for the next send
    }
}
