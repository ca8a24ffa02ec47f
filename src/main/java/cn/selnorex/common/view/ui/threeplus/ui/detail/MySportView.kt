/*
 * setDatas converts the input into display units, sets the vertical ceiling top and the selected
 * bar, then redraws. onDraw and onTouchEvent both split the width into one equal slot per value,
 * so a touch at x maps to the same bar that was drawn there. Each slot holds a wide grey history
 * bar behind a narrower value bar. Labels go under every day of a week, or under every fifth day
 * of a month.
 */
package cn.selnorex.common.view.ui.threeplus.ui.detail

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import cn.selnorex.sp.implement.MSP

/**
 * 周/月柱状图：实心柱为每天的值，浅色宽柱为历史均值，虚线为目标。
 * kind 3 步数 / 4 卡路里 / 5 距离（米，显示为公里或英里）/ 6 睡眠（分钟）/ 7 活动时间；period 1 周 / 2 月。
 * 点按或拖过某一柱时选中它，并把它的值交给 SportDataTouchListener。
 */
class MySportView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var listener: SportDataTouchListener? = null
    private var kind = 3
    private var period = 1
    private var values = FloatArray(0)
    private var history = FloatArray(0)
    /**
     * The value drawn at 90% of the chart height. It is kept above zero so that y never divides by
     * zero.
     */
    private var top = 1f
    private var goal = 0f
    /**
     * -1 means no bar is selected.
     */
    private var selected = -1
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val goalPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val density = resources.displayMetrics.density

    init {
        goalPaint.color = Color.RED
        goalPaint.style = Paint.Style.STROKE
        goalPaint.strokeWidth = density
        goalPaint.pathEffect = DashPathEffect(floatArrayOf(6 * density, 4 * density), 0f)
    }

    fun setSportDataTouchListener(l: SportDataTouchListener?) {
        listener = l
    }

    fun setDatas(kind: Int, period: Int, data: FloatArray, history: FloatArray, max: Float, currentIndex: Int, goal: Float) {
        this.kind = kind
        this.period = period
        // Values are converted once here, so the values handed to the listener are also in display
        // units; toShow reads kind, which must be set above first.
        values = FloatArray(data.size) { toShow(data[it]) }
        this.history = FloatArray(history.size) { toShow(history[it]) }
        this.goal = goal
        // 距离的 max 与数据单位不一致，按换算后的数据重新取上限
        top = maxOf(if (kind == 5) 0f else max, goal, values.maxOrNull() ?: 0f, this.history.maxOrNull() ?: 0f)
        // All-zero input would leave top at 0, and the ratio in y would then divide by zero.
        if (top <= 0f) top = 1f
        selected = currentIndex
        invalidate()
    }

    /**
     * Only distance is converted: metres become km, or miles through DetailManager.KM2Mile when
     * MSP.getUnit is not 0. For example, 5000 m shows as 5.0 km.
     */
    private fun toShow(v: Float): Float = when {
        kind != 5 -> v
        MSP.getUnit() == 0 -> v / 1000
        else -> DetailManager.KM2Mile(v / 1000.0).toFloat()
    }

    /**
     * At least one slot is assumed, so an empty array cannot cause a divide by zero.
     */
    private fun slot(): Float = width.toFloat() / maxOf(values.size, 1)

    /**
     * Values at or above top reach 90% of bottom, which leaves headroom. With top at 10000, a
     * value of 5000 rises 45% of bottom above the baseline.
     */
    private fun y(v: Float, bottom: Float): Float = bottom - bottom * 0.9f * minOf(v / top, 1f)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val n = values.size
        if (n == 0) return
        val textSize = 10 * density
        val bottom = height - textSize * 2
        val slot = slot()
        paint.textSize = textSize
        paint.textAlign = Paint.Align.CENTER
        for (i in 0 until n) {
            // The bar centre in slot i. With a 700 px width and 7 values, each slot is 100 px and
            // bar 3 centres at 350.
            val cx = slot * i + slot / 2
            // History bars are drawn only where a history value exists and is above zero.
            if (i < history.size && history[i] > 0) {
                paint.color = Color.LTGRAY
                canvas.drawRect(cx - slot * 0.35f, y(history[i], bottom), cx + slot * 0.35f, bottom, paint)
            }
            // The kind picks the colour, clamped so that kinds outside 3 to 7 use the first or
            // last colour.
            paint.color = if (i == selected) Color.rgb(245, 124, 0) else COLORS[(kind - 3).coerceIn(0, COLORS.size - 1)]
            canvas.drawRect(cx - slot * 0.25f, y(values[i], bottom), cx + slot * 0.25f, bottom, paint)
            // Weeks label every bar with a day letter; months label bars 1, 6, 11 and so on.
            if (period == 1 || i % 5 == 0) {
                paint.color = Color.GRAY
                canvas.drawText(if (period == 1) WEEK[i % 7].toString() else (i + 1).toString(), cx, height - textSize / 2, paint)
            }
        }
        // A goal of 0 or less draws no line.
        if (goal > 0) {
            val gy = y(goal, bottom)
            canvas.drawLine(0f, gy, width.toFloat(), gy, goalPaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (values.isEmpty()) return super.onTouchEvent(event)
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // Stops a parent such as a pager from taking over the drag, so sliding across the
                // bars keeps changing the selection.
                parent?.requestDisallowInterceptTouchEvent(true)
                // Touches beyond either end clamp to the first or last bar; x 350 over 100 px
                // slots selects bar 3.
                val index = (event.x / slot()).toInt().coerceIn(0, values.size - 1)
                // Moves within the same bar do nothing, but a new touch always reports, even on
                // the bar already selected.
                if (index != selected || event.action == MotionEvent.ACTION_DOWN) {
                    selected = index
                    listener?.getSelectValue(values[index])
                    invalidate()
                }
            }
            // ACTION_UP calls performClick so click listeners and accessibility still see the tap.
            MotionEvent.ACTION_UP -> performClick()
        }
        // Once there is data, every event is consumed, so the view receives the whole gesture.
        return true
    }

    override fun performClick(): Boolean = super.performClick()

    companion object {
        // 周日开始
        private const val WEEK = "SMTWTFS"
        private val COLORS = intArrayOf(Color.rgb(67, 160, 71), Color.rgb(251, 140, 0), Color.rgb(30, 136, 229),
                Color.rgb(57, 73, 171), Color.rgb(142, 36, 170))
    }
}
