package cn.selnorex.common.model

import java.io.Serializable

/** 久坐提醒: 开关, 间隔 (分钟), 开始/结束时间, 重复 (星期位掩码) */
class InActivityAlertBean(var enable: Boolean?, var interval: Int?, var startHour: Int?, var startMin: Int?,
                          var endHour: Int?, var endMin: Int?, var cycle: Int?) : Serializable
