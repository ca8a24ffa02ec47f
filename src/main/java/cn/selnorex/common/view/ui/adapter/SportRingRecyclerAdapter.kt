/*
 * Shows SportRingItem entries as cells each one third of the screen width, with the name looked up
 * in NAMES by sportType, the value with its unit, and progress as a percent.
 */
package cn.selnorex.common.view.ui.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.selnorex.common.listener.OnRecyclerItemClickListener
import cn.selnorex.common.model.SportRingItem

import com.xlyne.IVE.R

/** 活动首页横向的圆环项（每项占屏宽三分之一）：名称、数值和单位，完成目标的百分比 */
class SportRingRecyclerAdapter : BaseRowAdapter<SportRingItem>() {

    private var listener: OnRecyclerItemClickListener? = null

    fun setOnRecyclerViewItemClickListener(l: OnRecyclerItemClickListener?) {
        listener = l
    }

    override fun bind(v: View, item: SportRingItem, holder: RecyclerView.ViewHolder) {
        // On a 1080-pixel-wide screen each cell is 360 pixels wide.
        v.layoutParams.width = v.resources.displayMetrics.widthPixels / 3
        // sportType indexes NAMES directly, so it must lie in 0..5 or the lookup throws.
        showRow(v, -1, v.context.getString(NAMES[item.sportType]) + "\n" + item.value + " " + item.unit, item.progress.toString() + "%")
        v.setOnClickListener { listener?.onItemClick(it, holder.adapterPosition) }
    }

    companion object {
        // 按 PublicConstant.ACTIVITY_DETAIL_* 排列
        val NAMES = intArrayOf(R.string.s_steps_capital, R.string.s_heart_rate_capital, R.string.s_distance_capital,
                R.string.s_calories_capital, R.string.s_active_min_capital, R.string.s_sleep_capital)
    }
}
