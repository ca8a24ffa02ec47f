/*
 * Lets the user pick step, active-minute, distance, calorie and sleep goals on a wheel and writes
 * the changed ones to the connected band over Bluetooth. initData reads the stored goals, turns
 * each one into a wheel index and loads the option lists. Tapping a goal row sets
 * CURRENT_GOAL_TYPE and opens the wheel, whose listener records a pending index; ok commits the
 * pending indices to the cached ones and cancel rolls them back. goSave compares each committed
 * choice with the stored goal, sends only the ones that differ and counts them, and
 * onBluetoothResult matches the replies against that count and stores each accepted value. The
 * counters and CURRENT_GOAL_TYPE are shared by these calls and are reset after the last reply or
 * when the screen is left.
 */
package cn.selnorex.common.view.ui.threeplus.ui.commenu

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.device.DeviceConfig
import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToastUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.custom.ProfileWheelView
import cn.selnorex.common.view.ui.threeplus.ui.ApptentiveManager
import cn.selnorex.common.view.ui.threeplus.ui.datahelp.DataHelp
import cn.selnorex.common.view.ui.threeplus.ui.home.MainUI
import cn.selnorex.presenter.interfaces.PVBluetoothCallback

import com.xlyne.IVE.R

/**
 * Keeps two indices per goal type: a pending one that the wheel moves, and a committed cache that
 * labels and saves read.
 */
class CommenuGoalsUI(context: Context) : BaseUI(context) {
    override fun init() {
        val view = View.inflate(context, R.layout.commenu_goals_ui, null)
        // The inflated layout becomes middle, and every findViewById call below searches it, so
        // this assignment has to come first.
        middle = view as ViewGroup

        rl_step = middle?.findViewById(R.id.rl_step)
        rl_minutes = middle?.findViewById(R.id.rl_minutes)
        rl_distance = middle?.findViewById(R.id.rl_distance)
        rl_calories = middle?.findViewById(R.id.rl_calories)
        rl_sleep = middle?.findViewById(R.id.rl_sleep)
        goal_bar_step_val = middle?.findViewById(R.id.goal_bar_step_val)
        goal_bar_active_minutes_val = middle?.findViewById(R.id.goal_bar_active_minutes_val)
        goal_bar_distance_val = middle?.findViewById(R.id.goal_bar_distance_val)
        goal_bar_calories_val = middle?.findViewById(R.id.goal_bar_calories_val)
        goal_bar_sleep_val = middle?.findViewById(R.id.goal_bar_sleep_val)
        line_act = middle?.findViewById(R.id.line_act)

        select_view_content = middle?.findViewById(R.id.select_view_content)
        cancel = middle?.findViewById(R.id.cancel)
        ok = middle?.findViewById(R.id.ok)
        goal_view = middle?.findViewById(R.id.goal_view)

        setOnClickListener(rl_step, rl_minutes, rl_distance, rl_calories, rl_sleep, ok, cancel)
        // Only devices without protocol-set support ask the band for its goals first. The loading
        // dialog shown here is closed by the GET_GOAL_SETTING branch of onBluetoothResult, which
        // then calls initData to redraw with the fetched values.
        if (!DeviceConfig.isSupportProtocolSet()) {
            if (ToolUtil.checkWatchBluetoothConn(context, pvBluetoothCall)) {
                DialogUtil.showLoadingDialog(context, true)
                pvBluetoothCall.getGoal(pvBluetoothCallback)
            }
        }

    }

    /**
     * A row tap records which goal the wheel now edits, so that goalsListener and ok know which
     * pending index and which label to touch.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.rl_step -> {
                CURRENT_GOAL_TYPE = CURRENT_GOAL_STEP
                setGoalListValue(stepGoalList, stepGoalPositionCache)
            }
            R.id.rl_minutes -> {
                CURRENT_GOAL_TYPE = CURRENT_GOAL_ACTIVITY
                setGoalListValue(activityGoalList, activityGoalPositionCache)
            }
            R.id.rl_distance -> {
                CURRENT_GOAL_TYPE = CURRENT_GOAL_DIATANCE
                setGoalListValue(distanceGoalList, distanceGoalPositionCache)
            }
            R.id.rl_calories -> {
                CURRENT_GOAL_TYPE = CURRENT_GOAL_CAL
                setGoalListValue(calGoalList, calGoalPositionCache)
            }
            R.id.rl_sleep -> {
                CURRENT_GOAL_TYPE = CURRENT_GOAL_SLEEP
                setGoalListValue(sleepGoalList, sleepGoalPositionCache)
            }

            // Cancel throws away wheel moves by copying all five committed caches back over the
            // pending indices.
            R.id.cancel -> {
                select_view_content?.visibility = View.GONE
                stepGoalPosition = stepGoalPositionCache
                activityGoalPosition = activityGoalPositionCache
                distanceGoalPosition = distanceGoalPositionCache
                calGoalPosition = calGoalPositionCache
                sleepGoalPosition = sleepGoalPositionCache
            }
            // Ok commits all five pending indices, but it refreshes only the label of the goal
            // being edited. For example, after the step wheel is scrolled to index 9, the step
            // label shows stepGoalList[9].
            R.id.ok -> {
                select_view_content?.visibility = View.GONE
                stepGoalPositionCache = stepGoalPosition
                activityGoalPositionCache = activityGoalPosition
                distanceGoalPositionCache = distanceGoalPosition
                calGoalPositionCache = calGoalPosition
                sleepGoalPositionCache = sleepGoalPosition
                if (CURRENT_GOAL_TYPE == CURRENT_GOAL_STEP) {
                    goal_bar_step_val?.text = stepGoalList[stepGoalPositionCache]
                } else if (CURRENT_GOAL_TYPE == CURRENT_GOAL_ACTIVITY) {
                    goal_bar_active_minutes_val?.text = activityGoalList[activityGoalPositionCache]
                } else if (CURRENT_GOAL_TYPE == CURRENT_GOAL_DIATANCE) {
                    goal_bar_distance_val?.text = distanceGoalList[distanceGoalPositionCache]
                } else if (CURRENT_GOAL_TYPE == CURRENT_GOAL_CAL) {
                    goal_bar_calories_val?.text = calGoalList[calGoalPositionCache]
                } else if (CURRENT_GOAL_TYPE == CURRENT_GOAL_SLEEP) {
                    goal_bar_sleep_val?.text = sleepGoalList[sleepGoalPositionCache]
                }

            }
        }
    }

    /**
     * Committed wheel indices. goSave and onBluetoothResult read the goal values from these.
     */
    var sleepGoalPositionCache: Int = 0
    var calGoalPositionCache: Int = 0
    var distanceGoalPositionCache: Int = 0
    var activityGoalPositionCache: Int = 0
    var stepGoalPositionCache: Int = 0
    /**
     * Pending wheel indices, written by goalsListener and either committed or rolled back by ok or
     * cancel.
     */
    var sleepGoalPosition: Int = 0
    var calGoalPosition: Int = 0
    var distanceGoalPosition: Int = 0
    var activityGoalPosition: Int = 0
    var stepGoalPosition: Int = 0

    var select_view_content: RelativeLayout? = null
    var cancel: TextView? = null
    var ok: TextView? = null
    var goal_view: ProfileWheelView? = null

    var rl_step: RelativeLayout? = null
    var rl_minutes: RelativeLayout? = null
    var rl_distance: RelativeLayout? = null
    var rl_calories: RelativeLayout? = null
    var rl_sleep: RelativeLayout? = null
    var goal_bar_step_val: TextView? = null
    var goal_bar_active_minutes_val: TextView? = null
    var goal_bar_distance_val: TextView? = null
    var goal_bar_calories_val: TextView? = null
    var goal_bar_sleep_val:TextView? = null
    var line_act:TextView? = null

    /**
     * Codes for CURRENT_GOAL_TYPE. The value -1 means no goal is being edited, and in that case
     * goalsListener records nothing.
     */
    val CURRENT_GOAL_STEP = 1
    val CURRENT_GOAL_ACTIVITY = 2
    val CURRENT_GOAL_DIATANCE = 3
    val CURRENT_GOAL_CAL = 4
    val CURRENT_GOAL_SLEEP = 5
    var CURRENT_GOAL_TYPE = -1

    /**
     * Option lists for the wheel. They stay empty until initData fills them from DataHelp.
     */
    var stepGoalList = ArrayList<String>()
    var activityGoalList = ArrayList<String>()
    var distanceGoalList = ArrayList<String>()
    var calGoalList = ArrayList<String>()
    var sleepGoalList = ArrayList<String>()


    /**
     * Every call loads the list and the selected index into the wheel, then toggles the picker
     * panel. A row tap while the panel is open closes it instead of switching goals.
     */
    fun setGoalListValue(list: ArrayList<String>, position: Int) {
        goal_view?.setData(list, position, true, true, 8)
        if (select_view_content?.visibility != View.GONE) {
            select_view_content?.visibility = View.GONE
        } else {
            select_view_content?.visibility = View.VISIBLE
        }
    }

    /**
     * Stores the wheel's position as the pending index of the goal currently being edited.
     * initData attaches this listener.
     */
    var goalsListener: ProfileWheelView.OnItemSelectedListener = object : ProfileWheelView.OnItemSelectedListener {
        override fun onItemSelected(view: ProfileWheelView, data: Any, position: Int) {
            if (CURRENT_GOAL_TYPE == CURRENT_GOAL_STEP) {
                stepGoalPosition = position

            } else if (CURRENT_GOAL_TYPE == CURRENT_GOAL_ACTIVITY) {
                activityGoalPosition = position

            } else if (CURRENT_GOAL_TYPE == CURRENT_GOAL_DIATANCE) {
                distanceGoalPosition = position
            } else if (CURRENT_GOAL_TYPE == CURRENT_GOAL_CAL) {
                calGoalPosition = position
            } else if (CURRENT_GOAL_TYPE == CURRENT_GOAL_SLEEP) {
                sleepGoalPosition = position

            }
        }
    }

    override fun getID(): String {
        return ID.COMMENUGOALSUI
    }

    /**
     * count is the number of set commands sent by the current save. responseCount and failedCount
     * tally their replies.
     */
    var count: Int = 0
    var responseCount: Int = 0
    var failedCount: Int = 0
    /**
     * While the picker panel is open, save only closes it and leaves the pending indices
     * uncommitted.
     */
    override fun goSave() {
        AppUtil.closeInputMethod(context, middle)
        if (select_view_content?.visibility == View.GONE) {
            // If Bluetooth is off or the band is disconnected, save stops before sending any
            // command and leaves the counters unchanged.
            if (!ToolUtil.checkBluetoothState(context)) {
                ToastUtil.showToast(context as Activity, R.string.need_open_bluetooth_tip)
                return
            }
            if (!pvBluetoothCall.isConnect) {
                ToastUtil.showToast(context as Activity, R.string.device_disconnected_tip)
                return
            }
            //设置步数
            val stepGoal = pvSpCall?.getStepGoal()
            // The committed index selects a list entry, and that entry is parsed as the number
            // sent to the band.
            var stepGoal2 = stepGoalList[stepGoalPositionCache].toInt()
            // A goal is sent only when it differs from the stored one. Each send raises count, so
            // onBluetoothResult knows how many replies to wait for.
            if (stepGoal != stepGoal2) {
                count++
                pvBluetoothCall?.setStepGoal(pvBluetoothCallback, stepGoal2, pvSpCall.mac)

            }
            //in order to support L28T skip the steup command
            if (pvSpCall.getDeviceType() != PublicConstant.getL28T()) {
                //设置运动时间
                val sportTimeGoal = pvSpCall?.getSportTimeGoal()
                var activityGoal2 = activityGoalList[activityGoalPositionCache].toInt()
                if (sportTimeGoal != activityGoal2) {
                    count++
                    pvBluetoothCall?.setSportTimeGoal(pvBluetoothCallback, activityGoal2, pvSpCall.mac)
                }
            }
            //设置里程
            val distanceGoal = pvSpCall?.getDistanceGoal()
            var distanceGoal2 = distanceGoalList[distanceGoalPositionCache].toInt()
            if (distanceGoal != distanceGoal2) {
                count++
                pvBluetoothCall?.setDistanceGoal(pvBluetoothCallback, distanceGoal2, pvSpCall.mac)
            }

            //设置卡路里
            val caloriesGoal = pvSpCall.getCaloriesGoal()
            var caloriesGoal2 = calGoalList[calGoalPositionCache].toInt()
            if (caloriesGoal != caloriesGoal2) {
                count++
                pvBluetoothCall.setCaloriesGoal(pvBluetoothCallback, caloriesGoal2, pvSpCall.mac)
            }

            //设置睡眠
            val sleepGoal = pvSpCall.getSleepGoal()
            var sleepGoal2 = sleepGoalList[sleepGoalPositionCache].toInt()
            if (sleepGoal != sleepGoal2) {
                count++
                pvBluetoothCall?.setSleepGoal(pvBluetoothCallback, sleepGoal2, pvSpCall.mac)
            }

            // When count is 0, nothing was sent and success is shown at once. Otherwise the
            // progress dialog stays open until the last reply closes it.
            if (count == 0) {
                ToastUtil.showToast(context as Activity, R.string.s_successful)
            } else {
                DialogUtil.showProgressDialog(context, context.resources.getString(R.string.s_data_sync), false, false)
            }
        } else {
            select_view_content?.visibility = View.GONE
        }

    }

    override fun onBluetoothResult(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType, isSuccess: Boolean) {
        // Every set-goal reply counts, so the dialog closes once count replies have arrived; the
        // success toast and saveNewGoals follow only when no reply failed. The counters are then
        // cleared for the next save.
        if (bluetoothCommandType == PVBluetoothCallback.BluetoothCommandType.SET_STEP_GOAL || bluetoothCommandType == PVBluetoothCallback.BluetoothCommandType.SET_SPORT_TIME_GOAL
                || bluetoothCommandType == PVBluetoothCallback.BluetoothCommandType.SET_DISTANCE_GOAL || bluetoothCommandType == PVBluetoothCallback.BluetoothCommandType.SET_CALORIES_GOAL
                || bluetoothCommandType == PVBluetoothCallback.BluetoothCommandType.SET_SLEEP_GOAL) {
            responseCount++
            if (!isSuccess) failedCount++
            if (responseCount == count) {
                DialogUtil.closeDialog()
                if (failedCount == 0) {
                    ApptentiveManager.saveNewGoals(context)
                    ToastUtil.showToast(context as Activity, R.string.s_successful)
                }
                responseCount = 0
                count = 0
                failedCount = 0
            }
        }
        // Each accepted command stores the value at the committed index as it stands when the
        // reply arrives. The next goSave then treats that goal as unchanged.
        when (bluetoothCommandType) {
            PVBluetoothCallback.BluetoothCommandType.SET_STEP_GOAL -> {
                if (isSuccess) pvSpCall?.setStepGoal(stepGoalList[stepGoalPositionCache].toInt())
            }
            PVBluetoothCallback.BluetoothCommandType.SET_SPORT_TIME_GOAL -> {
                if (isSuccess) pvSpCall?.setSportTimeGoal(activityGoalList[activityGoalPositionCache].toInt())
            }
            PVBluetoothCallback.BluetoothCommandType.SET_DISTANCE_GOAL -> {
                if (isSuccess) pvSpCall?.setDistanceGoal(distanceGoalList[distanceGoalPositionCache].toInt())
            }
            PVBluetoothCallback.BluetoothCommandType.SET_CALORIES_GOAL -> {
                if (isSuccess) pvSpCall?.setCaloriesGoal(calGoalList[calGoalPositionCache].toInt())
            }
            PVBluetoothCallback.BluetoothCommandType.SET_SLEEP_GOAL-> {
                if (isSuccess) pvSpCall?.setSleepGoal(sleepGoalList[sleepGoalPositionCache].toInt())
            }
            // This is the reply to the goal request sent from init.
            PVBluetoothCallback.BluetoothCommandType.GET_GOAL_SETTING->{
                DialogUtil.closeDialog()
                initData()
            }
            else -> {}
        }
    }

    override fun initData() {
        // A connection attempt starts when the band is not connected, but reading the stored goals
        // goes on regardless.
        if (!pvBluetoothCall.isConnect) {
            pvBluetoothCall?.connect(pvSpCall.mac)
        }
        val stepGoal = pvSpCall.getStepGoal()
        val activityGoal = pvSpCall.getSportTimeGoal()
        val distanceGoal = pvSpCall.getDistanceGoal()
        val calGoal = pvSpCall.getCaloriesGoal()
        val sleepGoal = pvSpCall.getSleepGoal()
        LogUtil.e(TAG, "stepGoal = $stepGoal,activityGoal = $activityGoal," +
                "distanceGoal = $distanceGoal,calGoal = $calGoal,sleepGoal =" + sleepGoal)
        // Each stored goal is turned back into a list index. For example, step 8000 gives 7,
        // activity 30 gives 1, distance 5 gives 4, calories 300 gives 5 and sleep 8 gives 7.
        // Integer division truncates, so step 8500 also gives 7, and a goal of 0 gives -1.
        stepGoalPosition = stepGoal / 1000 - 1
        stepGoalPositionCache = stepGoalPosition
        activityGoalPosition = activityGoal / 15 - 1
        activityGoalPositionCache = activityGoalPosition
        distanceGoalPosition = distanceGoal - 1
        distanceGoalPositionCache = distanceGoalPosition
        calGoalPosition = calGoal / 50 - 1
        calGoalPositionCache = calGoalPosition
        sleepGoalPosition = sleepGoal - 1
        sleepGoalPositionCache = sleepGoalPosition
        // The labels show the stored numbers directly, not list entries.
        goal_bar_step_val?.text = stepGoal.toString()
        goal_bar_active_minutes_val?.text = activityGoal.toString()
        goal_bar_distance_val?.text = distanceGoal.toString()
        goal_bar_calories_val?.text = calGoal.toString()
        goal_bar_sleep_val?.text = sleepGoal.toString()
        // The lists are loaded after the indices are set, and ok, goSave and onBluetoothResult use
        // those indices to read from them.
        stepGoalList = DataHelp.getStepGoalsString()
        distanceGoalList = DataHelp.getDistanceGoalsString()
        calGoalList = DataHelp.getCalGoalsString()
        sleepGoalList = DataHelp.getSleepGoalsString()
        activityGoalList = DataHelp.getActivityGoalsString()
        //Hide the activity funtion if device support the healthband(L28T)
        when (pvSpCall.getDeviceType()!!) {
            PublicConstant.getL28T() -> {
                rl_minutes?.visibility = View.GONE
                line_act?.visibility = View.GONE
            }
            PublicConstant.getL38I(),PublicConstant.getL42A(),"Xlyne_L42A" -> {
                rl_minutes?.visibility = View.VISIBLE
                line_act?.visibility = View.VISIBLE
            }
            else -> {

            }
        }
        // The listener is attached only here, so wheel moves made before initData runs are not
        // recorded.
        goal_view?.setOnItemSelectedListener(goalsListener)
    }

    /**
     * Back closes an open picker first. Leaving the screen switches to MainUI, clears the edit
     * type and save counters, and removes this UI from UIManager.
     */
    override fun goBack() {
        if (select_view_content?.visibility == View.VISIBLE) {
            select_view_content?.visibility = View.GONE
        } else {
            UIManager.changeUI(MainUI::class.java, false)
            CURRENT_GOAL_TYPE = -1
            responseCount = 0
            count = 0
            failedCount = 0
            UIManager.deleteUI(CommenuGoalsUI::class.java)
        }


    }

    companion object {
        /**
         * Tag for the goal log line in initData.
         */
        var TAG = "运动目标设置"
    }
}
