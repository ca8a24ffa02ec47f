package cn.selnorex;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import cn.selnorex.stubs.server.CloudServerStandIn;
import cn.selnorex.stubs.watch.WatchStandIn;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command: runs the app in Robolectric from its launcher activity as a user would, then reads steps
 * from standard input (tap TEXT|ID, type ID TEXT, back, wait SECONDS, shot FILE, open ACTIVITY, bluetooth on|off)
 * and prints the
 * current screen after each. Not a test (its name matches none of Surefire's patterns).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(RunApp.class);
        for (Failure f : result.getFailures()) System.err.println(f.getTrace());
        // Robolectric leaves non-daemon threads behind
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The app's saved data (settings, database) between runs: -Dstate=DIR, default target/app-state. */
    private static final File STATE = new File(System.getProperty("state", "target/app-state"));
    /** The cloud server's stand-in, on this machine. */
    private final CloudServerStandIn server = new CloudServerStandIn();
    /** The watch's stand-in, found by the app's Bluetooth scan. */
    private WatchStandIn watch;

    @Test
    public void run() throws Exception {
        server.load(new File(STATE, "server.json"));
        server.start(0).useAsAppServer();
        watch = WatchStandIn.install(new File(STATE, "watch.json"));
        restoreState();
        phoneSettings();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0).activityInfo.name;
        start(Class.forName(launcher).asSubclass(Activity.class), main);
        pause(4);
        print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) continue;
            System.out.println("> " + line);
            String[] p = line.split(" ", 3);
            try {
                step(p, line);
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            pause(1);
            print();
            saveState();
        }
        saveState();
    }

    /** The phone as a user has it: location on, and the app's permissions allowed when it asks. */
    public static void phoneSettings() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        android.location.LocationManager lm = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        Shadows.shadowOf(lm).setLocationEnabled(true);
        Shadows.shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
    }

    /** Puts the saved settings and database where the app reads them, before it first reads them. */
    private static void restoreState() throws Exception {
        if (!STATE.isDirectory()) return;
        copy(STATE, RuntimeEnvironment.getApplication().getDataDir());
        // the settings read so far are read again from the restored files
        Field cache = Class.forName("android.app.ContextImpl").getDeclaredField("sSharedPrefsCache");
        cache.setAccessible(true);
        cache.set(null, null);
    }

    private void saveState() throws Exception {
        File data = RuntimeEnvironment.getApplication().getDataDir();
        STATE.mkdirs();
        server.save(new File(STATE, "server.json"));
        watch.save(new File(STATE, "watch.json"));
        for (String dir : new String[] {"shared_prefs", "databases"}) {
            if (new File(data, dir).isDirectory()) copy(new File(data, dir), new File(STATE, dir));
        }
    }

    private static void copy(File from, File to) throws Exception {
        if (from.isDirectory()) {
            to.mkdirs();
            for (String name : from.list()) copy(new File(from, name), new File(to, name));
        } else {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private void step(String[] p, String line) throws Exception {
        switch (p[0]) {
            case "tap": {
                View v = find(line.substring(4).trim());
                if (v == null) System.out.println("! nothing to tap: " + line.substring(4).trim());
                else v.performClick();
                break;
            }
            case "type": {
                View v = find(p[1]);
                if (v instanceof EditText) ((EditText) v).setText(p.length > 2 ? p[2] : "");
                else System.out.println("! no text field: " + p[1]);
                break;
            }
            case "back":
                top().onBackPressed();
                break;
            case "wait":
                pause(Double.parseDouble(p[1]));
                break;
            case "shot":
                shot(p[1]);
                break;
            case "bluetooth":
                WatchStandIn.setBluetoothEnabled("on".equals(p[1]));
                break;
            case "watch":
                if ("findphone".equals(p[1])) watch.sendFindPhone(p.length < 3 || !"end".equals(p[2]));
                else if ("shutter".equals(p[1])) watch.sendShutter();
                else if ("heartrate".equals(p[1])) watch.sendHeartRate(Integer.parseInt(p[2]));
                else System.out.println("! unknown watch event: " + p[1]);
                break;
            case "open":
                start(Class.forName(p[1].contains(".") ? p[1] : "cn.selnorex.common." + p[1]).asSubclass(Activity.class),
                        new Intent());
                break;
            default:
                System.out.println("! unknown step: " + p[0]);
        }
    }

    private void start(Class<? extends Activity> cls, Intent intent) {
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        started.add(c.setup().visible().get());
    }

    /** The activity on top: the last one started and not finished. */
    private Activity top() {
        Activity a = null;
        for (Activity each : activities()) if (!each.isFinishing()) a = each;
        return a;
    }

    private List<Activity> activities() {
        Intent next;
        // activities started by the app (startActivity) are brought up here, as the system would
        while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                System.out.println("(outside the app: " + next + ")");
                continue;
            }
            // the activity on top asked for it; if for a result, it gets it when the started one finishes
            Activity caller = top();
            org.robolectric.shadows.ShadowActivity.IntentForResult r =
                    caller == null ? null : Shadows.shadowOf(caller).peekNextStartedActivityForResult();
            int requestCode = r != null && r.intent.filterEquals(next) ? Shadows.shadowOf(caller).getNextStartedActivityForResult().requestCode : -1;
            if (requestCode < 0) caller = null;
            try {
                start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
                if (caller != null) callers.put(started.get(started.size() - 1), new Object[] {caller, requestCode});
            } catch (ClassNotFoundException e) {
                System.out.println("! " + e);
            }
        }
        for (Activity a : started) {
            Object[] c = callers.get(a);
            if (c == null || !a.isFinishing()) continue;
            callers.remove(a);
            Shadows.shadowOf((Activity) c[0]).receiveResult(a.getIntent(), Shadows.shadowOf(a).getResultCode(),
                    Shadows.shadowOf(a).getResultIntent());
        }
        // and services started by the app run, as the system would run them
        while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Robolectric.buildService(Class.forName(next.getComponent().getClassName()).asSubclass(Service.class), next)
                        .create().startCommand(0, 1);
            } catch (Exception e) {
                System.out.println("! " + e);
            }
        }
        return started;
    }

    private final java.util.ArrayList<Activity> started = new java.util.ArrayList<>();
    private final java.util.Map<Activity, Object[]> callers = new java.util.HashMap<>();

    private final Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));

    private void pause(double seconds) {
        for (int i = 0; i < seconds * 10; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Activity a = top();
            if (a != null) a.getWindow().getDecorView().draw(frame);
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
            activities();
        }
    }

    private void print() {
        Activity a = top();
        if (a == null) {
            System.out.println("(no activity)");
            return;
        }
        System.out.println("== " + a.getClass().getSimpleName());
        printTexts(a.getWindow().getDecorView(), "  ");
        for (Dialog d : dialogs()) {
            System.out.println("  == dialog");
            printTexts(d.getWindow().getDecorView(), "    ");
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && ShadowToast.shownToastCount() > toasts) System.out.println("  (toast) " + toast);
        toasts = ShadowToast.shownToastCount();
    }

    private int toasts;

    private static List<Dialog> dialogs() {
        List<Dialog> shown = new java.util.ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) shown.add(d);
        return shown;
    }

    /** The view with that text or id: in the dialog on top first, then in the activity. */
    private View find(String key) {
        List<Dialog> shown = dialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View v = find(shown.get(i).getWindow().getDecorView(), key);
            if (v != null) return v;
        }
        return find(top().getWindow().getDecorView(), key);
    }

    private void shot(String file) throws Exception {
        View root = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("saved " + file);
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID) return null;
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return null;
        }
    }

    private static View find(View v, String key) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (key.equals(idName(v))) return v;
        if (v instanceof TextView && key.equalsIgnoreCase(((TextView) v).getText().toString().trim())) {
            // a label inside a clickable row taps the row; a word laid over a button taps the button
            for (View t = v; t.getParent() instanceof ViewGroup; t = (View) t.getParent()) {
                if (t.isClickable()) return t;
                ViewGroup g = (ViewGroup) t.getParent();
                for (int i = 0; g instanceof FrameLayout && i < g.getChildCount(); i++) {
                    if (g.getChildAt(i).isClickable()) return g.getChildAt(i);
                }
            }
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), key);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static void printTexts(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = idName(v);
        String text = v instanceof TextView ? ((TextView) v).getText().toString().trim() : "";
        boolean tappable = v.isClickable() && id != null;
        if (!text.isEmpty() || tappable || v instanceof EditText) {
            System.out.println(indent + (v instanceof EditText ? "[field] " : tappable ? "[tap] " : "")
                    + text + (id != null && (tappable || v instanceof EditText) ? "  #" + id : ""));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) printTexts(g.getChildAt(i), indent);
        }
    }
}
