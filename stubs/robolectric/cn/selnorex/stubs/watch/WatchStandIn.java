/*
 * Stand-in for the watch (an "IVE XW" band over Bluetooth LE) under Robolectric: a peripheral that the phone's
 * LE scan finds (through ShadowBluetoothLeScanner) and that, once the app connects (connectGatt ->
 * ShadowBluetoothGatt), offers the ab00 service and answers every frame the app writes with notify frames in the
 * format that cn.selnorex.bluetooth.parse.BluetoothCommand builds and parses, computed from its own state: identity, battery, UID and bound state,
 * settings it was sent, reminders, pushes, and a day of records (hourly steps across today, last night's sleep,
 * heart rate every 30 min, two workouts) that the delete commands remove. Record times, workouts' too, are watch
 * wall-clock seconds (GMT+8). While auto heart rate is on it measures
 * every period (the first time just after a link comes up) and sends the reading as an event; a heart-rate-variability
 * measurement (switch 21) ends a few seconds later with a mood record. Firmware that the update target
 * (cn.selnorex.stubs.dfu.DfuTarget) receives becomes part of its soft version.
 * It also sends what the watch sends on its own: a heart rate, its find-phone key (start / end) and its shutter key.
 * Use: WatchStandIn.install() once per test (or install(file) in the start command), setBluetoothEnabled(on/off).
 */
package cn.selnorex.stubs.watch;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import cn.selnorex.bluetooth.parse.base.LeafCommandSendData;
import cn.selnorex.bluetooth.util.ReminderProtocolType;
import cn.selnorex.stubs.dfu.DfuTarget;
import com.google.gson.Gson;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import static cn.selnorex.bluetooth.BluetoothManager.CCCD_UUID;
import static cn.selnorex.bluetooth.BluetoothManager.CMD_EVENT;
import static cn.selnorex.bluetooth.BluetoothManager.EVENT_FIND_PHONE;
import static cn.selnorex.bluetooth.BluetoothManager.EVENT_REAL_TIME_HEART_RATE;
import static cn.selnorex.bluetooth.BluetoothManager.EVENT_TAKE_PHOTO;
import static cn.selnorex.bluetooth.BluetoothManager.NOTIFY_UUID;
import static cn.selnorex.bluetooth.BluetoothManager.SERVICE_UUID;
import static cn.selnorex.bluetooth.BluetoothManager.WRITE_UUID;

public class WatchStandIn {
    public static final String MAC = "C4:7A:3B:1A:2B:9E", NAME = "IVE XW-2B9E";
    private static final int R = LeafCommandSendData.READ, W = LeafCommandSendData.WRITE, D = LeafCommandSendData.DELETE;
    /** cmd << 8 | key of plain values: a write keeps the bytes, a read of the same key returns them */
    private static final Set<Integer> STORED = Set.of(0x0107, 0x0108, 0x0109, 0x010A, 0x010B, 0x010C, 0x0111, 0x0112,
            0x0113, 0x0114, 0x0115, 0x0116, 0x0208, 0x0209, 0x020A, 0x020B, 0x020C, 0x020D);
    /** typical steps per hour of a day */
    private static final int[] STEPS = {9, 4, 3, 3, 5, 6, 40, 640, 1180, 420, 310, 520, 880, 460, 300, 350, 410, 920,
            1250, 600, 380, 240, 90, 20};
    private static WatchStandIn current;

    public String mac = MAC, name = NAME, watchId = "XWC47A3B1A2B9E";
    public String deviceType = "L42A", softVersion = "N1.5K1.2T1.0R1.0A1.2H1.0", hardwareVersion = "1.0", commProtocol = "2",
            functionVersion = "1", deviceInfo = "IVE XW", otherVersion = "";
    public int battery = 80, heartRate, reminderProtocol = ReminderProtocolType.NORMAL, nextReminderId = 1;
    public int uid, pairProtocol, boundDeviceType;
    public boolean bindConfirmed;
    public int[] goals;
    public boolean[] switches;
    public Map<Integer, byte[]> settings;
    public List<byte[]> reminders = new ArrayList<>();
    public List<String> pushes = new ArrayList<>();
    /** records as sent: sport, sleep, heart rate, workout, mood (data keys 02..06) */
    public List<List<byte[]>> records = new ArrayList<>();
    /** what the watch face shows for today: steps, distance m, kcal, sport minutes, last night's sleep minutes */
    public int[] today = new int[5];
    public String day;

    private transient Handler main;
    private transient final List<BluetoothGatt> links = new ArrayList<>();
    private transient final Runnable measure = this::measureHeartRate, hrvDone = this::finishHrv;

    public WatchStandIn() {
        factoryReset();
    }

    // ---------------- plugging into Robolectric ----------------

    /** A new watch near the phone; Bluetooth is switched on. Call at the start of every test. */
    public static WatchStandIn install() {
        current = new WatchStandIn();
        current.plugIn();
        return current;
    }

    /** As install(), with the watch's state kept in a file between runs (see save()). */
    public static WatchStandIn install(File state) throws Exception {
        WatchStandIn w = new WatchStandIn();
        if (state.isFile()) {
            try (Reader in = new FileReader(state, StandardCharsets.UTF_8)) {
                w = new Gson().fromJson(in, WatchStandIn.class);
            }
        }
        current = w;
        w.plugIn();
        return w;
    }

    public void save(File state) throws Exception {
        try (Writer out = new FileWriter(state, StandardCharsets.UTF_8)) {
            new Gson().toJson(this, out);
        }
    }

    /** The phone's Bluetooth switch: links drop and ACTION_STATE_CHANGED is broadcast, as on a phone. */
    public static void setBluetoothEnabled(boolean on) {
        ShadowBluetoothAdapter adapter = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
        adapter.setEnabled(on);
        if (!on && current != null) current.dropConnection();
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, on ? BluetoothAdapter.STATE_OFF : BluetoothAdapter.STATE_ON));
    }

    private void plugIn() {
        main = new Handler(Looper.getMainLooper());
        DfuTarget.installed = this::flash;
        if (day == null || !day.equals(date(System.currentTimeMillis()))) newDay();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ((ShadowBluetoothAdapter) Shadow.extract(adapter)).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setName(name);
        shadow.setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadow.setGattConnectionInterceptor(this::onConnect);
        ScanResult advert = new ScanResult(device, null, -58, SystemClock.elapsedRealtimeNanos());
        ((ShadowBluetoothLeScanner) Shadow.extract(adapter.getBluetoothLeScanner())).addScanResult(advert);
        BluetoothManager manager = (BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager != null && manager.getAdapter() != adapter) {
            ((ShadowBluetoothAdapter) Shadow.extract(manager.getAdapter())).setEnabled(true);
            ((ShadowBluetoothLeScanner) Shadow.extract(manager.getAdapter().getBluetoothLeScanner())).addScanResult(advert);
        }
    }

    /** connectGatt: the app's callback is wrapped so each written frame reaches handle(); the link comes up. */
    private void onConnect(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(service);
        shadow.setGattCallback(new Link(shadow.getGattCallback(), gatt, shadow, notify));
        // the link comes up a moment later, as over the radio
        main.postDelayed(() -> {
            links.add(gatt);
            shadow.notifyConnection(mac);
            main.removeCallbacks(measure);
            main.postDelayed(measure, 3000);
        }, 100);
    }

    /** The watch goes out of range: every link is lost. */
    public void dropConnection() {
        for (BluetoothGatt gatt : new ArrayList<>(links)) ((ShadowBluetoothGatt) Shadow.extract(gatt)).notifyDisconnection(mac);
        links.clear();
    }

    public boolean isConnected() {
        return !links.isEmpty();
    }

    /** The watch measures a heart rate and sends it as an event (cmd 06 key 01). */
    public void sendHeartRate(int bpm) {
        heartRate = bpm;
        event(EVENT_REAL_TIME_HEART_RATE, b(bpm));
    }

    /** The watch's find-phone key: the phone starts ringing (true) or stops (false) (cmd 06 key 02, [1] / [0]). */
    public void sendFindPhone(boolean start) {
        event(EVENT_FIND_PHONE, b(start ? 1 : 0));
    }

    /** The watch's shutter key while the phone's camera is open (cmd 06 key 03). */
    public void sendShutter() {
        event(EVENT_TAKE_PHOTO, new byte[0]);
    }

    private void event(int key, byte[] data) {
        for (BluetoothGatt gatt : links) ((Link) ((ShadowBluetoothGatt) Shadow.extract(gatt)).getGattCallback())
                .send(List.of(LeafCommandSendData.frame(CMD_EVENT, LeafCommandSendData.EVENT, key, data)));
    }

    /** Auto heart rate: a reading now from its day's pattern, and the next one a period later. */
    private void measureHeartRate() {
        int minutes = settings.get(0x020C)[0] & 0xFF;
        if (minutes == 0 || links.isEmpty()) return;
        Calendar c = Calendar.getInstance();
        sendHeartRate(bpm(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.HOUR_OF_DAY) * 2 + c.get(Calendar.MINUTE) / 30));
        main.postDelayed(measure, minutes * 60_000L);
    }

    /** A heart-rate-variability measurement ends: the switch goes off and a mood record (fatigue) is kept. */
    private void finishHrv() {
        int low = 255, high = 0;
        for (byte[] r : heart()) {
            low = Math.min(low, r[4] & 0xFF);
            high = Math.max(high, r[4] & 0xFF);
        }
        records.get(4).add(cat(le(watchTime(System.currentTimeMillis()), 4), b(Math.max(0, high - low))));
        switches[21] = false;
    }

    /** A firmware package's version from the update target, e.g. "N1.6", replaces that part of the soft version. */
    public void flash(String part) {
        softVersion = softVersion.replaceFirst(part.charAt(0) + "[0-9.]+", part);
    }

    private class Link extends BluetoothGattCallback {
        final BluetoothGattCallback app;
        final BluetoothGatt gatt;
        final ShadowBluetoothGatt shadow;
        final BluetoothGattCharacteristic notify;

        Link(BluetoothGattCallback app, BluetoothGatt gatt, ShadowBluetoothGatt shadow, BluetoothGattCharacteristic notify) {
            this.app = app;
            this.gatt = gatt;
            this.shadow = shadow;
            this.notify = notify;
        }

        /** notify frames, delivered a moment later like the radio does */
        void send(List<byte[]> frames) {
            main.post(() -> {
                if (links.contains(gatt)) for (byte[] frame : frames) app.onCharacteristicChanged(gatt, notify, frame);
            });
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) links.remove(gatt);
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            app.onMtuChanged(gatt, mtu, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicWrite(gatt, c, status);
            if (WRITE_UUID.equals(c.getUuid())) send(handle(shadow.getLatestWrittenBytes()));
        }
    }

    // ---------------- the watch ----------------

    /** Settings and data as a new watch has them (also the factory reset, cmd 01 key 0F). */
    public void factoryReset() {
        uid = pairProtocol = boundDeviceType = 0;
        bindConfirmed = false;
        goals = new int[]{8000, 300, 5, 8, 30};
        switches = new boolean[24];
        settings = new HashMap<>();
        settings.put(0x0107, b(0));
        settings.put(0x010A, b(0));
        settings.put(0x0111, b(0));
        settings.put(0x0112, b(50));
        settings.put(0x0113, b(0));
        settings.put(0x0114, b(0, 0));
        settings.put(0x0208, b(22, 0, 7, 0, 0x7F));
        settings.put(0x0209, b(0, 0x1F, 60, 9, 0, 18, 0, 50, 0));
        settings.put(0x020A, b(0, 22, 0, 7, 0));
        settings.put(0x020B, b(0, 50, 150));
        settings.put(0x020C, b(15));
        settings.put(0x020D, b(0, 1, 1, 0, 0, 0, 0, 0));
        reminders.clear();
        pushes.clear();
        records.clear();
        for (int i = 0; i < 5; i++) records.add(new ArrayList<>());
    }

    public boolean isBound() {
        return uid != 0;
    }

    /** The stored value of a plain setting (cmd << 8 | key), e.g. setting(0x010A)[0] is the unit. */
    public byte[] setting(int cmdKey) {
        return settings.get(cmdKey);
    }

    public List<byte[]> sport() {
        return records.get(0);
    }

    public List<byte[]> sleep() {
        return records.get(1);
    }

    public List<byte[]> heart() {
        return records.get(2);
    }

    /**
     * Today's records up to now: one sport record per hour from 00:00, last night's sleep (bed 8 h before the
     * latest 07:00 that has passed) and a heart rate every 30 minutes.
     */
    public void newDay() {
        long now = System.currentTimeMillis();
        day = date(now);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now);
        int hourNow = c.get(Calendar.HOUR_OF_DAY), minNow = c.get(Calendar.MINUTE);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.HOUR_OF_DAY, 0);
        long midnight = c.getTimeInMillis();
        Arrays.fill(today, 0);
        for (List<byte[]> list : records) list.clear();
        for (int h = 0; h <= hourNow; h++) {
            int minutes = h == hourNow ? minNow + 1 : 60;
            // a sport record's energy is in calories (1/1000 kcal)
            int steps = Math.max(1, STEPS[h] * minutes / 60), distance = steps * 7 / 10, kcal = steps / 25, sportMin = Math.min(minutes, steps / 90);
            sport().add(cat(le(watchTime(midnight + h * 3600_000L), 4), le(steps, 4), le(distance, 4), le(kcal * 1000, 4), le(sportMin, 2)));
            today[0] += steps;
            today[1] += distance;
            today[2] += kcal;
            today[3] += sportMin;
        }
        c.set(Calendar.HOUR_OF_DAY, 7);
        if (c.getTimeInMillis() > now) c.add(Calendar.DAY_OF_MONTH, -1);
        long wake = c.getTimeInMillis(), bed = wake - 8 * 3600_000L;
        int[][] night = {{0, 16}, {20, 1}, {90, 0}, {180, 1}, {250, 2}, {260, 1}, {300, 0}, {390, 1}, {480, 17}};
        for (int[] p : night) sleep().add(cat(le(watchTime(bed + p[0] * 60_000L), 4), b(p[1])));
        // asleep: every stretch up to the wake point but the awake ones (types 2 to 4)
        for (int i = 0; i + 1 < night.length; i++) {
            if (night[i][1] < 2 || night[i][1] > 4) today[4] += night[i + 1][0] - night[i][0];
        }
        for (long t = midnight, i = 0; t <= now; t += 1800_000L, i++) {
            heartRate = bpm((int) ((t - midnight) / 3600_000L), i);
            heart().add(cat(le(watchTime(t), 4), b(heartRate)));
        }
        // workouts {start hour, minutes, type, steps, average heart rate}: a morning run and an evening walk, the
        // last ones that have ended
        int[][] workouts = {{7, 30, 1, 4200, 138}, {18, 45, 0, 5100, 104}};
        for (int[] w : workouts) {
            long start = midnight + w[0] * 3600_000L;
            if (start + w[1] * 60_000L > now) start -= 24 * 3600_000L;
            records.get(3).add(cat(le(watchTime(start), 4), le(watchTime(start) + w[1] * 60, 4), b(w[2]), le(w[3], 4),
                    le(w[3] / 25 * 1000, 4), le(w[3] * 7 / 10, 4), le(w[1] * 60, 2), b(w[4])));
        }
    }

    /** The heart rate of its day at an hour; i, the half hour, varies it a little. */
    private static int bpm(int hour, long i) {
        return (hour < 7 ? 56 : hour == 8 || hour == 18 ? 92 : 72) + (int) (i * 7 % 11);
    }

    /** Watch wall clock (GMT+8 reading of the phone's local time), in seconds. */
    private static long watchTime(long localMs) {
        return localMs / 1000 + TimeZone.getDefault().getOffset(localMs) / 1000 - 8 * 3600;
    }

    /** Reply frames to one frame the app wrote. */
    List<byte[]> handle(byte[] frame) {
        List<byte[]> out = new ArrayList<>();
        byte[] d = LeafCommandSendData.payload(frame);
        if (d == null) return out;
        int cmd = frame[1] & 0xFF, action = frame[2] & 0xFF, key = frame[3] & 0xFF, ck = cmd << 8 | key;
        byte[] reply = null;
        if (action == R) reply = read(cmd, key, ck, d, out);
        else if (action == W) reply = b(write(cmd, key, ck, d) ? 0 : 1);
        else if (action == D) reply = b(delete(cmd, key, d) ? 0 : 1);
        if (reply != null) out.add(LeafCommandSendData.frame(cmd, action, key, reply));
        return out;
    }

    private byte[] read(int cmd, int key, int ck, byte[] d, List<byte[]> out) {
        switch (ck) {
            case 0x0101:
                return le(uid, 4);
            case 0x0102:
                return b(battery);
            case 0x0103:
            case 0x0104:
            case 0x0118:
                return String.join("|", deviceType, softVersion, hardwareVersion, commProtocol, functionVersion, deviceInfo,
                        otherVersion).getBytes(StandardCharsets.UTF_8);
            case 0x0105:
                return watchId.getBytes(StandardCharsets.UTF_8);
            case 0x0106:
                return b(isBound() ? 1 : 0);
            case 0x0110:
                return cat(le(today[0], 4), le(today[1], 4), le(today[2], 4), b(heartRate), le(today[4], 2), le(today[3], 2));
            case 0x0117:
                byte[] set = new byte[0];
                for (byte id : d) {
                    Integer v = protocolValue(id & 0xFF);
                    if (v != null) set = cat(set, b(id, 4), le(v, 4));
                }
                return set;
            case 0x0206:
                byte[] g = new byte[0];
                for (int goal : goals) g = cat(g, le(goal, 4));
                return g;
            case 0x0207:
                byte[] s = new byte[switches.length];
                for (int i = 0; i < s.length; i++) s[i] = (byte) (switches[i] ? 1 : 0);
                return s;
            case 0x0301:
                byte[] counts = new byte[0];
                for (List<byte[]> list : records) counts = cat(counts, le(list.size(), 2));
                return counts;
            case 0x0401:
                return b(reminders.size(), reminderProtocol);
            default:
        }
        if (cmd == 0x03 && key >= 0x02 && key <= 0x06) {
            List<byte[]> list = records.get(key - 2);
            int count = d.length >= 2 ? (d[0] & 0xFF | (d[1] & 0xFF) << 8) : 0;
            int n = count > 0 ? Math.min(count, list.size()) : list.size();
            if (n == 0) return new byte[4];
            for (int i = 0; i < n; i++) out.add(LeafCommandSendData.frame(cmd, R, key, cat(le(n, 2), le(i + 1, 2), list.get(i))));
            return null;
        }
        if (cmd == 0x04 && key >= 0x10) {
            for (int i = 0; i < reminders.size(); i++) {
                byte[] r = reminders.get(i).clone();
                r[0] = (byte) (i + 1);
                out.add(LeafCommandSendData.frame(cmd, R, key, r));
            }
            return null;
        }
        return STORED.contains(ck) ? settings.get(ck) : null;
    }

    /** Protocol set ids (cmd 01 key 17) that this watch knows, from its settings */
    private Integer protocolValue(int id) {
        switch (id) {
            case 6: return settings.get(0x010A)[0] & 0xFF;
            case 13: return settings.get(0x020B)[0] & 0xFF;
            case 14: return settings.get(0x020C)[0] & 0xFF;
            case 16: return goals[0];
            case 17: return switches[4] ? 1 : 0;
            case 18: return settings.get(0x0209)[0] & 0xFF;
            case 19: return settings.get(0x0111)[0] & 0xFF;
            case 20: return switches[3] ? 1 : 0;
            case 24: return settings.get(0x020D)[1] & 0xFF;
            case 25: return settings.get(0x020A)[0] & 0xFF;
            default: return null;
        }
    }

    private boolean write(int cmd, int key, int ck, byte[] d) {
        switch (ck) {
            case 0x0101:
                uid = u32(d, 0);
                return true;
            case 0x010D:
                if (d.length < 6) return false;
                pairProtocol = d[0] & 0xFF;
                boundDeviceType = d[1] & 0xFF;
                uid = u32(d, 2);
                return true;
            case 0x016E:
                bindConfirmed = true;
                return true;
            case 0x010F:
                factoryReset();
                return true;
            case 0x0207:
                if (d.length < 2) return false;
                if ((d[0] & 0xFF) >= switches.length) switches = Arrays.copyOf(switches, (d[0] & 0xFF) + 1);
                switches[d[0] & 0xFF] = d[1] != 0;
                if (d[0] == 21 && d[1] != 0) main.postDelayed(hrvDone, 5000);
                return true;
            default:
        }
        if (cmd == 0x02 && key >= 0x01 && key <= 0x05 && d.length >= 4) {
            goals[key - 1] = u32(d, 0);
            return true;
        }
        if (cmd == 0x04 && key >= 0x10 && d.length >= 2) {
            byte[] r = d.clone();
            int type = key - 0x10, index = r[0] & 0xFF;
            if ((type == ReminderProtocolType.PERFECT || type == ReminderProtocolType.EX_DATE_SHOCK_REPEAT) && r[1] == 0) {
                r[1] = (byte) nextReminderId++;
            }
            if (index >= 1 && index <= reminders.size()) reminders.set(index - 1, r);
            else reminders.add(r);
            return true;
        }
        if (cmd == 0x05) {
            pushes.add(push(key, d));
            return true;
        }
        if (!STORED.contains(ck)) return false;
        settings.put(ck, d.clone());
        if (ck == 0x020C) {
            main.removeCallbacks(measure);
            main.postDelayed(measure, 3000);
        }
        return true;
    }

    private boolean delete(int cmd, int key, byte[] d) {
        if (cmd == 0x03 && key >= 0x02 && key <= 0x06) {
            records.get(key - 2).clear();
            return true;
        }
        if (cmd == 0x04 && key == 0x01 && d.length >= 2) {
            int index = d[0] & 0xFF;
            if (index >= 1 && index <= reminders.size()) return reminders.remove(index - 1) != null;
            return d[1] != 0 && reminders.removeIf(r -> r[1] == d[1]);
        }
        return false;
    }

    /** A push (cmd 05) as the watch would show it */
    private static String push(int key, byte[] d) {
        switch (key) {
            case 0x01: {
                int titleLen = d[9] & 0xFF;
                return "message " + d[0] + ": " + new String(d, 10, titleLen, StandardCharsets.UTF_8) + " | "
                        + new String(d, 10 + titleLen, d.length - 10 - titleLen, StandardCharsets.UTF_8);
            }
            case 0x02:
                return "weather " + new String(d, 3, d[2] & 0xFF, StandardCharsets.UTF_8) + ", " + d[1] + " days";
            case 0x04:
                return "calendar " + (d[1] & 0xFF | (d[2] & 0xFF) << 8) + "-" + d[3] + "-" + d[4] + " " + d[5] + ":" + d[6] + " "
                        + new String(d, 7, d.length - 7, StandardCharsets.UTF_8);
            default:
                return "calendar month";
        }
    }

    // ---------------- bytes ----------------

    private static String date(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(ms);
    }

    private static int u32(byte[] d, int from) {
        return d[from] & 0xFF | (d[from + 1] & 0xFF) << 8 | (d[from + 2] & 0xFF) << 16 | (d[from + 3] & 0xFF) << 24;
    }

    private static byte[] le(long v, int len) {
        byte[] out = new byte[len];
        for (int i = 0; i < len; i++) out[i] = (byte) (v >> (8 * i));
        return out;
    }

    private static byte[] b(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) out[i] = (byte) values[i];
        return out;
    }

    private static byte[] cat(byte[]... parts) {
        byte[] out = new byte[0];
        for (byte[] p : parts) {
            int n = out.length;
            out = Arrays.copyOf(out, n + p.length);
            System.arraycopy(p, 0, out, n, p.length);
        }
        return out;
    }
}
