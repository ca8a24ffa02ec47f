/*
 * Supplies the detail pages. Given fragments are used in order. When the list is empty, the count
 * follows mCurrentType and each page is made by DataViewFragment.onCreate with its position and
 * that type.
 */
package cn.selnorex.common.view.ui.threeplus.ui.detail

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * 数据详情的页面。没有给出页面时按设备类型（"LITE" 4 页，其余 5 页）用 DataViewFragment 补上。
 */
class DataViewPagerAdapter(private val fragments: List<Fragment>, fm: FragmentManager) : FragmentPagerAdapter(fm) {

    private var mCurrentType = "VIBE"

    fun setMCurrentType(type: String) {
        mCurrentType = type
    }

    override fun getItem(position: Int): Fragment =
            if (position < fragments.size) fragments[position] else DataViewFragment.onCreate(position, mCurrentType)

    /**
     * The type only decides the count when no fragments were given, so set it before the pager
     * asks for the count.
     */
    override fun getCount(): Int = if (fragments.isNotEmpty()) fragments.size else if (mCurrentType == "LITE") 4 else 5
}
