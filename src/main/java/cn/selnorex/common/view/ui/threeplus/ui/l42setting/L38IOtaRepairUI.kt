/*
 * Drives a firmware repair screen for an L38I watch. A button press checks Bluetooth and network,
 * asks the server for the firmware lists, downloads each component the checks select, then scans
 * for the watch and flashes the files through MOta. Server replies arrive in pvServerCallbacks,
 * which picks a list index per component with getUpdateIndex and hands each choice to
 * startOrDownloadFirmware. Download replies count files down through startDownloadNum until
 * startRepair can run. The flags isClick, isRepairNow, isRepairSuccess and isDownZipSuccess are
 * shared across these callbacks and decide what the next button press and goBack do, while
 * progress and the final result come back through iUpdateProgressCallBack.
 */
package cn.selnorex.common.view.ui.threeplus.ui.l42setting

import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import cn.selnorex.bluetoothscan.interfaces.IBluetoothScanResultCallBack
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToastUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.threeplus.ui.commenu.CommenuDeviceUI
import cn.selnorex.common.view.ui.threeplus.ui.commenu.L38IOtaHelpView
import cn.selnorex.common.view.ui.threeplus.ui.ota.OTAHelp
import cn.selnorex.ota.implement.MOta
import cn.selnorex.ota.interfaces.IUpdateProgressCallBack
import cn.selnorex.ota.mode.OTAPathVersion
import cn.selnorex.ota.util.OtaUtil
import cn.selnorex.presenter.PresenterAppContext
import cn.selnorex.presenter.implement.PBluetoothScan
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.presenter.mode.UIModuleCallBackInfo
import cn.selnorex.presenter.util.CommonUtil
import cn.selnorex.presenter.util.DevelopUtil
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.server.mode.base.BaseResponse
import cn.selnorex.server.mode.device.FirmwareVersionNew
import cn.selnorex.server.mode.device.GetFirmwareVersionNewNet
import com.xlyne.IVE.R
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Screen managed by UIManager. init builds the view and registers for EventBus, initData prepares
 * the device version used by every later comparison, and goBack unregisters and hands control back
 * to CommenuDeviceUI.
 */
class L38IOtaRepairUI(context: Context) : BaseUI(context) {

    companion object {
        val TAG = L38IOtaRepairUI::class.java.simpleName
    }

    var l38i_help_view: L38IOtaHelpView? = null
    var l38i_tv_text: TextView? = null
    var l38i_btn_start: Button? = null

    var deviceOTAVersion: OTAPathVersion? = null //设备固件版本，从SP中获取
    var curServerVersion = "" //服务器上显示的固件版本
    var serverOTAPathVersion: OTAPathVersion? = null //包含各种固件的本地路径地址
    /**
     * Number of component files queued by startOrDownloadFirmware and not yet found on disk; the
     * repair starts only when a download reply brings it back to zero.
     */
    var startDownloadNum = 0 //开始下载的固件数
    /**
     * Six slots, one per component index 0 to 5 in the order the server loop uses; a non-empty
     * slot is a local path still awaited, and it is cleared once the file is seen.
     */
    var downloadUrl = arrayListOf("", "", "", "", "", "")//各固件下载后的本地路径

    /**
     * While true, goBack refuses to leave; set when the watch is found during the scan, and
     * cleared by the update result or a Bluetooth-off message.
     */
    var isRepairNow = false;   //是否处于修复版本的时候
    var isClick: Boolean = false         //是否点击过按钮
    var isRepairSuccess = false      //修复版本是否成功

    /**
     * Once true, a later button press skips the server check and downloads and calls startRepair
     * directly with the files already on disk.
     */
    var isDownZipSuccess = false      //下载升级包文件是否成功
    var serverNordicVersion = "3.7"      //服务器上nordic的版本


    override fun init() {
        // Registration lets getMessage receive UIModuleCallBackInfo posts; goBack undoes it.
        setEventBus(true);

        var view = View.inflate(context, R.layout.l38i_ota_repair_ui, null);
        setMiddle(view as ViewGroup)
        l38i_help_view = middle?.findViewById(R.id.l38i_help_view);
        l38i_tv_text = middle?.findViewById(R.id.l38i_tv_text);
        l38i_btn_start = middle?.findViewById(R.id.l38i_btn_start);
        setOnClickListener(l38i_btn_start);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getMessage(msg: UIModuleCallBackInfo) {
        when (msg.msgType) {
            "MSG_TYPE_BLUETOOTH_OFF" -> {//蓝牙断开
                ToastUtil.showToast(context as Activity, "Failed,please try again!!")
                // Clearing the flag lets goBack leave the screen after Bluetooth goes off
                // mid-repair.
                isRepairNow = false
            }
        }
    }


    override fun initData() {
        // Automatic reconnects and scanning are stopped so they do not compete with the scan
        // startRepair runs later; goBack posts the matching restart.
        EventBus.getDefault().post(UIModuleCallBackInfo("MSG_TYPE_CANCEL_AUTO_CONNECT "))//停止重连
        getPvBluetoothScanCall().stopScan();

        // The device version object feeds CommonUtil.checkFirmwareDownload and getUpdateIndex;
        // getUpdateIndex dereferences it with !!, so initData must run before a server reply
        // arrives.
        deviceOTAVersion = OTAPathVersion();
        deviceOTAVersion?.nordicVersion =
            CommonUtil.getL38INordicVersions(getPvSpCall().getDeviceVersion())
        // After the lookup from SP, nordicVersion is set to 0.1f, so the nordic list is compared
        // against 0.1.
        deviceOTAVersion?.nordicVersion = 0.1f;

    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.l38i_btn_start -> {
                // Checks run in order: Bluetooth, then network, then the already-repaired case;
                // each failure shows a toast and changes no state.
                if (!ToolUtil.checkBluetoothState(context)) {
                    ToastUtil.showToast(context as Activity, "Please open bluetooth!!")
                    return
                }
                if (CommonUtil.checkNetWork(PresenterAppContext.getContext())) {
                    //进行修复
                    if (isClick && isRepairSuccess) { //点击过修复按钮并且成功就退出
                        goBack()
                        return
                    }
                    // The loading dialog is closed either by curUpdateMax once flashing begins or
                    // by onRepairPrepareFail.
                    DialogUtil.showLoadingDialog(context, false)//加载等待框
                    isClick = true
                    if (isDownZipSuccess) { //已经下载了
                        startRepair()
                    } else { //先下载
                        // The reply comes back to pvServerCallbacks as GET_FIRMWARE_VERSION, which
                        // queues the downloads.
                        pvServerCall.getFirmwareVersionNew(pvServerCallbacks, deviceOTAVersion)
                    }
                } else {
                    ToastUtil.showToast(context as Activity, "No network!please try again!!")
                }
            }
        }
    }

    override fun getID(): String {
        return ID.L38IOTAREPAIRUI
    }

    override fun goBack() {
        // Leaving is blocked while a flash is in progress.
        if (isRepairNow) {
            ToastUtil.showToast(context as Activity, "Device is upgrade now,please wait!")
            return
        }
        setEventBus(false);
        EventBus.getDefault().post(UIModuleCallBackInfo("MSG_TYPE_START_AUTO_CONNECT "))//重连
        // Resetting the flag means the download step is not skipped if this object is shown again.
        isDownZipSuccess = false
        UIManager.changeUI(CommenuDeviceUI::class.java, false)
        UIManager.deleteUI(L38IOtaRepairUI::class.java)
    }

    fun startRepair() {

        try {
            // For device type HR the Bluetooth service is ended before flashing and restarted in
            // updateResult; any exception here is only logged, so the repair continues.
            if ("HR" == getPvSpCall().getDeviceType()) {
                getPvBluetoothCall().endService()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtil.e(TAG, "结束服务出现异常")
        }

        // Background network tasks and the regular scan are stopped before the repair scan starts.
        ToolUtil.setConnectNetBackgroundTask(false)
        getPvBluetoothScanCall().stopScan()

        var watchID: String = getPvSpCall().getWatchID();
        // The target is matched by a name containing "38I" plus the last five characters of the
        // stored watch ID; for example, an ID ending "A1B2C" gives "38IA1B2C". The ID must have at
        // least five characters, or substring throws.
        val dfuName: String = "38I" + watchID.substring(watchID.length - 5, watchID.length)
        PBluetoothScan.startScan(object : IBluetoothScanResultCallBack {
            override fun onStart() {
            }

            override fun onLeScan(bluetoothDevice: BluetoothDevice?, signalStrength: Int) {
                val name = bluetoothDevice?.name
                // The first device whose name contains dfuName is taken; stopping the scan here
                // keeps later results from starting a second update.
                if (!TextUtils.isEmpty(name) && name!!.contains(dfuName)) {
                    isRepairNow = true//正在升级
                    PBluetoothScan.stopScan()
                    // Paths come from serverOTAPathVersion, prepared during the version check; the
                    // picture argument takes only the first entry of picturePathArray, or an empty
                    // string when there is none.
                    MOta.update(
                        bluetoothDevice?.address,
                        serverOTAPathVersion?.touchPanelPath,
                        serverOTAPathVersion?.heartRatePath,
                        serverOTAPathVersion?.freeScalePath,
                        serverOTAPathVersion?.picturePathArray.let { if (it != null && it.isNotEmpty()) it[0] else "" },
                        "",
                        serverOTAPathVersion?.nordicPath,
                        false, iUpdateProgressCallBack
                    )
                }
            }

            override fun onStopScan(isTimeoutStopScan: Boolean) {
            }

        })
    }

    /**
     * Receives MOta progress: curUpdateMax arrives with the package count and closes the loading
     * dialog, curUpdateProgress moves the help view, and updateResult ends the repair.
     */
    private val iUpdateProgressCallBack = object : IUpdateProgressCallBack {
        override fun curUpdateProgress(curPackage: Int) {
            l38i_help_view?.setmCurrentPosition(curPackage)// 刷新进度
        }

        override fun curUpdateMax(totalPackage: Int) {
            LogUtil.i(TAG, "升级完成--:totalPackage" + totalPackage)
            l38i_help_view?.setmMax(totalPackage)// 设置进度条的最大进度
            DialogUtil.closeDialog()
        }

        override fun updateResult(result: Boolean) {
            LogUtil.i(TAG, "修复升级完成")
            isRepairNow = false
            if ("HR" == getPvSpCall().getDeviceType()) {
                getPvBluetoothCall().startService()
            }
            if (result) {
                ToastUtil.showToast(context as Activity, "Repair Success!!")
                // On success, the server's nordic version is written to SP through OTAHelp.
                isRepairSuccess = true
                //记录起来nordic版本
                OTAHelp.setNordicVersiontoSP(serverOTAPathVersion?.nordicVersion.toString(),getPvSpCall())
            } else {
                // Failure clears isClick so the next press does not exit, but isDownZipSuccess
                // stays true, so that press flashes the same files again without downloading.
                ToastUtil.showToast(context as Activity, "Failed,please try again!!")
                isRepairSuccess = false
                isRepairNow = false
                isClick = false
                l38i_help_view?.setmCurrentPosition(1)
            }

        }

    }

    /**
     * Resets the download bookkeeping so no later download reply can find a recorded path and
     * start the repair; used for every server failure and for exceptions while handling downloads.
     */
    private fun onRepairPrepareFail() {
        startDownloadNum = 0
        downloadUrl.fill("")
        DialogUtil.closeDialog()
        ToastUtil.showToast(context as Activity, "Failed,please try again!!")
    }

    private val pvServerCallbacks = object : PVServerCallback {
        override fun onSuccess(baseResponse: BaseResponse?, requestType: PVServerCallback.RequestType?) {
            requestType?.let {
                when (requestType) {

                    PVServerCallback.RequestType.GET_FIRMWARE_VERSION -> {
                        // The loop indexes components 0 to 5 as the T, R, A, N, H and K lists; a
                        // missing or empty list skips that component. For each one, getUpdateIndex
                        // picks an index, which passes through the matching DevelopUtil call
                        // before the entry is read.
                        if (baseResponse is GetFirmwareVersionNewNet) {
                            val firmwareVersion: GetFirmwareVersionNewNet.FirmwareVersionList =
                                baseResponse.firmwareVersion ?: return
                            // A fresh path object is made per reply and passed to
                            // checkFirmwareDownload alongside the device version;
                            // startOrDownloadFirmware and startRepair read its local paths.
                            serverOTAPathVersion = OTAPathVersion()
                            //依次检查触摸屏、图片、阿波罗、nordic、心率、重力感应固件
                            for (i in 0..5) {
                                var fvn: FirmwareVersionNew? = null
                                if (0 == i) {
                                    if (firmwareVersion.T == null || firmwareVersion.T.size == 0) continue
                                    fvn = firmwareVersion.T[DevelopUtil.updateTouchLastNum(getUpdateIndex(firmwareVersion.T, 0))]
                                } else if (1 == i) {
                                    if (firmwareVersion.R == null || firmwareVersion.R.size == 0) continue
                                    fvn = firmwareVersion.R[DevelopUtil.updatePictureLastNum(getUpdateIndex(firmwareVersion.R, 1))]
                                } else if (2 == i) {
                                    if (firmwareVersion.A == null || firmwareVersion.A.size == 0) continue
                                    fvn = firmwareVersion.A[DevelopUtil.updateApolloLastNum(getUpdateIndex(firmwareVersion.A, 2))]
                                } else if (3 == i) {
                                    if (firmwareVersion.N == null || firmwareVersion.N.size == 0) continue
                                    fvn = firmwareVersion.N[DevelopUtil.updateNordicLastNum(getUpdateIndex(firmwareVersion.N, 3))]
                                } else if (4 == i) {
                                    if (firmwareVersion.H == null || firmwareVersion.H.size == 0) continue
                                    fvn = firmwareVersion.H[DevelopUtil.updateHeartRateLastNum(getUpdateIndex(firmwareVersion.H, 4))]
                                } else if (5 == i) {
                                    if (firmwareVersion.K == null || firmwareVersion.K.size == 0) continue
                                    fvn = firmwareVersion.K[DevelopUtil.updateFreeScaleLastNum(getUpdateIndex(firmwareVersion.K, 5))]
                                }


                                // Only Apollo (2) and nordic (3) set the displayed version; Apollo
                                // version "2.1" with build "7" shows as "2.1 build7", and a
                                // version of "0.0" leaves it unchanged.
                                if (2 == i && "0.0" != fvn?.version) {
                                    curServerVersion = fvn?.version + " build" + fvn?.build
                                } else if (3 == i && "0.0" != fvn?.version) {
                                    curServerVersion = fvn?.version!!
                                }

                                //判断是否需要下载 fvn
                                val downloadResult = CommonUtil.checkFirmwareDownload(PresenterAppContext.getContext(), fvn,
                                    serverOTAPathVersion, deviceOTAVersion, i)

                                // A negative downloadResult means nothing is queued for this
                                // component; see startOrDownloadFirmware.
                                startOrDownloadFirmware(downloadResult, i, fvn!!)
                            }
                        }
                    }
                    PVServerCallback.RequestType.DOWNLOAD_FIRMWARE -> {
                        try {
                            // Each download reply scans all six slots rather than matching the
                            // reply to one file, so one reply can finish several files that are
                            // already on disk.
                            if (serverOTAPathVersion != null && deviceOTAVersion != null) {
                                // Only a reply that finished a file may start the repair, so a
                                // download left over from a failed attempt starts nothing.
                                var finished = false
                                for (i in 0..5) {
                                    if (!TextUtils.isEmpty(downloadUrl[i]) && File(downloadUrl[i]).exists()) {

                                        // Zip packages are unpacked through OtaUtil before the
                                        // slot is cleared.
                                        if (downloadUrl[i].endsWith("zip")) {
                                            OtaUtil.unZip(downloadUrl[i])//解压
                                        }
                                        LogUtil.i(TAG, "filePath: " + downloadUrl[i])
                                        startDownloadNum--
                                        downloadUrl[i] = ""
                                        finished = true
                                    }
                                }

                                // Example: three queued files give startDownloadNum 3; replies
                                // that each find one file bring it to 2, 1, then 0, and only the
                                // last one starts the repair.
                                if (finished && startDownloadNum == 0) {
                                    LogUtil.i(TAG, "下载固件成功: 全部下载完成了...")
                                    isDownZipSuccess = true
                                    /**开始修复*/
                                    startRepair()
                                }
                            } else {
                                LogUtil.i(TAG, "serverOTAPathVersion 为 null，apk出错，请检查")
                                return
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // Any exception, including one from unZip, resets the bookkeeping and
                            // reports failure.
                            onRepairPrepareFail()
                        }

                    }
                    else -> {
                    }
                }
            }
        }

        override fun onSuccess(requestType: PVServerCallback.RequestType?) {
        }

        // Both failure variants, whether from the version query or a download, clear queued state
        // and close the dialog.
        override fun onFail(requestType: PVServerCallback.RequestType?, responseCode: Int, message: String?) {
            onRepairPrepareFail()
        }

        override fun onFail(requestType: PVServerCallback.RequestType?, message: String?) {
            onRepairPrepareFail()
        }

        override fun onSuccess(t: Any?, requestType: PVServerCallback.RequestType?) {
        }


    }

    //开始更新或者下载固件
    private fun startOrDownloadFirmware(result: Int, pos: Int, firmwareVersionNews:FirmwareVersionNew) {
        // Maps a component index to its local target path, then queues the file. Nothing is queued
        // when result is negative, the server entry has no URL or the path is empty; for pictures
        // (1) and nordic (3) that also clears curServerVersion. A positive result deletes any old
        // file and downloads. A result of zero counts the slot without a download, so it finishes
        // when a later download reply finds the file already on disk.
        var changeOTAPath = ""

        if (0 == pos) changeOTAPath = serverOTAPathVersion?.touchPanelPath!!
        else if (1 == pos) changeOTAPath =
            if (serverOTAPathVersion?.picturePathArray != null && serverOTAPathVersion?.picturePathArray!!.size > 0) serverOTAPathVersion?.picturePathArray!![0] else ""
        else if (2 == pos) changeOTAPath = serverOTAPathVersion?.apolloPath!!
        else if (3 == pos) changeOTAPath = serverOTAPathVersion?.nordicPath!!
        else if (4 == pos) changeOTAPath = serverOTAPathVersion?.heartRatePath!!
        else if (5 == pos) changeOTAPath = serverOTAPathVersion?.freeScalePath!!

        val url = firmwareVersionNews.downloadUrl
        if (result < 0 || TextUtils.isEmpty(url) || TextUtils.isEmpty(changeOTAPath)) {
            if (1 == pos || 3 == pos) curServerVersion = ""//如果图片和nordic是最新的，要将服务器上显示的版本号置为空
            LogUtil.i(TAG, "OTA：检查版本完成：没有需要升级的...url: " + url + ",result: " + result
                    + ",pos: " + pos + ",changeOTAPath: " + changeOTAPath)
            return
        }

        // Counter and slot are recorded before the request, since the DOWNLOAD_FIRMWARE handler
        // finds finished files through these slots.
        startDownloadNum++
        downloadUrl[pos] = changeOTAPath

        if (result > 0) {
            File(changeOTAPath).delete()
            pvServerCall.downloadByURL(url, File(changeOTAPath), pvServerCallbacks)

            LogUtil.e(TAG, "当前服务器上的固件版本 = {" + serverOTAPathVersion?.nordicVersion + "}")
            LogUtil.i(TAG, "OTA：清空升级文件，并下载固件中...changeOTAPath: " + changeOTAPath
                    + ",url: " + url + ",pos: " + pos)
        }
    }

    /**
     * Chooses which device version each list is compared against; only Apollo (2) uses the
     * build-aware overload with betaVersion. An unknown type yields 0.
     */
    fun getUpdateIndex(firmwareVersionNews: List<FirmwareVersionNew>, type: Int): Int {
        if (0 == type) return getUpdateIndex(firmwareVersionNews, deviceOTAVersion!!.touchPanelVersion)
        else if (1 == type) return getUpdateIndex(firmwareVersionNews, deviceOTAVersion!!.pictureVersion)
        else if (2 == type) return getUpdateIndex(firmwareVersionNews, deviceOTAVersion!!.apolloVersion, deviceOTAVersion!!.betaVersion)
        else if (3 == type) return getUpdateIndex(firmwareVersionNews, deviceOTAVersion!!.nordicVersion)
        else if (4 == type) return getUpdateIndex(firmwareVersionNews, deviceOTAVersion!!.heartRateVersion)
        else if (5 == type) return getUpdateIndex(firmwareVersionNews, deviceOTAVersion!!.freeScaleVersion)
        return 0
    }

    /**
     * 返回需要强制升级的固件下标，版本相同时再比较 build 号；没有则返回最后一个
     */
    fun getUpdateIndex(firmwareVersionNews: List<FirmwareVersionNew>, deviceVersion: Float,
                               deviceBetaVersion: Float): Int {
        // Returns the first entry newer than the device that has byforce 1, comparing build only
        // when versions are equal; otherwise returns the last index, which is -1 for an empty
        // list. Entries whose version or build does not parse are skipped.
        var betaVersion = deviceBetaVersion
        // The beta value is scaled by its text length: 0.5 prints as "0.5" and becomes 5.0, while
        // 0.25 prints as "0.25" and becomes 25.0. Example: device 1.0 with beta 0.5, against
        // entries (1.0 build 3) and (1.0 build 6, byforce 1), returns 1 because 6 > 5.
        betaVersion *= (if (betaVersion.toString().length > 3) 100 else 10).toFloat()//把设备 beta 版本换算成 build 号再比较
        for (i in firmwareVersionNews.indices) {
            try {
                val firmwareVersionNew = firmwareVersionNews[i]
                val version = firmwareVersionNew.version.toFloat()
                val build = firmwareVersionNew.build.toFloat()
                if (version > deviceVersion || version == deviceVersion && build > betaVersion) {
                    if (firmwareVersionNew.byforce == 1) return i
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return firmwareVersionNews.size - 1
    }

    /**
     * Same rule without build numbers: the first entry whose version exceeds deviceVersion and has
     * byforce 1, otherwise the last index. Example: device 1.2 with versions 1.1, 1.3 (byforce 1)
     * and 1.4 returns 1; with no forced entry it returns 2.
     */
    fun getUpdateIndex(firmwareVersionNews: List<FirmwareVersionNew>, deviceVersion: Float): Int {

        for (i in firmwareVersionNews.indices) {
            try {
                val firmwareVersionNew = firmwareVersionNews[i]
                if (firmwareVersionNew.version.toFloat() > deviceVersion) {
                    if (firmwareVersionNew.byforce == 1) return i
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return firmwareVersionNews.size - 1
    }

}
