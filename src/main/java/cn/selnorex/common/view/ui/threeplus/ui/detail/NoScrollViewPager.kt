/*
 * Blocks finger swipes while PublicData.isScrollable is false, by refusing both to intercept and
 * to handle touch events. Code can still change pages.
 */
package cn.selnorex.common.view.ui.threeplus.ui.detail

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

/** PublicData.isScrollable 为 false 时不能手指左右滑动，只能用代码翻页 */
class NoScrollViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = PublicData.isScrollable && super.onInterceptTouchEvent(ev)

    override fun onTouchEvent(ev: MotionEvent): Boolean = PublicData.isScrollable && super.onTouchEvent(ev)
}
