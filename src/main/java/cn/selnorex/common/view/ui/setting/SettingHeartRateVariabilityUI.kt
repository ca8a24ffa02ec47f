/*
 * Shows the latest heart rate variability (fatigue) value as a marker on a four-band scale and
 * plots one day's stored mood records on a curve chart. A measurement turns a watch switch on,
 * shows a progress dialog, then re-reads the switch one second after each successful read until
 * pvSpCall.hrvSwitch reads off. After that it fetches the record count and the mood records and
 * saves them on an IO thread. Every success or failure path ends in checkMeasureSuccess, which
 * compares the stored last HRV time with the one captured when the value was loaded. mHandler
 * exists only while a dialog is live, and clearing it stops the polling.
 */
package cn.selnorex.common.view.ui.setting

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.model.ActivityDetailPoint
import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.UnitUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.custom.CurveDetailChart
import cn.selnorex.common.view.ui.dialog.HeartRateVariabilityDialog
import cn.selnorex.db.mode.MoodDB
import cn.selnorex.presenter.implement.PBluetooth
import cn.selnorex.presenter.interfaces.PVBluetoothCallback.BluetoothCommandType
import cn.selnorex.presenter.logic.SyncBluetoothDataNew
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.presenter.util.TimeUtil
import com.xlyne.IVE.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.litepal.LitePal

/**
 * description: Heart rate variability details
 */
class SettingHeartRateVariabilityUI(context: Context) : BaseUI(context) {
    /**
     * One shared instance is posted every time, so removeCallbacksAndMessages(null) on mHandler
     * cancels any pending poll.
     */
    private val mRunnable = GetSwitchRunnable()
    private var mTextMeasure: TextView? = null
    private var mImgMeasure: ImageView? = null
    private var mLayoutFloatHrv: RelativeLayout? = null
    private var mTextHrvValue: TextView? = null
    private var mImgHrvTip: ImageView? = null
    private var mImgPrevDate: ImageView? = null
    private var mImgNextDate: ImageView? = null
    private var mTextDate: TextView? = null
    private var mDetailChart: CurveDetailChart? = null
    /**
     * Copied from pvSpCall.lastFatigue; a negative value means there is nothing to show, and the
     * floating marker is hidden.
     */
    private var mHrvValue: Int = 0
    /**
     * Snapshot taken in loadHrvNum and compared in checkMeasureSuccess; it is refreshed on
     * success, so a second measurement is judged against the newer time.
     */
    private var mLastHrvTime: Long = 0
    /**
     * Created lazily in loadHrvMeasureDialog and nulled on pause or dialog dismiss; because posts
     * go through ?., a late GET_SWITCH success after that schedules nothing.
     */
    private var mHandler: Handler? = null
    private var mHeartDialog: HeartRateVariabilityDialog? = null
    /**
     * Millisecond instant of the day shown on the chart, moved one day per arrow press.
     */
    private var mCurrTime: Long = 0
    /**
     * Step passed to the latest loadHrvChart call, not the distance from today;
     * checkMeasureSuccess redraws the chart only when it is 0.
     */
    private var mOffset: Int = 0

    override fun getID(): String {
        return ID.SETTING_HEART_RATE_VARIABILITY
    }

    override fun init() {
        initView()
    }

    public override fun initData() {
        loadHrvNum()
        // Offset 0 resets the chart to the current day.
        loadHrvChart(0)
    }

    override fun onPause() {
        super.onPause()
        if (mHandler != null) {
            // Cancels a pending poll so the measurement loop cannot run after this screen leaves.
            mHandler!!.removeCallbacksAndMessages(null)
            mHandler = null
        }
        UIManager.deleteUI(javaClass)
    }

    private fun initView() {
        middle = View.inflate(context, R.layout.ui_setting_heart_rate_variability, null) as ViewGroup
        mTextMeasure = middle?.findViewById<View>(R.id.text_measure) as TextView?
        mImgMeasure = middle?.findViewById<View>(R.id.img_measure) as ImageView?
        mLayoutFloatHrv = middle?.findViewById<View>(R.id.layout_float_hrv) as RelativeLayout?
        mTextHrvValue = middle?.findViewById<View>(R.id.text_last_hrv) as TextView?
        mImgHrvTip = middle?.findViewById<View>(R.id.img_tip) as ImageView?
        mImgPrevDate = middle?.findViewById<View>(R.id.img_prev_date) as ImageView?
        mImgNextDate = middle?.findViewById<View>(R.id.img_next_date) as ImageView?
        mTextDate = middle?.findViewById<View>(R.id.text_date) as TextView?
        mDetailChart = middle?.findViewById<View>(R.id.cdc_activity_detail_sport) as CurveDetailChart?

        setOnClickListener(mTextMeasure, mImgMeasure, mImgPrevDate, mImgNextDate)
    }

    override fun goBack() {
        super.goBack()
        UIManager.changeUI(SettingAdvancedSettingUI::class.java)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.img_measure, R.id.text_measure -> sendMeasureHrvStart()
            // Arrows step mCurrTime back or forward by one day from the day already shown.
            R.id.img_prev_date -> loadHrvChart(-1)
            R.id.img_next_date -> loadHrvChart(1)
            else -> {
            }
        }
    }

    public override fun onBluetoothSuccess(bluetoothCommandType: BluetoothCommandType) {
        when (bluetoothCommandType) {
        //Gets whether the mood and fatigue switch is turned on
            BluetoothCommandType.GET_SWITCH -> {
                // The runnable reads the cached switch state one second later and either polls
                // again or moves on to fetching data.
                mHandler?.postDelayed(mRunnable, 1000)
            }
        //The mood and fatigue on/off has been set successfully
            BluetoothCommandType.SET_SWITCH -> {
                LogUtil.i(TAG, "设置心率变异性开关成功")
            }
        //Obtained the number of mood fatigue items successfully
            BluetoothCommandType.GET_ALL_DATA_TYPE_COUNT -> {
                LogUtil.i(TAG, "获取情绪疲劳度条数成功")
                // Without per-device state the record count is unknown, so the measurement is
                // finished by the time comparison alone.
                val bluetoothVar = PBluetooth.getBluetoothVarByMAC(deviceMac)
                if (bluetoothVar == null) {
                    checkMeasureSuccess()
                    return
                }
                if (bluetoothVar.moodCount > 0) {
                    pvBluetoothCall.getMoodData(pvBluetoothCallback, bluetoothVar.moodCount)
                } else {
                    checkMeasureSuccess()
                }
            }
            BluetoothCommandType.GET_MOOD_DATA -> {
                LogUtil.i(TAG, "获取情绪疲劳度数据成功")
                // saveMoodData's result is ignored; the main-thread step runs only after the save
                // returns, so the stored last HRV time can already be compared.
                Observable.just(Any()).map { SyncBluetoothDataNew.saveMoodData(deviceMac) }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe {
                            EventBus.getDefault().post(89)
                            checkMeasureSuccess()
                        }
            }
            else -> {
            }
        }
    }

    public override fun onBluetoothFail(bluetoothCommandType: BluetoothCommandType) {
        when (bluetoothCommandType) {
        //Fail to get mood fatigue switch
            BluetoothCommandType.GET_SWITCH -> {
                checkMeasureSuccess()
            }
        //Failed to turn on mood fatigue switch
            BluetoothCommandType.SET_SWITCH -> {
                // A failed switch-on never starts polling, so the dialog is marked failed directly
                // instead of running the time check.
                mHeartDialog?.updateFail()
            }
        //Failed to get number of mood fatigue data
            BluetoothCommandType.GET_ALL_DATA_TYPE_COUNT -> {
                LogUtil.i(TAG, "获取情绪疲劳度条数失败")
                checkMeasureSuccess()
            }
        //Failed to get mood fatigue data
            BluetoothCommandType.GET_MOOD_DATA -> {
                LogUtil.i(TAG, "获取情绪疲劳度数据失败")
                checkMeasureSuccess()
            }
            else -> {
            }
        }
    }

    /**
     * Load heart rate variability value
     */
    private fun loadHrvNum() {
        mHrvValue = pvSpCall.lastFatigue
        //The time of the last data
        mLastHrvTime = pvSpCall.lastHrvTime
        // Scale is four equal bands across the screen minus 40dp. Example: 1080 px at density 3
        // gives w = (1080 - 120) / 4 = 240, and value 25 lands at 240 + 5/10 * 240 = 360 px, plus
        // the 6dp (18 px) margin, for a leftMargin of 378.
        val screenW = AppUtil.getScreenWidthAndHeight(context)[0]
        val w = ((screenW - UnitUtil.dp2px(context, 40f)) * 1f) / 4
        val marginL = UnitUtil.dp2px(context, 6f)
        if (mHrvValue >= 0) {
            mLayoutFloatHrv?.visibility = View.VISIBLE
            mTextHrvValue?.text = mHrvValue.toString() + ""
            var l = 0f
            // Each range is stretched linearly over one band, so the bands have equal width but
            // cover 21, 10, 17 and 208 values.
            if (mHrvValue < 21) {          //0-20
                l = mHrvValue * 1f / 20 * w
                mImgHrvTip?.setImageResource(R.mipmap.hr_bad_tip)
            } else if (mHrvValue < 31) {   //21-30
                l = w + (mHrvValue - 20) * 1f / 10 * w
                mImgHrvTip?.setImageResource(R.mipmap.hr_middle_tip)
            } else if (mHrvValue < 48) {   //31-47
                l = w * 2f + (mHrvValue - 30) * 1f / 18 * w
                mImgHrvTip?.setImageResource(R.mipmap.hr_good)
            } else if (mHrvValue <= 255) { //48-255
                l = w * 3 + (mHrvValue - 47) * 1f / 207 * w
                mImgHrvTip?.setImageResource(R.mipmap.hr_perfect)
            }
            // The cast needs the marker's parent to be a LinearLayout; the margin is written into
            // the existing params object.
            val layoutParams = mLayoutFloatHrv?.layoutParams as LinearLayout.LayoutParams
            layoutParams.leftMargin = (l + marginL).toInt()
        } else {
            mLayoutFloatHrv?.visibility = View.GONE
        }
    }

    private fun loadHrvChart(offset: Int) {
        mOffset = offset
        if (offset == 0) {
            mCurrTime = System.currentTimeMillis()
        } else {
            // 24*60*60*1000 is 86,400,000, which fits in Int, so one-day steps do not overflow
            // before widening to Long.
            mCurrTime = mCurrTime + offset * 24 * 60 * 60 * 1000
        }
        // The resource string supplies the date layout; the yyyy, MM and dd tokens are inserted
        // into it to build the SimpleDateFormat pattern.
        val sFormat = String.format(Locale.CHINA, context.getString(R.string.s_hrv_date),
                "yyyy", "MM", "dd")
        val date = SimpleDateFormat(sFormat, Locale.CHINA).format(mCurrTime)
        mTextDate?.text = date

        val c = Calendar.getInstance()
        c.timeInMillis = mCurrTime
        //The starting time
        val start = TimeUtil.getDayStartTimeStampNew(c)
        //End time (the last 1 second of the day)
        val end = start + 24 * 60 * 60 - 1
        //Query the mood data of the day
        val list = LitePal.where("timeStamp >= ? and timeStamp <= ?", "" + start, "" + end)
                .find(MoodDB::class.java)
        val pointList = ArrayList<ActivityDetailPoint>()
        if (list != null && list.size > 0) {
            for (activity in list) {
                val time = activity.timeStamp
                val `val` = activity.fatigue.toFloat()
                pointList.add(ActivityDetailPoint(time, `val`))
            }
        }
        // The second bounds are narrowed to Int for the chart's x range.
        mDetailChart?.setData(pointList, PublicConstant.ACTIVITY_DETAIL_HEART_RATE, PublicConstant.DATE_TYPE_DAY, start.toInt(), end.toInt(), 1,
                255, 0)
    }

    /**
     * Start measuring heart rate variability (fatigue value)
     */
    private fun sendMeasureHrvStart() {
        // Nothing happens unless the watch is connected; the dialog opens right after the switch
        // command is sent, without waiting for its result.
        if (ToolUtil.checkWatchBluetoothConn(context, pvBluetoothCall)) {
            pvBluetoothCall.setSwitchSetting(pvBluetoothCallback, 21, true)
            //Pop dialog
            loadHrvMeasureDialog()
        }
    }

    /**
     * Load heart rate variability measurement dialog
     */
    private fun loadHrvMeasureDialog() {
        if (mHandler == null) {
            // Polling needs a handler, and onPause or a dismiss may have cleared the previous one.
            mHandler = Handler()
        }
        val activity = context as Activity
        val fragmentManager = activity.fragmentManager
        if (mHeartDialog != null) {
            // Removes any earlier dialog fragment so only one measurement dialog is attached.
            fragmentManager.beginTransaction().remove(mHeartDialog).commit()
        }
        mHeartDialog = HeartRateVariabilityDialog()
        mHeartDialog?.setOnDissmissListener {
            // Dismiss stops polling and nulls the dialog, so later Bluetooth callbacks update
            // nothing.
            if (mHeartDialog != null) {
                fragmentManager.beginTransaction().remove(mHeartDialog).commit()
            }
            LogUtil.i(TAG, "心率变异性对话框已关闭")
            mHandler?.removeCallbacksAndMessages(null)
            mHandler = null
            mHeartDialog = null
        }
        mHeartDialog?.show(activity.fragmentManager, "HeartRateVariabilityDialog")

        //Read the closed state of mood and fatigue again to see whether it has been actually turned on
        if (ToolUtil.checkWatchBluetoothConn(context, pvBluetoothCall, true)) {
            pvBluetoothCall.getSwitchSetting(pvBluetoothCallback)
        } else {
            // Without a connection the check runs at once and normally reports failure, because no
            // new time has been stored.
            checkMeasureSuccess()
        }
    }

    /**
     * Verify that a heart rate variability measurement was successful
     */
    private fun checkMeasureSuccess() {
        //If the time is different, it means that a new set of data is measured
        if (pvSpCall.lastHrvTime != mLastHrvTime) {
            // loadHrvNum also refreshes mLastHrvTime, so repeating the check without new data
            // reports failure.
            mHeartDialog?.updateSucces()
            loadHrvNum()
            if (mOffset == 0) {
                loadHrvChart(0)
            }
        } else {
            mHeartDialog?.updateFail()
        }
    }

    /**
     * Get current on/off status
     */
    inner class GetSwitchRunnable : Runnable {
        /**
         * When connected, an off switch means the watch has finished and the data is fetched; an
         * on switch is read again, and that success schedules this runnable once more.
         */
        override fun run() {
            if (ToolUtil.checkWatchBluetoothConn(context, pvBluetoothCall, false)) {
                if (!pvSpCall.hrvSwitch) {  //Off, need to get the number of mood fatigue items
                    pvBluetoothCall.getAllDataTypeCount(pvBluetoothCallback)
                } else {
                    pvBluetoothCall.getSwitchSetting(pvBluetoothCallback)
                }
            } else {
                // A lost connection ends the loop with the time comparison.
                checkMeasureSuccess()
            }
        }
    }

    companion object {
        private val TAG = SettingHeartRateVariabilityUI::class.java.simpleName
    }
}
