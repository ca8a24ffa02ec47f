package cn.selnorex.common.view.ui.threeplus.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import cn.selnorex.RunApp;
import cn.selnorex.common.StartTest;
import cn.selnorex.common.view.manager.UIManager;
import cn.selnorex.common.view.ui.threeplus.ui.detail.DetailManager;
import cn.selnorex.common.view.ui.threeplus.ui.detail.SleepTime;
import cn.selnorex.common.view.ui.threeplus.ui.home.MainUIManager;
import cn.selnorex.common.view.ui.threeplus.ui.l42setting.L42AWorkOutUI;
import cn.selnorex.common.view.ui.threeplus.ui.settingcomm.SettingCommInactivityUI;
import cn.selnorex.db.mode.SleepDB;
import cn.selnorex.presenter.implement.PBluetooth;
import cn.selnorex.presenter.implement.PDB;
import cn.selnorex.presenter.implement.PSP;
import cn.selnorex.presenter.logic.tzhelp.TZDataHelper;
import cn.selnorex.stubs.watch.WatchStandIn;
import com.xlyne.IVE.R;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** What the paired watch holds, as the screens show it: workouts, last night's sleep chart, the inactivity plan. */
@RunWith(RobolectricTestRunner.class)
public class WatchDayTest {
    /**
     * Read when the test instance is built, before setUp changes the default, so tearDown can put
     * back the zone other tests expect.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private WatchStandIn watch;

    @Before
    public void setUp() throws Exception {
        // a phone away from the watch's GMT+8
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        watch = WatchStandIn.install();
        RunApp.phoneSettings();
        PSP.INSTANCE.setAccountID("ann@example.com");
        PSP.INSTANCE.setLogInState(true);
        WatchTest.paired(watch);
    }

    @After
    public void tearDown() {
        PBluetooth.INSTANCE.endService();
        TimeZone.setDefault(zone);
    }

    /**
     * Same stepping as WatchTest.pass: ten 100 ms main-looper steps per second of app time, each
     * with 20 ms of real sleep for background threads.
     */
    private static void pass(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    private static String text(Activity host, int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    @Test
    public void workoutsShowTheWatchStartTimeInThePhoneZone() throws Exception {
        // the watch sends its wall clock as GMT+8: a run at 08:00 shows at 08:00 in Paris, not at 01:00
        SimpleDateFormat gmt8 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        gmt8.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        // Seconds since the epoch, as an int, to fit the 4-byte fields of the record.
        int start = (int) (gmt8.parse("2026-03-10 08:00").getTime() / 1000);
        // The record is 4+4+1+4+4+4+2+1 = 24 bytes, little-endian, exactly the allocation, so
        // array() hands over no unused bytes; the second field ends half an hour after the first.
        watch.records.get(3).add(ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN).putInt(start).putInt(start + 1800)
                .put((byte) 1).putInt(3000).putInt(150_000).putInt(2400).putShort((short) 1800).put((byte) 120).array());
        PSP.INSTANCE.setTimeFormat(1);
        Activity host = StartTest.start();
        pass(5);
        // Goes straight to the workout screen instead of tapping there.
        UIManager.INSTANCE.changeUI(L42AWorkOutUI.class);
        pass(1);
        RecyclerView list = host.findViewById(R.id.work_out_list_view);
        assertEquals("10/03/2026 08:00", ((TextView) list.getChildAt(0).findViewById(R.id.tv_work_time)).getText().toString());
    }

    @Test
    public void sleepChartEndsAtTheWakeTimeAndItsTotalIsHomes() throws Exception {
        StartTest.start();
        pass(5);
        Calendar day = Calendar.getInstance();
        // Before 07:00 the test asks for the previous day's sleep, since the night it checks runs
        // from 23:00 to 07:00.
        if (day.get(Calendar.HOUR_OF_DAY) < 7) day.add(Calendar.DAY_OF_MONTH, -1);
        List<SleepDB> night = TZDataHelper.INSTANCE.getDaySleepData(day, PDB.INSTANCE);
        Map<String, List<SleepTime>> chart = DetailManager.INSTANCE.getOneDaySleepTimeList(
                DetailManager.INSTANCE.getSleepDBList(night.get(0).getDetail()));
        List<SleepTime> light = chart.get("LIGHT");
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
        SleepTime last = light.get(light.size() - 1);
        // Times are in seconds, hence the * 1000, and they are formatted in the phone's Paris
        // zone.
        assertEquals("05:30-07:00", hm.format(last.getStartTime() * 1000) + "-" + hm.format(last.getEndTime() * 1000));
        // the day chart shows the night's total, 23:00 to 07:00 (the watch's 470 minutes asleep and 10 awake); home the same
        assertEquals(watch.today[4] + night.get(0).getAwake(), night.get(0).getTotal());
        // 8 hours is the 480 minutes asserted just above, divided by 60.
        assertEquals(8f, MainUIManager.INSTANCE.getSleepTotalSleepValue(Collections.singletonMap("", night)), 0.01f);
    }

    @Test
    public void inactivityPlanAroundNoonIsShownAndSavedAsTheWatchHasIt() throws Exception {
        // off, Monday to Friday, every 60 minutes from 12:00 to 13:00, 50 steps
        byte[] plan = {0, 0x3E, 60, 12, 0, 13, 0, 50, 0};
        watch.settings.put(0x0209, plan.clone());
        // Format 0 shows 12-hour times with AM/PM, as the assertions below read them; 13:00
        // becomes 01:00 PM.
        PSP.INSTANCE.setTimeFormat(0);
        Activity host = StartTest.start();
        pass(5);
        UIManager.INSTANCE.changeUI(SettingCommInactivityUI.class);
        pass(2);
        assertEquals("12:00 PM", text(host, R.id.activity_start) + " " + text(host, R.id.activity_start_tv_am_pm));
        assertEquals("01:00 PM", text(host, R.id.activity_end) + " " + text(host, R.id.activity_end_tv_am_pm));
        // Saves without editing anything, so the bytes written back must equal the plan byte for
        // byte.
        UIManager.INSTANCE.getCurrentUI().goSave();
        pass(2);
        assertArrayEquals(plan, watch.setting(0x0209));
    }
}
