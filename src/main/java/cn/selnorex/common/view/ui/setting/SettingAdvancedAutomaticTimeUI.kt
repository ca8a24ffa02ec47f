/*
 * Runs a two-mode watch-hand calibration screen. Manual mode walks a step machine (start, hour,
 * minute, optional second, sync) in which dial gestures and fine-tune taps send Bluetooth hand
 * moves, and a final tap sends the phone's date and time. Automatic mode runs a camera preview,
 * crops each usable frame to the scan box as a JPEG and starts recognition; the hour and minute
 * angles it reports are gathered for 1.5 s, reduced to one value each and sent with machineTiming
 * and setDateTime. Call order is init, then initData, then initButtonView, and surfaceCreated,
 * permission and grantedCameraDetail lead to initCamera and previewCallback. Bluetooth results in
 * onBluetoothResult drive unlocking, the switch to frame processing, and leaving the screen, all
 * through shared flags such as curStep, clock, flag and mIsProcessImage.
 */
package cn.selnorex.common.view.ui.setting

import android.app.Activity
import android.content.Context
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import android.hardware.Camera
import android.media.MediaRecorder
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.selnorex.DynamicTimeSDK
import cn.selnorex.common.device.CustomConfig
import cn.selnorex.common.device.DeviceConfig
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.device.ViewUIConfig
import cn.selnorex.common.device.ViewUIConfigUtil
import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.custom.AutomaticTimeView
import cn.selnorex.common.view.ui.widget.CameraSurfaceView
import cn.selnorex.interfaces.ResultCallBack
import cn.selnorex.presenter.interfaces.PVBluetoothCallback
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.presenter.util.TimeUtil
import com.xlyne.IVE.R

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.BufferedOutputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar

/**
 * @desc 启动与自动校时
 */
class SettingAdvancedAutomaticTimeUI(context: Context) : BaseUI(context), SurfaceHolder.Callback {

    /**
     * Shows the scan prompt, the success text or the failure text, chosen by
     * showFaceCalibrationResult.
     */
    private var tv_error_tip: TextView? = null
    /**
     * Camera preview surface; onActivityResume detaches and re-adds it at index 0 in automatic
     * mode, and onDestroy drops the reference.
     */
    private var mSurfaceView: CameraSurfaceView? = null
    /**
     * Mode buttons: onClick sets isAutoCalibration to true only when btn_setting_system is tapped,
     * so btn_system_device selects manual mode.
     */
    private var btn_setting_system: Button? = null
    private var btn_system_device: Button? = null
    /**
     * Automatic-mode container that holds the preview surface; initButtonView shows it only when
     * isAutoCalibration is true.
     */
    private var rl_show_calibration: RelativeLayout? = null
    private var rl_automatic_show: LinearLayout? = null
    /**
     * Rotating dial whose RotateCallBack, set in initAutomaticView, starts and stops continuous
     * hand moves.
     */
    private var atv_setting_advanced_settings_automatic_rotate: AutomaticTimeView? = null
    /**
     * Label changes with state: start while locked, next during the steps, and home or down at the
     * sync step.
     */
    private var btn_next: Button? = null

    /**
     * True when DeviceConfig.uiAutomaticTime is 2; init re-reads it, and the mode buttons flip it
     * afterwards.
     */
    private var isAutoCalibration: Boolean = DeviceConfig.uiAutomaticTime == 2

    // 微调
    private var ll_setting_advanced_settings_automatic_reduce_increase: LinearLayout? = null
    /**
     * Per-step instruction text set by updateView.
     */
    private var tv_setting_advanced_settings_automatic_tip: TextView? = null
    // 微调
    private var iv_increase: ImageView? = null
    private var iv_reduce: ImageView? = null

    // 手表移动
    private var curRotate: Int = 0
    private var isClockwise: Boolean = false
    /**
     * Consecutive gesture callbacks in one direction; ten are needed to send a move, and a
     * callback in the other direction resets the opposite counter.
     */
    private var clockwiseCount: Int = 0
    private var counterClockwiseCount: Int = 0
    /**
     * Direction flag from the last continuous move, reused by stop() so the stop command carries
     * the same flag.
     */
    private var stopDirection: Boolean = false

    /**
     * True between surfaceCreated and surfaceDestroyed or onPause; it gates grantedCameraDetail
     * and the surface re-add in onActivityResume.
     */
    private var mIsStartCamera: Boolean = false
    /**
     * Opened lazily in initCamera and released in onPause(true).
     */
    private var mCamera: Camera? = null
    private var mHolder: SurfaceHolder? = null
    /**
     * Guards initCamera so it runs once per surface; it is cleared by surfaceDestroyed, initData
     * and onPause.
     */
    private var mHasSurface: Boolean = false
    /**
     * Output path handed to the MediaRecorder configured in initMediaRecorder.
     */
    private val saveVideoPath: String = Environment.getExternalStorageDirectory().absolutePath + "/vidio.mp4"

    /**
     * Set when a manual unlock is sent. While set, it blocks the mode switch and exitUI until the
     * SET_DATE_TIME result clears it.
     */
    private var isMustSetTime: Boolean = false
    /**
     * When true, the manual step order includes STEP_SECOND between minute and sync.
     */
    private var isShowSecond:Boolean = false
    /**
     * Name of the previous screen; it decides whether leaving returns to SettingAdvancedSettingUI
     * or goes elsewhere.
     */
    private var lastUI: String? = null
    /**
     * Square crop inside the preview image, built from the first processed frame and reused for
     * every later frame.
     */
    private var mImageRect: Rect? = null
    /**
     * Side length of that square in preview-image pixels; 0 means it has not been computed yet.
     */
    private var mRectImageWidth = 0
    /**
     * True while one frame is being compressed and handed to recognition; preview frames that
     * arrive meanwhile are dropped.
     */
    private var mIsProcessImage: Boolean = false
    /**
     * Stays false in automatic mode until the WATCH_MOVE_UNLOCK result arrives, so no frame is
     * processed before the hands have been driven.
     */
    private var mCanProcessImage: Boolean= false
    /**
     * The cropped JPEG of the current frame is overwritten at this path on every processed frame.
     */
    private val inputPath: String = Environment.getExternalStorageDirectory().absolutePath+"/src.jpg"
    /**
     * Scan-box overlay; its width relative to the surface size sets the crop size.
     */
    private var mImgScanBox: ImageView? = null
    /**
     * Frame gate: setTimeAndFinish clears it so later frames are ignored, and initButtonView sets
     * it again in automatic mode.
     */
    private var flag: Boolean = true
    /**
     * Frame counter incremented before the check count > 10. Starting from -5, the first frame
     * that can be processed is the 17th (−5 + 17 = 12 > 10). After recognition state 1 resets it
     * to 0, the 11th following frame is the first eligible one.
     */
    private var count = -5

    /**
     * True from machineTiming until the MACHINE_TIME result; while true, onClick refuses the mode
     * switch.
     */
    private var calibrationResult: Boolean = false

    /**
     * Start time of automatic calibration, used only to log the elapsed seconds.
     */
    private var passTimeStamp: Long = 0
    /**
     * One of STEP_START, STEP_HOUR, STEP_MINUTE, STEP_SECOND or STEP_SYNC, advanced by doBackNext
     * and also passed as the hand to move.
     */
    private var curStep: Int = 0//记录当前步骤（时针，分钟，秒针）
    /**
     * STEP_CLOCK while locked, STEP_UNCLOCK after a successful unlock; gestures and fine-tune taps
     * only act when unlocked.
     */
    private var clock: Int= STEP_CLOCK//记录当前锁屏or解锁
    /**
     * Hour and minute angles collected in the current 1.5 s window, index-aligned so entry i of
     * both lists comes from the same recognition result.
     */
    private val mHourAnges = ArrayList<Double>(4)
    private val mMinuteAnges = ArrayList<Double>(4)
    /**
     * True once a window's delayed task is posted, so later results in that window are only
     * appended.
     */
    private var mIsWaitAnges: Boolean = false
    /**
     * Recognition callback. State 1 restarts the frame count and nudges the minute hand. State 2
     * carries result[0] and result[1] as hour and minute angles.
     */
    private val calibrateTimeCallBack = object : ResultCallBack {
        override fun onResult(state: Int, result: Array<Any>?) {
            when (state) {
                1 -> {
                    count = 0
                    setMinuteMoveALittle()
                }
                2 -> { // m1 analysisFcatrue 2
                    isTwoLine = 0

                    // 时间
                    if (result != null && result.size > 0) {
                        // Angles are rounded to whole degrees before they are stored, e.g. 123.6
                        // becomes 124.0.
                        var hourAngle = Math.round((result[0] as Double)).toDouble()
                        var minuteAngle = Math.round((result[1] as Double)).toDouble()

                        mHourAnges.add(hourAngle)
                        mMinuteAnges.add(minuteAngle)

                        // Only the first result of a window schedules the processing; the handler
                        // task reads whatever has accumulated 1.5 s later.
                        if(!mIsWaitAnges){
                            // 1.5秒后处理这段时间内识别到的所有结果
                            handler?.postDelayed(object : Runnable {
                                override fun run() {
                                    // If the watch is disconnected when the window closes, the
                                    // samples are discarded and the wait flag is reset, so the
                                    // next result opens a fresh window.
                                    if (!ToolUtil.checkWatchBluetoothConn(context, pvBluetoothCall)) {
                                        mHourAnges.clear()
                                        mMinuteAnges.clear()
                                        mIsWaitAnges = false
                                        return
                                    }
                                    // 根据1.5秒内所有结果动态处理时间
                                    setTimeAndFinish()
                                }
                            }, 1500)
                            // Set after posting so further state-2 results within 1.5 s do not
                            // post duplicate tasks.
                            mIsWaitAnges = true
                        }


                    }
                }
                else -> {
                }
            }
        }
    }
    /**
     * Inflates the layout into the middle area, binds views, applies custom-type colours and
     * drawables, registers clicks and initializes DynamicTimeSDK with a single parameter value.
     */
    override fun init() {
        val view = View.inflate(getContext(), R.layout.ui_setting_advanced_setting_automatic_time, null)
        setMiddle(view as ViewGroup)

        // 获取控件
        mSurfaceView = middle?.findViewById(R.id.capture_surfaceview)
        mImgScanBox = middle?.findViewById(R.id.iv_scan_box)
        tv_error_tip = middle?.findViewById(R.id.tv_tip)
        btn_setting_system = middle?.findViewById(R.id.btn_setting_system)
        btn_system_device = middle?.findViewById(R.id.btn_system_device)
        rl_show_calibration = middle?.findViewById(R.id.rl_show_calibration)
        rl_automatic_show = middle?.findViewById(R.id.rl_automatic_show)
        ll_setting_advanced_settings_automatic_reduce_increase = middle?.findViewById(R.id.ll_setting_advanced_settings_automatic_reduce_increase)
        atv_setting_advanced_settings_automatic_rotate = middle?.findViewById(R.id.atv_setting_advanced_settings_automatic_rotate)
        btn_next = middle?.findViewById(R.id.btn_next)
        tv_setting_advanced_settings_automatic_tip = middle?.findViewById(R.id.tv_setting_advanced_settings_automatic_tip)
        iv_increase = middle?.findViewById(R.id.iv_increase)
        iv_reduce = middle?.findViewById(R.id.iv_reduce)

        // A missing title view raises TypeCastException here rather than passing null to the
        // styling helpers.
        val arrayOf = arrayOf(middle?.findViewById<TextView>(R.id.tv_show_text)
                ?: throw TypeCastException("null cannot be cast to non-null type android.widget.TextView"))
        DiffUIFromCustomTypeUtil.updateTitleTextColor(context, *arrayOf)
        DiffUIFromCustomTypeUtil.updateAutomaticTimeTitleBG(middle?.findViewById<RelativeLayout>(R.id.rl_calibration_title)
                ?: throw TypeCastException("null cannot be cast to non-null type android.widget.RelativeLayout"))
        val iv_back = middle?.findViewById<ImageView>(R.id.iv_back)
        DiffUIFromCustomTypeUtil.updateImageView(getContext(), iv_back)
        DiffUIFromCustomTypeUtil.updateTitleTextColor(getContext(), tv_setting_advanced_settings_automatic_tip)
        DiffUIFromCustomTypeUtil.updateBlueButtonDrawable(btn_next)
        DiffUIFromCustomTypeUtil.updateAutomaticIncreaseAndReduce(getContext(), iv_increase, iv_reduce)

        setOnClickListener(btn_setting_system, btn_system_device, iv_back, iv_reduce, iv_increase, btn_next)

        // Re-read on each init, so every fresh instance starts in the mode the device
        // configuration selects.
        isAutoCalibration = DeviceConfig.uiAutomaticTime == 2

        // m1 初始化算法资源
        DynamicTimeSDK.initDynamicTime(getContext())
        // 设置开启动态识别
        val params = intArrayOf(10)
        DynamicTimeSDK.setParam(params)

    }

    /**
     * Dispatches the mode buttons, back, the fine-tune buttons and the next button; every watch
     * command first checks the Bluetooth connection.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_setting_system, R.id.btn_system_device -> {
                // Switching mode is refused while a manual unlock awaits its time sync, or while
                // an automatic result has been sent but not yet answered.
                if ((!isAutoCalibration && isMustSetTime) || calibrationResult) {
                    ViewUtil.showToast(getContext(), R.string.s_must_finish_sync_time)
                    return
                }
                // The old mode is torn down with the old flag value before the flag changes;
                // onActivityResume then re-adds the surface if the new mode is automatic.
                onPause(isAutoCalibration)
                isAutoCalibration = v.id == R.id.btn_setting_system
                onActivityResume()
            }
            R.id.iv_back -> {
                goBack()
            }
            R.id.iv_increase -> {
                LogUtil.i(TAG, "微调 增加")
                if (!ToolUtil.checkWatchBluetoothConn(getContext(), pvBluetoothCall)) return
                // Fine-tuning requires the unlocked state; while locked it shows a tip instead.
                if (clock == STEP_CLOCK) {
                    DialogUtil.showTipDialog(getContext() as Activity, R.string.s_please_unlock_first)
                    return
                }
                // The tap is ignored while checkContainPageCommand returns true.
                if (!pvBluetoothCall.checkContainPageCommand())
                    pvBluetoothCall.watchMoveOne(pvBluetoothCallback, curStep, true,2)
            }
            R.id.iv_reduce -> {
                LogUtil.i(TAG, "微调 减少")
                if (!ToolUtil.checkWatchBluetoothConn(getContext(), pvBluetoothCall)) return
                if (clock == STEP_CLOCK) {
                    DialogUtil.showTipDialog(getContext() as Activity, R.string.s_please_unlock_first)
                    return
                }
                if (!pvBluetoothCall.checkContainPageCommand())
                    pvBluetoothCall.watchMoveOne(pvBluetoothCallback, curStep, false,2)
            }
            R.id.btn_next -> {
                if (!ToolUtil.checkWatchBluetoothConn(context, pvBluetoothCall)) return
                // While locked, next acts as unlock: it marks the time sync as mandatory, shows a
                // loading dialog and sends the move whose WATCH_MOVE_UNLOCK result later closes
                // the dialog and advances the step.
                if (clock == STEP_CLOCK) {
                    LogUtil.i(TAG, "解锁")
                    isMustSetTime = true
                    DialogUtil.showLoadingDialog(getContext(), true)
                    pvBluetoothCall.watchMoveKeep(pvBluetoothCallback, STEP_MINUTE, true,2)
                    LogUtil.i(TAG, "R.id.btn_next---pvBluetoothCall.watchMoveKeep 221")
                } else {
                    LogUtil.i(TAG, "下一步")
                    // At the sync step, the phone's current time is sent. Calendar.MONTH is
                    // zero-based, hence the + 1 (March is 2 and is sent as 3). The zone fields
                    // come from TimeUtil.getTimeZone4City.
                    if (curStep == STEP_SYNC) {
                        LogUtil.i(TAG, "时间同步")
                        DialogUtil.showLoadingDialog(getContext(), true)
                        val zone = TimeUtil.getTimeZone4City()
                        val now = Calendar.getInstance()
                        pvBluetoothCall.setDateTime(pvBluetoothCallback, now.get(Calendar.YEAR),
                                now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY),
                                now.get(Calendar.MINUTE), now.get(Calendar.SECOND), 0, 1, zone.get(0), zone.get(1), zone.get(2))
                    } else {
                        // On any other step, next only advances the step machine; no command is
                        // sent here.
                        doBackNext(true)
                    }
                }
            }
        }
    }

    /**
     * Resets per-show state: surface flag, second-hand option, previous screen, handler and the
     * recognition window. It then lays out the current mode.
     */
    override fun initData() {
        LogUtil.e(TAG, "initData...")
        // The calibrator title row is shown only when CustomConfig.uiManualTime is true.
        middle?.findViewById<View>(R.id.ll_title_calibratior)?.visibility = if (CustomConfig.uiManualTime) View.VISIBLE else View.GONE
        mHasSurface = false
        isShowSecond = DeviceConfig.uiSecondHand
        lastUI = UIManager.getLastUI()

        // The handler is created on the main looper once and reused for the 1.5 s window and the
        // 300 ms exit delay.
        if(handler == null)
            handler = Handler(Looper.getMainLooper())

        mHourAnges.clear()
        mMinuteAnges.clear()
        mIsWaitAnges = false
        mIsProcessImage = false
        // isAutoCalibration is passed as isInitData, so parseLast releases the camera only when
        // automatic mode is being laid out.
        initButtonView(isAutoCalibration)
    }

    /**
     * Enables dial drawing and installs the gesture callback that turns dial rotation into
     * continuous move commands for the current hand.
     */
    private fun initAutomaticView() {
        atv_setting_advanced_settings_automatic_rotate?.setIsOnDraw(true)
        atv_setting_advanced_settings_automatic_rotate?.setRotateCallBack(object : AutomaticTimeView.RotateCallBack {
            override fun clockwise() {

                if (!ToolUtil.checkWatchBluetoothConn(getContext(), pvBluetoothCall)) return

                if (clock == STEP_CLOCK) {
                    return
                }
                clockwiseCount++
                counterClockwiseCount = 0
                // Example: after ten clockwise callbacks with no counterclockwise one in between,
                // and curRotate not already 1, a single continuous move is sent. Further clockwise
                // callbacks send nothing until stop() or a counterclockwise run resets curRotate.
                if (!pvBluetoothCall.checkContainPageCommand() && curRotate != 1 && clockwiseCount >= 10) {
                    curRotate = 1
                    clockwiseCount = 0
                    // At the sync step the gesture is counted and curRotate is set, but no move is
                    // sent.
                    if (curStep == STEP_SYNC) {

                    } else {
                        // Clockwise sends the negation of isClockwise, and the value is kept in
                        // stopDirection for stop().
                        stopDirection = !isClockwise
                        pvBluetoothCall.watchMoveKeep(pvBluetoothCallback, curStep, stopDirection,1)
                        LogUtil.i(TAG, "clockwise isClockwise is $isClockwise")
                        LogUtil.i(TAG, "clockwise---pvBluetoothCall.watchMoveKeep 267")
                    }
                }

            }

            override fun counterClockwise() {
                if (!ToolUtil.checkWatchBluetoothConn(getContext(), pvBluetoothCall)) return

                if (clock == STEP_CLOCK) {
                    return
                }
                counterClockwiseCount++
                clockwiseCount = 0
                if (!pvBluetoothCall.checkContainPageCommand() && curRotate != 2 && counterClockwiseCount >= 10) {
                    curRotate = 2
                    counterClockwiseCount = 0
                    if (curStep == STEP_SYNC) {

                    } else {
                        // Counterclockwise sends isClockwise itself, the opposite flag from the
                        // clockwise path.
                        stopDirection = isClockwise
                        pvBluetoothCall.watchMoveKeep(pvBluetoothCallback, curStep, stopDirection,1)
                        LogUtil.i(TAG, "counterClockwise isClockwise is $isClockwise")
                        LogUtil.i(TAG, "counterClockwise---pvBluetoothCall.watchMoveKeep 287")
                    }
                }

            }

            override fun stop() {
                if (!ToolUtil.checkWatchBluetoothConn(getContext(), pvBluetoothCall)) return

                if (clock == STEP_CLOCK) {
                    DialogUtil.showTipDialog(getContext() as Activity, R.string.s_please_unlock_first)
                    return
                }
                // Resetting curRotate and both counters lets the next ten same-direction callbacks
                // start a new move; the stop is sent with the last direction flag and a final
                // argument of 0.
                curRotate=0
                clockwiseCount=0
                counterClockwiseCount=0
                pvBluetoothCall.watchMoveKeep(pvBluetoothCallback, curStep, stopDirection,0)

                LogUtil.i(TAG, "stop isClockwise is $isClockwise")
                LogUtil.i(TAG, "stop---pvBluetoothCall.watchMoveKeep 304")
            }
        })
    }

    /**
     * Shows the switch state and the panel for the current mode. Manual mode locks the watch and
     * returns to the start step. Automatic mode shows the scan prompt, hooks the surface, resets
     * the recognition flags and sends the first move, with frame processing off until the unlock
     * result.
     */
    private fun initButtonView(isInitData: Boolean) {
        LogUtil.i(TAG, "initButtonView 执行了 isAutoCalibration is $isAutoCalibration")
        ViewUtil.setSwitchButtonToggleBackground(getContext(), btn_setting_system, btn_system_device, !isAutoCalibration)//按钮显示
        rl_automatic_show?.visibility = if (isAutoCalibration) View.GONE else View.VISIBLE//时钟手动校准界面
        rl_show_calibration?.visibility = if (isAutoCalibration) View.VISIBLE else View.GONE//时钟自动校准界面
        // parseLast receives the inverse of isAutoCalibration, so its first branch (stop preview,
        // send a move) runs in manual mode and its second (restart preview) in automatic mode.
        parseLast(!isAutoCalibration, isInitData)
        // 不开面检
        if (!isAutoCalibration) {
            // isUnlock(true) puts clock at STEP_CLOCK, i.e. the locked state, with the start
            // label.
            isUnlock(true)
            curStep = STEP_START
            updateView()
            isMustSetTime = false
            initAutomaticView()
            // 开面检
        } else {
            // −1 selects the put-device-in-scan-box prompt with its colour.
            showFaceCalibrationResult(-1)
            // surfaceView
            mHolder = mSurfaceView?.holder
            // Registering this screen as the holder callback makes surfaceCreated start the
            // permission and camera path.
            mHolder?.addCallback(this)
            mHolder?.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)

            // 初始化参数
            flag = true
            calibrationResult=false
            passTimeStamp = System.currentTimeMillis()
            DynamicTimeSDK.initDynamicTime(getContext())

            // Without a connection it returns before the move is sent and before mCanProcessImage
            // is cleared.
            if (!ToolUtil.checkWatchBluetoothConn(getContext(), pvBluetoothCall)) return

            mCanProcessImage = false
            // Frame processing stays off until onBluetoothResult receives WATCH_MOVE_UNLOCK for
            // this move.
            pvBluetoothCall.watchMoveKeep(pvBluetoothCallback, STEP_MINUTE, true,2)
            LogUtil.i(TAG, "initButtonView---pvBluetoothCall.watchMoveKeep 335")
        }
    }

    override fun onActivityPause() {
        super.onActivityPause()
        onPause()
    }

    override fun onActivityResume() {
        // Detaching and re-attaching the SurfaceView gives it a new surface, so surfaceCreated
        // runs again; index 0 keeps it drawn beneath the scan-box overlay.
        if (!mIsStartCamera && isAutoCalibration) {
            // 先移除 surfaceView 再重新添加
            rl_show_calibration!!.removeView(mSurfaceView)
            rl_show_calibration!!.addView(mSurfaceView, 0)
        }
        onResume()
    }

    override fun onPause() {
        onPause(isAutoCalibration)
    }

    /**
     * Only drops the preview view reference; camera release happens in onPause.
     */
    override fun onDestroy() {
        LogUtil.i(TAG, "onStop: ")
        if (mSurfaceView != null) {
            mSurfaceView = null
        }
        super.onDestroy()
    }

    /**
     * Tears down the given mode. Removing all handler callbacks cancels a pending 1.5 s
     * recognition window and the 300 ms exit post.
     */
    fun onPause(isCalibration: Boolean) {
        mIsStartCamera = false
        handler?.removeCallbacksAndMessages(null)
        if (isCalibration) {
            mHasSurface = false
            if (mHolder != null && mSurfaceView != null) {
                // Unhooking the holder stops this screen from receiving surface callbacks from the
                // old surface.
                mHolder!!.removeCallback(this)
            }
            try {
                // 释放相机对象
                if (mCamera != null) {
                    // The preview callback is cleared before stopPreview and release, so no frame
                    // reaches previewCallback with a released camera.
                    mCamera!!.setPreviewCallback(null)
                    mCamera!!.stopPreview()
                    mCamera!!.release()
                    mCamera = null
                }
                // 归零发送
                if (!ToolUtil.checkWatchBluetoothConnType(getContext(), pvBluetoothCall, true)) return

                pvBluetoothCall.watchMoveKeep(pvBluetoothCallback, STEP_MINUTE, true,5)

            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // Manual mode sends the same move target with a different final argument (3) than
            // automatic teardown (5).
            if (!ToolUtil.checkWatchBluetoothConnType(getContext(), pvBluetoothCall, true)) return

            pvBluetoothCall.watchMoveKeep(pvBluetoothCallback, STEP_MINUTE, true,3)
            LogUtil.i(TAG, "onPause---pvBluetoothCall.watchMoveKeep 362")
        }
        LogUtil.e(TAG, "onPause--执行了 isAutoCalibration is $isCalibration, (null == mHolder) is ${null == mHolder},(null == mCamera) is ${null == mCamera}")
    }

    /**
     *切换手动自动校准界面，重置校准结果显示
     */
    private fun parseLast(isCalibration: Boolean, isInitData: Boolean) {
        LogUtil.i(TAG, "parseLast---执行")
        try {
            // Manual mode, with a connection: sends the move and stops any camera preview.
            // Exceptions from the camera calls are ignored.
            if (isCalibration) {
                if (!ToolUtil.checkWatchBluetoothConn(getContext(), pvBluetoothCall)) return

                pvBluetoothCall.watchMoveKeep(pvBluetoothCallback, STEP_MINUTE, true,5)
                mCamera?.stopPreview()
                LogUtil.i(TAG, "parseLast---pvBluetoothCall.watchMoveKeep 376")
            } else {
                // In automatic mode the camera is stopped and released first when isInitData is
                // true, then startPreview is attempted.
                if (isInitData) {
                    mCamera?.stopPreview()
                    mCamera?.release()
                }
                mCamera?.startPreview()
            }
        } catch (ignored: Exception) {
        }

    }

    override fun getID(): String {
        return ID.SETTING_ADVANCED_SETTING_AUTOMATIC_TIME
    }

    /**
     * Starts the camera only once per surface and only after surfaceCreated has set
     * mIsStartCamera.
     */
    override fun grantedCameraDetail() {
        if (!mHasSurface && mIsStartCamera) {
            mHasSurface = true
            initCamera()
        }
    }

    /**
     * 初始化相机
     */
    private fun initCamera() {
        // Opens Camera.open() if needed, rotates the display 90° for the portrait screen, prepares
        // the recorder, applies preview parameters, binds the holder, starts preview and installs
        // previewCallback. Null views or camera throw here and are caught by the outer catch.
        try {
            LogUtil.i(TAG, "grantedCameraDetail 执行了")
            if (null == mCamera)
                mCamera = Camera.open()

            mCamera?.setDisplayOrientation(90)
            initMediaRecorder()
            AppUtil.setCameraPreviewParams(getContext(), mCamera!!, mSurfaceView!!)
            try {
                mCamera!!.setPreviewDisplay(mHolder)
                mCamera!!.startPreview()
                mCamera!!.setPreviewCallback(previewCallback)

            } catch (exception: IOException) {
                LogUtil.i(TAG, "设置相机预览失败")
                exception.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Configures a MediaRecorder on the open camera and surface with MPEG-4 output to
     * saveVideoPath. The finally block releases it whether or not prepare succeeds.
     */
    private fun initMediaRecorder() {
        LogUtil.e(TAG, "initMediaRecorder---执行")
        val mediaRecorder = MediaRecorder()// 创建mediarecorder对象
        try {
            mediaRecorder.reset()
            // 设置录制视频源为Camera(相机)
            mediaRecorder.setCamera(mCamera)
            mediaRecorder.setPreviewDisplay(mHolder?.surface)

            // 设置录制完成后视频的封装格式THREE_GPP为3gp.MPEG_4为mp4
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA)
            mediaRecorder.setOrientationHint(90)
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)

            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP)
            //设置录制的视频文件保存地址
            mediaRecorder.setOutputFile(saveVideoPath)
            //ready for MediaRecorder recording
            mediaRecorder.prepare()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            mediaRecorder.release()
        }
    }

    /**
     * Handles watch replies: MACHINE_TIME ends automatic calibration, WATCH_MOVE_UNLOCK finishes
     * the unlock step, and SET_DATE_TIME ends the manual sync.
     */
    override fun onBluetoothResult(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType, isSuccess: Boolean) {
        LogUtil.i(TAG, "goResult--bluetoothComman dType: " + bluetoothCommandType.name + ",isSuccess: " + isSuccess)
        when (bluetoothCommandType) {
            PVBluetoothCallback.BluetoothCommandType.MACHINE_TIME -> {

                // Any machine-time reply clears calibrationResult, which makes the mode buttons
                // usable again.
                calibrationResult=false

                /// 显示校准结果
                showFaceCalibrationResult(if (!isSuccess) 1 else 0)
                // 如果是自动校准，发送机器时间命令成功，直接退出
                if (isSuccess) {
                    if (null == handler)
                        handler = Handler(Looper.getMainLooper())
                    // On success, the screen is left after 300 ms through goNextOrBack(true);
                    // onPause cancels this if it runs first.
                    handler?.postDelayed(object : Runnable {
                        override fun run() {
                            // 延迟回到下一步
                            goNextOrBack(true)
                        }
                    }, 300)
                }
            }

            // 解锁
            PVBluetoothCallback.BluetoothCommandType.WATCH_MOVE_UNLOCK -> {
                DialogUtil.closeDialog()
                // Only a pending manual unlock reacts: success unlocks and moves START to HOUR,
                // failure stays locked.
                if (!isAutoCalibration && isMustSetTime) {
                    isUnlock(!isSuccess)
                    if (isSuccess) {
                        doBackNext(true)
                    }
                }
                // In automatic mode frame processing is enabled whether or not the unlock
                // succeeded.
                if(isAutoCalibration){
                    mCanProcessImage = true
                }
            }
            PVBluetoothCallback.BluetoothCommandType.SET_DATE_TIME -> {
                // The mandatory-sync flag clears on either outcome, but the dialog closes and the
                // screen exits only on success.
                isMustSetTime = false
                if (isSuccess) {
                    DialogUtil.closeDialog()
                    exitUI()//时间同步完成回到上一级界面
                }
            }
            else -> {
            }
        }
    }

    private fun exitUI() {
        // In automatic mode, leaving goes through goNextOrBack instead.
        if (isAutoCalibration) {
            return
        }
        // Leaving is refused while an unlock still awaits its time sync.
        if (isMustSetTime) {
            ViewUtil.showToast(getContext(), R.string.s_must_finish_sync_time)
            return
        }
        // 更新ui
        if (lastUI != SettingAdvancedSettingUI::class.java.simpleName) {
            pvSpCall.setLastSyncTime(System.currentTimeMillis())
            UIManager.changeUI(SettingAllSetUI::class.java, false)
        } else {
            UIManager.changeUI(SettingAdvancedSettingUI::class.java, false)
        }
        UIManager.deleteUI(SettingAdvancedAutomaticTimeUI::class.java)
    }

    /**
     * Manual mode at HOUR or START tries exitUI, then steps back; doBackNext(false) leaves both of
     * those steps unchanged. Automatic mode leaves forward through goNextOrBack(true).
     */
    override fun goBack() {
        if (!isAutoCalibration) {
            if (curStep == STEP_HOUR || curStep == STEP_START) {
                exitUI()
            }
            doBackNext(false)
        } else {
            goNextOrBack(true)
        }
    }

    private var isTwoLine: Int= 0

    /**
     * Called for every preview frame; a frame is processed only when flag is set, count > 10, no
     * frame is in flight and the unlock result has arrived.
     */
    private val previewCallback = object : Camera.PreviewCallback {
            override fun onPreviewFrame(bytes: ByteArray, camera: Camera) {

                // 跳过开头的若干帧
                if (flag) {
                    count++

                    if (count > 10 && !mIsProcessImage) {
                        if(mCanProcessImage){
                            processImage(bytes,camera)
                        }
                    }
                }
            }
        }

    /**
     * Skips the frame when camera parameters or preview size are missing, or when the scan box or
     * surface has no width yet, since the crop size would divide by or depend on zero.
     */
    private fun processImage(bytes: ByteArray, camera: Camera) {

        if (camera.parameters == null) return
        val parameters= camera.parameters
        val previewSize = parameters.previewSize
        if (previewSize == null) return

        if(mImgScanBox!!.width==0)
            return
        if(mSurfaceView!!.width==0 && mSurfaceView!!.height==0)
            return

        // Set before the async work and cleared in both the success and the error consumer, so
        // exactly one frame is in flight at a time.
        mIsProcessImage = true
        Observable.just(bytes)
                .map {// m1 获取原始数据，照片预览的图片，据此选取摄像头区域
                    // On an io thread, the NV21 bytes are wrapped, cropped to the centred square
                    // and compressed at quality 100 into inputPath.
                    val image = YuvImage(bytes, ImageFormat.NV21, previewSize.width, previewSize.height, null)
                    val bis = BufferedOutputStream(FileOutputStream(inputPath), 1024 * 512)

                    if (mRectImageWidth == 0) {
                        // The preview image is rotated 90° against the portrait surface, so image
                        // height pairs with surface width. Example: image 1280×720, box 540,
                        // surface 1080×1920 gives min(720·540/1080, 1280·540/1920) = min(360, 360)
                        // = 360.
                        mRectImageWidth = Math.min(image.height * mImgScanBox!!.width / mSurfaceView!!.width, image.width * mImgScanBox!!.width / mSurfaceView!!.height)
                    }

                    if (null == mImageRect) {
                        mImageRect = Rect()
                        // Centres the square in the image. With 1280×720 and side 360 the rect is
                        // left 460, top 180, right 820, bottom 540.
                        mImageRect!!.set((image.width - mRectImageWidth) / 2
                                , (image.height - mRectImageWidth) / 2
                                , (image.width + mRectImageWidth) / 2
                                , (image.height + mRectImageWidth) / 2)
                    }

                    image.compressToJpeg(mImageRect, 100, bis)
                    bis.flush()
                    bis.close()
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Unit> {
                    // m1 处理识别
                    var isTwoLine = 0
                    // isTwoLine is 1 only when DeviceConfig.deviceType equals that model string,
                    // otherwise 0.
                    if (DeviceConfig.deviceType== "P02A") {
                        isTwoLine = 1
                    }
                    DynamicTimeSDK.startDynamicTime(isTwoLine, calibrateTimeCallBack)

                    mIsProcessImage = false
                }, Consumer {
                    // A failed crop or write only clears the in-flight flag, so the next eligible
                    // frame is tried.
                    mIsProcessImage = false
                    it.printStackTrace()
                })
    }

    /**
     * surface 创建后申请相机权限并预览
     */
    override fun surfaceCreated(surfaceHolder: SurfaceHolder) {
        LogUtil.e(TAG, "surfaceCreated---执行")
        // The holder and mIsStartCamera are set before the permission request, so
        // grantedCameraDetail passes its guard when the permission result arrives.
        mHolder = surfaceHolder
        mIsStartCamera = true
        setGrantedPermissionType(1)
        openPermissionCamera()
    }

    override fun surfaceChanged(surfaceHolder: SurfaceHolder, i: Int, i1: Int, i2: Int) {
        LogUtil.e(TAG, "surfaceChanged---执行")
    }

    override fun surfaceDestroyed(surfaceHolder: SurfaceHolder) {
        LogUtil.e(TAG, "surfaceDestroyed---执行")
        // Clearing both flags lets the next surfaceCreated and permission grant open the camera
        // again.
        mIsStartCamera = false
        mHasSurface = false
    }

    /**
     * 计算出最佳结果
     * @param values
     * @return
     */
    private fun findBestAvgValue(values: ArrayList<Double>): Double {
        // 剔除最大差值的数据
        values.remove(findMaxDiffValue(values))
        // Drops the value farthest from the mean, drops a second one if at least three remain, and
        // averages the rest. Example with [100, 102, 104, 140]: the mean 111.5 drops 140; the mean
        // 102 drops 100 (104 ties but is not strictly farther); the result is 103. The list passed
        // in is modified.
        if (values.size >= 3) {
            values.remove(findMaxDiffValue(values))
        }
        return calcAvgValue(values)
    }

    /**
     * Requires a non-empty list. On ties the earliest value wins; if all values are equal,
     * values[0] is returned.
     */
    private fun findMaxDiffValue(values: ArrayList<Double>): Double {
        val avg = calcAvgValue(values)
        var maxDiffVal = values[0]
        var maxDiff = 0.0
        for (value in values) {
            val diff = Math.abs(avg - value)
            if (diff > maxDiff) {
                maxDiff = diff
                maxDiffVal = value
            }
        }
        return maxDiffVal
    }

    /**
     * An empty list yields NaN, since 0.0 / 0 is NaN for Double.
     */
    private fun calcAvgValue(values: ArrayList<Double>): Double {
        var total = 0.0
        for (value in values) {
            total += value
        }
        return total / values.size
    }

    /**
     * Final step of automatic mode: it stops frame processing, reduces the collected angles, sends
     * the phone time, then sends the recognized hand angles with machineTiming.
     */
    internal fun setTimeAndFinish() {
        // 这里是最终步骤
        flag = false
        LogUtil.i(TAG, "识别成功:" + mHourAnges.size)

        var hourAnglesValue = 0.0
        var minuteAnglesValue = 0.0

        // 1个结果直接使用此值，2个结果使用后者，其他都用 最优结果
        if (mHourAnges.size == 1) {
            hourAnglesValue = mHourAnges[0]
            minuteAnglesValue = mMinuteAnges[0]
        } else if (mHourAnges.size == 2) {

            hourAnglesValue = mHourAnges[1]
            minuteAnglesValue = mMinuteAnges[1]
        } else {
            hourAnglesValue = findBestAvgValue(mHourAnges)
            minuteAnglesValue = findBestAvgValue(mMinuteAnges)
        }

        val timeZone = TimeUtil.getTimeZone4City()
        // 校时
        if (!ToolUtil.checkWatchBluetoothConn(getContext(), pvBluetoothCall)) return

        val now = Calendar.getInstance()
        // Sends the phone's current date and time; the month is again shifted from the zero-based
        // Calendar value.
        pvBluetoothCall.setDateTime(pvBluetoothCallback, now.get(Calendar.YEAR),
                now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE), now.get(Calendar.SECOND), 0, 0, timeZone.get(0), timeZone.get(1), timeZone.get(2))

        // Rounds, then wraps once into 0–359; e.g. 359.6 rounds to 360 and becomes 0.
        var hourVal = Math.round(hourAnglesValue).toInt()
        var minuteVal = Math.round(minuteAnglesValue).toInt()
        LogUtil.i(TAG, "setTimeAndFinish->原始时钟转: $hourAnglesValue")
        LogUtil.i(TAG, "setTimeAndFinish->原始分钟转: $minuteAnglesValue")

        // 角度限制在 0~359
        if (hourVal >= 360) {
            hourVal -= 360
        }
        if (minuteVal >= 360) {
            minuteVal -= 360
        }

        LogUtil.i(TAG, "--------发送校时命令------时针逆时针转:" + hourVal + "度,分钟逆时针转:" + minuteVal + "度" + ", 用时: " + (System.currentTimeMillis() - passTimeStamp) / 1000 + " 秒")
        // Only for the log: 30° per hour and 6° per minute, so 95° and 200° read as 3:33.
        val hourString = hourVal / 30
        val minuteString = (minuteVal * 1.0 / 6).toInt()
        LogUtil.i(TAG, "当前识别时间:" + hourString + ":" + minuteString)

        // Sends the recognized hour and minute angles along with the current hour, minute and
        // second.
        pvBluetoothCall.machineTiming(pvBluetoothCallback, hourVal, minuteVal,
                Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE), Calendar.getInstance().get(Calendar.SECOND),2)
        // Blocks the mode switch until the MACHINE_TIME reply arrives.
        calibrationResult=true
    }

    /**
     * Negative shows the scan prompt, 0 the success text, and any other value the failure text,
     * with colour set from the same code.
     */
    private fun showFaceCalibrationResult(isSuccess: Int) {
        tv_error_tip?.setText(if (isSuccess < 0) R.string.s_put_device_into_the_scan_box else if (isSuccess == 0) R.string.s_calibrated_successful_tip else R.string.s_calibrated_failed_tip)
        DiffUIFromCustomTypeUtil.updateCalibrationResultTextColor(getContext(), tv_error_tip, isSuccess)
    }

    /**
     * Order is START → HOUR → MINUTE → SECOND (only if isShowSecond) → SYNC. Forward at SYNC stays
     * at SYNC. Back from START and HOUR stays put, MINUTE returns to HOUR, SECOND to MINUTE, and
     * SYNC to SECOND or MINUTE.
     */
    private fun doBackNext(isNext: Boolean) {
        LogUtil.i(TAG, "before: curStep is $curStep,isNext is $isNext")
        if (curStep == STEP_START) {
            curStep = if (isNext) STEP_HOUR else STEP_START
        } else if (curStep == STEP_HOUR) {
            curStep = if (isNext) STEP_MINUTE else STEP_HOUR
        } else if (curStep == STEP_MINUTE) {
            curStep = if (isNext) {
                if (isShowSecond) STEP_SECOND
                else STEP_SYNC
            } else {
                STEP_HOUR
            }
        } else if (curStep == STEP_SECOND) {
            curStep = if (isNext) STEP_SYNC else STEP_MINUTE
        } else if (curStep == STEP_SYNC) {
            curStep = if (isNext) STEP_SYNC else if (isShowSecond) STEP_SECOND else STEP_MINUTE
        }
        updateView()
        LogUtil.i(TAG, "after: curStep is $curStep,isNext is $isNext")
    }

    /**
     * Every step except SYNC draws the dial and shows the fine-tune row; HOUR uses the hour
     * background, and the other steps use the minute background. SYNC stops dial drawing and makes
     * the row INVISIBLE, so it keeps its layout space.
     */
    private fun updateView() {
        if (curStep == STEP_START) {
            atv_setting_advanced_settings_automatic_rotate?.setIsOnDraw(true)
            ll_setting_advanced_settings_automatic_reduce_increase?.visibility = View.VISIBLE
            atv_setting_advanced_settings_automatic_rotate?.setBackgroundResource(ViewUIConfigUtil.returnSettingAutomaticMinuteBG())
            tv_setting_advanced_settings_automatic_tip?.setText(R.string.s_start_calibrtae_watch)
            btn_next?.setText(R.string.s_start)
        } else if (curStep == STEP_MINUTE) {
            atv_setting_advanced_settings_automatic_rotate?.setIsOnDraw(true)
            ll_setting_advanced_settings_automatic_reduce_increase?.visibility = View.VISIBLE
            atv_setting_advanced_settings_automatic_rotate?.setBackgroundResource(ViewUIConfigUtil.returnSettingAutomaticMinuteBG())
            tv_setting_advanced_settings_automatic_tip?.setText(R.string.s_start_calibrtae1)
            btn_next?.setText(R.string.s_next)
        } else if (curStep == STEP_SECOND) {
            atv_setting_advanced_settings_automatic_rotate?.setIsOnDraw(true)
            ll_setting_advanced_settings_automatic_reduce_increase?.visibility = View.VISIBLE
            atv_setting_advanced_settings_automatic_rotate?.setBackgroundResource(ViewUIConfigUtil.returnSettingAutomaticMinuteBG())
            tv_setting_advanced_settings_automatic_tip?.setText(R.string.s_start_calibrtae1)
            btn_next?.setText(R.string.s_next)
        } else if (curStep == STEP_HOUR) {
            atv_setting_advanced_settings_automatic_rotate?.setIsOnDraw(true)
            ll_setting_advanced_settings_automatic_reduce_increase?.visibility = View.VISIBLE
            atv_setting_advanced_settings_automatic_rotate?.setBackgroundResource(ViewUIConfigUtil.returnSettingAutomaticHourBG())
            tv_setting_advanced_settings_automatic_tip?.setText(R.string.s_hands_12)
            btn_next?.setText(R.string.s_next)
        } else if (curStep == STEP_SYNC) {
            atv_setting_advanced_settings_automatic_rotate?.setIsOnDraw(false)
            ll_setting_advanced_settings_automatic_reduce_increase?.visibility = View.INVISIBLE
            atv_setting_advanced_settings_automatic_rotate?.setBackgroundResource(ViewUIConfigUtil.returnSettingAutomaticCompleteBG())
            tv_setting_advanced_settings_automatic_tip?.setText(R.string.s_hands_right_time)
            btn_next?.setText(if (ViewUIConfig.isAllview()) R.string.s_home else R.string.s_down)
        }
    }

    /**
     * The parameter name is inverted against the state it sets: true gives clock = STEP_CLOCK with
     * the start label, false gives STEP_UNCLOCK with the next label.
     */
    fun isUnlock(isUnClock: Boolean) {
        LogUtil.i(TAG, "isUnClock is $isUnClock")
        clock = if (isUnClock) STEP_CLOCK else STEP_UNCLOCK
        btn_next?.setText(if (isUnClock) R.string.s_start else R.string.s_next)
    }

    /**
     * Called from recognition state 1; it sends one small minute-hand step with a null callback.
     */
    internal fun setMinuteMoveALittle() {
        if (!ToolUtil.checkWatchBluetoothConn(getContext(), pvBluetoothCall)) return

        pvBluetoothCall.watchMoveOne(null, STEP_MINUTE, true,10)
    }

    /**
     * With Bluetooth off, automatic mode leaves through goBack, and manual mode goes straight to
     * the previous settings screen without the sync checks in exitUI.
     */
    override fun onBluetoothOff() {
        super.onBluetoothOff()
        DialogUtil.closeDialog()
        if (isAutoCalibration) {
            goBack()
        } else {
            if (lastUI != SettingAdvancedSettingUI::class.java.simpleName) {
                UIManager.changeUI(SettingAllSetUI::class.java, false)
            } else {
                UIManager.changeUI(SettingAdvancedSettingUI::class.java, false)
            }
            UIManager.deleteUI(SettingAdvancedAutomaticTimeUI::class.java)
        }
    }

    /**
     * Sends the closing move only when connected, then navigates and deletes this screen, so
     * leaving still works without a connection.
     */
    private fun goNextOrBack(isNext: Boolean) {

        if (ToolUtil.checkWatchBluetoothConnType(getContext(), pvBluetoothCall, true)){
            pvBluetoothCall.watchMoveKeep(pvBluetoothCallback, STEP_MINUTE, true,5)
        }
        commonNextOrBack(isNext)
        LogUtil.i(TAG, "goNextOrBack---pvBluetoothCall.watchMoveKeep 560")

        UIManager.deleteUI(SettingAdvancedAutomaticTimeUI::class.java)
    }

    /**
     * Returns to SettingAdvancedSettingUI if the user came from it, otherwise opens
     * SettingAllSetUI for forward and SettingConnectPairResultUI for back.
     */
    private fun commonNextOrBack(isNext: Boolean) {
        UIManager.changeUI(if (lastUI == SettingAdvancedSettingUI::class.java.simpleName) SettingAdvancedSettingUI::class.java
                else if (isNext) SettingAllSetUI::class.java
                else SettingConnectPairResultUI::class.java)
    }

    /**
     * Step values 0–3 and −1 are also passed as the hand argument of move commands. The lock
     * states 4 and 5 are kept out of that range because clock is stored apart from curStep.
     */
    companion object {
        // 校准步骤（时分秒处理）
        private val STEP_HOUR = 0
        private val STEP_MINUTE = 1
        private val STEP_SECOND = 2
        private val STEP_SYNC = 3
        // 解锁/锁定状态
        private val STEP_UNCLOCK = 4
        private val STEP_CLOCK = 5
        private val STEP_START = -1

        private val TAG = SettingAdvancedAutomaticTimeUI::class.java.simpleName
    }
}
