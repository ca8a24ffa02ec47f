/*
 * Shows a numbered list of LeardTodayModel rows in a RecyclerView, each with name, step count,
 * avatar and how long ago it was updated. The adapter keeps the list it was given and refills that
 * same list in update, then redraws every row. onBindViewHolder colours the row whose ddId equals
 * mCurrentID green and all others white, so that field must be set before a redraw. Taps on a
 * row's content area pass its model to listener.
 */
package cn.selnorex.common.view.ui.threeplus.adapter

import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.server.ServerVal
import cn.selnorex.server.constant.Urls
import cn.selnorex.server.mode.Leard.LeardTodayModel

import com.facebook.drawee.view.SimpleDraweeView
import com.xlyne.IVE.R

import java.text.SimpleDateFormat

class MyFriendsAdapter(dataList: ArrayList<LeardTodayModel>) : RecyclerView.Adapter<MyFriendsAdapter.MyViewHolder>() {
    var datas: ArrayList<LeardTodayModel>? = dataList
    /**
     * Rows whose ddId equals this value are drawn in green. The default 0 only highlights a row
     * whose ddId is 0.
     */
    var mCurrentID: Int = 0
    /**
     * Read when a tap happens, not when the row is bound, so a listener set after binding still
     * receives taps.
     */
    var listener: OnClickListener? = null

    interface OnClickListener {
        fun onClick(bean: LeardTodayModel)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyFriendsAdapter.MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.my_friends_item, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        // datas must not be null here, because the size is force-unwrapped.
        return datas?.size!!
    }

    override fun onBindViewHolder(holder: MyFriendsAdapter.MyViewHolder, position: Int) {
        val bean = datas?.get(position)
        // When bean is null, bean?.ddId is null, which never equals an Int, so the row falls to
        // the white branch.
        if (mCurrentID == bean?.ddId) {
            holder.friend_index?.setTextColor(Color.GREEN)
            holder.friend_username?.setTextColor(Color.GREEN)
            holder.friend_steps?.setTextColor(Color.GREEN)
            holder.friend_steps_va?.setTextColor(Color.GREEN)
            holder.friend_update_time?.setTextColor(Color.GREEN)
        } else {
            // Both branches set every text colour because holders are reused, so a recycled row
            // would otherwise keep the previous row's green.
            holder.friend_index?.setTextColor(Color.WHITE)
            holder.friend_username?.setTextColor(Color.WHITE)
            holder.friend_steps?.setTextColor(Color.WHITE)
            holder.friend_steps_va?.setTextColor(Color.WHITE)
            holder.friend_update_time?.setTextColor(Color.WHITE)
        }
        //yyyy-MM-dd HH:mm:ss
        val time = bean?.updateTime
        if (!TextUtils.isEmpty(time)) {
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            // updateTime must match this pattern. The date is parsed in the device's default time
            // zone.
            val updateDate = simpleDateFormat.parse(time)
            val updateSeconds = updateDate.time / 1000
            // The age is whole seconds between now and the update, then whole minutes. A future
            // timestamp gives a negative value, which shows as "Just now".
            val ageSeconds: Long = System.currentTimeMillis() / 1000 - updateSeconds
            val lastDate = ageSeconds / 60
            LogUtil.e("lastDate:", "lastDate=" + lastDate)
            var index = ""
            // Examples: 10 minutes gives "Just now", 45 gives "45 minutes", 150 gives "2 Hour 30
            // minute", and 1500 (25 hours) gives an empty label.
            if (lastDate < 15) {
                index = "Just now"
            } else             if (lastDate < 60) {
                index = "$lastDate minutes"
            } else if (lastDate >= 60) {
                index = "${lastDate / 60} Hour ${lastDate % 60} minute"
                // The hour count must be over 24 to blank the label, so exactly 1440 minutes still
                // shows "24 Hour 0 minute".
                if (lastDate / 60 > 24) {
                    index = ""
                }
            }
            holder.friend_update_time?.text = index
        } else {
            holder.friend_update_time?.text = ""
        }

        // The label is the 1-based list position, not a value taken from the model.
        holder.friend_index?.text = (position+1).toString()
        val iconUrl = bean?.iconUrl
        if (!TextUtils.isEmpty(iconUrl)) {
            // A full web address is used as is. Otherwise the icon path is prefixed with
            // ServerVal.host, or with Urls.HOST when that is empty.
            if (iconUrl?.contains("http")!!) {
                holder.friend_icon?.setImageURI(iconUrl)
            } else {
                val host = if (TextUtils.isEmpty(ServerVal.host)) Urls.HOST else ServerVal.host
                holder.friend_icon?.setImageURI("$host$iconUrl")
            }
        } else {
            holder.friend_icon?.setActualImageResource(R.drawable.draw_layout_account)
        }

        holder.friend_username?.text = bean?.userName

        holder.friend_steps?.text = bean?.sportsStep.toString()
        // The click handler captures this row's bean, so it reports the model bound at this
        // position.
        holder.friend_content?.setOnClickListener {
            if (listener != null) {
                listener?.onClick(bean!!)
            }
        }
    }

    /**
     * Each view is looked up once when the holder is created and then reused on every bind.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var friend_index: TextView? = itemView.findViewById(R.id.friend_index)
        var friend_username: TextView? = itemView.findViewById(R.id.friend_username)
        var friend_steps: TextView? = itemView.findViewById(R.id.friend_steps)
        var friend_steps_va: TextView? = itemView.findViewById(R.id.friend_steps_va)
        var friend_update_time: TextView? = itemView.findViewById(R.id.friend_update_time)
        var friend_icon: SimpleDraweeView? = itemView.findViewById(R.id.friend_icon)
        var friend_content: RelativeLayout? = itemView.findViewById(R.id.friend_content)
    }

    /**
     * This clears and refills the list passed to the constructor, so the caller sees the change
     * too. If beans is that same list, clear empties it before addAll and the list ends up empty.
     */
    fun update(beans: ArrayList<LeardTodayModel>) {
        datas?.clear()
        datas?.addAll(beans)
        notifyDataSetChanged()
    }

}
