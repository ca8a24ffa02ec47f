package cn.selnorex.common.model

import java.io.Serializable

/** 分享的当天数据：步数, 距离(米), 活动时间(分钟), 心率, 卡路里 */
class ShareAllInfo(val step: Int, val distance: Int, val sportTime: Int, val heartRate: Int, val calories: Int) : Serializable
