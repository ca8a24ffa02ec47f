/*
 * Binds each ActivityBean to an icon-less row, its left item as the description text and its right
 * item as the value text, and reports taps with the adapter position.
 */
package cn.selnorex.common.view.ui.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.selnorex.common.listener.OnRecyclerItemClickListener
import cn.selnorex.common.model.ActivityBean
import cn.selnorex.common.model.ShowItem

/** 活动首页详情行：左右两项，各为 名称、数值、单位 */
class ActivityDetailRecyclerAdapter : BaseRowAdapter<ActivityBean>() {

    private var listener: OnRecyclerItemClickListener? = null

    fun setOnRecyclerItemClickListener(l: OnRecyclerItemClickListener?) {
        listener = l
    }

    override fun bind(v: View, item: ActivityBean, holder: RecyclerView.ViewHolder) {
        showRow(v, -1, show(v, item.getItemLeft()), show(v, item.getItemRight()))
        // adapterPosition is read at click time, so it reflects moves made after binding.
        v.setOnClickListener { listener?.onItemClick(it, holder.adapterPosition) }
    }

    /**
     * Builds "name\nvalue unit", where descId > 0 wins over desc and a null desc or key becomes
     * empty; desc "Steps", value 1200 and key "steps" give "Steps\n1200 steps".
     */
    private fun show(v: View, item: ShowItem): String =
            (if (item.descId > 0) v.context.getString(item.descId) else item.desc ?: "") + "\n" + item.value + " " + (item.key ?: "")
}
