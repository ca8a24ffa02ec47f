/*
 * Binds one workout record per row. Each row shows the start time in 24-hour or 12-hour form,
 * depending on PSP.timeFormat. Distance appears in miles or kilometres according to unit, along
 * with steps, calories, average heart rate and duration. Only the last row shows ll_last_data.
 * update replaces the list contents in place and redraws every row. unit is read on every bind, so
 * changing it only takes effect for rows bound afterwards.
 */
package cn.selnorex.common.view.ui.threeplus.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.selnorex.db.mode.RealTimeSportDB
import cn.selnorex.presenter.implement.PSP

import com.xlyne.IVE.R

import java.text.SimpleDateFormat
import java.util.TimeZone

class L42AWordOutAdapter(data: List<RealTimeSportDB>) : RecyclerView.Adapter<L42AWordOutAdapter.MyViewHolder>() {

    /**
     * This is the caller's own list, and update clears and refills it. The cast requires an
     * ArrayList.
     */
    var datas: ArrayList<RealTimeSportDB> = data as ArrayList<RealTimeSportDB>
    // 1 = 英里
    var unit = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.workouts_data_list, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val realTimeSportDB = datas[position]
        val ll_last_data = holder.ll_last_data
        // Only the final row shows this block. A single-item list shows it on row 0.
        if (position == datas.size - 1) {
            ll_last_data?.visibility = View.VISIBLE
        } else {
            ll_last_data?.visibility = View.GONE
        }
        // 设置时间格式，24小时或者是12小时
        val formatter = SimpleDateFormat("HH")
        val formatter1: SimpleDateFormat
        val workouts_time: String?
        if (PSP.timeFormat == 1) {
            formatter1 = SimpleDateFormat("dd/MM/yyyy HH:mm")
            workouts_time = formatter1.format(java.lang.Long.valueOf(realTimeSportDB.startTimeStamp) * 1000L)
            holder.tv_work_time?.text = workouts_time
        } else {
            formatter1 = SimpleDateFormat("dd/MM/yyyy hh:mm")
            formatter.timeZone = TimeZone.getDefault()
            formatter1.timeZone = TimeZone.getDefault()
            var hourString = formatter.format(java.lang.Long.valueOf(realTimeSportDB.startTimeStamp) * 1000L)
            val hour = Integer.parseInt(hourString)
            workouts_time = formatter1.format(java.lang.Long.valueOf(realTimeSportDB.startTimeStamp) * 1000L)
            hourString = ""
            // The suffix comes from the 24-hour hour. Hours 0 to 11 give AM and 12 to 23 give PM.
            // For example, 13:05 is shown as 01:05 PM.
            if (hour == 0) {
                hourString = "AM"
            } else if (hour == 12) {
                hourString = "PM"
            } else if (hour > 12) {
                hourString = "PM"
            } else {
                hourString = "AM"
            }
            holder.tv_work_time?.text = workouts_time + " " + hourString
        }
        //计算距离
        var distance = realTimeSportDB.distance.toDouble()
        var disMile: String
        val disKm: String
        // distance is divided by 1.609 and then by 1000, which treats it as metres. For example,
        // 5000 becomes about 3.107 and is shown as "3.1" in miles, or "5.0" in kilometres. Both
        // branches end up in disMile.
        if (unit == 1) {
            //英里
            distance /= 1.609
            distance /= 1000.0
            disMile = distance.toString()
            disMile = getFormatOneData(disMile)
        } else {
            //公里
            distance /= 1000.0
            disKm = distance.toString()
            disMile = getFormatOneData(disKm)
        }

        holder.tv_workouts_step?.text = realTimeSportDB.step.toString()
        //TODO 卡路里的转换标准
        holder.tv_workouts_cal?.text = (realTimeSportDB.calories / 1000).toString()
        holder.tv_workouts_distance?.text = disMile
        holder.tv_workouts_heart?.text = realTimeSportDB.heartRateAvg.toString()
        // sportTime is divided by 60, for example 125 becomes 2.
        holder.tv_workouts_timer?.text = (realTimeSportDB.sportTime / 60).toString()
    }

    /**
     * 截取一个数据 保留1位小数
     */
    fun getFormatOneData(data: String): String {
        // The string is cut one character past the dot without rounding, so "3.1075" becomes
        // "3.1". A string without a dot returns an empty string. If the dot is the last character,
        // substring throws and "0" is returned.
        var strReturn = ""
        var index: Int
        if (data.contains(".")) {
            index = data.indexOf(".") + 2
            try {
                strReturn = data.substring(0, index)
            } catch (e: Exception) {
                strReturn = "0"
            }

        }
        return strReturn
    }

    interface OnClickListener {
        fun onClick(view: View, position: Int)
    }


    //英里转公里
    fun Mile2KM(aMile: Double): Double {
        // Zero or negative input gives 0.0. Otherwise the value is multiplied by 1.609, so 2.0
        // becomes 3.218.
        return if (aMile <= 0) 0.0 else aMile * 1.609
    }

    /**
     * The new list is copied into the existing datas rather than replacing it. This assumes the
     * argument is a different list, because if it were the same list, clear would empty it before
     * addAll runs.
     */
    fun update(datas: ArrayList<RealTimeSportDB>) {
        this.datas.clear()
        this.datas.addAll(datas)
        notifyDataSetChanged()
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tv_work_time: TextView? = itemView.findViewById(R.id.tv_work_time)

        var tv_workouts_step: TextView? = itemView.findViewById(R.id.tv_workouts_step)

        var tv_workouts_cal: TextView? = itemView.findViewById(R.id.tv_workouts_cal)

        var tv_workouts_distance: TextView? = itemView.findViewById(R.id.tv_workouts_distance)

        var tv_workouts_timer: TextView? = itemView.findViewById(R.id.tv_workouts_timer)

        var tv_workouts_heart: TextView? = itemView.findViewById(R.id.tv_workouts_heart)

        var tv_workouts_no_data: TextView? = itemView.findViewById(R.id.tv_workouts_no_data)

        var rl_workouts_data: RelativeLayout? = itemView.findViewById(R.id.rl_workouts_data)

        var ll_last_data: LinearLayout? = itemView.findViewById(R.id.ll_last_data)

        var iv_line: ImageView? = itemView.findViewById(R.id.iv_line)
    }

    /**
     * item的点击事件监听
     */
    var listener: OnClickListener? = null
}
