/*
 * Reuses the shared watch-face item layout but hides its selection checkbox, so rows are
 * display-only. A null list shows no rows. Each bind decodes the image file at localPath on the
 * calling thread.
 */
package cn.selnorex.common.adapter

import android.content.Context
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import cn.selnorex.common.listener.OnRecyclerItemClickListener
import cn.selnorex.db.mode.WatchFaceDB
import com.xlyne.IVE.R

/** 在线表盘网格: 显示每个表盘的本地预览图, 点击回调位置 */
class WatchFaceOnlineAdapter(private val context: Context, private val list: ArrayList<WatchFaceDB>?,
                             private val listener: OnRecyclerItemClickListener?) : RecyclerView.Adapter<WatchFaceOnlineAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.img_watch_face)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_watch_face, parent, false)
        view.findViewById<CheckBox>(R.id.check_face_select).visibility = View.GONE
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // A null entry, a null localPath or an unreadable file gives a null bitmap, which clears
        // the image instead of leaving a recycled row's old picture.
        holder.image.setImageBitmap(list?.get(position)?.localPath?.let { BitmapFactory.decodeFile(it) })
        // adapterPosition is read when the click happens, so the callback gets the row's current
        // index; it can be RecyclerView.NO_POSITION (-1) while a layout is pending.
        holder.itemView.setOnClickListener { listener?.onItemClick(it, holder.adapterPosition) }
    }

    override fun getItemCount() = list?.size ?: 0
}
