/*
 * Runs BLE connections to watches and keeps one command queue per watch, all on the main thread.
 * connect opens GATT, and GattCallback reposts every system callback to the main handler. There
 * each callback is applied only if the Device for that MAC still owns that BluetoothGatt. Once
 * services, notifications and MTU are set up, ready marks the Device and starts its queue: send
 * adds LeafData, write sends the current frame, and onReceive passes matching replies to the
 * command's parser, whose verdict decides whether to wait, resend or finish. A single Runnable
 * field per Device serves first as the connect timeout and then as the per-command timeout. close
 * drops the Device from the map, which turns later callbacks and timeouts for it into no-ops, and
 * fails every pending command.
 */
package cn.selnorex.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.selnorex.bluetooth.implement.MBluetooth;
import cn.selnorex.bluetooth.mode.BluetoothScanEvent;
import cn.selnorex.bluetooth.parse.base.LeafCommandSendData;
import cn.selnorex.bluetooth.parse.base.LeafData;
import cn.selnorex.bluetooth.parse.base.LeafDataParser;
import cn.selnorex.presenter.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * GATT 连接和命令队列。每块手表一次只发一条命令，等到回复（或超时）后再发下一条。
 * 连接流程: connectGatt → discoverServices → 打开通知(写 CCCD) → requestMtu(247) → 就绪(ACTION_GATT_DISCOVERED)
 * 所有状态只在主线程改动。
 */
public class BluetoothManager {
    private static final String TAG = BluetoothManager.class.getSimpleName();

    /**
     * Watch service with one write and one notify characteristic; CCCD is the standard client
     * configuration descriptor, written to turn notifications on.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("0000ab00-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000ab01-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000ab02-0000-1000-8000-00805f9b34fb");
    public static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * These three are posted on EventBus as bare strings, not as BluetoothMessage objects.
     */
    public static final String ACTION_CONNECTED = "cn.selnorex.bluetooth.connected";
    public static final String ACTION_TIMEOUT = "cn.selnorex.bluetooth.timeout";
    public static final String ACTION_REAL_TIME_HEART_RATE = "ACTION_GATT_REAL_TIME_HEART_RATE";
    /**
     * Frames with action EVENT and this cmd carry events the watch starts itself, told apart by
     * the keys below.
     */
    public static final int CMD_EVENT = 0x06;
    public static final int EVENT_REAL_TIME_HEART_RATE = 0x01;
    /** 手表找手机: 数据 [1] 开始, [0] 结束 */
    public static final int EVENT_FIND_PHONE = 0x02;
    /** 手表按下拍照 */
    public static final int EVENT_TAKE_PHOTO = 0x03;

    /**
     * Connect gives up after 30 s without ready. Each write waits 5 s for a reply, and a command
     * is written at most MAX_TRIES times, so a command that gets no replies fails after about 15
     * s.
     */
    private static final long CONNECT_TIME_OUT = 30000;
    private static final long COMMAND_TIME_OUT = 5000;
    private static final int MAX_TRIES = 3;

    /**
     * GATT callbacks, timeouts and off-thread send calls are all funneled through this main-thread
     * handler.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One Device per MAC from connect until close. An entry here blocks a second connect to the
     * same MAC, and the checks devices.get(mac) == d tell a live Device from a closed one.
     */
    private static final Map<String, Device> devices = new HashMap<>();
    /**
     * MACs whose unexpected drop posts a RECONNECT scan event; disConnect does not consult this
     * set.
     */
    private static final Set<String> autoReconnect = new HashSet<>();

    /**
     * writeCharacteristic is set by service discovery, current is the command awaiting a reply,
     * tries counts its writes, and timeout holds whichever Runnable is pending, connect or
     * command.
     */
    private static class Device {
        final String mac;
        BluetoothGatt gatt;
        BluetoothGattCharacteristic writeCharacteristic;
        boolean ready;
        final LinkedList<LeafData> queue = new LinkedList<>();
        LeafData current;
        int tries;
        Runnable timeout;

        Device(String mac) {
            this.mac = mac;
        }
    }

    public static void startService() {
        EventBus.getDefault().post(new BluetoothMessage(BluetoothMessage.START_SERVICE_SUCCESS));
    }

    /**
     * Iterates over a copy of the keys because disConnect removes entries from the map.
     */
    public static void endService() {
        for (String mac : new ArrayList<>(devices.keySet())) disConnect(mac);
    }

    /**
     * A null MAC asks whether any watch at all is ready.
     */
    public static boolean isConnect(String mac) {
        if (mac == null) {
            for (Device d : devices.values()) if (d.ready) return true;
            return false;
        }
        Device d = devices.get(mac);
        return d != null && d.ready;
    }

    public static List<String> getConnectedMacs() {
        List<String> list = new ArrayList<>();
        for (Device d : devices.values()) if (d.ready) list.add(d.mac);
        return list;
    }

    public static void setAutoReconnect(String mac, boolean isAuto) {
        if (isAuto) autoReconnect.add(mac);
        else autoReconnect.remove(mac);
    }

    /**
     * A MAC already in the map, whether connecting or ready, is ignored, so a second call never
     * opens a second GATT.
     */
    public static void connect(String mac) {
        if (TextUtils.isEmpty(mac) || devices.containsKey(mac)) return;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            LogUtil.e(TAG, "蓝牙未打开或地址错误: " + mac);
            return;
        }
        Device d = new Device(mac);
        // Registered before connectGatt so the callback's lookup by MAC can find it; removed again
        // if no BluetoothGatt comes back.
        devices.put(mac, d);
        try {
            // Uses autoConnect false and LE transport. A SecurityException leaves gatt null and is
            // then handled like a null return.
            d.gatt = adapter.getRemoteDevice(mac).connectGatt(BluetoothAppContext.getContext(), false, new GattCallback(mac), BluetoothDevice.TRANSPORT_LE);
        } catch (SecurityException e) {
            LogUtil.e(TAG, "没有蓝牙权限: " + e);
        }
        if (d.gatt == null) {
            devices.remove(mac);
            return;
        }
        LogUtil.i(TAG, "开始连接: " + mac);
        // Acts only if this same Device is still registered and never became ready; a Device
        // replaced by a newer connect to the same MAC is left alone.
        d.timeout = () -> {
            if (!d.ready && devices.get(mac) == d) {
                LogUtil.e(TAG, "连接超时: " + mac);
                close(d);
                EventBus.getDefault().post(ACTION_TIMEOUT);
            }
        };
        handler.postDelayed(d.timeout, CONNECT_TIME_OUT);
    }

    /**
     * For a known MAC this posts ACTION_GATT_DISCONNECTED whether or not the watch was ready, and
     * it never triggers a reconnect scan. An unknown MAC does nothing.
     */
    public static void disConnect(String address) {
        Device d = devices.get(address);
        if (d == null) return;
        LogUtil.i(TAG, "断开连接: " + address);
        close(d);
        EventBus.getDefault().post(new BluetoothMessage(BluetoothMessage.ACTION_GATT_DISCONNECTED, address));
    }

    /** 关闭连接，未完成的命令都按失败通知 */
    private static void close(Device d) {
        // The Device is removed first so that later GATT callbacks are dropped by run and pending
        // timeouts see it as stale. A listener that calls send from inside the failures below is
        // therefore failed at once.
        devices.remove(d.mac);
        handler.removeCallbacks(d.timeout);
        d.ready = false;
        try {
            d.gatt.disconnect();
            d.gatt.close();
        } catch (SecurityException e) {
            LogUtil.e(TAG, e.toString());
        }
        // The in-flight command is reported first, then the queued ones in order.
        List<LeafData> pending = new ArrayList<>(d.queue);
        if (d.current != null) pending.add(0, d.current);
        d.queue.clear();
        d.current = null;
        for (LeafData leaf : pending) notifyResult(leaf, d.mac, false);
    }

    /** 放入该手表的队列；未连接时直接失败 */
    public static void send(String mac, LeafData leaf) {
        // Calls from other threads are reposted, so for them the result arrives later on the main
        // thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(() -> send(mac, leaf));
            return;
        }
        Device d = devices.get(mac);
        // Fails synchronously, before returning, while the watch is still connecting or already
        // gone.
        if (d == null || !d.ready) {
            notifyResult(leaf, mac, false);
            return;
        }
        d.queue.add(leaf);
        // Starts sending only when nothing is awaiting a reply; otherwise finish picks the command
        // up later.
        if (d.current == null) next(d);
    }

    /** 清掉排队中的命令（不含正在发送的）；mac 为 null 表示所有手表，category < 0 表示所有类别 */
    public static void clear(String mac, int category) {
        // Removed commands get no result callback. For example, clear(null, -1) empties every
        // queue, while each current command still runs to its end.
        for (Device d : devices.values()) {
            if (mac != null && !mac.equals(d.mac)) continue;
            Iterator<LeafData> it = d.queue.iterator();
            while (it.hasNext()) if (it.next().category == category || category < 0) it.remove();
        }
    }

    /**
     * Checks both the current command and the queued ones on every device.
     */
    public static boolean containsCategory(int category) {
        for (Device d : devices.values()) {
            if (d.current != null && d.current.category == category) return true;
            for (LeafData leaf : d.queue) if (leaf.category == category) return true;
        }
        return false;
    }

    private static void next(Device d) {
        d.current = d.queue.poll();
        if (d.current == null) return;
        // tries restarts at zero for each command; write raises it to 1 on the first send.
        d.tries = 0;
        write(d);
    }

    private static void write(Device d) {
        byte[] frame = d.current.sendData.toFrame();
        // Counted before the write, even one that fails to start, so every attempt uses up one of
        // MAX_TRIES.
        d.tries++;
        boolean ok = false;
        try {
            d.writeCharacteristic.setValue(frame);
            d.writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            ok = d.gatt.writeCharacteristic(d.writeCharacteristic);
        } catch (SecurityException e) {
            LogUtil.e(TAG, e.toString());
        }
        LogUtil.i(TAG, "发送(" + d.mac + "): " + hex(frame) + (ok ? "" : " 写入失败"));
        // Armed even when the write could not start, so the timeout retries that write as it would
        // a lost reply.
        restartTimeout(d);
    }

    /**
     * Replaces the pending Runnable. When it fires for a command still current on a live Device,
     * the command is written again if fewer than MAX_TRIES writes were made, and failed otherwise.
     * Example: writes at 0 s, 5 s and 10 s, then failure at 15 s.
     */
    private static void restartTimeout(Device d) {
        handler.removeCallbacks(d.timeout);
        d.timeout = () -> {
            if (devices.get(d.mac) != d || d.current == null) return;
            if (d.tries < MAX_TRIES) write(d);
            else finish(d, false);
        };
        handler.postDelayed(d.timeout, COMMAND_TIME_OUT);
    }

    private static void finish(Device d, boolean success) {
        // current is cleared before the listener runs. A listener that calls send sees the queue
        // idle and starts the next command itself, which the check below detects so next is not
        // called twice. A listener that disconnects makes the Device stale and stops the chain.
        handler.removeCallbacks(d.timeout);
        LeafData leaf = d.current;
        d.current = null;
        notifyResult(leaf, d.mac, success);
        if (d.current == null && devices.get(d.mac) == d) next(d);
    }

    private static void notifyResult(LeafData leaf, String mac, boolean success) {
        if (leaf != null && leaf.listener != null) leaf.listener.onResult(mac, success);
    }

    /** 收到一帧通知 */
    private static void onReceive(Device d, byte[] frame) {
        // Bytes 1 to 3 of the frame are cmd, action and key. A null payload ends handling once the
        // frame has been logged.
        byte[] data = LeafCommandSendData.payload(frame);
        LogUtil.i(TAG, "收到(" + d.mac + "): " + hex(frame));
        if (data == null) return;
        int cmd = frame[1] & 0xFF, action = frame[2] & 0xFF, key = frame[3] & 0xFF;
        BluetoothVar var = MBluetooth.getBluetoothVarByMAC(d.mac);
        // Event frames never complete the current command, and event keys not listed here are
        // ignored.
        if (action == LeafCommandSendData.EVENT) {
            if (cmd == CMD_EVENT && key == EVENT_REAL_TIME_HEART_RATE && data.length > 0) {
                var.realTimeHeartRate = data[0] & 0xFF;
                EventBus.getDefault().post(ACTION_REAL_TIME_HEART_RATE);
            } else if (cmd == CMD_EVENT && key == EVENT_FIND_PHONE && data.length > 0) {
                // A non-zero data byte 0 means find-phone started; zero means it ended.
                EventBus.getDefault().post(new BluetoothMessage(data[0] != 0 ? BluetoothMessage.ACTION_FIND_PHONE
                        : BluetoothMessage.ACTION_FIND_PHONE_END, d.mac));
            } else if (cmd == CMD_EVENT && key == EVENT_TAKE_PHOTO) {
                EventBus.getDefault().post(new BluetoothMessage(BluetoothMessage.ACTION_TAKE_PHOTO, d.mac));
            }
            return;
        }
        // Frames that do not answer the current command, by its isReply check, are dropped without
        // touching the timeout.
        if (d.current == null || !d.current.isReply(cmd, action, key)) return;
        int next;
        try {
            next = d.current.parser.parseData(data, var);
        } catch (Exception e) {
            LogUtil.e(TAG, "解析失败: " + e);
            next = LeafDataParser.FAIL;
        }
        // CONTINUE waits for more frames with a fresh 5 s timeout. RESEND rewrites the request
        // while writes remain. RESEND with none left, FAIL, or any other value finishes with
        // failure; only DONE counts as success.
        if (next == LeafDataParser.CONTINUE) {
            restartTimeout(d);
        } else if (next == LeafDataParser.RESEND && d.tries < MAX_TRIES) {
            write(d);
        } else {
            finish(d, next == LeafDataParser.DONE);
        }
    }

    /**
     * Can be reached twice, from onMtuChanged and from the 1 s fallback. The first call wins;
     * later calls, and calls for a closed Device, return at once. ready also cancels the connect
     * timeout.
     */
    private static void ready(Device d) {
        if (d.ready || devices.get(d.mac) != d) return;
        d.ready = true;
        handler.removeCallbacks(d.timeout);
        LogUtil.i(TAG, "连接就绪: " + d.mac);
        EventBus.getDefault().post(new BluetoothMessage(BluetoothMessage.ACTION_GATT_DISCOVERED, d.mac));
        EventBus.getDefault().post(ACTION_CONNECTED);
        // a subscriber may already have sent the first command
        if (d.current == null) next(d);
    }

    /** 手表断开（不是 App 主动断开） */
    private static void lost(Device d) {
        // wasReady is read before close clears it. ACTION_GATT_DISCONNECTED is posted only for a
        // watch that had become ready; a drop during connect or setup posts the other string.
        boolean wasReady = d.ready;
        close(d);
        EventBus.getDefault().post(new BluetoothMessage(wasReady ? BluetoothMessage.ACTION_GATT_DISCONNECTED
                : "ACTION_GATT_DISCONNECTED_LONG_DISTANCE_OR_SHUTDOWN", d.mac));
        // Only posts a scan request; no connect starts here.
        if (autoReconnect.contains(d.mac)) {
            EventBus.getDefault().post(new BluetoothScanEvent(BluetoothScanEvent.RECONNECT));
        }
    }

    private static class GattCallback extends BluetoothGattCallback {
        private final String mac;

        GattCallback(String mac) {
            this.mac = mac;
        }

        /**
         * Moves the task to the main thread and drops it when the MAC has no Device, or when its
         * Device holds a different BluetoothGatt, as with callbacks from a GATT already closed.
         */
        private void run(BluetoothGatt gatt, DeviceTask task) {
            handler.post(() -> {
                Device d = devices.get(mac);
                if (d == null || d.gatt != gatt) return;
                try {
                    task.run(d);
                } catch (SecurityException e) {
                    LogUtil.e(TAG, e.toString());
                }
            });
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            run(gatt, d -> {
                // States other than connected and disconnected, such as connecting, are ignored
                // unless the status is a failure, which counts as lost.
                if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                    gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                    lost(d);
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            run(gatt, d -> {
                // Discovery must succeed and both characteristics must exist; otherwise the
                // connection is treated as lost.
                BluetoothGattService service = gatt.getService(SERVICE_UUID);
                BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(NOTIFY_UUID);
                d.writeCharacteristic = service == null ? null : service.getCharacteristic(WRITE_UUID);
                if (status != BluetoothGatt.GATT_SUCCESS || notify == null || d.writeCharacteristic == null) {
                    LogUtil.e(TAG, "没有找到手表服务: " + mac);
                    lost(d);
                    return;
                }
                gatt.setCharacteristicNotification(notify, true);
                BluetoothGattDescriptor descriptor = notify.getDescriptor(CCCD_UUID);
                // With no CCCD, or when the descriptor write cannot start, setup goes straight to
                // ready without an MTU request.
                if (descriptor == null) {
                    ready(d);
                    return;
                }
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                if (!gatt.writeDescriptor(descriptor)) ready(d);
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            run(gatt, d -> {
                // The descriptor write status is not checked. If requestMtu starts, ready waits
                // for onMtuChanged, with a 1 s fallback in case that never comes.
                if (!gatt.requestMtu(247)) ready(d);
                else handler.postDelayed(() -> ready(d), 1000);
            });
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            // Any MTU result, success or not, completes setup.
            run(gatt, BluetoothManager::ready);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // The value is copied on the callback thread because the characteristic object is
            // shared, and its stored value can change before the posted task runs.
            byte[] value = characteristic.getValue();
            if (value != null) run(gatt, d -> onReceive(d, value.clone()));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            run(gatt, d -> onReceive(d, value));
        }
    }

    private interface DeviceTask {
        void run(Device d);
    }

    /**
     * Writes two upper-case hex digits and a space per byte, e.g. {0x0A, -1} gives "0A FF ".
     */
    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X ", x));
        return sb.toString();
    }
}
