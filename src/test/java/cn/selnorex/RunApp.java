package cn.selnorex;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.provider.Telephony;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.selnorex.common.view.ui.custom.ProfileWheelView;
import cn.selnorex.stubs.server.CloudServerStandIn;
import cn.selnorex.stubs.watch.WatchStandIn;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command: runs the app in Robolectric from its launcher activity as a user would, then reads steps
 * from standard input (the README's step table) and prints the current screen after each. Not a test (its name
 * matches none of Surefire's patterns).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// a tall phone: the rows of a long list are laid out, so they are printed and tappable without scrolling
@Config(qualifiers = "h1600dp", shadows = RunApp.Storage.class)
public class RunApp {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(RunApp.class);
        for (Failure f : result.getFailures()) System.err.println(f.getTrace());
        // Robolectric leaves non-daemon threads behind
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The app's saved data (settings, database) between runs: -Dstate=DIR, default target/app-state. */
    private static final File STATE = new File(System.getProperty("state", "target/app-state"));
    /** Where the cloud server's data is kept: -Dserver=DIR lets two state folders (two phones) share one server. */
    private static final File SERVER = new File(System.getProperty("server", STATE.getPath()));
    /** The phone's storage is kept in the state folder, at one place in every run, as a phone keeps its storage. */
    @org.robolectric.annotation.Implements(android.os.Environment.class)
    public static class Storage extends org.robolectric.shadows.ShadowEnvironment {
        @org.robolectric.annotation.Implementation
        protected static File getExternalStorageDirectory() {
            File dir = new File(STATE, "storage").getAbsoluteFile();
            dir.mkdirs();
            return dir;
        }
    }

    /** The cloud server's stand-in, on this machine. */
    private final CloudServerStandIn server = new CloudServerStandIn();
    /** The app's task (its activities): finishAndRemoveTask finishes them all, and the next activity starts a new one. */
    private android.app.ActivityManager.AppTask task;

    private void newTask() {
        task = org.robolectric.shadows.ShadowAppTask.newInstance();
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.ActivityManager.class))
                .setAppTasks(java.util.Collections.singletonList(task));
    }
    /** The watch's stand-in, found by the app's Bluetooth scan. */
    private WatchStandIn watch;

    @Test
    public void run() throws Exception {
        server.load(new File(SERVER, "server.json"));
        server.start(0).useAsAppServer();
        watch = WatchStandIn.install(new File(STATE, "watch.json"));
        restoreState();
        phoneSettings();
        phoneId();
        Robolectric.setupContentProvider(Calendars.class, CalendarContract.AUTHORITY);
        gallery();
        newTask();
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
            int pushed = watch.pushes.size();
            try {
                step(p, line);
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            pause(1);
            print();
            // what the watch received during the step
            for (String push : watch.pushes.subList(Math.min(pushed, watch.pushes.size()), watch.pushes.size())) {
                System.out.println("  (watch) " + push);
            }
            saveState();
        }
        saveState();
    }

    /** The phone as a user has it: location on, and the app's permissions allowed when it asks. */
    public static void phoneSettings() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        location(true);
        // the app's notification listener is enabled in the phone's settings
        StringBuilder listeners = new StringBuilder();
        for (android.content.pm.ResolveInfo r : app.getPackageManager().queryIntentServices(
                new Intent(NotificationListenerService.SERVICE_INTERFACE).setPackage(app.getPackageName()), 0)) {
            listeners.append(listeners.length() > 0 ? ":" : "").append(app.getPackageName()).append('/').append(r.serviceInfo.name);
        }
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", listeners.toString());
    }

    /** The phone's location switch; the system tells the app of the change. */
    private static void location(boolean on) {
        android.location.LocationManager lm = (android.location.LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.LOCATION_SERVICE);
        Shadows.shadowOf(lm).setLocationEnabled(on);
        Shadows.shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, on);
        Shadows.shadowOf(lm).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, on);
    }

    /** One phone per state folder: its ANDROID_ID is made once and kept there; a phone also answers it from Settings.System. */
    private static void phoneId() throws Exception {
        File file = new File(STATE, "android_id");
        if (!file.isFile()) {
            STATE.mkdirs();
            Files.writeString(file.toPath(), String.format("%016x", new java.security.SecureRandom().nextLong()));
        }
        String id = Files.readString(file.toPath()).trim();
        android.content.ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.Secure.putString(cr, Settings.Secure.ANDROID_ID, id);
        Settings.System.putString(cr, Settings.Secure.ANDROID_ID, id);
    }

    /** The phone's gallery holds one picture, as a phone's image store does. */
    private static void gallery() throws Exception {
        File picture = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), "IMG_0001.png");
        picture.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(android.graphics.Color.rgb(255, 140, 0));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.picture = picture.getPath();
        Robolectric.setupContentProvider(Gallery.class, android.provider.MediaStore.AUTHORITY);
    }

    /** Puts the saved settings and database where the app reads them, before it first reads them. */
    private static void restoreState() throws Exception {
        File data = RuntimeEnvironment.getApplication().getDataDir();
        for (String dir : new String[] {"shared_prefs", "databases"}) {
            if (new File(STATE, dir).isDirectory()) copy(new File(STATE, dir), new File(data, dir));
        }
        // the settings read so far are read again from the restored files
        Field cache = Class.forName("android.app.ContextImpl").getDeclaredField("sSharedPrefsCache");
        cache.setAccessible(true);
        cache.set(null, null);
    }

    private void saveState() throws Exception {
        File data = RuntimeEnvironment.getApplication().getDataDir();
        STATE.mkdirs();
        SERVER.mkdirs();
        server.save(new File(SERVER, "server.json"));
        watch.save(new File(STATE, "watch.json"));
        for (String dir : new String[] {"shared_prefs", "databases"}) {
            if (new File(data, dir).isDirectory()) copy(new File(data, dir), new File(STATE, dir));
        }
    }

    /**
     * Makes TO a copy of FROM, without what FROM no longer has and without the settings' *.bak files (the old copy
     * while a file is rewritten: one read back later would stand for the file).
     */
    private static void copy(File from, File to) throws Exception {
        if (from.isDirectory()) {
            to.mkdirs();
            List<String> names = Arrays.asList(from.list());
            for (String name : to.list()) {
                if (name.endsWith(".bak") || !names.contains(name) && !names.contains(name + ".bak")) new File(to, name).delete();
            }
            for (String name : names) if (!name.endsWith(".bak")) copy(new File(from, name), new File(to, name));
        } else {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private void step(String[] p, String line) throws Exception {
        switch (p[0]) {
            case "tap": {
                String key = line.substring(4).trim();
                View v = await(key);
                Notification.Action action = v == null ? action(key) : null;
                if (v != null) click(v);
                else if (action != null) action.actionIntent.send();
                else System.out.println("! nothing to tap: " + key);
                break;
            }
            case "swipe": { // a list that runs sideways shows its further items, as a finger swipes it to the left
                View list = await(p[1]);
                ((RecyclerView) list).scrollBy(list.getWidth() / 2, 0);
                break;
            }
            case "pick":
                pick(p[1], p[2]);
                break;
            case "drawer": {
                DrawerLayout d = first(top().getWindow().getDecorView(), DrawerLayout.class);
                if (d == null) System.out.println("! no drawer here");
                else d.openDrawer(GravityCompat.START);
                break;
            }
            case "call":
                phoneState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, p[1]);
                break;
            case "hangup":
                phoneState(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE, "");
                break;
            case "sms":
                broadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                        .putExtra("pdus", new Object[] {smsPdu(p[1], p.length > 2 ? p[2] : "")}).putExtra("format", "3gpp"));
                break;
            case "notify":
                notifyListener(line.split(" ", 4));
                break;
            case "calendar":
                calendar(line.substring(9, line.lastIndexOf(' ')).trim(), line.substring(line.lastIndexOf(' ') + 1).split(":"));
                break;
            case "location":
                location("on".equals(p[1]));
                break;
            case "qr":
                qr(p.length > 1 ? line.substring(3).trim() : "Info=" + watch.name + "|" + watch.mac.replace(":", "") + "|"
                        + watch.watchId + "|" + watch.softVersion + "|Xlyne_L42A"); // the model of this build, as the server's firmware names it
                break;
            case "type": {
                View v = await(p[1]);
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

    /** A tap: a list's row is clicked as the list clicks it (its item listener), anything else is clicked. */
    private static void click(View v) {
        if (v.getParent() instanceof AdapterView && !v.isClickable()) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
    }

    /** The action with that title on one of the app's notifications. */
    private static Notification.Action action(String title) {
        for (Notification n : notifications()) {
            for (int i = 0; n.actions != null && i < n.actions.length; i++) {
                if (title.equalsIgnoreCase(String.valueOf(n.actions[i].title))) return n.actions[i];
            }
        }
        return null;
    }

    /**
     * The view that a step names, once a finger can reach it: as a person waits until the screen shows it, the app
     * runs on up to 20 s while it is missing or lies under a dialog. Then it is taken as found, or null.
     */
    private View await(String key) {
        for (int i = 0; i < 200 && action(key) == null; i++) {
            View v = find(key);
            if (v != null && (dialogs().isEmpty() || v.getRootView() != top().getWindow().getDecorView())) return v;
            pause(0.1);
        }
        return find(key);
    }

    private static List<Notification> notifications() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /** Turns the wheel with that id (or the one inside it that lists VALUE) to VALUE: a slow drag, as a finger does. */
    private void pick(String id, String value) throws Exception {
        ProfileWheelView wheel = null;
        for (ProfileWheelView w : all(await(id), ProfileWheelView.class)) if (items(w).contains(value)) wheel = w;
        if (wheel == null) {
            System.out.println("! no wheel " + id + " shows " + value);
            return;
        }
        java.lang.reflect.Method rowHeight = ProfileWheelView.class.getDeclaredMethod("itemHeight");
        rowHeight.setAccessible(true);
        int dy = -(items(wheel).indexOf(value) - wheel.getSelectedPosition()) * (int) rowHeight.invoke(wheel);
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        touch(wheel, t, t, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) touch(wheel, t, t + 30 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10);
        // held still before the finger lifts: no fling
        touch(wheel, t, t + 1000, MotionEvent.ACTION_MOVE, x, y + dy);
        touch(wheel, t, t + 1000, MotionEvent.ACTION_UP, x, y + dy);
    }

    /** What a wheel lists (it draws them, so they are read from it). */
    private static List<?> items(ProfileWheelView wheel) {
        try {
            Field data = ProfileWheelView.class.getDeclaredField("data");
            data.setAccessible(true);
            return (List<?>) data.get(wheel);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void touch(View v, long down, long at, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, at, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static <T> List<T> all(View v, Class<T> type) {
        List<T> found = new java.util.ArrayList<>();
        if (v == null || v.getVisibility() != View.VISIBLE) return found;
        if (type.isInstance(v)) found.add(type.cast(v));
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found.addAll(all(((ViewGroup) v).getChildAt(i), type));
        }
        return found;
    }

    private static <T> T first(View v, Class<T> type) {
        List<T> found = all(v, type);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The phone rings (or goes idle): its listeners are told, and the phone-state broadcast goes out. */
    private static void phoneState(int state, String extra, String number) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(state, number);
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, extra)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
    }

    private static void broadcast(Intent intent) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(intent);
        System.out.println("(" + intent.getAction() + " to the app's " + Shadows.shadowOf(app).getReceiversForIntent(intent).size()
                + " receiver(s))");
    }

    /** A received SMS as the network delivers it: a GSM SMS-DELIVER PDU, the text in UCS-2. */
    private static byte[] smsPdu(String number, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        String digits = number.replaceAll("[^0-9]", "");
        pdu.write(0); // no service centre
        pdu.write(0x04); // SMS-DELIVER, no more messages
        pdu.write(digits.length());
        pdu.write(0x81);
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write((i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF) << 4 | digits.charAt(i) - '0');
        }
        pdu.write(0); // protocol
        pdu.write(0x08); // UCS-2
        Calendar c = Calendar.getInstance();
        int[] stamp = {c.get(Calendar.YEAR) % 100, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
            c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND), 0};
        for (int v : stamp) pdu.write(v % 10 << 4 | v / 10);
        byte[] body = text.substring(0, Math.min(text.length(), 70)).getBytes(StandardCharsets.UTF_16BE);
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }

    private NotificationListenerService listener;
    private int posted;

    /** notify PACKAGE TITLE TEXT: another app posts a notification; the system hands it to the app's enabled listener. */
    private void notifyListener(String[] p) throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        if (listener == null) {
            String enabled = Settings.Secure.getString(app.getContentResolver(), "enabled_notification_listeners");
            listener = Robolectric.buildService(Class.forName(enabled.substring(enabled.indexOf('/') + 1))
                    .asSubclass(NotificationListenerService.class)).create().bind().get();
        }
        Notification n = new Notification.Builder(app, "messages").setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setContentTitle(p[2]).setContentText(p.length > 3 ? p[3] : "").build();
        listener.onNotificationPosted(new StatusBarNotification(p[1], p[1], ++posted, null, 10100 + posted, 0, n,
                android.os.Process.myUserHandle(), null, System.currentTimeMillis()));
    }

    /** Holds a QR code of TEXT up to the camera of the scanner view on screen: one preview frame (NV21) showing it. */
    private void qr(String text) throws Exception {
        QRCodeView scanner = first(top().getWindow().getDecorView(), QRCodeView.class);
        Field field = QRCodeView.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        Camera camera = scanner == null ? null : (Camera) field.get(scanner);
        if (camera != null && !Shadows.shadowOf(camera).isPreviewing()) {
            // the preview gets its surface, as a phone's window gives one to a SurfaceView on screen
            for (android.view.SurfaceView preview : all(scanner, android.view.SurfaceView.class)) {
                android.view.SurfaceHolder holder = Shadows.shadowOf(preview).getFakeSurfaceHolder();
                for (android.view.SurfaceHolder.Callback c : new java.util.ArrayList<>(
                        Shadows.shadowOf(preview).getFakeSurfaceHolder().getCallbacks())) c.surfaceCreated(holder);
            }
        }
        if (camera == null || !Shadows.shadowOf(camera).isPreviewing()) {
            System.out.println("! no camera scanning here");
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
        }
        System.out.println("(QR code: " + text + ")");
        Shadows.shadowOf(camera).invokePreviewCallback(frame);
    }

    /** The calendar holds an event today at HH:MM; its reminder is due now, and the calendar announces it. */
    private static void calendar(String title, String[] hm) {
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
        at.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        Map<String, Object> event = new HashMap<>();
        event.put(CalendarContract.CalendarAlerts.TITLE, title);
        event.put(CalendarContract.CalendarAlerts.EVENT_LOCATION, "");
        event.put(CalendarContract.CalendarAlerts.BEGIN, at.getTimeInMillis());
        event.put(CalendarContract.CalendarAlerts.ALARM_TIME, at.getTimeInMillis());
        Calendars.alerts.add(event);
        broadcast(new Intent(CalendarContract.ACTION_EVENT_REMINDER,
                Uri.parse("content://" + CalendarContract.AUTHORITY + "/" + at.getTimeInMillis())));
    }

    /** The phone's calendar provider: the events of the calendar step, found by their alarm time as reminders are. */
    public static class Calendars extends ContentProvider {
        static final List<Map<String, Object>> alerts = new java.util.ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(columns);
            for (Map<String, Object> a : alerts) {
                if (args != null && args.length > 0 && !args[0].equals(String.valueOf(a.get(CalendarContract.CalendarAlerts.ALARM_TIME)))) continue;
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) row[i] = a.get(columns[i]);
                rows.addRow(row);
            }
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private void start(Class<? extends Activity> cls, Intent intent) {
        // the activity it covers is paused, and stopped once the new one shows, as on a phone
        Activity below = null;
        for (Activity each : started) if (!each.isFinishing()) below = each;
        if (below != null) controllers.get(below).pause();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        started.add(c.setup().visible().get());
        controllers.put(c.get(), c);
        if (below != null) covered.add(controllers.get(below).stop().get());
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
        if (org.robolectric.shadow.api.Shadow.<org.robolectric.shadows.ShadowAppTask>extract(task).isFinishedAndRemoved()) {
            for (Activity a : started) a.finish();
            newTask();
        }
        // a finished activity is destroyed, and the one it covered comes back
        for (Activity a : new java.util.ArrayList<>(started)) {
            if (!a.isFinishing() || !controllers.containsKey(a)) continue;
            ActivityController<? extends Activity> c = controllers.remove(a);
            if (!covered.remove(a)) c.pause().stop();
            android.os.IBinder window = a.getWindow().getDecorView().getWindowToken();
            c.destroy();
            // its popups go with its window
            for (View w : popups()) if (((android.view.WindowManager.LayoutParams) w.getLayoutParams()).token == window) WindowManagerGlobal.getInstance().removeView(w, true);
            Activity back = null;
            for (Activity each : started) if (!each.isFinishing()) back = each;
            if (back != null && covered.remove(back)) controllers.get(back).restart().resume();
        }
        // a service that stopped itself is destroyed, as the system does with a started service that nothing binds
        for (java.util.Iterator<org.robolectric.android.controller.ServiceController<? extends Service>> it = services.values().iterator(); it.hasNext(); ) {
            org.robolectric.android.controller.ServiceController<? extends Service> s = it.next();
            if (Shadows.shadowOf(s.get()).isStoppedBySelf()) {
                s.destroy();
                it.remove();
            }
        }
        // and services started by the app run, as the system would run them: one instance each, told of every start
        while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                org.robolectric.android.controller.ServiceController<? extends Service> s = services.get(next.getComponent().getClassName());
                if (s == null) {
                    s = Robolectric.buildService(Class.forName(next.getComponent().getClassName()).asSubclass(Service.class), next).create();
                    services.put(next.getComponent().getClassName(), s);
                }
                s.withIntent(next).startCommand(0, 1);
            } catch (Exception e) {
                System.out.println("! " + e);
            }
        }
        return started;
    }

    private final java.util.ArrayList<Activity> started = new java.util.ArrayList<>();
    private final java.util.Map<Activity, Object[]> callers = new java.util.HashMap<>();
    private final Map<String, org.robolectric.android.controller.ServiceController<? extends Service>> services = new HashMap<>();
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
    /** started activities that another one covers (stopped) */
    private final java.util.Set<Activity> covered = new java.util.HashSet<>();

    /** the screen's frames, drawn whole as a display draws them, so that what is drawn lower down runs too (a picture's fade-in) */
    private final Canvas frame = new Canvas(Bitmap.createBitmap(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels,
            RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels, Bitmap.Config.ARGB_8888));

    /** Lets app time pass, no faster than a clock: the app's own threads (its server calls, its timers) run in real time. */
    private void pause(double seconds) {
        for (int i = 0; i < seconds * 10; i++) {
            long start = System.currentTimeMillis();
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Activity a = top();
            if (a != null) a.getWindow().getDecorView().draw(frame);
            for (Dialog d : dialogs()) d.getWindow().getDecorView().draw(frame);
            for (View w : popups()) w.draw(frame);
            try {
                Thread.sleep(Math.max(0, start + 100 - System.currentTimeMillis()));
            } catch (InterruptedException ignored) {
            }
            activities();
        }
    }

    private void print() {
        Activity a = top();
        if (a == null) {
            System.out.println("(no activity)");
            printNotifications();
            return;
        }
        System.out.println("== " + a.getClass().getSimpleName());
        printTexts(a.getWindow().getDecorView(), "  ");
        for (Dialog d : dialogs()) {
            System.out.println("  == dialog");
            printTexts(d.getWindow().getDecorView(), "    ");
        }
        for (View w : popups()) {
            System.out.println("  == popup");
            printTexts(w, "    ");
        }
        printNotifications();
        // pictures the app saved to the phone's gallery
        List<org.robolectric.shadows.ShadowContentResolver.InsertStatement> inserts =
                Shadows.shadowOf(a.getContentResolver()).getInsertStatements();
        for (int i = pictures; i < inserts.size(); i++) {
            if (android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(inserts.get(i).getUri())) {
                System.out.println("  (gallery) " + inserts.get(i).getContentValues().getAsString(android.provider.MediaStore.Images.Media.DISPLAY_NAME));
            }
        }
        pictures = inserts.size();
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && ShadowToast.shownToastCount() > toasts) System.out.println("  (toast) " + toast);
        toasts = ShadowToast.shownToastCount();
    }

    private int toasts, pictures;

    private static void printNotifications() {
        for (Notification n : notifications()) {
            StringBuilder s = new StringBuilder("  (notification) ").append(n.extras.getCharSequence(Notification.EXTRA_TITLE))
                    .append(": ").append(n.extras.getCharSequence(Notification.EXTRA_TEXT));
            for (int i = 0; n.actions != null && i < n.actions.length; i++) s.append("  [tap] ").append(n.actions[i].title);
            System.out.println(s);
        }
    }

    /** The popup windows shown (over the activity and its dialogs). */
    private static List<View> popups() {
        List<View> shown = new java.util.ArrayList<>();
        try {
            Field views = WindowManagerGlobal.class.getDeclaredField("mViews");
            views.setAccessible(true);
            for (Object v : new java.util.ArrayList<>((List<?>) views.get(WindowManagerGlobal.getInstance()))) {
                if (v.getClass().getName().startsWith("android.widget.PopupWindow") && ((View) v).isAttachedToWindow()) shown.add((View) v);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return shown;
    }

    private static List<Dialog> dialogs() {
        List<Dialog> shown = new java.util.ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) shown.add(d);
        return shown;
    }

    /** The view with that text or id: in a popup first, then in the dialog on top, then in the activity. */
    private View find(String key) {
        for (View w : popups()) {
            View v = find(w, key);
            if (v != null) return v;
        }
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
        if (key.equals(idName(v))) {
            // a picture in a list's row (no text to tap) taps its row, the first one with that id
            for (View t = v; !v.isClickable() && t.getParent() instanceof ViewGroup; t = (View) t.getParent()) {
                if (t.getParent() instanceof RecyclerView) return t;
            }
            return v;
        }
        // a picture is known by its description, as a screen reader says it
        if (!(v instanceof TextView) && v.getContentDescription() != null && key.equalsIgnoreCase(v.getContentDescription().toString())) return v;
        if (v instanceof TextView && key.equalsIgnoreCase(((TextView) v).getText().toString().trim().split("\n")[0])) {
            // a label inside a clickable row or a list's row taps the row; a word laid over a button taps the button
            for (View t = v; t.getParent() instanceof ViewGroup; t = (View) t.getParent()) {
                if (t.isClickable() || t.getParent() instanceof AdapterView || t.getParent() instanceof RecyclerView) return t;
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
        String text = v instanceof TextView ? ((TextView) v).getText().toString().trim()
                : v.getContentDescription() != null ? v.getContentDescription().toString() : "";
        if (v instanceof ProfileWheelView && ((ProfileWheelView) v).getListSize() > 0) {
            System.out.println(indent + "[wheel] " + items((ProfileWheelView) v).get(((ProfileWheelView) v).getSelectedPosition())
                    + (id != null ? "  #" + id : ""));
        }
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

    /** The phone's image store: the picture in its gallery. */
    public static class Gallery extends Calendars {
        static String picture;

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(columns);
            rows.addRow(new Object[] {picture});
            return rows;
        }

        /** A picture saved to the gallery is taken (printed as "(gallery) NAME" after the step). */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, values.getAsString(android.provider.MediaStore.Images.Media.DISPLAY_NAME));
        }
    }
}
