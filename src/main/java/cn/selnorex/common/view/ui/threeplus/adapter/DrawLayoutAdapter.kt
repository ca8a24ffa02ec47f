/*
 * Fills a RecyclerView with icon-and-text rows built from L38ITimeFormatBeans, using the
 * drawlayout_item layout. update replaces the whole backing list and redraws every row. Taps on a
 * row's item view go, with the bound position, to the listener set through setOnItemClickListener.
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

class DrawLayoutAdapter  constructor(datas: List<CommBeans.L38ITimeFormatBeans>): RecyclerView.Adapter<DrawLayoutAdapter.ViewHolder>() {
    /**
     * The constructor argument must be an ArrayList at runtime, otherwise this cast throws
     * ClassCastException.
     */
    var datas: ArrayList<CommBeans.L38ITimeFormatBeans> = datas as ArrayList<CommBeans.L38ITimeFormatBeans>
    var listener: onItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.drawlayout_item, parent, false)
        return ViewHolder(itemView)
    }

    /**
     * Empties the list held so far, then keeps a reference to data itself instead of a copy. Later
     * changes made to data through that reference appear on the next redraw.
     */
    fun update(data: ArrayList<CommBeans.L38ITimeFormatBeans>) {
        if (this.datas.size > 0) {
            this.datas.clear()
        }
        this.datas = data
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: onItemClickListener) {
        this.listener = listener
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var bean = datas[position]

        // Each bean needs a non-null resId and description, or !! throws during binding. Joining
        // the description to an empty string gives its text form for the TextView.
        holder.resId?.setImageResource(bean.resId!!)
        holder.description?.text = "" + bean.description!!

        // The listener is read when the tap happens, so one registered after binding still gets
        // the click along with this row's position.
        holder.item?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                if (listener!=null){
                    listener?.clickListener(holder,position)
                }
            }
        })
    }

    inner class ViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var resId: ImageView? = null
        var description: TextView? = null
        var item:RelativeLayout? = null

        init {

            resId = itemView.findViewById<ImageView>(R.id.type)
            description = itemView.findViewById<TextView>(R.id.description)
            item = itemView.findViewById<RelativeLayout>(R.id.item)
        }
    }

    interface  onItemClickListener{
        fun clickListener(view:ViewHolder,position:Int)
    }

}
