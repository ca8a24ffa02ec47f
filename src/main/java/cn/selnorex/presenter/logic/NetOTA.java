/*
 * Runs a repeating firmware-update check on the main looper. checkUpdateRunnable asks the
 * connected device for its version over Bluetooth. pvBluetoothCallback turns the reply into
 * deviceOTAVersion and requests the firmware list from the server. pvServerCallback compares the
 * two, picks one package per slot and hands it to startOrDownloadFirmware, which counts pending
 * downloads in startDownloadNum and records their target paths in downloadUrl. The download
 * callback counts those down and posts MSG_TYPE_NEW_VERSION when none remain. The shared interval
 * field decides how long the runnable waits before it reposts itself, and init, checkInit or
 * checkUpdateNow must start the loop before anything happens.
 */
package cn.selnorex.presenter.logic;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.selnorex.ota.mode.OTAPathVersion;
import cn.selnorex.ota.util.OtaUtil;
import cn.selnorex.presenter.PresenterAppContext;
import cn.selnorex.presenter.implement.PBluetooth;
import cn.selnorex.presenter.implement.PSP;
import cn.selnorex.presenter.implement.PServer;
import cn.selnorex.presenter.interfaces.PVBluetoothCall;
import cn.selnorex.presenter.interfaces.PVBluetoothCallback;
import cn.selnorex.presenter.interfaces.PVSPCall;
import cn.selnorex.presenter.interfaces.PVServerCall;
import cn.selnorex.presenter.interfaces.PVServerCallback;
import cn.selnorex.presenter.mode.UIModuleCallBackInfo;
import cn.selnorex.presenter.util.CommonUtil;
import cn.selnorex.presenter.util.DevelopUtil;
import cn.selnorex.presenter.util.LogUtil;
import cn.selnorex.server.mode.base.BaseResponse;
import cn.selnorex.server.mode.device.FirmwareVersionNew;
import cn.selnorex.server.mode.device.GetFirmwareVersionNewNet;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Single-constant enum used as a process-wide singleton, so every caller shares the same handler,
 * counters and version state.
 */
public enum NetOTA {
    INSTANCE;

    private static final String TAG = NetOTA.class.getSimpleName();
    /**
     * Delay in milliseconds used each time the runnable reposts itself; callbacks overwrite it, so
     * a value set inside a callback only takes effect at the next post.
     */
    public int interval = 3000;
    public int CHECK_ONE_VERSION_TIME = 60000;// 1分钟检查一次
    public int CHECK_TOKEN_VERSION_TIME = 60000 * 5;// 5分钟检查一次
    public int TEM_MINUTES = 60000 * 10;// 10分钟检查一次
    /**
     * Used only as a one-off delay after downloads have been started, replacing the regular poll.
     */
    public int CHECK_TOKEN_VERSION_TIME_C = 60000 * 60;// 1小时
    /**
     * Label for the server version: the Apollo slot sets it as version plus " build" plus build,
     * and the Nordic slot then sets it to its plain version. It is emptied before each server
     * request and when slot 1 or 3 has nothing to download.
     */
    public String curServerVersion = "";
    public OTAPathVersion deviceOTAVersion;// 设备版本号
    public OTAPathVersion serverOTAPathVersion;// 服务器最新版本号
    /**
     * Bound to the presenter singletons; replacing these is the only way to change where server,
     * stored-setting and Bluetooth calls go.
     */
    PVServerCall pvServerCall = PServer.INSTANCE;
    PVSPCall pvspCall = PSP.INSTANCE;
    PVBluetoothCall pvBluetoothCall = PBluetooth.INSTANCE;
    /**
     * Created lazily on the main looper, so the runnable and every reschedule run on the main
     * thread; onDestroy sets it to null, which makes the runnable stop reposting.
     */
    private Handler handler;
    /**
     * Must be non-empty before a Bluetooth version reply leads to a server request; it is set by
     * checkUpdateNow or setUpdateType.
     */
    private String updateType;

    /**
     * One polling step: it bumps the run counter, queries the device version only when a device
     * type is stored, Bluetooth is connected and the network is up, and then always reposts itself
     * with the current interval while a handler exists.
     */
    Runnable checkUpdateRunnable = new Runnable() {
        @Override
        public void run() {

            LogUtil.i(TAG, "OTA：定时检查OTA中...");

            // The counter is tested before it is incremented, so the listener fires on the 91st
            // run after a reset and every 90 runs after that.
            if (checkNum >= 90) {
                checkNum = 0;
                if (monCheckInitListener!= null) {
                    monCheckInitListener.onCheckInitFinish();
                }

            }
            checkNum++;
            // 1.先看设备是否连接上 网络是否可用
            if (!TextUtils.isEmpty(pvspCall.getDeviceType()) && pvBluetoothCall.isConnect() && CommonUtil.checkNetWork(PresenterAppContext.INSTANCE.getContext())) {
                LogUtil.w(TAG, "OTA：设备已连上并网络可用，获取设备版本");
                // A reachable device stretches the next wait to five minutes; the callbacks may
                // change interval again before the following post.
                interval = CHECK_TOKEN_VERSION_TIME;
                String deviceType = pvspCall.getDeviceType();
                LogUtil.w(TAG, "OTA：定时检查OTA设备类型：" + deviceType);
                // Device types other than these three skip the version query but still fall
                // through to the reschedule below.
                switch (deviceType) {
                    case "HR":
                    case "VIBE":
                    case "Xlyne_L42A":
                        LogUtil.w(TAG, "38I/42A获取设备版本号");
                        // The extended query is tried first for 42P devices; if it fails,
                        // pvBluetoothCallback.onFail falls back to the plain query.
                        if (PSP.INSTANCE.getIs42P()) {
                        pvBluetoothCall.getDeviceVersionEx(pvBluetoothCallback);
                        } else {
                            pvBluetoothCall.getDeviceVersion(pvBluetoothCallback);
                        }

                        break;
                }
            } else {// 2.不可用，再重新检查
                LogUtil.e(TAG, "OTA：设备没连上或没有网络，再过" + (interval / 1000) + "秒重试...!!!");
            }
            // 3.重新发送
            if (handler != null) {
                handler.postDelayed(checkUpdateRunnable, interval);
            }
        }

    };

    /**
     * Run counter for the init listener; only checkInit with a listener resets it.
     */
    private int checkNum = 0;

    /**
     * Holds the local target file path, not the remote URL, for each of the six slots. The index
     * is the slot number used in the GET_FIRMWARE_VERSION loop, and an entry is emptied once its
     * file has been counted.
     */
    private String[] downloadUrl = new String[6];// 下载地址
    /**
     * Pending-download tally: it is incremented once per slot marked for download, decremented
     * once per slot whose file is found, and set to 0 by init and both checkInit methods.
     */
    private int startDownloadNum = 0;

    PVServerCallback pvServerCallback = new PVServerCallback() {
        @Override
        public void onSuccess(BaseResponse responseData, RequestType requestType) {
            switch (requestType) {
                case DOWNLOAD_FIRMWARE:
                    // Both version objects are needed for the completion event; without them the
                    // callback is ignored and the tally is left as it is.
                    if (serverOTAPathVersion == null || deviceOTAVersion == null) {
                        LogUtil.i(TAG, "serverOTAPathVersion 为 null，apk出错，请检查");
                        return;
                    }

                    // Every slot is rescanned on each callback. A slot marked with result 0 starts
                    // no download of its own, so it is only counted here once some later download
                    // callback finds its file already present.
                    for (int i = 0; i < 6; i++) {// 不一定是先下载完第一个再处理第二个
                        if (!TextUtils.isEmpty(downloadUrl[i]) && new File(downloadUrl[i]).exists()) {
                            if (downloadUrl[i].endsWith("zip")) {
                                OtaUtil.unZip(downloadUrl[i]);
                                Log.e("TAG-startDownloadNum", "解压application包");
                            }
                            LogUtil.i(TAG, "filePath: " + downloadUrl[i]);
                            startDownloadNum--;
                            Log.e("TAG-startDownloadNum", "下载回调自减");
                            // Emptying the entry makes sure a slot is decremented only once, even
                            // though this loop runs again on every later download callback.
                            downloadUrl[i] = "";
                        }
                    }
                    // Example: with two slots pending, a callback that finds only one file drops
                    // the tally from 2 to 1, and the next callback that finds the other file drops
                    // it to 0 and posts the event.
                    if (startDownloadNum == 0) {
                        LogUtil.i(TAG, "下载固件成功: 全部下载完成了...");
                        EventBus.getDefault().post(new UIModuleCallBackInfo("MSG_TYPE_NEW_VERSION", curServerVersion, serverOTAPathVersion));
                        interval = CHECK_ONE_VERSION_TIME;
                    }
                    break;
                case GET_FIRMWARE_VERSION:
                    if (responseData instanceof GetFirmwareVersionNewNet) {
                        GetFirmwareVersionNewNet response = (GetFirmwareVersionNewNet) responseData;
                        GetFirmwareVersionNewNet.FirmwareVersionList firmwareVersionList = response.firmwareVersion;
                        // A response without a version list ends here with no UI event and no
                        // change to interval.
                        if (firmwareVersionList == null) {
                            return;
                        }
                        FirmwareVersionNew firmwareVersionNew = null;
                        // A fresh object is created for each response and passed to
                        // CommonUtil.checkFirmwareDownload; startOrDownloadFirmware then reads its
                        // path fields.
                        serverOTAPathVersion = new OTAPathVersion();
                        //nordic版本号对比

                        LogUtil.i(TAG, "本地NorDic = " + deviceOTAVersion.nordicVersion);
                        boolean isNeed = false;

                        if (pvspCall.getDeviceType().equals("HR")) {
                            for (int i = 0; firmwareVersionList.N != null && i < firmwareVersionList.N.size(); i++) {
                                float serverNorDic = Float.parseFloat(firmwareVersionList.N.get(i).version);
                                LogUtil.i(TAG, "服务器NorDic = " + serverNorDic);
                                // Example: a server version "1.3" parses to 1.3 and a device
                                // nordicVersion of 1.2 gives a positive difference, so an update
                                // is needed.
                                if (serverNorDic - deviceOTAVersion.nordicVersion > 0) {
                                    isNeed = true;
                                }
                            }
                            if (!isNeed) {
                                LogUtil.e(TAG, "38I不需要OTA");
                                EventBus.getDefault().post(new UIModuleCallBackInfo("MSG_TYPE_UPDATE_LATEST_VERSION"));
                                return;
                            } else {
                                LogUtil.e(TAG, "38I需要OTA");
                            }

                        } else if (pvspCall.getDeviceType().equals("VIBE") || pvspCall.getDeviceType().equals("Xlyne_L42A")) {

                            // For non-42P devices the N list is checked first and the K list only
                            // if N has nothing newer. A null N list ends the check as up to date
                            // without looking at K.
                            if (!PSP.INSTANCE.getIs42P()) {
                                if (firmwareVersionList.N != null) {
                                    for (int i = 0; i < firmwareVersionList.N.size(); i++) {
                                        float serverNorDic = Float.parseFloat(firmwareVersionList.N.get(i).version);
                                        LogUtil.i(TAG, "服务器NorDic = " + serverNorDic);
                                        if (serverNorDic - deviceOTAVersion.nordicVersion > 0) {
                                            isNeed = true;
                                            break;
                                        }
                                    }

                                    if (!isNeed) {
                                        if (firmwareVersionList.K != null) {
                                            for (int i = 0; i < firmwareVersionList.K.size(); i++) {
                                                float serverFreeScale = Float.parseFloat(firmwareVersionList.K.get(i).version);
                                                if (serverFreeScale - deviceOTAVersion.freeScaleVersion > 0) {
                                                    isNeed = true;
                                                    break;
                                                }
                                            }
                                        }

                                    }

                                    if (!isNeed) {
                                        EventBus.getDefault().post(new UIModuleCallBackInfo("MSG_TYPE_UPDATE_LATEST_VERSION"));
                                        LogUtil.e(TAG, "42A不需要OTA");
                                        return;
                                    }

                                    LogUtil.e(TAG, "42A需要OTA");
                                } else {
                                    EventBus.getDefault().post(new UIModuleCallBackInfo("MSG_TYPE_UPDATE_LATEST_VERSION"));
                                    LogUtil.e(TAG, "42A不需要OTA");
                                    return;
                                }


                            } else {
                                if (firmwareVersionList.A != null) {
                                    for (int i = 0; i < firmwareVersionList.A.size(); i++) {
                                        float serverApolloVer = Float.parseFloat(firmwareVersionList.A.get(i).version);
                                        float serverBuildVer = Float.parseFloat(firmwareVersionList.A.get(i).build);
                                        LogUtil.i(TAG, "服务器apollo = " + serverApolloVer);
                                        // The build is compared against betaVersion times 10, with
                                        // no digit-count scaling. Example: betaVersion 1.2 becomes
                                        // 12, so server build "13" counts as newer even when the
                                        // Apollo version is equal.
                                        if (serverApolloVer - deviceOTAVersion.apolloVersion > 0 || serverBuildVer - deviceOTAVersion.betaVersion * 10 > 0) {
                                            isNeed = true;
                                            break;
                                        }
                                    }
                                    // The picture list is compared even when the Apollo check
                                    // already found an update, but it can only set the flag, never
                                    // clear it.
                                    if (firmwareVersionList.R != null) {
                                        for (int i = 0; i < firmwareVersionList.R.size(); i++) {
                                            float serverImageVersion = Float.parseFloat(firmwareVersionList.R.get(i).version);
                                            LogUtil.i(TAG, "服务器图库 = " + serverImageVersion);
                                            if (serverImageVersion - deviceOTAVersion.pictureVersion > 0) {
                                                isNeed = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (isNeed) {
                                        LogUtil.e(TAG, "42A需要OTA");
                                    } else {
                                        EventBus.getDefault().post(new UIModuleCallBackInfo("MSG_TYPE_UPDATE_LATEST_VERSION"));
                                        LogUtil.e(TAG, "42A不需要OTA");
                                        return;
                                    }
                                } else {
                                    EventBus.getDefault().post(new UIModuleCallBackInfo("MSG_TYPE_UPDATE_LATEST_VERSION"));
                                    LogUtil.e(TAG, "42A不需要OTA");
                                    return;
                                }

                            }
                        }


                        // This keeps only the result of the last slot that was not skipped; it
                        // stays -1 if every list is null or empty.
                        int result = -1;
                        for (int i = 0; i < 6; i++) {// 6个升级包都要检查:触摸屏，图库，Apollo，Nordic，心率和Free scale
                            if (i == 0) {
                                if (firmwareVersionList.T == null || firmwareVersionList.T.size() == 0) {// 有固件未上传
                                    continue;
                                }
                                // The index chosen by getUpdateIndex goes through the DevelopUtil
                                // helper for this slot before the list lookup.
                                firmwareVersionNew = firmwareVersionList.T.get(DevelopUtil.updateTouchLastNum(getUpdateIndex(firmwareVersionList.T, 0)));
                            } else if (i == 1) {
                                if (firmwareVersionList.R == null || firmwareVersionList.R.size() == 0) {// 有固件未上传
                                    continue;
                                }
                                firmwareVersionNew = firmwareVersionList.R.get(DevelopUtil.updatePictureLastNum(getUpdateIndex(firmwareVersionList.R, 1)));
                            } else if (i == 2) {
                                if (firmwareVersionList.A == null || firmwareVersionList.A.size() == 0) {// 有固件未上传
                                    continue;
                                }
                                firmwareVersionNew = firmwareVersionList.A.get(DevelopUtil.updateApolloLastNum(getUpdateIndex(firmwareVersionList.A, 2)));
                            } else if (i == 3) {
                                if (firmwareVersionList.N == null || firmwareVersionList.N.size() == 0) {// 有固件未上传
                                    continue;
                                }
                                firmwareVersionNew = firmwareVersionList.N.get(DevelopUtil.updateNordicLastNum(getUpdateIndex(firmwareVersionList.N, 3)));
                            } else if (i == 4) {
                                if (firmwareVersionList.H == null || firmwareVersionList.H.size() == 0) {// 有固件未上传
                                    continue;
                                }
                                firmwareVersionNew = firmwareVersionList.H.get(DevelopUtil.updateHeartRateLastNum(getUpdateIndex(firmwareVersionList.H, 4)));
                            } else if (i == 5) {
                                if (firmwareVersionList.K == null || firmwareVersionList.K.size() == 0) {// 有固件未上传
                                    continue;
                                }
                                firmwareVersionNew = firmwareVersionList.K.get(DevelopUtil.updateFreeScaleLastNum(getUpdateIndex(firmwareVersionList.K, 5)));
                            }
                            // Example: version "2.1" with build "5" gives the label "2.1 build5",
                            // while WNB11-A shows just "2.1". A version of "0.0" leaves the label
                            // unchanged.
                            if (i == 2 && (!firmwareVersionNew.version.equals("0.0"))) {
                                if ("WNB11-A".equals(pvspCall.getDeviceType())) {
                                    curServerVersion = firmwareVersionNew.version;
                                } else {
                                    curServerVersion = firmwareVersionNew.version + " build" + firmwareVersionNew.build;
                                }
                            } else if (i == 3 && (!firmwareVersionNew.version.equals("0.0"))) {
                                curServerVersion = firmwareVersionNew.version;
                            }
                            // The returned code drives startOrDownloadFirmware: 0 or more marks
                            // the slot as pending, more than 0 also deletes and downloads, and a
                            // negative value skips the slot.
                            result = CommonUtil.checkFirmwareDownload(PresenterAppContext.INSTANCE.getContext(), firmwareVersionNew, serverOTAPathVersion, deviceOTAVersion, i);
                            LogUtil.i(TAG, "result: " + result);
                            startOrDownloadFirmware(result, i, firmwareVersionNew);//标记处理逻辑
                        }

                        LogUtil.i(TAG, "startDownloadNum: " + startDownloadNum + ",downloadUrl: " + Arrays.toString(downloadUrl));
                        // When downloads are pending, the queued poll is replaced by a single run
                        // one hour later.
                        if (startDownloadNum > 0) {
                            handler.removeCallbacks(checkUpdateRunnable);
                            handler.postDelayed(checkUpdateRunnable, CHECK_TOKEN_VERSION_TIME_C);//有升级等待一小时后再检查
                        } else {
                            interval = TEM_MINUTES;
                            // Only the last checked slot's result decides whether the device
                            // version is reported to the server.
                            if (result == -2) {
                                pvServerCall.uploadDeviceVersion(pvServerCallback);
                            }
                        }
                    }
                    break;
            }
        }

        @Override
        public void onSuccess(Object resultData, RequestType requestType) {

        }

        @Override
        public void onSuccess(RequestType requestType) {

        }

        @Override
        public void onFail(RequestType requestType, int resultCode, String resultDescription) {
            // A failed download retries the whole check after one minute. A failed version fetch
            // only tells the UI and leaves the running loop as it is.
            switch (requestType) {
                case DOWNLOAD_FIRMWARE:
                    interval = CHECK_ONE_VERSION_TIME;
                    reCheckUpdate(false);
                    break;
                case GET_FIRMWARE_VERSION:
                    EventBus.getDefault().post(new UIModuleCallBackInfo("MSG_TYPE_UPDATE_FAIL"));
                    break;
            }
        }

        @Override
        public void onFail(RequestType requestType, String exceptionDescription) {

        }
    };
    private onCheckInitListener monCheckInitListener;

    /**
     * Maps a slot to its local target path and, depending on the code from checkFirmwareDownload,
     * counts the slot as pending and optionally starts its download. The picture slot uses only
     * the first entry of picturePathArray.
     */
    private void startOrDownloadFirmware(int result, int postion, FirmwareVersionNew firmwareVersionNew) {

        String url = "";
        String changeOTAPath = "";
        switch (postion) {
            case 0:
                changeOTAPath = serverOTAPathVersion.touchPanelPath;
                break;
            case 1:
                if (serverOTAPathVersion.picturePathArray != null && serverOTAPathVersion.picturePathArray.length > 0)
                    changeOTAPath = serverOTAPathVersion.picturePathArray[0];
                break;
            case 2:
                changeOTAPath = serverOTAPathVersion.apolloPath;
                break;
            case 3:
                changeOTAPath = serverOTAPathVersion.nordicPath;
                break;
            case 4:
                changeOTAPath = serverOTAPathVersion.heartRatePath;
                break;
            case 5:
                changeOTAPath = serverOTAPathVersion.freeScalePath;
                break;
        }
        url = firmwareVersionNew.downloadUrl;
        // A slot is counted only when the code is 0 or more and both the remote URL and the local
        // path are non-empty; otherwise it falls to the no-update branch.
        if (result >= 0 && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(changeOTAPath)) {
            startDownloadNum++;
            Log.e("TAG-startDownloadNum", "需要下载的数量 = " + startDownloadNum);
            downloadUrl[postion] = changeOTAPath;// 这个数组的大小目前最好是6，就是每个升级包都要有
            // Deleting first means a partial or stale file cannot be mistaken for a finished one
            // by the existence check in the download callback.
            if (result > 0) {// 清空已下载的升级包
                //升级包下载
                new File(changeOTAPath).delete();
                pvServerCall.downloadByURL(url, new File(changeOTAPath), pvServerCallback);
                LogUtil.i(TAG, "OTA：清空升级文件，并下载固件中...changeOTAPath: " + changeOTAPath + ",url: " + url + ",pos: " + postion);
            }
        } else {
            // Slots run in order, so clearing at slot 1 happens before any label is set, while
            // clearing at slot 3 also wipes a label set by slot 2.
            if (postion == 1 || postion == 3) {
                curServerVersion = "";
            }
            LogUtil.i(TAG, "OTA：检查版本完成：没有需要升级的...url: " + url + ",result: " + result + ",pos: " + postion + ",changeOTAPath: " + changeOTAPath);
        }
    }

    /**
     * Turns a version reply into deviceOTAVersion and requests the server list. Nothing happens
     * unless updateType and the stored device version are both non-empty, in which case the loop
     * simply continues at its interval.
     */
    PVBluetoothCallback pvBluetoothCallback = new PVBluetoothCallback() {
        @Override
        public void onSuccess(Object[] resultData, int total, int current, String message, BluetoothCommandType type) {
            if (type == BluetoothCommandType.GET_DEVICE_VERSION || type == BluetoothCommandType.GET_DEVICE_VERSION_EX) {
                LogUtil.w(TAG, "OTA：获取设备版本成功,updateType:" + updateType + " 设备版本:" + pvspCall.getDeviceVersion());
                if (!TextUtils.isEmpty(updateType) && !TextUtils.isEmpty(pvspCall.getDeviceVersion())) {
                    // HR and non-42P devices fill only the Nordic field, or the Nordic and
                    // free-scale fields; all other devices get every field from the parsed version
                    // string.
                    if ("HR".equals(pvspCall.getDeviceType())) {
                        deviceOTAVersion = new OTAPathVersion();
                        deviceOTAVersion.nordicVersion = CommonUtil.getL38INordicVersions(pvspCall.getDeviceVersion());
                    } else if ("VIBE".equals(pvspCall.getDeviceType()) || "Xlyne_L42A".equals(pvspCall.getDeviceType())) {

                        //是否为 42P/Xlyne 版本
                        if (PSP.INSTANCE.getIs42P()) {
                            deviceOTAVersion = DevelopUtil.updateLastVersion(OtaUtil.parseDeviceVersion(pvspCall.getDeviceVersion()));
                        } else {
                            deviceOTAVersion = new OTAPathVersion();
                            deviceOTAVersion.nordicVersion = CommonUtil.getL42ANordicVersions(pvspCall.getDeviceVersion());
                            deviceOTAVersion.freeScaleVersion = CommonUtil.getL42AFreeScaleVersion(pvspCall.getDeviceVersion());
                        }
                    } else {
                        deviceOTAVersion = DevelopUtil.updateLastVersion(OtaUtil.parseDeviceVersion(pvspCall.getDeviceVersion()));
                    }

                    LogUtil.i(TAG, "OTA：准备获取网络固件版本--90--deviceOTAVersion: " + deviceOTAVersion.toString());
                    // Cleared so a label from an earlier response cannot outlive this one.
                    curServerVersion = "";

                    // Without a network the reply is dropped, and the next scheduled run will
                    // query again.
                    if (CommonUtil.checkNetWork(PresenterAppContext.INSTANCE.getContext()))
                        pvServerCall.getFirmwareVersionNew(pvServerCallback, deviceOTAVersion);
                }
            }
        }

        @Override
        public void onFail(String resultDescription, BluetoothCommandType bluetoothCommandType) {
            // Only the extended query falls back to the plain one. Any other failure, including a
            // failed fallback, reschedules the check in one minute.
            if (bluetoothCommandType == BluetoothCommandType.GET_DEVICE_VERSION_EX) {
                LogUtil.i(TAG, "OTA：获取设备版本失败...");
                pvBluetoothCall.getDeviceVersion(pvBluetoothCallback);
            } else {
                interval = CHECK_ONE_VERSION_TIME;
                reCheckUpdate(false);
            }
        }
    };

    /**
     * Starts or restarts the loop with its first run one minute later; removing the queued
     * runnable first keeps two loops from running at once.
     */
    public void init() {
        LogUtil.i(TAG, "开启定时检查OTA...");
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        interval = CHECK_ONE_VERSION_TIME;
        handler.removeCallbacks(checkUpdateRunnable);
        handler.postDelayed(checkUpdateRunnable, interval);

        // Only the counter is reset; paths already stored in downloadUrl are kept.
        startDownloadNum = 0;
        Log.e("TAG-startDownloadNum", "外部置 0 了 ：" + startDownloadNum);
    }

    /**
     * Same as init, except the first run comes after one second.
     */
    public void checkInit() {
        LogUtil.i(TAG, "开启定时检查OTA...");
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        interval = 1000;
        handler.removeCallbacks(checkUpdateRunnable);
        handler.postDelayed(checkUpdateRunnable, interval);

        startDownloadNum = 0;
        Log.e("TAG-startDownloadNum", "外部置 0 了 ：" + startDownloadNum);
    }


    /**
     * Also installs the listener and resets the run counter, so the listener fires on the 91st run
     * from now.
     */
    public void checkInit(onCheckInitListener checkInitListener) {
        monCheckInitListener = checkInitListener;
        checkNum = 0;
        LogUtil.i(TAG, "开启定时检查OTA...");
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        interval = 1000;
        handler.removeCallbacks(checkUpdateRunnable);
        handler.postDelayed(checkUpdateRunnable, interval);

        startDownloadNum = 0;
        Log.e("TAG-startDownloadNum", "外部置 0 了 ：" + startDownloadNum);
    }


    /**
     * Stops the loop; a later init, checkInit, checkUpdateNow or download failure creates a new
     * handler and restarts it.
     */
    public void onDestroy() {
        LogUtil.i(TAG, "销毁检查OTA线程");
        if (handler != null) {
            handler.removeCallbacks(checkUpdateRunnable);
            handler = null;
        }
    }

    /**
     * Stores the update type, clears downloaded OTA files and runs a check at once; later runs use
     * the one-minute interval until a callback changes it.
     */
    public void checkUpdateNow(String type) {
        LogUtil.i(TAG, "升级类型:" + type);
        updateType = type;
        CommonUtil.clearOTAFiles(PresenterAppContext.INSTANCE.getContext());
        interval = CHECK_ONE_VERSION_TIME;
        reCheckUpdate(true);
    }

    /**
     * Always removes the queued runnable first, so either an immediate run or a delayed one
     * replaces it rather than adding a second loop.
     */
    private void reCheckUpdate(boolean isImmediately) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.removeCallbacks(checkUpdateRunnable);
        // 立即检查
        if (isImmediately) {
            handler.post(checkUpdateRunnable);
        } else {// 间隔检查
            handler.postDelayed(checkUpdateRunnable, interval);
        }
    }

    /**
     * Unlike checkUpdateNow, this only stores the type and does not trigger a check.
     */
    public void setUpdateType(String updateType) {
        LogUtil.i(TAG, "设置升级类型:" + updateType);
        this.updateType = updateType;
    }

    /**
     * Picks the device version field that matches the slot and delegates. Slot 2 also passes the
     * beta version, and an unknown slot returns 0. deviceOTAVersion must be non-null here.
     */
    public int getUpdateIndex(List<FirmwareVersionNew> list, int postion) {
        if (postion == 0) {
            return getUpdateIndex(list, deviceOTAVersion.touchPanelVersion);
        } else if (postion == 1) {
            return getUpdateIndex(list, deviceOTAVersion.pictureVersion);
        } else if (postion == 2) {
            return getUpdateIndex(list, deviceOTAVersion.apolloVersion, deviceOTAVersion.betaVersion);
        } else if (postion == 3) {
            return getUpdateIndex(list, deviceOTAVersion.nordicVersion);
        } else if (postion == 4) {
            return getUpdateIndex(list, deviceOTAVersion.heartRateVersion);
        } else if (postion == 5) {
            return getUpdateIndex(list, deviceOTAVersion.freeScaleVersion);
        }
        return 0;
    }

    /**
     * Returns the first entry whose parsed version is above the device version, skipping entries
     * that do not parse. If none qualifies it returns the last index, which is -1 for an empty
     * list; callers skip empty lists. Example: versions "1.0", "1.2", "1.5" against 1.1 give index
     * 1.
     */
    public int getUpdateIndex(List<FirmwareVersionNew> list, float version) {
        int index = 0;
        for (FirmwareVersionNew firmware : list) {
            try {
                float serverMainVer = Float.parseFloat(firmware.version);
                if (serverMainVer > version) {
                    return index;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            index++;
        }
        return list.size() - 1;//防止错误，最后一个值
    }

    /**
     * Returns the first entry that is newer, by a higher version or an equal version with a higher
     * build, and also has byforce equal to 1. Entries with an unparseable version, build or
     * byforce are skipped by the catch. If none qualifies it returns the last index.
     */
    public int getUpdateIndex(List<FirmwareVersionNew> list, float version, float betaVersion) {
        int index = 0;
        // 按本地beta版本号的位数换算成服务器build的表示方式（3位乘10，更多位乘100）
        float scaledBetaVersion = betaVersion * (String.valueOf(betaVersion).length() > 3 ? 100 : 10);
        for (FirmwareVersionNew firmware : list) {
            try {
                float serverMainVer = Float.parseFloat(firmware.version);
                float serverMinVer = Float.parseFloat(firmware.build);
                if (serverMainVer > version || (serverMainVer == version && serverMinVer > scaledBetaVersion)) {//允许强制升级大版本号，如果同一个版本号允许极致升级
                    if (Integer.valueOf(firmware.byforce) == 1) {//强制升级
                        return index;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            index++;
        }
        return list.size() - 1;//防止错误，最后一个值
    }

    /**
     * Callback raised by the runnable every 90 runs once checkInit has installed it.
     */
    public interface onCheckInitListener {

        void onCheckInitFinish();
    }


}
