/*
 * Lists vibration types, each row showing its type text and a check mark when selected. Row clicks
 * are passed to listener with the bound position. update makes one row the only selected one and
 * redraws the whole list.
 */
package cn.selnorex.common.view.ui.threeplus.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.selnorex.common.view.ui.threeplus.model.CommBeans

import com.xlyne.IVE.R

class L38IVibrationAdapter(data: List<CommBeans.L38IVibrationBeans>) : RecyclerView.Adapter<L38IVibrationAdapter.MyViewHolder>() {

    /**
     * This is the caller's list, not a copy, and it must be an ArrayList or the cast throws.
     */
    var datas: ArrayList<CommBeans.L38IVibrationBeans> = data as ArrayList<CommBeans.L38IVibrationBeans>

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.l38i_vibration_item, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    fun update(position: Int) {
        for (i in 0 until datas.size) {
            datas[i].select = false
        }
        datas[position].select = true

        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val beans = datas[position]
        // Prefixing "" turns the type into a string. A null type still throws through !!.
        holder.type?.text = "" + beans.type!!
        holder.select?.visibility = if (beans.select!!) View.VISIBLE else View.GONE
        // The click reports the position from bind time. When listener is null, nothing happens.
        holder.item?.setOnClickListener { view ->
            if (listener != null) {
                listener?.onClick(view, position)
            }
        }
    }

    interface OnClickListener {
        fun onClick(view: View, position: Int)
    }

    var listener: OnClickListener? = null

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var type: TextView? = itemView.findViewById(R.id.vibration_tv)
        var select: ImageView? = itemView.findViewById(R.id.vibration_iv)
        var item: RelativeLayout? = itemView.findViewById(R.id.item)
    }
}
