/*
 * Shows each ExerciseBean as an icon-less row: start time as the description, and a multi-line
 * value of steps, kcal, distance in the unit chosen by ActivityUtil.returnKmOrMile, minutes and
 * average heart rate.
 */
package cn.selnorex.common.view.ui.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.selnorex.common.model.ExerciseBean
import cn.selnorex.common.utils.ActivityUtil
import cn.selnorex.presenter.implement.PSP

import com.xlyne.IVE.R

/** 一天的锻炼记录：开始时间；步数、千卡、距离、时长、平均心率 */
class ExerciseRecyclerAdapter : BaseRowAdapter<ExerciseBean>() {

    override fun bind(v: View, item: ExerciseBean, holder: RecyclerView.ViewHolder) {
        val c = v.context
        // The heart-rate line is appended only when hrAvg > 0, so a record with hrAvg 0 shows four
        // lines.
        showRow(v, -1, item.timeText, item.step.toString() + " " + c.getString(R.string.steps1) + "\n" + item.kcal + " kcal\n" +
                item.distance + " " + c.getString(ActivityUtil.returnKmOrMile(PSP)) + "\n" + item.sportTime + " " +
                c.getString(R.string.s_min_lower) + if (item.hrAvg > 0) "\n" + item.hrAvg + " bpm" else "")
    }
}
