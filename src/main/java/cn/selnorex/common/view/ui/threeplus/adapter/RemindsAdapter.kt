/*
 * Binds each ReminderDB row of a list view. It picks a type icon, builds a weekday label from the
 * reminder's cycle, writes the hour and minute as 12-hour text with a literal am or pm suffix, and
 * sets the on/off toggle. The icon mapping depends on deviceType, so that field must be set before
 * rows are bound. All three clickable views in a row report to the one optional Listener with the
 * row position and the clicked view, and the caller tells them apart by view.
 */
package cn.selnorex.common.view.ui.threeplus.adapter

import android.content.Context
import android.util.Log
import android.view.View

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.view.ui.threeplus.ui.datahelp.DataHelp
import cn.selnorex.common.view.ui.widget.SwipeMenuLayout
import cn.selnorex.db.mode.ReminderDB

import com.mcxtzhang.commonadapter.lvgv.CommonAdapter
import com.mcxtzhang.commonadapter.lvgv.ViewHolder
import com.xlyne.IVE.R

class RemindsAdapter(context : Context?, datas : ArrayList<ReminderDB>?, layoutId : Int) : CommonAdapter<ReminderDB>(context,datas,layoutId){
    /**
     * Refers to the datas list given to the constructor; the !! makes construction throw if datas
     * is null.
     */
    var dataList : ArrayList<ReminderDB> = datas!!
    var listener: Listener? = null
    /**
     * Chooses between the two icon mappings in convert; any value other than L28T uses the second
     * mapping.
     */
    var deviceType: String = PublicConstant.L28T


    override fun convert(viewHolder: ViewHolder?, mData: ReminderDB?, position: Int) {
        val type = mData?.type
        // For L28T, codes 4 and 5 share the wake-up icon; the other mapping puts 2 and 3 on sleep1
        // and 5 on activity1; null or unknown types fall to custom1.
        val resId = if (deviceType == PublicConstant.L28T) {
            when (type) {
                0 -> R.drawable.eat1
                1 -> R.drawable.medicine1
                2 -> R.drawable.activity1
                3 -> R.drawable.sleep1
                4, 5 -> R.drawable.wake_up1
                else -> R.drawable.custom1
            }

        } else {
            when (type) {
                0 -> R.drawable.eat1
                1 -> R.drawable.medicine1
                2, 3 -> R.drawable.sleep1
                4 -> R.drawable.wake_up1
                5 -> R.drawable.activity1
                else -> R.drawable.custom1
            }
        }

        val cycle = mData!!.cycle
        // cycle must be non-null, and weekString is read by character position, so it needs at
        // least seven characters or substring throws.
        val weekString = DataHelp.getWeekString(cycle!!)
        val printCycle = StringBuffer()
        // Only an all-ones string becomes the every_day label; otherwise characters are read from
        // the last back to the first, e.g. "0000011" yields reminder_m then reminder_tu.
        if (weekString == "1111111"){
            printCycle.append(mContext.getString(R.string.every_day))
        } else {
            if (weekString.substring(6, 7) == "1") {
                printCycle.append(" ")
                printCycle.append(mContext.getString(R.string.reminder_m))
            }
            if (weekString.substring(5, 6) == "1") {
                printCycle.append(" ")
                printCycle.append(mContext.getString(R.string.reminder_tu))
            }
            if (weekString.substring(4, 5) == "1") {
                printCycle.append(" ")
                printCycle.append(mContext.getString(R.string.reminder_w))
            }
            if (weekString.substring(3, 4) == "1") {
                printCycle.append(" ")
                printCycle.append(mContext.getString(R.string.reminder_th))
            }
            if (weekString.substring(2, 3) == "1") {
                printCycle.append(" ")
                printCycle.append(mContext.getString(R.string.reminder_f))
            }
            if (weekString.substring(1, 2) == "1") {
                printCycle.append(" ")
                printCycle.append(mContext.getString(R.string.reminder_sa))
            }
            if (weekString.substring(0, 1) == "1") {
                printCycle.append(" ")
                printCycle.append(mContext.getString(R.string.reminder_su))
            }
        }

        // Each day label was appended after a space, so trim removes the leading one; a single
        // trailing space is then added back.
        viewHolder?.setText(R.id.item_tv_remind_cycle, printCycle.toString().trim() + " ")
        viewHolder?.setImageResource(R.id.item_iv_type, resId)
        //闹钟的时间显示
        Log.e("BluetoothManager", "hour = ${mData.hour}")
        var minutePrint = ""
        var timeType = ""
        val hour = mData.hour
        // Converts the hour to 12-hour text: 0 gives "12:" am, 12 gives "12:" pm, 1-11 stay as
        // they are, and 13-23 have 12 subtracted, e.g. 15 gives "03:" with " pm"; single digits
        // are zero-padded.
        when {
            hour == 0 -> {
                timeType = " am"
                minutePrint += "12:"
            }
            hour == 12 -> {
                timeType = " pm"
                minutePrint += "12:"
            }
            hour < 12 -> {
                timeType = " am"
                minutePrint += if (hour < 10) "0$hour:" else "$hour:"
            }
            hour in 13..23 -> {
                val hour2 = hour - 12
                timeType = " pm"
                minutePrint += if (hour2 < 10) "0$hour2:" else "$hour2:"
            }
            hour > 24 -> {
                timeType = " pm"
                minutePrint += "12:"
            }
        }
        val min = mData.min
        // Minutes are zero-padded and end in a space, e.g. 5 gives "05 ", so 15:05 shows "03:05 "
        // followed by " pm".
        val minute = if (min < 10) "0$min " else "$min "
        val printMinute: String = minutePrint + minute
        // isCheck must be non-null, because setChecked below forces it with !!.
        val booleanValue = mData.isCheck
        //设置闹钟开关状态
        viewHolder?.setChecked(R.id.item_tb_select_state, booleanValue!!)
        //设置闹钟的时间
        viewHolder?.setText(R.id.item_tv_remind_name, "$printMinute$timeType")
        // The listener is read when the click happens, so a listener set after binding still
        // receives it; position is the value captured at this bind.
        viewHolder?.setOnClickListener(R.id.item_content3,object : View.OnClickListener{
            override fun onClick(view: View?) {
                if (listener != null) {
                    // getView is forced non-null here, so the row layout must contain
                    // item_content3.
                    listener?.currentPositiom(position,viewHolder?.getView(R.id.item_content3)!!,viewHolder)
                }
            }
        })
        viewHolder?.setOnClickListener(R.id.btnDelete,object : View.OnClickListener{
            override fun onClick(view: View?) {
                if (listener != null){
                    listener?.currentPositiom(position,viewHolder.getView(R.id.btnDelete),viewHolder)
                }
            }
        })
        viewHolder?.setOnClickListener(R.id.item_tb_select_state,object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (listener != null){
                    listener?.currentPositiom(position,viewHolder.getView(R.id.item_tb_select_state),viewHolder)
                }

            }
        })
        //关闭已展开的侧滑菜单
        val cache = SwipeMenuLayout.getViewCache()
        // getViewCache may return null; when it holds a layout, quickClose runs on it at every row
        // bind.
        cache?.quickClose()

    }
    /**
     * Receives every click from a row; implementers tell the content area, delete button and
     * toggle apart by the view passed in.
     */
    interface Listener{
        fun currentPositiom(position:Int, v:View, viewHolder: ViewHolder?)
    }

}
