/*
 * Builds the heart-rate day chart from the day's stored records, joining every point into one
 * comma-separated "minute&value" string for updateSportDetailChartView. After super.initData,
 * initData fixes the sport type and forces the day view.
 */
package cn.selnorex.common.view.ui.activity

import android.content.Context

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.view.ui.ID
import cn.selnorex.presenter.util.TimeUtil

/**
 * 心率详情，只有日视图。手表同步的心率存为 "时段&值"（每时段 5 分钟），服务器下载的为 "分钟&值"。
 */
class ActivityDetailHeartRateUI(context: Context) : ActivitySportDetailUI(context) {

    override fun initData() {
        super.initData()
        sportType = PublicConstant.ACTIVITY_DETAIL_HEART_RATE
        resetDateType(PublicConstant.DATE_TYPE_DAY)
    }

    override fun getDetail() {
        val detail = StringBuilder()
        pvDbCall.getHeartRateList(TimeUtil.timeStampToString(calendar.timeInMillis, 2))?.forEach { db ->
            if (!db.submit.isNullOrEmpty()) {
                // Submitted entries hold a 5-minute slot index, so multiplying by 5 turns slot 12
                // into minute 60; pairs without exactly two parts or with a non-numeric slot are
                // dropped.
                db.submit.split(",").map { it.split("&") }.filter { it.size == 2 && it[0].toIntOrNull() != null }
                        .forEach { detail.append(it[0].toInt() * 5).append('&').append(it[1]).append(',') }
            } else if (!db.detail.isNullOrEmpty()) {
                // Downloaded detail is already in minutes and is appended as is; a record with
                // submit set never uses its detail.
                detail.append(db.detail).append(',')
            }
        }
        // The string keeps a trailing comma, and is empty when the day has no records.
        updateSportDetailChartView(detail.toString(), null)
    }

    override fun getID(): String {
        return ID.ACTIVITY_DETAIL_HEART_RATE_DAY
    }
}
