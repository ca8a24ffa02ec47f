package cn.selnorex.common.model

/** 夜间模式一行两张图: 左右图片资源及是否选中 */
class WatchScale(val leftRes: Int, var selectLeft: Boolean, val rightRes: Int, var selectRight: Boolean)
