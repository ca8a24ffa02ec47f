package cn.selnorex.fitnessstore.mode

import cn.selnorex.fitnessstore.filed.SleepState

/** 睡眠状态从 timeStamp（秒）开始 */
class SleepItemMode(val state: SleepState, val timeStamp: Long)

/** 一次睡眠：开始、结束（秒）和其中的状态变化 */
class SleepMode(val begin: Long, val end: Long, val items: List<SleepItemMode>)
