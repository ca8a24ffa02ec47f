/*
 * Shows WatchScale items as rows of two images from item_watch_scale, dimming each unselected
 * image to 40% alpha. A null list starts the adapter empty.
 */
package cn.selnorex.common.view.ui.adapter

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import cn.selnorex.common.listener.OnRecyclerItemClickListener
import cn.selnorex.common.model.WatchScale
import com.xlyne.IVE.R

/** 每行左右两张图, 选中的不透明; 点击位置为 行号*2 + (0 左 / 1 右) */
class WatchScaleRecyclerAdapter(list: MutableList<WatchScale>?) : BaseRowAdapter<WatchScale>(R.layout.item_watch_scale) {
    private var listener: OnRecyclerItemClickListener? = null

    init {
        addDatas(list ?: ArrayList())
    }

    fun setOnRecyclerItemClickListener(listener: OnRecyclerItemClickListener?) {
        this.listener = listener
    }

    override fun bind(v: View, item: WatchScale, holder: RecyclerView.ViewHolder) {
        val left = v.findViewById<ImageView>(R.id.iv_scale_left)
        val right = v.findViewById<ImageView>(R.id.iv_scale_right)
        left.setImageResource(item.leftRes)
        right.setImageResource(item.rightRes)
        // Selection comes from selectLeft and selectRight on the item; this adapter does not
        // change them on click.
        left.alpha = if (item.selectLeft) 1f else 0.4f
        right.alpha = if (item.selectRight) 1f else 0.4f
        // Row 2's left image reports 4 and its right image 5, so the listener maps back with
        // position / 2 and position % 2.
        left.setOnClickListener { listener?.onItemClick(it, holder.bindingAdapterPosition * 2) }
        right.setOnClickListener { listener?.onItemClick(it, holder.bindingAdapterPosition * 2 + 1) }
    }
}
