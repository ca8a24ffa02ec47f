/*
 * Drives one attempt to reach the bound Bluetooth device: a scan for a device whose advertised
 * name equals the stored name, followed by a connect by MAC address. beginTranscationConnect
 * applies a cool-down and several preconditions, sets isScannTAG, posts a 60-second scan timeout
 * and starts the scan. From there, either the scan callback finds the name, cancels the timeout
 * and connects, or the timeout fires and connects with the last known MAC anyway. Both paths go
 * through connectByMac, which sets isConnectTAG, schedules the connect one second later and posts
 * a 60-second timeout that clears the flag. All timers share one main-looper Handler, so
 * endConnectTransaction, releasResources and a Bluetooth-off event cancel every pending step
 * together.
 */
package cn.selnorex.common.view.ui.threeplus.ui.home;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.selnorex.bluetoothscan.BluetoothScan;
import cn.selnorex.bluetoothscan.interfaces.IBluetoothScanResultCallBack;
import cn.selnorex.presenter.implement.PBluetooth;
import cn.selnorex.presenter.implement.PBluetoothScan;
import cn.selnorex.presenter.implement.PSP;
import cn.selnorex.presenter.mode.UIModuleCallBackInfo;
import cn.selnorex.presenter.util.DeviceUtil;
import cn.selnorex.presenter.util.LogUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 连接事务的管理 扫描事务和连接事务
 */

public class ConnectTransactionManager {
    private final static String TAG = ConnectTransactionManager.class.getSimpleName();
    /**
     * Single shared instance; the first caller's mac and name build it, and every later call
     * overwrites both on that same object.
     */
    private static ConnectTransactionManager transactionManager = null;

    /**
     * MAC handed to connectByMac; replaced by the scanned address when a name match reports a
     * different one.
     */
    private String mMacAddress = null;
    /**
     * Compared with scanned names using equals, so a null name never matches and case must agree.
     */
    private String mDeviceName = null;

    /**
     * Bound to the main looper, so every timeout and delayed connect runs on the main thread and
     * removeCallbacksAndMessages(null) clears all of them at once.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * beginTranscationConnect refuses to start while either this flag or isConnectTAG is true.
     */
    public boolean isScannTAG = false;     //正在进行扫描的TAG
    public boolean isConnectTAG = false;   //正在进行连接的TAG

    //扫描事务的超时时间
    private static final long SCANN_TIME_OUT = 60000;
    //连接事务的超时实现
    private static final long CONNECT_TIME_OUT = 60000;

    /**
     * Registers once with EventBus so getBluetoothState receives Bluetooth on/off events.
     */
    private ConnectTransactionManager(String mac, String name) {
        mMacAddress = mac;
        mDeviceName = name;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public static ConnectTransactionManager getConnectTransactionManager(String mac, String name) {
        if (transactionManager == null) {
            synchronized (ConnectTransactionManager.class) {
                if (transactionManager == null) {
                    transactionManager = new ConnectTransactionManager(mac, name);
                } else {
                    transactionManager.setMac(mac);
                    transactionManager.setDeviceName(name);
                }
            }
        } else {
            transactionManager.setMac(mac);
            transactionManager.setDeviceName(name);
        }
        return transactionManager;
    }

    /**
     * 设置最新的mac地址
     *
     * @param mac
     */
    private void setMac(String mac) {
        this.mMacAddress = mac;
    }

    /**
     * Time of the last scan isCanScan accepted; it is not moved by rejected calls.
     */
    private long mLastScanTime = 0;
    private long mLastNeedScanTime = 0;//上一次扫描多久之后得到结果，用于更新mLastScanTime
    private boolean isCanScan() {
        // Cool-down is the last scan's result delay plus 10000 ms; e.g. a result that arrived 3000
        // ms after start blocks new scans until more than 13000 ms after the last accepted call,
        // while the first call (both fields 0) passes.
        if (System.currentTimeMillis() - mLastScanTime > mLastNeedScanTime + 10000){
            mLastScanTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    /**
     * 实时的获取蓝牙的状态 并针对不同的状态
     * 进行操作
     *
     * @param info 蓝牙的实时状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getBluetoothState(UIModuleCallBackInfo info) {
        // Only the on and off message types are acted on; any other msgType falls through.
        switch (info.msgType) {
            case "MSG_TYPE_BLUETOOTH_ON":
                LogUtil.v(TAG, "蓝牙打开了呢");
                break;
            case "MSG_TYPE_BLUETOOTH_OFF":
                LogUtil.v(TAG, "蓝牙关闭了呢");
                // Scanning cannot continue with the radio off, so the scan is stopped and all
                // pending timeouts and connects are cancelled.
                endConnectTransaction();
                break;
        }
    }

    /**
     * 重置扫描和连接的状态
     */
    public void resetState() {
        isScannTAG = false;
        isConnectTAG = false;
    }

    /**
     * 当需要结束一次事务的时候 需要主动调用此方法
     */
    public void endConnectTransaction() {
        // 释放扫描相关的资源
        PBluetoothScan.INSTANCE.stopScan();
        // 移除所有的runnable
        removeAllRunnable();
    }

    /**
     * 移除掉所有的runnable
     */
    public void removeAllRunnable() {
        try {
            if (mHandler != null) {
                // A null token removes every callback and message posted to this handler.
                mHandler.removeCallbacksAndMessages(null);
            }
            LogUtil.e(TAG, "结束事务！");
        } catch (Exception e) {
            e.printStackTrace();
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
            // Nulling both runnables makes checkRunnableAndHandler rebuild them before the next
            // scan.
            scannTimeOutRunnable = null;
            connectTimeOutRunnable = null;
            LogUtil.e(TAG, "结束事务出现异常！");
        } finally {
            // Runs whether or not removal threw, so both flags always end up false.
            isScannTAG = false;
            isConnectTAG = false;
        }
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    private void setDeviceName(String deviceName) {
        this.mDeviceName = deviceName;
    }


    /**
     * 连接对应的设备
     */
    public synchronized void beginTranscationConnect() {
        // The cool-down is checked first, so a call later rejected by the other checks still
        // consumes the window.
        if (!isCanScan()){
            return;
        }

        /*前期进行一个扫描的条件判定*/
//        已经连接了的话，不能进行
        if (PBluetooth.INSTANCE.isConnect()) {
            LogUtil.e(TAG, "设备已经连接，不需要执行");
            releasResources();
            return;
        }

//        没有绑定的话，不能进行
        if (!DeviceUtil.checkBind()) {
            LogUtil.e(TAG, "大哥，你没有绑定设备啊");
            return;
        }

//        Mac为空，不能进行
        if (TextUtils.isEmpty(PSP.INSTANCE.getMAC())) {
            LogUtil.i(TAG, "mac为空，不能连接");
            return;
        }

//        手机蓝牙未开启，不能进行
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter this check is skipped and the scan still starts.
        if (bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled()) {
                LogUtil.e(TAG, "大哥，你手机蓝牙没有开启啊！请骚等!!");
                releasResources();
                return;
            }
        }

//       如果已经人扫码过程在进行中或者是连接过程，不能进行
        //        扫描如果还没有完成的话，就不继续执行
        if (isScannTAG || isConnectTAG) {
            LogUtil.e(TAG, "正在进行扫描或者连接过程！，请骚等!! isScannTAG = "
                    + isScannTAG + " isConnectTAG = " + isConnectTAG);
            return;
        }
        // Ensures both timeout runnables exist before one is posted.
        checkRunnableAndHandler();
        isConnectTAG = false;
        isScannTAG = true;
        if (mHandler != null) {
            // If no name match arrives within 60000 ms, scannTimeOutRunnable stops the scan and
            // falls back to connecting by MAC.
            mHandler.postDelayed(scannTimeOutRunnable, SCANN_TIME_OUT);
        }
        BluetoothScan.INSTANCE.startScan(scanResultCallBack);
    }

    /**
     * 释放扫描功能
     */
    private void releasResources() {
        isScannTAG = false;
        isConnectTAG = false;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        PBluetoothScan.INSTANCE.stopScan();
    }

    /**
     * 校验 Runnable 和 Handler
     */
    private void checkRunnableAndHandler() {
        if (scannTimeOutRunnable == null) {
            scannTimeOutRunnable = new Runnable() {
                @Override
                public void run() {
                    BluetoothScan.INSTANCE.stopScan(true);
//                恢复标志
                    isScannTAG = false;

                    LogUtil.e(TAG, "扫描超时！查找不到该设备，现在尝试mac直接进行连接");
                    connectByMac(mMacAddress);
                }
            };
        }
        if (connectTimeOutRunnable == null) {
            connectTimeOutRunnable = new Runnable() {
                @Override
                public void run() {
                    //连接的超时时间
                    //恢复标志
                    isConnectTAG = false;

                    LogUtil.e(TAG, "一次完整的连接事务完成");
                }
            };
        }

    }

    /**
     * Sets isConnectTAG before anything runs so new transactions are refused; e.g. called at t=0,
     * the connect runs at t=1000 ms and the flag is cleared at t=60000 ms whatever the outcome,
     * unless the handler is cleared first.
     */
    private void connectByMac(String mac){
        isConnectTAG = true;
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Uses the mac passed in when posting, not a later value of mMacAddress.
                    PBluetooth.INSTANCE.connect(mac);
                }
            }, 1000);
        }
        mHandler.postDelayed(connectTimeOutRunnable, CONNECT_TIME_OUT);
    }

    /**
     * 连接超时 TAG 也需要恢复
     */
    private Runnable connectTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            //连接的超时时间
            //恢复标志
            isConnectTAG = false;
            LogUtil.e(TAG, "一次完整的连接事务完成");
        }
    };

    /**
     * 扫描超时后，停止扫描，直接用mac进行连接
     */
    private Runnable scannTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            BluetoothScan.INSTANCE.stopScan(true);
            isScannTAG = false;
            LogUtil.e(TAG, "扫描超时！查找不到该设备，现在尝试mac直接进行连接");

            connectByMac(mMacAddress);
        }
    };

    /**
     * 扫描重要的回调
     */
    private IBluetoothScanResultCallBack scanResultCallBack = new IBluetoothScanResultCallBack() {
        private long mScanTime = 0;//用于记录开始扫描的时间
        @Override
        public void onStart() {
            mScanTime = System.currentTimeMillis();
        }

        @Override
        public void onLeScan(BluetoothDevice device, int rssi) {
            onLeScan0(device, rssi);
        }

        public synchronized void onLeScan0(BluetoothDevice device, int rssi) {
            isScannTAG = true;
            // Every result updates the delay isCanScan adds; e.g. start at t=0 and a result at
            // t=4000 gives 4000.
            mLastNeedScanTime = System.currentTimeMillis()-mScanTime;
            String deviceName = device.getName();
            String deviceMac = device.getAddress();
            // Results without a name or address are ignored and scanning continues.
            if (!TextUtils.isEmpty(deviceName) && !TextUtils.isEmpty(deviceMac)) {
                LogUtil.v(TAG, "扫描到的设备：" + deviceName + "地址：" + deviceMac);
                String previousDeviceName = mDeviceName;
                if (deviceName.equals(previousDeviceName)) {
                    isScannTAG = false;
                    LogUtil.e(TAG, "扫描到目标设备了，需要停止扫描了！");
                    //如果扫描到的mac和配置文件中的不一致， 那么需要用这个新的 包括绑定界面传递的
                    if (!deviceMac.equals(mMacAddress)) {
                        if (!TextUtils.isEmpty(deviceMac)) {
                            LogUtil.e(TAG, "和传递进来的mac不一致，以扫描的结果为准");
                            mMacAddress = deviceMac;
                            PSP.INSTANCE.setMAC(mMacAddress);
                        }
                    }
//                    在连接之前进行停止扫描
                    if (mHandler != null) {
                        // Cancelling the scan timeout here keeps it from starting a second,
                        // fallback connect.
                        mHandler.removeCallbacks(scannTimeOutRunnable);
                    }
                    PBluetoothScan.INSTANCE.stopScan();

                    isConnectTAG = false;
                    // 如果设备连接了 就不去连接设备了
                    if (PBluetooth.INSTANCE.isConnect()) {
                        return;
                    }
                    connectByMac(mMacAddress);

                }
            }
        }

        @Override
        public void onStopScan(boolean isQuit) {
            try {
                isScannTAG = false;
                mLastNeedScanTime = System.currentTimeMillis() - mScanTime;
                //removeCallbacks是安全的 即使没有也不会抛出异常来
                if (mHandler != null) {
                    mHandler.removeCallbacks(scannTimeOutRunnable);
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "关闭扫描出现异常！");
            }
        }
    };


}
