/*
 * A bottom popup built entirely in code, with one tappable row per entry in NAMES, then a More row
 * and a Cancel row. A named row reports its array index as the flag, so the order of NAMES must
 * match the SHARE_ constants. More reports SHARE_MORE, and Cancel only dismisses. packageOf and
 * nameOf look a flag up in the parallel arrays and return null or an empty string when the flag is
 * past their end.
 */
package cn.selnorex.common.view.ui.widget

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import cn.selnorex.common.listener.OnShareClickListener
import com.xlyne.IVE.R

/** 分享目标列表 (底部弹出), 点一项回调 OnShareClickListener(popup, flag) */
class SharePopupWindow(context: Context, listener: OnShareClickListener) : PopupWindow(context) {

    companion object {
        const val SHARE_FACEBOOK = 0
        const val SHARE_TWITTER = 1
        const val SHARE_INSTAGRAM = 2
        const val SHARE_WECHAT = 3
        const val SHARE_MORE = 4
        private val NAMES = arrayOf("Facebook", "Twitter", "Instagram", "WeChat")
        /**
         * Must stay index-aligned with NAMES and the SHARE_ constants; SHARE_MORE, 4, lies past
         * its end.
         */
        private val PACKAGES = arrayOf("com.facebook.katana", "com.twitter.android", "com.instagram.android", "com.tencent.mm")

        /** 分享目标的应用包名; SHARE_MORE (系统分享) 为 null */
        fun packageOf(flag: Int): String? = PACKAGES.getOrNull(flag)

        /**
         * Out-of-range flags, SHARE_MORE among them, give an empty string instead of throwing.
         */
        fun nameOf(flag: Int): String = NAMES.getOrNull(flag) ?: ""
    }

    init {
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(0xFFFFFFFF.toInt())
        // 16 dp converted to pixels; at a density of 3.0 this is 48 px on each side.
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        fun addItem(text: String, onClick: () -> Unit) {
            val tv = TextView(context)
            tv.text = text
            tv.gravity = Gravity.CENTER
            tv.setPadding(padding, padding, padding, padding)
            tv.setOnClickListener { onClick() }
            root.addView(tv, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        // The index of each name becomes its flag, so Facebook reports 0 and WeChat reports 3.
        NAMES.forEachIndexed { flag, name -> addItem(name) { listener.onShareClick(this, flag) } }
        addItem(context.getString(R.string.s_more)) { listener.onShareClick(this, SHARE_MORE) }
        addItem(context.getString(R.string.s_cancel)) { dismiss() }
        contentView = root
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
        // Transparent background; together with the focusable and outside-touchable settings, a
        // touch outside the popup dismisses it.
        setBackgroundDrawable(ColorDrawable(0))
    }
}
