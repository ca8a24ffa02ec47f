/*
 * Lists the real-time sport records for the current day and opens ExerciseTrackNBUI on a tap of
 * any row, whichever row it is; back returns to ActivityUI.
 */
package cn.selnorex.common.view.ui.activity

import android.content.Context
import android.widget.ListView

import cn.selnorex.common.adapter.ExerciseNBAdapter
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.presenter.util.TimeUtil

import java.util.Calendar

/**
 * NB 手表今天的锻炼列表，点一条进入 ExerciseTrackNBUI。
 */
class ActivityExerciseNBUI(context: Context) : BaseUI(context) {

    private var listView: ListView? = null

    override fun init() {
        listView = ListView(context)
        setMiddle(listView)
        listView?.setOnItemClickListener { _, _, _, _ -> UIManager.changeUI(ExerciseTrackNBUI::class.java) }
    }

    override fun initData() {
        val start = TimeUtil.getDayStartTimeStamp(Calendar.getInstance())
        // The range is one day of seconds with both ends inclusive, start to start + 86399, so a
        // record at the next midnight is excluded; a null query result becomes an empty list.
        listView?.adapter = ExerciseNBAdapter(context, pvDbCall.getRealTimeSportListByDesc(start, start + 86400 - 1) ?: emptyList())
    }

    override fun goBack() {
        UIManager.changeUI(ActivityUI::class.java)
    }

    override fun getID(): String {
        return ID.ACTIVITY_EXERCISE
    }
}
