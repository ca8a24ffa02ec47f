/*
 * Checks what the app makes of the day that SignedInWithWatch syncs from the WatchStandIn. The
 * watch's heart rate and today's steps (today[0]) must appear in the detail charts, the share card
 * and the FitnessHistory client. GlobalTask must post its foreground notification and reconnect
 * the watch after Bluetooth goes off and on. App time is advanced with pass, which idles the main
 * looper in 100 ms steps while background threads run.
 */
package cn.selnorex.common.view.ui.threeplus.ui;

import static cn.selnorex.common.view.ui.threeplus.ui.SignedInWithWatch.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;
import cn.selnorex.common.GlobalTask;
import cn.selnorex.common.view.ui.threeplus.ui.detail.MySportView;
import cn.selnorex.common.view.ui.widget.hearrate.HeartRateViewChart;
import cn.selnorex.stubs.googlefit.FitnessHistory;
import cn.selnorex.stubs.watch.WatchStandIn;
import com.xlyne.IVE.R;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

/** What the home screen's tiles, the share card, the background service and Google Fit make of the synced day. */
@RunWith(RobolectricTestRunner.class)
public class HomeDataTest {
    @Rule
    public final SignedInWithWatch fx = new SignedInWithWatch();

    @Test
    @SuppressWarnings("unchecked")
    public void heartRateDayChartShowsTheSyncedRecords() throws Exception {
        fx.tap(R.id.main_new_ll_right_content_heart_rate);
        pass(1);
        // The chart keeps its plotted points in a private field, so the test reads them by
        // reflection.
        Field shown = HeartRateViewChart.class.getDeclaredField("mPointF");
        shown.setAccessible(true);
        List<PointF> points = (List<PointF>) shown.get(fx.host.findViewById(R.id.heart_rate_view));
        // At least one synced record must have been plotted.
        assertFalse(points.isEmpty());
        // a point's y is the share of 275 bpm above it
        assertEquals(fx.watch.heartRate, Math.round(275 * (1 - points.get(points.size() - 1).y)));
    }

    @Test
    public void weekChartShowsTheSyncedDay() throws Exception {
        // The step tile opens the detail activity, which started() then builds.
        fx.tap(R.id.main_new_ll_content_step);
        Activity detail = fx.started();
        MySportView chart = detail.findViewById(R.id.step_view);
        List<String> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            long t = SystemClock.uptimeMillis();
            // Touches the middle of each of the seven day columns; with a width of 700 that is x =
            // 50, 150, ..., 650. Each touch selects that day and updates the value text.
            chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, chart.getWidth() * (i + 0.5f) / 7, 10, 0));
            days.add(((TextView) detail.findViewById(R.id.fragment_tv_sport_value)).getText().toString());
        }
        // One of the seven days must show today's synced step count.
        assertTrue(days + " has " + fx.watch.today[0], days.contains(String.valueOf(fx.watch.today[0])));
    }

    @Test
    public void shareCardShowsTheDaysFigures() throws Exception {
        // The share item opens its own activity.
        fx.menu(6);
        Activity share = fx.started();
        pass(1);
        assertEquals(String.valueOf(fx.watch.today[0]), ((TextView) share.findViewById(R.id.tv_steps)).getText().toString());
    }

    @Test
    public void bluetoothOffThenOnReconnectsAndTheRunningNotificationIsPosted() throws Exception {
        // Uses the service intent the app itself started, so GlobalTask sees the same extras.
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<GlobalTask> service = Robolectric.buildService(GlobalTask.class, started).create().startCommand(0, 1);
        Service task = service.get();
        // Starting the command must put the service in the foreground with a notification.
        assertNotNull(Shadows.shadowOf(task).getLastForegroundNotification());
        assertTrue(fx.watch.isConnected());
        WatchStandIn.setBluetoothEnabled(false);
        pass(2);
        // Two seconds after Bluetooth is switched off, the watch must be disconnected.
        assertFalse(fx.watch.isConnected());
        WatchStandIn.setBluetoothEnabled(true);
        // the home screen tries again every 10 s of real time
        for (int i = 0; i < 100 && !fx.watch.isConnected(); i++) pass(1);
        // Up to 100 one-second passes are given for the home screen's retry to reconnect.
        assertTrue(fx.watch.isConnected());
        service.destroy();
    }

    @Test
    public void googleFitSwitchHandsTheSyncedDayToFit() throws Exception {
        fx.menu(5);
        fx.tap(R.id.cb_switch_googlefit);
        // Restarting applies the Google Fit switch to the home screen that syncs.
        fx.restart();
        // Step points already in Fit are counted so that only those added by this sync are summed.
        int before = FitnessHistory.getClient(fx.host).read(FitnessHistory.TYPE_STEP_COUNT_DELTA).size();
        fx.watch.newDay();
        fx.tap(R.id.main_new_ibn_sync);
        pass(5);
        List<FitnessHistory.DataPoint> steps = FitnessHistory.getClient(fx.host).read(FitnessHistory.TYPE_STEP_COUNT_DELTA);
        float sum = 0;
        for (FitnessHistory.DataPoint p : steps.subList(before, steps.size())) sum += p.value;
        // The float sum of the new step deltas, cast to int, must equal today's steps on the
        // watch.
        assertEquals(fx.watch.today[0], (int) sum);
    }
}
