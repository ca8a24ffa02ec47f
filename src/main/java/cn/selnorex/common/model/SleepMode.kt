package cn.selnorex.common.model

/** 睡眠圆环的一段: percent 为占 24 小时的百分比, type 见 ActivityUtil.returnSleepType (-1 无数据) */
class SleepMode(var percent: Float, var type: Int)
