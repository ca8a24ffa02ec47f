package cn.selnorex.common.model

/** 活动首页详情列表的一行: 左右两项 (desc 为名称, value 为数值, key 为单位) */
class ActivityBean(private val itemLeft: ShowItem, private val itemRight: ShowItem) {
    fun getItemLeft() = itemLeft
    fun getItemRight() = itemRight
}
