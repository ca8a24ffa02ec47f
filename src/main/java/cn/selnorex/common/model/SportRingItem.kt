package cn.selnorex.common.model

/** 活动首页的圆环: 类型 (PublicConstant.ACTIVITY_DETAIL_*), 数值文字, 单位, 完成目标的百分比 */
class SportRingItem(val sportType: Int, val value: String, val unit: String, val progress: Int)
