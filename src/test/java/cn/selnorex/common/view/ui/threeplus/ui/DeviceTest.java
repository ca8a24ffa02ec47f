/*
 * Exercises the reminder and goal screens with the SignedInWithWatch rule, which gives a signed-in
 * app with a paired WatchStandIn. Assertions read back what the watch holds, its reminders list
 * and goals array, not just what the screens show. The add and edit screens are separate
 * activities. started() builds the activity just launched and pauses the host, and finished()
 * hands back its result and resumes the host, so each screen must be bracketed by this pair.
 */
package cn.selnorex.common.view.ui.threeplus.ui;

import static cn.selnorex.common.view.ui.threeplus.ui.SignedInWithWatch.pass;
import static cn.selnorex.common.view.ui.threeplus.ui.SignedInWithWatch.scroll;
import static cn.selnorex.common.view.ui.threeplus.ui.SignedInWithWatch.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import cn.selnorex.common.view.ui.custom.ProfileWheelView;
import com.xlyne.IVE.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The device menu, reminders and goals, through the screens against the watch's and the server's stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    @Rule
    public final SignedInWithWatch fx = new SignedInWithWatch();

    /** Opens the add screen from the reminder list. */
    private Activity openAdd() throws Exception {
        // The reminder button launches the add activity; fx.started() picks it up from the
        // recorded intents.
        fx.tap(R.id.reminder_btn);
        return fx.started();
    }

    /** Adds a reminder of that section on that day, at the time the screen starts with. */
    private void add(int section, int day) throws Exception {
        Activity add = openAdd();
        // The section row sets the reminder type, and the day item toggles that one weekday in the
        // cycle.
        tap(add.findViewById(section));
        tap(add.findViewById(day));
        tap(add.findViewById(R.id.go_save));
        // Saving must finish the add screen before its result is handed back to the host.
        assertTrue(add.isFinishing());
        fx.finished(add);
    }

    private View row(int i, int id) {
        // getChildAt only sees laid-out rows, so the index counts from the top of the visible
        // list.
        return ((ListView) fx.host.findViewById(R.id.reminder_recylerview)).getChildAt(i).findViewById(id);
    }

    /** A reminder on the watch: index, type, hour, min, cycle (bit 0 Monday), enable, text. */
    private byte[] onWatch(int i) {
        return fx.watch.reminders.get(i);
    }

    @Test
    public void remindersAddedEditedToggledAndDeletedAreWhatTheWatchHolds() throws Exception {
        fx.menu(1);
        add(R.id.rl_eat, R.id.item_eat_mon);
        add(R.id.rl_med, R.id.item_med_tue);
        assertEquals(2, fx.watch.reminders.size());
        // Eat is type 0 on Monday, so the cycle is 1 (bit 0). Medicine is type 1 on Tuesday, so
        // the cycle is 2 (bit 1).
        assertEquals(0, onWatch(0)[1]);
        assertEquals(1, onWatch(0)[4]);
        assertEquals(1, onWatch(1)[1]);
        assertEquals(2, onWatch(1)[4]);
        assertEquals(2, ((ListView) fx.host.findViewById(R.id.reminder_recylerview)).getCount());

        tap(row(0, R.id.item_content3));
        Activity edit = fx.started();
        tap(edit.findViewById(R.id.item_eat_wed));
        tap(edit.findViewById(R.id.go_save));
        fx.finished(edit);
        // Adding Wednesday (bit 2) to Monday gives 1 | 4 = 5.
        assertEquals(1 | 4, onWatch(0)[4]);

        tap(row(0, R.id.item_tb_select_state));
        // The row's switch turns the reminder off on the watch; its enable byte becomes 0.
        assertEquals(0, onWatch(0)[5]);

        tap(row(1, R.id.btnDelete));
        assertEquals(1, fx.watch.reminders.size());
        // With the second row deleted, the eat reminder is left at index 0.
        assertEquals(0, onWatch(0)[1]);
    }

    @Test
    public void aReminderClashingWithAnotherOrOnNoDayIsRefused() throws Exception {
        fx.menu(1);
        add(R.id.rl_eat, R.id.item_eat_mon);
        Activity add = openAdd();
        tap(add.findViewById(R.id.rl_med));
        tap(add.findViewById(R.id.item_med_mon));
        // the first one's minute (a new reminder starts at the time it is opened, and a minute may have passed)
        tap(add.findViewById(R.id.item_med_rl_time));
        ProfileWheelView minutes = add.findViewById(R.id.select_right_view);
        // The new reminder's minute minus the first one's, e.g. 31 - 30 = 1, so the wheel is
        // scrolled by -1 rows to make the times equal.
        int later = minutes.getSelectedPosition() - onWatch(0)[3];
        if (later != 0) scroll(minutes, -later);
        tap(add.findViewById(R.id.ok));
        tap(add.findViewById(R.id.go_save));
        assertEquals(add.getString(R.string.s_reminder_time_repeated), ShadowToast.getTextOfLatestToast());
        // Tapping Monday again clears the only chosen day, which tests the no-day refusal.
        tap(add.findViewById(R.id.item_med_mon));
        tap(add.findViewById(R.id.go_save));
        assertEquals(add.getString(R.string.s_inactivity_alert_no_select_cycle_tip), ShadowToast.getTextOfLatestToast());
        // Neither refused save reached the watch.
        assertEquals(1, fx.watch.reminders.size());
    }

    @Test
    public void goalsSavedReachTheWatchAndHome() throws Exception {
        fx.menu(3);
        fx.tap(R.id.rl_step);
        // Moves the step-goal wheel by one row so the saved value differs from the one the screen
        // opened with.
        scroll(fx.host.findViewById(R.id.goal_view), 1);
        fx.tap(R.id.ok);
        String goal = fx.text(R.id.goal_bar_step_val);
        fx.save();
        pass(1);
        // The watch's first goal slot holds the step goal as shown on the goal bar.
        assertEquals(Integer.parseInt(goal), fx.watch.goals[0]);
        fx.back();
        assertEquals(goal, fx.text(R.id.main_new_tv_goal_step));
    }
}
