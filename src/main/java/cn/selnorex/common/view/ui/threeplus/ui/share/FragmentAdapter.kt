/*
 * Pages a ViewPager through a list of fragments, serving each one by its index in data.
 */
package cn.selnorex.common.view.ui.threeplus.ui.share

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import java.util.ArrayList

class FragmentAdapter(manager: FragmentManager) : FragmentStatePagerAdapter(manager) {

    @JvmField var data = ArrayList<Fragment>()

    /**
     * Swaps the list reference only; the pager sees the new count when it next calls getCount.
     */
    fun setData(list: ArrayList<Fragment>) { data = list }

    override fun getItem(position: Int): Fragment {
        return data.get(position)
    }

    override fun getCount(): Int {
        return data.size
    }
}
