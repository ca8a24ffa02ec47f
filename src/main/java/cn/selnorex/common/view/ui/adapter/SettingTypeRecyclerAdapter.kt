/*
 * Renders ShowItem settings rows on the base row layout, adding a toggle and a radio button whose
 * visibility is set per row or per adapter. Toggle clicks and row clicks go to separate callbacks
 * on one OnMemberItemClickListener, each with the position read at click time.
 */
package cn.selnorex.common.view.ui.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.ToggleButton
import androidx.recyclerview.widget.RecyclerView
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.listener.OnMemberItemClickListener
import cn.selnorex.common.model.ShowItem
import com.xlyne.IVE.R

/**
 * 设置列表: 每行一个 ShowItem。toggleType 0 开 / 1 关 / -1 无开关; showView 为 false 的行不显示;
 * uiType 为 ADAPTER_UI_PAIR_WATCH_TYPE 时每行带单选, isCheck 0 为选中
 */
open class SettingTypeRecyclerAdapter(private val uiType: Int = 0) : BaseRowAdapter<ShowItem>() {
    private var listener: OnMemberItemClickListener? = null

    fun setOnItemClickListener(listener: OnMemberItemClickListener?) {
        this.listener = listener
    }

    override fun bind(v: View, item: ShowItem, holder: RecyclerView.ViewHolder) {
        // Visibility and height are both set on every bind, because a recycled view may come from
        // a hidden or a shown row.
        v.visibility = if (item.showView) View.VISIBLE else View.GONE
        v.layoutParams.height = if (item.showView) ViewGroup.LayoutParams.WRAP_CONTENT else 0
        showRow(v, item.iconId, if (item.descId > 0) v.context.getString(item.descId) else item.desc,
                listOf(item.value, item.key).filter { !it.isNullOrEmpty() }.joinToString(" "))
        val toggle = v.findViewById<ToggleButton>(R.id.tb_item_toggle)
        toggle.visibility = if (item.toggleType >= 0) View.VISIBLE else View.GONE
        // toggleType 0 is checked and 1 unchecked; a negative type hides the toggle.
        toggle.isChecked = item.toggleType == 0
        toggle.setOnClickListener { listener?.onToggleClick(it, holder.bindingAdapterPosition) }
        val check = v.findViewById<RadioButton>(R.id.rb_item_check)
        check.visibility = if (uiType == PublicConstant.ADAPTER_UI_PAIR_WATCH_TYPE) View.VISIBLE else View.GONE
        // The checked state is set even when the radio button is hidden by uiType.
        check.isChecked = item.isCheck == 0
        v.setOnClickListener { listener?.onItemClick(it, holder.bindingAdapterPosition) }
    }
}
