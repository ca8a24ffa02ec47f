package cn.selnorex.fitnessstore.mode

/** 运动数据：距离（米）、步数、运动时长（分钟）、卡路里（千卡）、时间戳（秒） */
class SportMode(val distance: Int, val step: Int, val sportTime: Int, val calories: Int, val timeStamp: Long)

/** 心率值和时间戳（秒） */
class HeartRateMode(val value: Int, val timeStamp: Long)
