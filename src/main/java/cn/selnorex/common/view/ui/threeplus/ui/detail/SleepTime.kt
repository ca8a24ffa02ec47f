package cn.selnorex.common.view.ui.threeplus.ui.detail

/** 一段睡眠，起止为秒级时间戳 */
class SleepTime(val startTime: Long, val endTime: Long)
