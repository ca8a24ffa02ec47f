/*
 * Shows ReminderItem rows, each with its icon and localized name and no value text, and reports
 * taps by position to the registered listener. The constructor's list is copied into the adapter
 * through addDatas.
 */
package cn.selnorex.common.view.ui.adapter

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.selnorex.common.listener.OnRecyclerItemClickListener
import cn.selnorex.common.model.ReminderItem

/** 图标 + 名称的选择列表 (配对时选手表类别), 点击回调位置 */
class ReminderGridAdapter(private val context: Context, list: List<ReminderItem>, private val uiType: Int) : BaseRowAdapter<ReminderItem>() {
    private var listener: OnRecyclerItemClickListener? = null

    init {
        addDatas(list)
    }

    fun setOnRecyclerViewItemClickListener(listener: OnRecyclerItemClickListener?) {
        this.listener = listener
    }

    override fun bind(v: View, item: ReminderItem, holder: RecyclerView.ViewHolder) {
        showRow(v, item.iconRes, context.getString(item.nameRes), null)
        // bindingAdapterPosition is read when clicked, so it stays correct after inserts or moves
        // above the row.
        v.setOnClickListener { listener?.onItemClick(it, holder.bindingAdapterPosition) }
    }

    companion object {
        const val UI_TYPE_SELECT_PAIR_WATCH = 1
    }
}
