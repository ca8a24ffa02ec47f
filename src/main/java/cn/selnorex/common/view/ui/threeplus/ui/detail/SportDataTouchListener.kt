/*
 * MySportView calls this with the selected bar's display value.
 */
package cn.selnorex.common.view.ui.threeplus.ui.detail

/** 图表上选中某一柱时回调它的值 */
interface SportDataTouchListener {
    fun getSelectValue(value: Float)
}
