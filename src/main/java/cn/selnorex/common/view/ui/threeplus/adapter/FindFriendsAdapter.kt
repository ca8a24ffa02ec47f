/*
 * Lists JoinModel users in a RecyclerView, showing an avatar, name, account id and an action label
 * that reflects friend status. update refills the held list in place and redraws it. Binding picks
 * the avatar source from iconUrl. It picks the label, colour and clickability from isFriend,
 * isRefused and isFriendPending, checked in that order. Only rows whose action is still open send
 * taps to the OnClickListener, along with the model's ddId.
 */
package cn.selnorex.common.view.ui.threeplus.adapter

import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.selnorex.server.ServerVal
import cn.selnorex.server.constant.Urls
import cn.selnorex.server.mode.Leard.JoinModel

import com.facebook.drawee.view.SimpleDraweeView
import com.xlyne.IVE.R

class FindFriendsAdapter(data:ArrayList<JoinModel>) :RecyclerView.Adapter<FindFriendsAdapter.ViewHolder>(){
    var dataList:ArrayList<JoinModel>? = data
    var listener:OnClickListener? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
         var view = LayoutInflater.from(parent.context!!).inflate(R.layout.find_friend_item, parent, false)
         return ViewHolder(view)
    }

    /**
     * dataList must be non-null here, otherwise !! throws.
     */
    override fun getItemCount(): Int =dataList?.size!!

    /**
     * Clears the existing list and copies the elements of data into it, so the adapter keeps its
     * own list object instead of the caller's.
     */
    fun update(data:ArrayList<JoinModel>?){
        dataList?.clear()
        dataList?.addAll(data!!)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var model = dataList?.get(position)
        // With an empty or missing iconUrl, a bundled drawable is shown and nothing is loaded.
        if (TextUtils.isEmpty(model?.iconUrl)){
            holder.friend_icon?.setActualImageResource(R.drawable.draw_layout_account)
        }else{
            if (model?.iconUrl?.contains("http")!!){
                // Already a full address
                holder.friend_icon?.setImageURI(model.iconUrl)
            }else{
                // Relative paths get ServerVal.host as a prefix, or Urls.HOST when that is empty.
                // For example, host H and iconUrl /p.png give H/p.png.
                var icon = if (TextUtils.isEmpty(ServerVal.host))Urls.HOST else ServerVal.host
                holder.friend_icon?.setImageURI("$icon${model.iconUrl}")
            }
        }

        holder.friend_name?.text = model?.userName
        holder.friend_email?.text=model?.accountId
        // The add label and white colour are set first, so a recycled holder never keeps text or
        // colour from an earlier row. The final else branch relies on these defaults.
        holder.friend_action?.text = holder.itemView.context.getString(R.string.leader_board_add_friend)
        holder.friend_action?.setTextColor(Color.WHITE)
        // Only entries that can still be added get a click handler
        var shouldShowText = false
        // The first matching status wins: isFriend, then isRefused, then isFriendPending. Friends
        // get a green added label and no click handler.
        if (model?.isFriend()!!){
            holder.friend_action?.setTextColor(Color.GREEN)
            holder.friend_action?.text = holder.itemView.context.getString(R.string.leader_board_added)
        }else if (model?.isRefused()!!){
            shouldShowText = true
            holder.friend_action?.setTextColor(Color.WHITE)
            holder.friend_action?.text = holder.itemView.context.getString(R.string.leader_board_add_friend)
        }else if(model?.isFriendPending()!!){
            holder.friend_action?.setTextColor(Color.WHITE)
            holder.friend_action?.text = holder.itemView.context.getString(R.string.leader_board_pending_friend)
        }
        else{
            shouldShowText=true
        }

        if (shouldShowText){
            holder.friend_action?.setOnClickListener(object :View.OnClickListener{
                override fun onClick(view: View?) {
                    if (listener!=null){
                        // ddId must be non-null when the tap happens, or !! throws.
                        listener?.onClick(holder?.friend_action!!,model?.ddId!!)
                    }
                }
            })
        } else {
            // Removing the handler stops a recycled view from keeping a listener that was set for
            // another row.
            holder.friend_action?.setOnClickListener(null)
        }
    }

    inner class ViewHolder(view: View):RecyclerView.ViewHolder(view){
        var friend_icon:SimpleDraweeView? = null
        var friend_name:TextView? = null
        var friend_email:TextView? = null
        var friend_action:TextView? = null
        init {
            friend_icon = view.findViewById<SimpleDraweeView>(R.id.friend_icon)
            friend_name = view.findViewById<TextView>(R.id.friend_name)
            friend_email = view.findViewById<TextView>(R.id.friend_email)
            friend_action = view.findViewById<TextView>(R.id.friend_action)
        }
    }

    interface OnClickListener{
        fun onClick(view: TextView,ddid: Int)
    }

}
