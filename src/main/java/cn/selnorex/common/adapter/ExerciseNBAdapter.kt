/*
 * Lists stored real-time sport records, each row showing a start-time label, the sport duration,
 * the distance with its unit, and the calories. getView recycles rows without a view holder and
 * looks up each child view on every bind. The unit is read from PSP preferences on each bind, and
 * the date and distance text come from DateUtil and ActivityUtil helpers.
 */
package cn.selnorex.common.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import cn.selnorex.common.utils.ActivityUtil
import cn.selnorex.common.utils.DateUtil
import cn.selnorex.db.mode.RealTimeSportDB
import cn.selnorex.presenter.implement.PSP
import cn.selnorex.presenter.interfaces.PVSPCall

import com.xlyne.IVE.R

class ExerciseNBAdapter(context: Context, private val mObjects: List<RealTimeSportDB>) : ArrayAdapter<RealTimeSportDB>(context, R.layout.adapter_exercise_nb, mObjects) {

    private val mInflater: LayoutInflater = LayoutInflater.from(context)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val row = convertView ?: mInflater.inflate(R.layout.adapter_exercise_nb, parent, false)
        val textStartTime = row.findViewById<TextView>(R.id.text_start_time)
        val textSportTime = row.findViewById<TextView>(R.id.text_sport_time)
        val textDistance = row.findViewById<TextView>(R.id.text_distance)
        val textDistanceUnit = row.findViewById<TextView>(R.id.text_distance_unit)
        val textKcal = row.findViewById<TextView>(R.id.text_kcal)
        // The unit label is set before the null check, so it shows even when the item is null.
        textDistanceUnit.setText(ActivityUtil.returnKmOrMile(PSP as PVSPCall))

        val sportDBNb = getItem(position)
        if (sportDBNb != null) {
            // The start-time text is computed from endTimeStamp, not from a separate start field.
            textStartTime.text = DateUtil.getNBExerciseStartTime(context, sportDBNb.endTimeStamp)
            textSportTime.text = DateUtil.getNBExerciseSportTime(context, sportDBNb.sportTime)
            // The distance comes from the record's distance value passed through ActivityUtil,
            // then turned into a string.
            textDistance.text = ActivityUtil.returnDistanceValueWithTwo(sportDBNb.distance).toString()
            // Calories are divided by 1000 before display; if the field is an integer type, the
            // fraction is dropped, so 12345 shows as "12".
            textKcal.text = "" + sportDBNb.calories / 1000
        }
        return row
    }


}
