/*
 * Shows scanned devices in a RecyclerView, one row per entry of list, and keeps at most one entry
 * selected. Selection is stored in each bean's isSelect flag. updateDeviceState rewrites these
 * flags and redraws the list. onBindViewHolder turns the flag into a visible check icon and a
 * highlighted row. Taps are passed to the registered OnItemClickListener with the bound position.
 * Selection changes only through updateDeviceState.
 */
package cn.selnorex.common.view.ui.threeplus.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.selnorex.common.view.ui.threeplus.model.CommBeans

import com.xlyne.IVE.R

class DeviceScannAdapter constructor(datas: ArrayList<CommBeans.ScannDevicesBeans>) : RecyclerView.Adapter<DeviceScannAdapter.ViewHolder>() {

    var list: ArrayList<CommBeans.ScannDevicesBeans> = datas

    var listener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.scann_device_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Clears every flag, then negates the one at position. That flag was just cleared, so the
     * negation always sets it to true and exactly one row ends up selected. A position outside 0
     * until list.size throws.
     */
    fun updateDeviceState(position: Int) {
        for (i in 0 until list.size) {
            list[i].isSelect = false
        }
        list[position].isSelect = !list[position].isSelect
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var bean: CommBeans.ScannDevicesBeans = list[position]
        // deivceName must be non-null, otherwise the !! below throws. Only the displayed text
        // changes: a name containing BASIC is shown with LITE, and the bean keeps its original
        // name.
        var deivceName: String? = bean.deivceName
        // BASIC devices are shown under the LITE name
        if (deivceName?.contains("BASIC")!!) {
            deivceName = bean.deivceName?.replace("BASIC", "LITE")
        }
        holder.device?.text = deivceName
        // Both branches set the icon visibility and the background, because a recycled holder may
        // still show the state of a row bound earlier.
        if (bean.isSelect) {
            holder.isSelect?.visibility = View.VISIBLE
            holder.item?.setBackgroundColor(Color.parseColor("#1AFFFFFF"))
        } else {
            holder.isSelect?.visibility = View.GONE
            holder.item?.background = null
        }

        // The position is captured at bind time and passed unchanged to the listener. The listener
        // is read when the tap happens, so one set after binding still receives clicks.
        holder.item?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                if (listener!=null){
                    listener?.ClickListener(holder!!,position)
                }
            }
        })
    }

    fun setOnItemClickListener(lister:OnItemClickListener){
        listener = lister
    }

    inner class ViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var device: TextView? = null
        var isSelect: ImageView? = null
        var item:RelativeLayout? = null

        init {
            device = itemView.findViewById<TextView>(R.id.device_name)
            isSelect = itemView.findViewById<ImageView>(R.id.is_select)
           item= itemView.findViewById<RelativeLayout>(R.id.item)
        }
    }

    interface  OnItemClickListener{
        fun ClickListener(view: ViewHolder,position:Int)
    }
}
