/*
 * Base RecyclerView adapter holding a list of rows plus an optional footer as the final item. View
 * type 0 is a data row inflated from layoutId and filled by the subclass's bind; type 1 is the
 * footer view, which is never bound. Subclasses fill rows with showRow, which expects the icon,
 * desc and value ids of the row layout.
 */
package cn.selnorex.common.view.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.xlyne.IVE.R

/** 列表适配器的公共部分: 数据 (addDatas 整体替换), 可选的尾部 View, 每行一个布局 */
abstract class BaseRowAdapter<T>(private val layoutId: Int = R.layout.item_setting_type) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    protected val datas = ArrayList<T>()
    private var footer: View? = null

    fun setFooter(view: View) {
        footer = view
        // Adding or removing the footer changes the item count, so the whole list is refreshed.
        notifyDataSetChanged()
    }

    fun addDatas(list: List<T>) {
        // Replaces rather than appends: the old rows are cleared before the new list is copied in.
        datas.clear()
        datas.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * With 3 rows and a footer the count is 4, and position 3 maps to view type 1.
     */
    override fun getItemCount() = datas.size + if (footer == null) 0 else 1

    override fun getItemViewType(position: Int) = if (position < datas.size) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = object : RecyclerView.ViewHolder(
            if (viewType == 1) footer!! else LayoutInflater.from(parent.context).inflate(layoutId, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The footer position has no data item and is skipped.
        if (position < datas.size) bind(holder.itemView, datas[position], holder)
    }

    abstract fun bind(v: View, item: T, holder: RecyclerView.ViewHolder)

    /** item_setting_type 的图标 (<=0 不显示), 名称, 右侧数值 */
    protected fun showRow(v: View, iconId: Int, desc: CharSequence?, value: CharSequence?) {
        val icon = v.findViewById<ImageView>(R.id.iv_item_icon)
        // Rows with iconId <= 0 hide the icon and leave its old image untouched.
        icon.visibility = if (iconId > 0) View.VISIBLE else View.GONE
        if (iconId > 0) icon.setImageResource(iconId)
        v.findViewById<TextView>(R.id.tv_item_desc).text = desc
        v.findViewById<TextView>(R.id.tv_item_value).text = value
    }
}
