/*
 * Shows the reminder (alarm) list for the connected watch and keeps it in step with the device
 * over Bluetooth. Opening the screen asks the watch for its reminder count. A count result then
 * requests the reminders, and a successful fetch reloads the list from the local database through
 * initData. Row taps toggle, delete or edit a reminder. Toggle and delete send a command and show
 * a progress dialog that onBluetoothResult closes. Edit and the add button open
 * AddReminderActivity with request code 10010, and result codes 200 and 202 reload the list. The
 * watch uses one of two protocols, chosen by pvSpCall.getIs42P(): ReminderExBT for 42P and
 * ReminderBT otherwise.
 */
package cn.selnorex.common.view.ui.threeplus.ui.commenu

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.bluetooth.implement.MBluetooth
import cn.selnorex.bluetooth.mode.ReminderBT
import cn.selnorex.bluetooth.mode.ReminderExBT
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToastUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.clickUtils
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.threeplus.adapter.RemindsNewAdapter
import cn.selnorex.common.view.ui.threeplus.ui.home.MainUI
import cn.selnorex.db.mode.ReminderDB
import cn.selnorex.presenter.implement.PBluetooth
import cn.selnorex.presenter.interfaces.PVBluetoothCallback
import com.mcxtzhang.commonadapter.lvgv.ViewHolder
import com.xlyne.IVE.R
import java.io.Serializable
import java.util.Comparator

/**
 *
 * @desc : 闹钟
 */
class CommenuRemindsUI(context: Context) : BaseUI(context) {

    /**
     * View references bound in init from the commenu_reminds_ui layout; they stay null until init
     * runs.
     */
    var reminder_btn: Button? = null
    var remind_recylerview: ListView? = null
    var reminder_no_data : RelativeLayout?=null
    var tv_remind_count: TextView? = null
    /**
     * 各个设备的最大提醒数量
     */
    var MAX_REMINDER_COUNT = 6
    /** 提醒条数 **/
    var mCurentRemindCount = 0
    /**
     * Rebuilt on every initData call around the freshly loaded dataList.
     */
    var adapter: RemindsNewAdapter? = null
    /** 是否第一次下发 **/
    var isFirstSend: Boolean = false
    /**
     * Replaced as a whole in initData by the database list; the listener reads rows by position
     * from it, so positions match the list the adapter was built with.
     */
    var dataList : ArrayList<ReminderDB> = ArrayList()
    /**
     * Handles the toggle, delete and edit controls inside each adapter row; the clicked view's id
     * selects the action.
     */
    var listener = object : RemindsNewAdapter.Listener{
        override fun currentPositiom(position: Int, view: View, holder: ViewHolder?) {
            // A tap is dropped unless clickUtils.isFastClick() returns true.
            if (! clickUtils.isFastClick()){
                return
            }
            val remind = dataList!![position]
            when(view.id) {
                R.id.item_tb_select_state -> { // 开关
                    // When disconnected, the toggle is not queued: a failure toast shows and a
                    // reconnect to the saved MAC starts.
                    if (! pvBluetoothCall.isConnect()) {
                        ToastUtil.showToast(context as Activity, R.string.s_failed)
                        pvBluetoothCall?.connect(pvSpCall.getMAC())
                        return
                    }
                    // Copies the stored reminder's fields into a Bluetooth model before building
                    // the command.
                    val newReminder = ReminderBT()
                    newReminder.index = remind.id
                    newReminder.watchRemindId = remind.watchRemindId
                    newReminder.hour = remind.hour
                    newReminder.min = remind.min
                    newReminder.type = remind.type
                    newReminder.enable = remind.getIsCheck()
                    newReminder.content = remind.content
                    newReminder.cycle = remind.cycle

                    // This overwrites the enable value set above with the inverse of the stored
                    // switch. For example, a reminder stored as on is sent with enable false. The
                    // local record is not changed here; it is reloaded after the CHANGE_REMINDER
                    // result.
                    newReminder.enable = remind.isCheck().not()            // 开关状态

                    // The extended model carries the watch-side id and a time list holding a
                    // single hour/minute entry.
                    if (pvSpCall.getIs42P()) {
                        val reminderBt = ReminderExBT.Builder()
                                .id(newReminder.watchRemindId)
                                .index(newReminder.index)
                                .customType(newReminder.content)
                                .cycle(newReminder.cycle)
                                .enable(newReminder.enable)
                                .type(newReminder.type)
                                .timeList(arrayListOf(ReminderExBT.Time(newReminder.hour, newReminder.min)))
                                .build()
                        pvBluetoothCall.changeReminder(pvBluetoothCallback, reminderBt, pvSpCall.getMAC())
                    } else {
                        // The older protocol path passes the same ReminderBT as both reminder
                        // arguments.
                        pvBluetoothCall?.changeReminder(pvBluetoothCallback, newReminder, newReminder)
                    }
                    // Non-cancelable dialog that stays up until onBluetoothResult calls
                    // DialogUtil.closeDialog().
                    DialogUtil.showProgressDialog(context, context.resources.getString(R.string.s_data_sync), false, false)
                }
                R.id.btnDelete -> {
                    // Delete needs Bluetooth switched on first, then an active connection; each
                    // failure shows its own toast.
                    if (!ToolUtil.checkBluetoothState(context)) {
                        ToastUtil.showToast(context as Activity, R.string.s_enable_bluetooth_tip_1)
                        return
                    }
                    if (! pvBluetoothCall.isConnect()) {
                        ToastUtil.showToast(context as Activity, R.string.s_calibrated_failed_tip)
                        pvBluetoothCall?.connect(pvSpCall.getMAC())
                        return
                    }
                    if (pvSpCall.getIs42P()) {                                                      // 新的删除 新的闹钟赋值id字段 删除的时候手表端取此id判断是否存在闹钟
                        // A reminder with no watch-assigned id (0) is skipped silently, with no
                        // command and no dialog.
                        if (remind.watchRemindId == 0) {
                            return
                        }
                        pvBluetoothCall?.deleteReminder(pvBluetoothCallback, ReminderExBT.Builder()
                                .id(remind.watchRemindId)
                                .index(remind.remindId)
                                .build(), pvSpCall.getMAC())
                    } else {
                        // The older protocol identifies the reminder by its index, time, switch
                        // state, content and cycle, not by a watch id.
                        val remindBt = ReminderBT()
                        remindBt.index = remind.id
                        remindBt.hour = remind.hour
                        remindBt.min = remind.min
                        remindBt.enable = remind.getIsCheck()
                        remindBt.content = remind.content
                        remindBt.cycle = remind.cycle
                        if (remindBt.hour == 24) {
                            // 兼容下12:00 pm
                            remindBt.hour = 0
                        }
                        pvBluetoothCall?.deleteReminder(pvBluetoothCallback, remindBt)
                    }
                    DialogUtil.showProgressDialog(context, context.resources.getString(R.string.s_data_sync), false, false)
                }
                R.id.item_content3 -> {  /** 修改 **/
                    // The record is passed under the key "data". Request code 10010 is the one
                    // onActivityResult checks.
                    bundle = Bundle()
                    bundle?.putSerializable("data" , remind as Serializable)
                    val intent = Intent(context , AddReminderActivity::class.java)
                    intent.putExtras(bundle)
                    activity.startActivityForResult(intent,10010)
                }
            }
        }

    } as RemindsNewAdapter.Listener

    companion object {
        val TAG = "CommenuRemindsUI"
    }


    /**
     * Identifies this screen to the UI manager.
     */
    override fun getID(): String {
        return ID.COMMENUREMINDSUI
    }

    /**
     * Builds the view and wires the add button, then starts the device sync. The list itself is
     * filled later, when GET_REMINDER succeeds and calls initData.
     */
    override fun init() {
        val rootView = View.inflate(context, R.layout.commenu_reminds_ui, null)
        middle = rootView as ViewGroup
        reminder_btn = middle?.findViewById(R.id.reminder_btn)
        remind_recylerview = middle?.findViewById(R.id.reminder_recylerview)
        reminder_no_data = middle?.findViewById(R.id.reminder_no_data)
        tv_remind_count = middle?.findViewById(R.id.tv_remind_count)

        setOnClickListener(reminder_btn)

        getReminder()
    }

    /**
     * Reloads the list from the local database and rebinds the adapter. The reconnect attempt at
     * the start is not awaited.
     */
    override fun initData() {
        if (! pvBluetoothCall.isConnect()) {
            pvBluetoothCall?.connect(pvSpCall?.getMAC())
        }
        // The device type is only logged and handed to the adapter; the limit below stays 6 for
        // every type.
        val deviceType = pvSpCall?.getDeviceType()                                                  // 设备类型
        LogUtil.e(TAG, "deviceType = $deviceType")

        MAX_REMINDER_COUNT = 6
        tv_remind_count?.text = tv_remind_count?.text.toString().replace("10", "10")


        // The cast assumes the database call returns an ArrayList.
        dataList = pvDbCall?.getReminderList() as ArrayList<ReminderDB>
        if (dataList.size > 0) {
            reminder_no_data?.visibility = View.GONE
        } else if (dataList.size == 0) {
            reminder_no_data?.visibility = View.VISIBLE
        }
        // Mirrors the number of locally stored reminders.
        mCurentRemindCount = dataList.size
        adapter = RemindsNewAdapter(context, dataList , R.layout.remind_item_ui)
        adapter?.setTimeFormat(pvSpCall?.getTimeFormat())
        adapter?.deviceType = pvSpCall.getDeviceType()
        remind_recylerview?.adapter = adapter!!
        adapter?.notifyDataSetChanged()
        adapter?.listener = listener
        LogUtil.e(TAG, "remindList.size = ${dataList.size}")
        LogUtil.e(TAG , "  " + dataList)

    }

    /**
     * Handles the add button. It checks Bluetooth and the connection, then asks the watch how many
     * reminders it holds before opening the add screen.
     */
    override fun onClick(v: View) {
        if (! clickUtils.isFastClick()) {
            return
        }
        if (! ToolUtil.checkBluetoothState(context)) {
            ToastUtil.showToast(R.string.s_open_bluetooth_tip)
            return
        }
        if (!PBluetooth.isConnect()) {
            ToastUtil.showToast(R.string.device_is_disconnected)
            return
        }
        DialogUtil.showLoadingDialog(context)
        // The button stays unfocusable while the count request runs. onFail restores it, and so
        // does a task run one second after the add screen opens.
        reminder_btn?.isFocusable =false
        pvBluetoothCall.getReminderCount(object : PVBluetoothCallback {
            override fun onSuccess(objects: Array<Any?>?, len: Int, dataType: Int, mac: String?, bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType?) {
                // The count is read from the per-MAC state in MBluetooth, not from the callback
                // arguments. For example, with MAX_REMINDER_COUNT 6, a count of 6 gives 6 >= 6, so
                // a toast names the limit and no add screen opens.
                val count = MBluetooth.getBluetoothVarByMAC(pvSpCall.getMAC()).remindCount
                if (count >= MAX_REMINDER_COUNT) {
                    ToastUtil.showToast(context as Activity, context.getString(R.string.reminder_list_max, MAX_REMINDER_COUNT.toString()))
                    DialogUtil.closeDialog()
                    return
                }
                val intent = Intent(context , AddReminderActivity::class.java)
                activity.startActivityForResult(intent,10010)
                // The loading dialog closes one second after the activity is started, not at once.
                Handler().postDelayed({
                    DialogUtil.closeDialog()
                    reminder_btn?.isFocusable =true
                },1000)
            }

            override fun onFail(mac: String?, bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType?) {
                DialogUtil.closeDialog()
                reminder_btn?.isFocusable =true
                ToastUtil.showToast(R.string.s_failed)
            }

        })
    }

    /**
     * Clears the first-send flag and returns to MainUI.
     */
    override fun goBack() {
        isFirstSend = false
        UIManager.changeUI(MainUI::class.java , false)
    }

    /**
     * Receives the results of commands sent with pvBluetoothCallback. Any open dialog is closed
     * first, whatever the command type.
     */
    override fun onBluetoothResult(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType, isSuccess: Boolean) {
        DialogUtil.closeDialog()
        when(bluetoothCommandType) {
            PVBluetoothCallback.BluetoothCommandType.GET_REMINDER_COUNT -> {            // 提醒条数获取
                if (isSuccess) {
                    val count = MBluetooth.getBluetoothVarByMAC(pvSpCall.getMAC()).remindCount

                    LogUtil.e(TAG, "获取条数成功！！ = $count")
                    // A count of 0 sends no further request.
                    if (count  > 0) {
                        if (pvSpCall.getIs42P()) {
                            // The 42P path uses getReminderNew with the argument 2; the older path
                            // passes the count it just read.
                            pvBluetoothCall.getReminderNew(pvBluetoothCallback, 2, pvSpCall.getMAC())
                        } else {
                            pvBluetoothCall.getReminder(pvBluetoothCallback, count, pvSpCall.getMAC())
                        }
                    }

                } else {
                    LogUtil.e(TAG, "获取条数失败")
                    ToastUtil.showToast(R.string.s_failed)
                }

            }
            PVBluetoothCallback.BluetoothCommandType.GET_REMINDER              -> {            // 获取提醒 成功或失败
                if (isSuccess) {
                    LogUtil.e(TAG, "获取提醒数据成功")
                    // A successful fetch reloads the list from the database.
                    initData()
                } else {
                    LogUtil.e(TAG, "获取提醒数据失败！！")
                }
            }
            PVBluetoothCallback.BluetoothCommandType.CHANGE_REMINDER           -> {            // 修改提醒
                if (isSuccess) {
                    LogUtil.e(TAG ,"修改提醒成功")
                } else {
                    LogUtil.e(TAG ,"修改提醒失败")
                }
                // The list is reloaded on success and on failure, so the row shows the stored
                // switch state either way.
                initData()
            }
            PVBluetoothCallback.BluetoothCommandType.DELETE_A_REMINDER         -> {            // 删除提醒
                if (isSuccess) {
                    LogUtil.e(TAG, "删除提醒成功")
                    initData()
                } else {
                    LogUtil.e(TAG, "删除提醒失败")
                }
                // After any delete result, a fresh sync starts from the count request.
                getReminder()
            }
            else -> {}
        }
    }

    /**
     * Starts the two-step sync: a count request first, whose result in onBluetoothResult triggers
     * the reminder fetch. When disconnected, it only starts a reconnect and sends nothing. Only
     * the 42P path shows a loading dialog.
     */
    fun getReminder() {
        if (pvSpCall.getIs42P()) {
            if (! pvBluetoothCall.isConnect()) {
                pvBluetoothCall?.connect(pvSpCall?.getMAC())
                return
            }
            DialogUtil.showLoadingDialog(context)
            pvBluetoothCall?.getReminderCountNew(pvBluetoothCallback, pvSpCall?.getMAC())
        } else {
            if (! pvBluetoothCall.isConnect()) {
                pvBluetoothCall?.connect(pvSpCall?.getMAC())
                return
            }
            pvBluetoothCall?.getReminderCount(pvBluetoothCallback, pvSpCall?.getMAC())
        }
    }


    /**
     * Handles results from the add and edit screens, both started with request code 10010. Result
     * codes 200 (add) and 202 reload the list; any other code changes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 10010) {
            when (resultCode) {
                200 -> {/** 添加 **/
                    initData()
                }
                202 -> {
                    initData()
                }
            }
        }
    }

    private val reminderComparator  = Comparator<ReminderDB>(fun(db: ReminderDB?, db1: ReminderDB?): Int {
        if (db1 == null) {
            throw NullPointerException();
        } else {
            val lid = db1.getId();
            val rid = db?.getId() ?: throw NullPointerException();
            return lid.compareTo(rid);
        }
    }) ;

}
