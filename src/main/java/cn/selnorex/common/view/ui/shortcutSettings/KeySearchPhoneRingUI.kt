/*
 * Lets the user pick one of eight rings and stores the chosen index through pvSpCall. init fills
 * ringList and binds it to the adapter. initData reads the saved index, raised to at least 0, and
 * marks that row. Item clicks move the mark, with isCheck 0 meaning checked and -1 unchecked.
 * goSave writes the index only if it changed and then returns to the shortcut settings.
 */
package cn.selnorex.common.view.ui.shortcutSettings

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.selnorex.common.listener.OnMemberItemClickListener
import cn.selnorex.common.model.ShowItem
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.adapter.SearchPhoneRingRecyclerAdapter
import com.xlyne.IVE.R

class KeySearchPhoneRingUI(context: Context) : BaseUI(context) {
    private lateinit var rv_search_phone: RecyclerView
    /**
     * Index of the last loaded or clicked row; goSave saves this value.
     */
    private var ringindex: Int = 0
    private lateinit var ringList: MutableList<ShowItem>

    private lateinit var adapter: SearchPhoneRingRecyclerAdapter
    override fun getID(): String = ID.KEY_SEARCH_PHONE_RANG

    override fun init() {
        initList()
        initView()
    }

    private fun initList() {
        ringList = ArrayList()
        ringList.add(ShowItem("铃声1(默认)", -1))
        ringList.add(ShowItem("铃声2", -1))
        ringList.add(ShowItem("铃声3", -1))
        ringList.add(ShowItem("铃声4", -1))
        ringList.add(ShowItem("铃声5", -1))
        ringList.add(ShowItem("铃声6", -1))
        ringList.add(ShowItem("铃声7", -1))
        ringList.add(ShowItem("铃声8", -1))
    }

    private fun initView(){
        middle = View.inflate(context, R.layout.ui_search_phone_ring,null) as ViewGroup
        rv_search_phone = middle?.findViewById(R.id.rv_search_phone)!!
        rv_search_phone = ViewUtil.setRecyclerView(context,rv_search_phone)
        adapter = SearchPhoneRingRecyclerAdapter()
        rv_search_phone.adapter = adapter
        adapter.setOnItemClickListener(object : OnMemberItemClickListener{
            override fun onToggleClick(v: View, position: Int) {
            }

            override fun onItemClick(v: View, position: Int) {
                // Unmarks the previously chosen row when a different row is clicked, so at most
                // one row stays checked.
                if (ringindex >= 0 && ringindex != position){
                    ringList[ringindex].isCheck = -1
                }

                var flag = ringList[position].isCheck

                // Clicking the same row again toggles it off. For example, with row 2 checked,
                // clicking row 2 sets its isCheck to -1, but ringindex stays 2, so goSave would
                // still store 2.
                ringList[position].isCheck = if (flag < 0) 0 else -1

                ringindex = position

                adapter.notifyDataSetChanged()
            }
        })
        adapter.addDatas(ringList)
    }

    override fun initData() {
        ringindex = 0
        // A negative stored value becomes 0. For example, -1 gives max(-1, 0) = 0, which selects
        // the first ring.
        ringindex = Math.max(pvSpCall.getSearchPhoneRingIndex(),ringindex)

        ringList[ringindex].isCheck = 0

        adapter.notifyDataSetChanged()
    }

    override fun goSave() {
        // Skips the write when the stored index already matches; goBack runs either way.
        if (ringindex >= 0 && pvSpCall.getSearchPhoneRingIndex() != ringindex){
                pvSpCall.setSearchPhoneRingIndex(ringindex)
        }
        goBack()
    }

    override fun goBack() {
        ViewUtil.goBack2ShortcutSettings()
    }

}
