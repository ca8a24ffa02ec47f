/*
 * Searches for friends by name and lets the user invite one from the result list. A search starts
 * from the keyboard's search action or the button. If no ddids are held yet, it first queries
 * today's leaderboard and collects ddIds into mDDIDList. The account query (queryJoin) is then
 * sent from onServerSuccess. The QUERY_JOIN result fills the adapter, and a row click sends
 * inviteFriend and relabels that row's TextView. The caller's Bundle can supply the ddids list and
 * a "from" flag, which goBack uses to choose the previous screen.
 */
package cn.selnorex.common.view.ui.threeplus.ui.commenu

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToastUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.threeplus.adapter.FindFriendsAdapter
import cn.selnorex.common.view.ui.threeplus.ui.home.MainUI
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.server.mode.Leard.GetLeardTodayNet
import cn.selnorex.server.mode.Leard.JoinModel
import cn.selnorex.server.mode.Leard.QueryJoinNet
import cn.selnorex.server.mode.base.BaseResponse

import com.xlyne.IVE.R

import java.text.SimpleDateFormat
import java.util.Locale

class CommenuFindFriendUI(context: Context) : BaseUI(context) {

    var friend_ed: EditText? = null
    var friend_search: Button? = null
    var friend_view: RecyclerView? = null
    var dataList: ArrayList<JoinModel>? = null
    var adapter: FindFriendsAdapter? = null
    //已参加的？好友的ddid
    var mDDIDList: ArrayList<CharSequence>? = null
    /**
     * Stays -1 unless the Bundle is present. A Bundle without "from" gives 0 through getInt, and
     * goBack then returns to CommenuLeaderUI.
     */
    var from = -1;

    companion object {
        val TAG = "查询好友"
    }

    /**
     * The views are looked up inside the middle view just set. findFriends dereferences friend_ed
     * with !!, so it throws if the layout lacks that id.
     */
    override fun init() {
        val view = View.inflate(context, R.layout.find_friend_ui, null) as ViewGroup
        setMiddle(view)

        friend_ed = getMiddle()?.findViewById(R.id.friend_ed)
        friend_search = getMiddle()?.findViewById(R.id.friend_search)
        friend_view = getMiddle()?.findViewById(R.id.friend_view)

        setOnClickListener(friend_search)
    }

    override fun initData() {
        // Only IME_ACTION_SEARCH starts a search. Returning false leaves the action unconsumed, so
        // the editor's default handling still runs.
        friend_ed?.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                findFriends()
            }
            return@setOnEditorActionListener false
        }

        mDDIDList = ArrayList<CharSequence>()
        dataList = ArrayList<JoinModel>()

        // The !! cannot fail here, since dataList was assigned on the line above.
        adapter = FindFriendsAdapter(dataList!!)

        friend_view?.layoutManager = LinearLayoutManager(context)
        friend_view?.adapter = adapter
        adapter?.notifyDataSetChanged()
        adapter?.listener = listener

        // A Bundle entry replaces the empty list created above. If "ddids" is absent, mDDIDList
        // becomes null, and findFriends recreates it before use.
        if (bundle != null) {
            mDDIDList = bundle?.getCharSequenceArrayList("ddids")
            from = bundle?.getInt("from")!!
        }
    }

    /**
     * Only friend_search is registered in init, so every click here means a search.
     */
    override fun onClick(v: View) {
        findFriends()
    }

    fun findFriends() {
        AppUtil.closeInputMethod(context, friend_ed!!)
        val text = friend_ed?.text.toString()
        // Blank input shows a hint and returns before any dialog or request, so nothing needs
        // closing.
        if (TextUtils.isEmpty(text)) {
            ToastUtil.showToast(context as Activity, R.string.leader_board_input_name_tip)
            return
        }
        // The progress dialog is closed in onServerSuccess or onServerFail, whichever answers
        // first.
        DialogUtil.showProgressDialog(context, context.resources.getString(R.string.s_data_sync),
            false,
            false
        )
        if (mDDIDList == null) {
            mDDIDList = ArrayList<CharSequence>()
        }
        // With an empty list, the leaderboard request goes first, passing today (e.g. "2024-05-01"
        // form) as both dates, page 1 and size 5000. The name search then follows from the
        // QUERY_LEARD_TODAY branch. Otherwise the name search is sent at once.
        if (mDDIDList?.size == 0) {
            val today =
                SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(System.currentTimeMillis())
            pvServerCall?.queryLeardToday(
                pvServerCallback,
                pvSpCall?.getDDID(),
                today,
                today,
                1,
                5000,
                ""
            )
        } else {
            // The typed text is passed in both name positions, with -1 as the last argument.
            pvServerCall?.queryJoin(pvServerCallback, text, text, pvSpCall?.getDDID(), -1)
        }

    }

    override fun onServerSuccess(type: PVServerCallback.RequestType, response: BaseResponse?) {
        // The dialog closes for every request type. After QUERY_LEARD_TODAY this happens before
        // the follow-up queryJoin is sent, so that second request runs without a dialog.
        DialogUtil.closeDialog()
        when (type) {
            PVServerCallback.RequestType.QUERY_JOIN -> {
                LogUtil.e(TAG, "查询好友成功")
                if (response == null) {
                    return
                }
                if (response is QueryJoinNet) {
                    val list = response.accounts
                    // A null or empty account list clears the shown rows with a fresh empty list
                    // and tells the user the account does not exist.
                    if (list != null && list.size > 0) {
                        adapter?.update(list as ArrayList<JoinModel>)

                    } else {
                        adapter?.update(ArrayList())
                        ToastUtil.showToast(
                            context as Activity,
                            R.string.leader_board_account_not_exist
                        )
                    }
                }
            }
            PVServerCallback.RequestType.QUERY_LEARD_TODAY -> {
                LogUtil.e(CommenuLeaderUI.TAG, "查询好友数据成功！！")
                if (response == null) {
                    return
                }
                if (response is GetLeardTodayNet) {
                    //查询到已加入挑战的好友
                    val list = response.details
                    // Each detail's ddId is stored as text. Entries add up across calls, so the
                    // list is non-empty on later searches and the leaderboard step is skipped.
                    if (list != null && list.size > 0) {
                        val size = list.size
                        for (i in 0 until size) {
                            //添加到已该列表
                            mDDIDList?.add(list[i]?.ddId.toString())
                        }
                    }
                    //查询好友
                    val name = friend_ed?.text.toString()
                    pvServerCall?.queryJoin(pvServerCallback, name, name, pvSpCall?.getDDID(), -1)
                }
            }
            else -> {}
        }
    }

    override fun onServerFail(type: PVServerCallback.RequestType, errorCode: Int) {
        // The base class handles the failure first, then the dialog opened in findFriends is
        // closed.
        super.onServerFail(type, errorCode)
        DialogUtil.closeDialog()
    }

    override fun getID(): String {
        return ID.COMMENUFINDFRIENDUI
    }

    override fun goBack() {
        // Only a positive "from" leads back to MainUI. It is reset to -1 and this UI is deleted,
        // so the next entry starts from a fresh state. UIManager hands the caller's own Bundle on,
        // so "from" is also taken out of it, or MainUI would pass it on to the leaderboard.
        if (from > 0) {
            // Only a positive "from" leads back to MainUI. Both 0 and -1 go to CommenuLeaderUI.
            UIManager.changeUI(MainUI::class.java, false)
        } else {
            UIManager.changeUI(CommenuLeaderUI::class.java, false)
        }
        from = -1
        bundle?.remove("from")
        UIManager.deleteUI(CommenuFindFriendUI::class.java)
    }

    /**
     * The adapter calls this with the row's TextView and the friend's ddid. initData attaches it
     * to the adapter.
     */
    val listener: FindFriendsAdapter.OnClickListener =
        object : FindFriendsAdapter.OnClickListener {
            override fun onClick(textView: TextView, ddid: Int) {
                // Without a network result, it returns before any dialog is shown.
                if (!ToolUtil.showNetResult(context)) {
                    return
                }
                DialogUtil.showLoadingDialog(context)
                pvServerCall?.inviteFriend(
                    pvSpCall?.getDDID(),
                    ddid,
                    object : PVServerCallback {
                        override fun onSuccess(requestType: PVServerCallback.RequestType?) {
                            //邀请成功
                            DialogUtil.closeDialog()
                            // The two success overloads that know the invite went through both
                            // mark the row as pending.
                            textView.text = context.getString(R.string.leader_board_pending_friend)
                        }

                        override fun onSuccess(
                            response: BaseResponse?,
                            requestType: PVServerCallback.RequestType?
                        ) {
                            //邀请成功
                            DialogUtil.closeDialog()
                            textView.text = context.getString(R.string.leader_board_pending_friend)
                        }

                        override fun onSuccess(
                            any: Any?,
                            requestType: PVServerCallback.RequestType?
                        ) {
                            // This overload only closes the dialog, so the row keeps its previous
                            // label.
                            DialogUtil.closeDialog()
                        }

                        override fun onFail(
                            requestType: PVServerCallback.RequestType?,
                            code: Int,
                            msg: String?
                        ) {
                            DialogUtil.closeDialog()
                            // Both failure overloads close the dialog and show the same generic
                            // failure toast. The row text is left unchanged.
                            ToastUtil.showToast(R.string.s_failed)
                        }

                        override fun onFail(
                            requestType: PVServerCallback.RequestType?,
                            msg: String?
                        ) {
                            DialogUtil.closeDialog()
                            ToastUtil.showToast(R.string.s_failed)
                        }
                    }
                )
            }
        }
}
