/*
 * Shows time format choices as rows with an image, a description and a check mark. Clicks on a row
 * go to listener with that row's position. update then clears every select flag, sets the chosen
 * one and rebinds all rows, so only one row shows a check mark.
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

class L38ITimeFormatAdapter(datas: List<CommBeans.L38ITimeFormatBeans>) : RecyclerView.Adapter<L38ITimeFormatAdapter.MyViewHolder>(),
    View.OnClickListener {

    /**
     * This is the caller's own list, not a copy, so update changes flags the caller also sees. The
     * cast throws ClassCastException unless an ArrayList was passed in.
     */
    var datas: ArrayList<CommBeans.L38ITimeFormatBeans> = datas as ArrayList<CommBeans.L38ITimeFormatBeans>

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.l38i_time_format_item, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val beans = datas[position]
        holder.item_img?.setImageResource(beans.resId!!)
        holder.item_description?.text = beans.description!! + ""
        // The position is captured at bind time. This stays correct because update rebinds every
        // row.
        holder.layout?.setOnClickListener { view ->
            if (listener != null) {
                listener?.onClick(view, position)
            }
        }
        // A null select flag, like a null resId or description, throws NullPointerException while
        // the row is bound.
        val isSelect = beans.select!!
        holder.item_select?.visibility = if (isSelect) View.VISIBLE else View.GONE
    }

    override fun onClick(v: View?) {

    }

    /**
     * With three rows and position 1, the flags become false, true, false. A position outside 0
     * until datas.size throws IndexOutOfBoundsException.
     */
    fun update(position: Int) {
        for (i in 0 until datas.size) {
            datas[i].select = false
        }
        datas[position].select = true

        notifyDataSetChanged()
    }

    interface OnItemClickListener {
        fun onClick(view: View, position: Int)
    }

    var listener: OnItemClickListener? = null

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var item_img: ImageView? = view.findViewById(R.id.item_img);
        var item_description: TextView? = view.findViewById(R.id.item_description);
        var item_select: ImageView? = view.findViewById(R.id.item_choose);
        var layout: RelativeLayout? = view.findViewById(R.id.layout);

    }
}
