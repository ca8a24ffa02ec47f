package cn.selnorex.common.model

/** 锻炼列表的一行：开始时间文字, 类型, 步数, 千卡, 距离(公里或英里), 时长(分钟), 平均心率 */
class ExerciseBean(val timeText: String, val type: Int, val step: Int, val kcal: Float, val distance: Float,
                   val sportTime: Int, val hrAvg: Int)
