/*
 * Used as an RxJava Function: it returns its Boolean unchanged and, as a side effect, fills four
 * Ref holders for the share card. A ShareAllInfo in the UI's bundle is copied as it is. Otherwise
 * today's record comes from ToolUtil.returnSportDB and is converted to the card's units.
 */
package cn.selnorex.common.view.ui.threeplus.ui.share

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.model.ShareAllInfo
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.view.ui.threeplus.ui.datahelp.DataHelp

import io.reactivex.functions.Function

import java.util.Calendar

import kotlin.jvm.internal.Ref

/**
 * 把今天的步数、卡路里、距离（米）、活动时间写进调用方的 Ref；活动首页带来的 SHARE_ALL_INFOS 优先。
 */
internal class ShareRefreshMapper(private val ui: ShareUI, private val steps: Ref.IntRef, private val cal: Ref.IntRef,
                                  private val distance: Ref.DoubleRef, private val sportTime: Ref.IntRef) : Function<Boolean, Boolean> {

    override fun apply(t: Boolean): Boolean {
        val info = ui.bundle?.getSerializable(PublicConstant.SHARE_ALL_INFOS) as? ShareAllInfo
        if (info != null) {
            // Values from the bundle skip the kcal and seconds conversions applied below.
            steps.element = info.step
            cal.element = info.calories
            distance.element = info.distance.toDouble()
            sportTime.element = info.sportTime
            return t
        }
        val db = ToolUtil.returnSportDB(ui.pvSpCall, ui.pvDbCall, Calendar.getInstance(), ui.lastQuerySportDataTime)
        steps.element = db.step
        // the card shows kcal and takes the time in seconds
        cal.element = db.calories / 1000
        // LITE 的距离由步数算出
        distance.element = (if (ui.pvSpCall.deviceType == "LITE") DataHelp.getL28TDistanceValue(db.step) else db.distance).toDouble()
        // The stored time is multiplied by 60, so 45 becomes 2700.
        sportTime.element = db.sportTime * 60
        return t
    }
}
