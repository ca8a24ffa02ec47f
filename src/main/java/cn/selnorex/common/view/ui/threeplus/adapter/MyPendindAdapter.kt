/*
 * Shows a list of FriendInfoModel entries, each with an avatar, a name, and agree and disagree
 * buttons that report that entry's model to listener. updata replaces the contents of the list
 * passed to the constructor and redraws every row.
 */
package cn.selnorex.common.view.ui.threeplus.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.selnorex.server.ServerVal
import cn.selnorex.server.constant.Urls
import cn.selnorex.server.mode.Leard.FriendInfoModel

import com.facebook.drawee.view.SimpleDraweeView
import com.xlyne.IVE.R

class MyPendindAdapter(data: ArrayList<FriendInfoModel>) : RecyclerView.Adapter<MyPendindAdapter.ViewHolder>() {
    var dataList: ArrayList<FriendInfoModel>? = data
    /**
     * Read when a button is tapped, so it may be set after the rows are bound.
     */
    var listener: OnClickListener? = null

    interface OnClickListener {
        fun disagree(bean: FriendInfoModel)
        fun agree(bean: FriendInfoModel)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val inflate = LayoutInflater.from(viewGroup.context).inflate(R.layout.my_pending_friends_item, viewGroup, false)
        return ViewHolder(inflate)
    }

    /**
     * Empties dataList before copying, so passing the adapter's own list leaves it empty.
     */
    fun updata(newDatas: ArrayList<FriendInfoModel>) {
        dataList?.clear()
        dataList?.addAll(newDatas)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // dataList must not be null, because the size is force-unwrapped.
        return dataList?.size!!
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = dataList?.get(position)
        val iconUrl = bean?.iconUrl
        if (!TextUtils.isEmpty(iconUrl)) {

            // An icon path containing "http" is used as is; otherwise it is prefixed with
            // ServerVal.host, or with Urls.HOST when that is empty.
            if (iconUrl?.contains("http") == true) {
                holder.friend_icon?.setImageURI(iconUrl)
            } else {
                val host = if (TextUtils.isEmpty(ServerVal.host)) Urls.HOST else ServerVal.host
                holder.friend_icon?.setImageURI("$host$iconUrl")
            }
        } else {
            holder.friend_icon?.setActualImageResource(R.drawable.draw_layout_account)
        }
        holder.friend_username?.text = bean?.userName
        // Both handlers capture the bean bound at this position, so each button reports its own
        // row's model.
        holder.friend_agree?.setOnClickListener {
                if (listener != null) {
                    listener?.agree(bean!!)
                }
        }
        holder.friend_disagree?.setOnClickListener {
                if (listener != null) {
                    listener?.disagree(bean!!)
                }
        }
    }

    /**
     * Looks up the icon, name and the two button views once per holder, in the init block.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var friend_icon: SimpleDraweeView?
        var friend_username: TextView?
        var friend_agree: ImageView?
        var friend_disagree: ImageView?

        init {
            friend_icon = view.findViewById(R.id.friend_icon)
            friend_username = view.findViewById(R.id.friend_username)
            friend_agree = view.findViewById(R.id.friend_agree)
            friend_disagree = view.findViewById(R.id.friend_disagree)
        }

    }
}
