/*
 * Binds each ReminderDB row of a list view with a type icon chosen by deviceType, a weekday label
 * built from the cycle, the reminder time and the on/off toggle. Unlike RemindsAdapter, the time
 * follows timeFormat: 1 gives 24-hour text, and any other value gives 12-hour text with localized
 * am and pm strings. All labels are resolved through getString. timeFormat and deviceType are read
 * during convert, so rows that were already bound keep their text until they are bound again.
 * Every click in a row goes to the single optional Listener with the row position and the clicked
 * view.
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

class RemindsNewAdapter(context : Context?, datas : ArrayList<ReminderDB>?, layoutId : Int) : CommonAdapter<ReminderDB>(context,datas,layoutId){
    /**
     * 1 selects 24-hour display; 0 and every other value select 12-hour display.
     */
    var timeFormat=0
    var dataList : ArrayList<ReminderDB> = datas!!
    var listener: Listener? = null
    var deviceType: String = PublicConstant.L28T


    /**
     * Throws on a null argument because of the !!.
     */
    fun setTimeFormat(timeFormat: Int?) {
        this.timeFormat = timeFormat!!
    }

    /**
     * Resolves a string resource through the base adapter's mContext.
     */
    fun getString(id:Int):String{
       return mContext.getString(id)
    }
    override fun convert(viewHolder: ViewHolder?, mData: ReminderDB?, position: Int) {

        val type = mData?.type
        // Same icon mapping as RemindsAdapter: L28T gives wake_up1 to codes 4 and 5, the other
        // mapping gives sleep1 to 2 and 3, and null or unknown types get custom1.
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
        // cycle must be non-null, and weekString needs at least seven characters or the substring
        // calls below throw.
        val weekString = DataHelp.getWeekString(cycle!!)
        val printCycle = StringBuffer()

        // An all-ones string becomes s_reminder_every_day; otherwise characters are read from last
        // to first, e.g. "0000011" yields reminder_m then reminder_tu.
        if (weekString == "1111111"){
            printCycle.append(getString(R.string.s_reminder_every_day))
        }else{
            if (weekString.substring(6, 7) == "1") {
                // Each label carries its own trailing space, so the text has no leading space but
                // ends with one; it is not trimmed.
                printCycle.append(getString(R.string.reminder_m) + " ")
            }
            if (weekString.substring(5, 6) == "1") {
                printCycle.append(getString(R.string.reminder_tu) + " ")
            }
            if (weekString.substring(4, 5) == "1") {
                printCycle.append(getString(R.string.reminder_w) + " ")
            }
            if (weekString.substring(3, 4) == "1") {
                printCycle.append(getString(R.string.reminder_th) + " ")
            }
            if (weekString.substring(2, 3) == "1") {
                printCycle.append(getString(R.string.reminder_f) + " ")
            }
            if (weekString.substring(1, 2) == "1") {
                printCycle.append(getString(R.string.reminder_sa) + " ")
            }
            if (weekString.substring(0, 1) == "1") {
                printCycle.append(getString(R.string.reminder_su) + " ")
            }
        }
        viewHolder?.setText(R.id.item_tv_remind_cycle, printCycle.toString() )
        viewHolder?.setImageResource(R.id.item_iv_type, resId)
        //闹钟的时间显示
        Log.e("BluetoothManager", "hour = ${mData.hour}")
        var minutePrint = ""
        var timeType = ""
        val hour = mData.hour
        //24小时
        if (timeFormat == 1) {
            // 24-hour mode only zero-pads the hour, e.g. 7 gives "07:", and leaves timeType empty.
            minutePrint = if (hour < 10) "0$hour:" else "$hour:"
        } else {//12小时
            // 12-hour mode: 0 and 12 both show "12:" with s_am and s_pm respectively, 1-11 keep
            // their value, and any hour above 12 has 12 subtracted, e.g. 18 gives "06:" with s_pm.
            when {
                hour == 0 -> {
                    timeType = " "+getString(R.string.s_am)
                    minutePrint += "12:"
                }
                hour == 12 -> {
                    timeType = " "+getString(R.string.s_pm)
                    minutePrint += "12:"
                }
                hour < 12 -> {
                    timeType = " "+getString(R.string.s_am)
                    minutePrint += if (hour < 10) "0$hour:" else "$hour:"
                }
                hour > 12 -> {
                    val hour2 = hour - 12
                    timeType = " "+getString(R.string.s_pm)
                    minutePrint += if (hour2 < 10) "0$hour2:" else "$hour2:"
                }
            }
        }


        val min = mData.min
        // Minutes are padded to two digits plus a trailing space, e.g. 9 gives "09 ", so 18:09
        // reads "18:09 " in 24-hour mode.
        val minute = if (min < 10) "0$min " else "$min "
        val printMinute: String = minutePrint + minute
        // Only 12-hour mode appends timeType, which starts with a space before the localized am or
        // pm string.
        if (timeFormat == 1) {
            viewHolder?.setText(R.id.item_tv_remind_name, "$printMinute")
        } else {
            viewHolder?.setText(R.id.item_tv_remind_name, "$printMinute$timeType")
        }
        val booleanValue = mData.isCheck
        // isCheck must be non-null or the !! throws.
        viewHolder?.setChecked(R.id.item_tb_select_state, booleanValue!!)

        // The listener is checked at click time, and position is the value captured when this row
        // was bound.
        viewHolder?.setOnClickListener(R.id.item_content3,object : View.OnClickListener{
            override fun onClick(view: View?) {
                if (listener != null) {

                    listener?.currentPositiom(position,viewHolder?.getView(R.id.item_content3)!!,viewHolder)

                }
            }
        });
        viewHolder?.setOnClickListener(R.id.btnDelete,object : View.OnClickListener{
            override fun onClick(view: View?) {
                if (listener != null){
                    listener?.currentPositiom(position,viewHolder.getView(R.id.btnDelete),viewHolder)
                }
            }
        })
        //设置闹钟状态改变通知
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
     * One callback serves the content area, delete button and toggle; implementers distinguish
     * them by the view argument.
     */
    interface Listener{
        fun currentPositiom(position:Int, v: View, viewHolder: ViewHolder?)
    }

}
