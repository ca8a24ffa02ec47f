/*
 * Turns the shared sport detail screen into a sport time view: after the parent's setup it sets
 * the sport time type, re-applies the starting date type, and reports the sport time day ID.
 */
package cn.selnorex.common.view.ui.activity

import android.content.Context

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.view.ui.ID

class ActivityDetailSportTimeUI(context: Context) : ActivitySportDetailUI(context) {
    override fun initData() {
        super.initData()
        sportType = PublicConstant.ACTIVITY_DETAIL_SPORT_TIME
        resetDateType(initDataType)


    }

    override fun getID(): String {
        return ID.ACTIVITY_DETAIL_SPORT_TIME_DAY
    }
}
