/*
 * Shrinks pages toward 85% and fades them toward 50% opacity as they move off centre. Pages more
 * than one position away are hidden. Each page is shifted back inward so the shrunk page stays
 * near its neighbour.
 */
package cn.selnorex.common.view.ui.threeplus.ui.detail

import android.view.View

import androidx.viewpager.widget.ViewPager

import kotlin.math.abs

/** 翻页时两侧页面缩小并变淡 */
class ZoomOutPageTransformer : ViewPager.PageTransformer {
    override fun transformPage(view: View, position: Float) {
        if (position < -1 || position > 1) {
            view.alpha = 0f
            return
        }
        val scale = maxOf(MIN_SCALE, 1 - abs(position))
        val vertMargin = view.height * (1 - scale) / 2
        val horzMargin = view.width * (1 - scale) / 2
        view.translationX = if (position < 0) horzMargin - vertMargin / 2 else -horzMargin + vertMargin / 2
        view.scaleX = scale
        view.scaleY = scale
        // Alpha follows scale linearly: position 0.1 gives scale 0.9 and alpha about 0.67, and
        // from 0.15 on both stay at their minimums.
        view.alpha = MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA)
    }

    companion object {
        private const val MIN_SCALE = 0.85f
        private const val MIN_ALPHA = 0.5f
    }
}
