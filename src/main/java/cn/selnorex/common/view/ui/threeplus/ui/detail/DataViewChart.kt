/*
 * Draws one night of sleep from a map of stage names to SleepTime lists. onDraw takes the earliest
 * start and latest end over all lists as the time axis. Each AWAKE, LIGHT and DEEP segment is
 * drawn as a bar whose height grows from awake to deep, and the start and end clock times are
 * written beneath. setSleepDetailData replaces the data and asks for a redraw.
 */
package cn.selnorex.common.view.ui.threeplus.ui.detail

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 一天的睡眠图：横轴为从入睡到醒来的时间，清醒/浅睡/深睡各段按颜色和高度画出，下方标出起止时刻。
 */
class DataViewChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var sleepData: Map<String, List<SleepTime>>? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val density = resources.displayMetrics.density

    fun setSleepDetailData(data: Map<String, List<SleepTime>>?) {
        sleepData = data
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Null data draws nothing. Stage keys other than the three in TYPES still widen the axis
        // but get no bars.
        val all = sleepData?.values?.flatten() ?: return
        if (all.isEmpty()) return
        val start = all.minOf { it.startTime }
        val end = all.maxOf { it.endTime }
        // An empty or reversed span would make the scale divide by zero or go negative, so nothing
        // is drawn.
        if (end <= start) return
        val textSize = 12 * density
        // Two text heights at the bottom are kept free for the time labels.
        val bottom = height - textSize * 2
        // Pixels per second: a night spanning 28800 seconds on a 960 px wide view gives 1/30 px
        // per second.
        val scale = width.toFloat() / (end - start)
        for ((i, type) in TYPES.withIndex()) {
            paint.color = COLORS[i]
            // HEIGHTS gives each stage's share of the drawing height: awake bars reach 30% of it
            // and deep bars 90%.
            val topY = bottom * (1 - HEIGHTS[i])
            sleepData?.get(type)?.forEach {
                canvas.drawRect((it.startTime - start) * scale, topY, (it.endTime - start) * scale, bottom, paint)
            }
        }
        paint.color = Color.GRAY
        paint.textSize = textSize
        val format = SimpleDateFormat("HH:mm", Locale.getDefault())
        paint.textAlign = Paint.Align.LEFT
        // Times are in seconds, so they are multiplied by 1000 for Date; they are formatted in the
        // device's default time zone.
        canvas.drawText(format.format(Date(start * 1000)), 0f, height - textSize / 2, paint)
        paint.textAlign = Paint.Align.RIGHT
        canvas.drawText(format.format(Date(end * 1000)), width.toFloat(), height - textSize / 2, paint)
    }

    companion object {
        /** 当前显示周的日期 "dd/MM"：0 为最后一天，1 为第一天，2..6 为第 2..6 天 */
        @JvmField
        val curWeek = arrayOf("", "", "", "", "", "", "")
        private val TYPES = arrayOf("AWAKE", "LIGHT", "DEEP")
        private val COLORS = intArrayOf(Color.rgb(255, 183, 77), Color.rgb(121, 134, 203), Color.rgb(57, 73, 171))
        private val HEIGHTS = floatArrayOf(0.3f, 0.6f, 0.9f)
    }
}
