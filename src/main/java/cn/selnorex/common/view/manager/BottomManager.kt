package cn.selnorex.common.view.manager

import android.app.Activity
import android.view.View
import com.xlyne.IVE.R

/**
 * 宿主底部栏（ll_bottom_bar）。此构建没有界面使用底部栏，所以切换界面时保持隐藏
 */
object BottomManager {
    private var bottomBar: View? = null

    fun init(activity: Activity) {
        bottomBar = activity.findViewById(R.id.ll_bottom_bar)
        updateBottomView(null)
    }

    fun updateBottomView(id: String?) {
        bottomBar?.visibility = View.GONE
    }
}
