/*
 * Runs a leaderboard screen with two lists: friends' rankings for today and pending friend
 * requests, both refreshable by pull-down. On the first entry, initData wires the adapters and
 * click listeners, queries the ddid and requests both lists. Server replies come back through
 * onServerSuccess and onServerFail. A successful ddid query or friend handling starts getDatas
 * again, so each list is fetched again. On later entries (isFirstIn already true), initData only
 * removes the friend whose ddid a child screen put in the bundle. back clears the flag so the next
 * entry does the full setup again.
 */
package cn.selnorex.common.view.ui.threeplus.ui.commenu

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.threeplus.adapter.MyFriendsAdapter
import cn.selnorex.common.view.ui.threeplus.adapter.MyPendindAdapter
import cn.selnorex.common.view.ui.threeplus.ui.ApptentiveManager
import cn.selnorex.common.view.ui.threeplus.ui.home.MainUI
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.server.mode.Leard.FriendInfoModel
import cn.selnorex.server.mode.Leard.GetLeardTodayNet
import cn.selnorex.server.mode.Leard.GetPendingFriendNet
import cn.selnorex.server.mode.Leard.LeardTodayModel
import cn.selnorex.server.mode.base.BaseResponse
import com.xlyne.IVE.R
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class CommenuLeaderUI(context: Context) : BaseUI(context) {

    var leader_back: ImageView? = null
    var leader_add: ImageView? = null
    var leader_friends: RecyclerView? = null
    var leader_refresh: SwipeRefreshLayout? = null//下拉刷新
    var leader_pendingFriends: RecyclerView? = null

    var adapter: MyFriendsAdapter? = null
    var pendingAdapter: MyPendindAdapter? = null

    /**
     * Set true by the first initData run; while it stays true, later initData calls skip setup and
     * only handle a returned ddid.
     */
    var isFirstIn = false
    var friendDDIDS : ArrayList<CharSequence>? = null//保存所有好友的ddId
    var mMyFriendsDataList = ArrayList<LeardTodayModel>()// 好友数据源
    var mMyPendingDataList = ArrayList<FriendInfoModel>()// 待添加的好友数据源

    override fun init() {
        // Clicks on the back and add icons are routed to onClick through setOnClickListener below.
        middle = View.inflate(context, R.layout.commenu_leader_ui, null) as ViewGroup

        leader_back = middle?.findViewById(R.id.leader_back)
        leader_add = middle?.findViewById(R.id.leader_add)
        leader_friends = middle?.findViewById(R.id.leader_friends)
        leader_refresh = middle?.findViewById(R.id.leader_refresh)
        leader_pendingFriends = middle?.findViewById(R.id.leader_pendingFriends)

        setOnClickListener(leader_back, leader_add)
    }

    override fun initData() {

        if(isFirstIn){// 从子页面返回该页面,只针对删除好友的操作
            // 如果bundle有值，说明是从子页面返回的，要处理数据
            if (bundle != null) {
                // Bundle.getInt returns 0 when the key is absent, so 0 means there is no friend to
                // remove.
                var data = bundle!!.getInt("ddid")
                if(data ==null || data == 0){
                    return
                }

                val size = mMyFriendsDataList!!.size
                // ddId大于0 才处理
                if (data!! > 0) {
                    // 移除该ddId对应的好友
                    for (index in 0 until size) {
                        var ddId = mMyFriendsDataList!!.get(index)!!.ddId
                        if(data != null && data == ddId) {
                            mMyFriendsDataList!!.removeAt(index)
                            adapter?.notifyDataSetChanged()
                            break
                        }
                    }
                }
            }

            return
        }

        isFirstIn = true
        leader_refresh?.setOnRefreshListener(refreshListener)
        // When the stored ddid is positive, the lists are requested twice: once by getDatas below
        // and again after the ddid query succeeds.
        queryDdId()

        friendDDIDS = ArrayList()

        // Each adapter is built on the screen's own list, and listeners are attached afterwards,
        // so rows show no click handling until this setup runs.
        adapter = MyFriendsAdapter(mMyFriendsDataList)
        pendingAdapter = MyPendindAdapter(mMyPendingDataList)

        var manager = LinearLayoutManager(context)
        leader_friends?.layoutManager = manager
        leader_friends?.adapter = adapter

        var pendingmanager = LinearLayoutManager(context)
        leader_pendingFriends?.layoutManager = pendingmanager
        leader_pendingFriends?.adapter = pendingAdapter

        adapter?.notifyDataSetChanged()
        pendingAdapter?.notifyDataSetChanged()

        adapter?.listener = friendListener
        pendingAdapter?.listener = pendingListener

        getDatas()
    }

    private fun queryDdId() {

        var ddid = pvSpCall!!.ddid
        var accountID = pvSpCall?.accountID

        LogUtil.e(TAG, "ddId:$ddid")
        LogUtil.e(TAG, "accountID:$accountID")
        if (ddid > 0) {
            pvServerCall?.queryDDID(pvServerCallback, accountID)
        }
    }

    /**
     * 获取数据
     */
    private fun getDatas(): Unit {

        // The adapter receives the current user's ddid before every fetch, so it always holds the
        // id that the query used.
        var ddid = pvSpCall!!.ddid
        adapter?.mCurrentID = ddid

        var instance = Calendar.getInstance()
        var df = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val dateStr = df.format(instance.time)
        // The range covers the whole local calendar day: a formatted day D is sent as "D 00:00:00"
        // to "D 23:59:59" in the device's default locale.
        val startTime = dateStr + " 00:00:00"
        val endTime = dateStr + " 23:59:59"
        // 查询排行榜
        pvServerCall?.queryLeardToday(pvServerCallback, ddid, startTime, endTime, 1, 5000, "")
        // 查询待添加的好友列表
        pvServerCall?.queryPendingFriend(pvServerCallback, ddid)
    }

    val friendListener: MyFriendsAdapter.OnClickListener = object : MyFriendsAdapter.OnClickListener {

        override fun onClick(bean: LeardTodayModel) {
            // 跳转到排行榜好友数据的详情页面
            if (bundle == null) {
                // The same bundle is reused for every navigation, so keys put in it earlier, such
                // as "ddids", are still carried along.
                bundle = Bundle()
            }

            bundle?.putSerializable("value", bean as Serializable)
            UIManager.changeUI(CommenuFriendsUI::class.java, bundle, false)
        }
    }

    val pendingListener: MyPendindAdapter.OnClickListener = object : MyPendindAdapter.OnClickListener {
        override fun agree(bean: FriendInfoModel) {
            // Agree and disagree make the same call and differ only in the last argument, 1 or 2;
            // its success result is handled as HANDLE_FRIEND.
            pvServerCall?.handleFriend(pvServerCallback, bean.memberId, 1)
        }

        override fun disagree(bean: FriendInfoModel) {
            pvServerCall?.handleFriend(pvServerCallback, bean.memberId, 2)
        }
    }

    // 下拉刷新的监听
    private val refreshListener: SwipeRefreshLayout.OnRefreshListener? = object : SwipeRefreshLayout.OnRefreshListener {
        // A pull-to-refresh only re-queries the ddid. The list fetch follows from the QUERY_DDID
        // success callback; with no ddid nothing is sent, so the spinner is stopped here.
        override fun onRefresh() {
            queryDdId()
            if (pvSpCall!!.ddid <= 0) {
                leader_refresh?.isRefreshing = false
            }
        }
    }

    override fun goBack() {
        back()
    }

    fun back(): Unit {
        // Clearing the flag makes the next initData do the full setup and fetch, instead of only
        // handling a returned ddid.
        isFirstIn = false
        ApptentiveManager.viewLeaderBoard(context)
        UIManager.changeUI(MainUI::class.java, false)
        // The switch to MainUI happens before this UI is deleted, so the screen changes before
        // this instance is dropped.
        UIManager.deleteUI(CommenuLeaderUI::class.java)
    }

    override fun onServerSuccess(requestType: PVServerCallback.RequestType, baseResponse: BaseResponse?) {
        when (requestType) {
            PVServerCallback.RequestType.QUERY_DDID -> {
                // ddid查询成功
                LogUtil.e(TAG, "查询ddId成功！！")

                // This is the path that finishes a pull-to-refresh, because onRefresh itself only
                // queries the ddid.
                getDatas()
            }
            PVServerCallback.RequestType.QUERY_LEARD_TODAY -> {
                // 排行榜信息查询成功
                leader_refresh?.isRefreshing = false//主要此方法一定要调用，否则不会隐藏刷新
                LogUtil.e(TAG, "查询好友数据成功！！")

                if (baseResponse is GetLeardTodayNet) {
                    var friends = baseResponse.details
                    // A null or empty result leaves both the stored ddids and the shown rows
                    // unchanged, so the previous leaderboard stays visible.
                    if (friends != null && friends.size > 0) {
                        // 添加好友ddId
                        if(friendDDIDS?.size!! > 0){
                            friendDDIDS?.clear()
                        }
                        val size = friends.size
                        for (index in 0 until size){
                            var element = friends?.get(index)
                            friendDDIDS?.add("${element?.ddId}")
                        }

                        adapter?.update(friends as ArrayList<LeardTodayModel>)
                    }
                }
            }
            PVServerCallback.RequestType.QUERY_PENDING_FRIEND -> {
                // 待添加好友信息查询成功
                leader_refresh?.isRefreshing = false//主要此方法一定要调用，否则不会隐藏刷新
                LogUtil.e(TAG, "查询待添加的好友数据成功！！")

                if (baseResponse is GetPendingFriendNet) {
                    var friends = baseResponse.friends
                    // Unlike the leaderboard, the pending list is handed to the adapter without an
                    // emptiness check.
                    pendingAdapter?.updata(friends as ArrayList<FriendInfoModel>)
                }
            }
            PVServerCallback.RequestType.HANDLE_FRIEND -> {
                // 好友添加成功
                LogUtil.e(TAG, "好友添加操作成功！！重新拉取数据")

                // Whether the request was accepted or declined, both lists are fetched again so
                // the two lists match the server.
                getDatas()
            }
            else -> {
            }
        }
    }

    override fun onServerFail(requestType: PVServerCallback.RequestType, errorCode: Int) {
        // The spinner is stopped for every failed request type, including HANDLE_FRIEND, which is
        // not logged here.
        if (leader_refresh != null) {
            leader_refresh!!.isRefreshing = false
        }
        when (requestType) {
            PVServerCallback.RequestType.QUERY_DDID -> {
                LogUtil.e(TAG, "查询ddId失败！！")
            }
            PVServerCallback.RequestType.QUERY_LEARD_TODAY -> {
                LogUtil.e(TAG, "查询好友数据失败！！")
            }
            PVServerCallback.RequestType.QUERY_PENDING_FRIEND -> {
                LogUtil.e(TAG, "查询待添加的好友数据失败！！")
            }
            else -> {
            }
        }
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.leader_back -> {
                back()
            }
            R.id.leader_add -> {
                if(bundle == null){
                    bundle = Bundle()
                }
                // 传递好友的ddid过去
                if(friendDDIDS != null && friendDDIDS!!.size > 0){
                    bundle?.putCharSequenceArrayList("ddids", friendDDIDS!!)
                }

                // 跳转到添加好友页面
                UIManager.changeUI(CommenuFindFriendUI::class.java,bundle,false)
            }
        }
    }

    override fun getID(): String? {
        return ID.COMMENULEADERUI
    }


    companion object {

        /**
         * Used as the tag for every LogUtil call on this screen.
         */
        val TAG = "排行榜"

    }

}
