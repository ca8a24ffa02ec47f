package cn.selnorex.common.model

/** 网格项: 图标 + 名称 (字符串资源) */
class ReminderItem(val iconRes: Int, val nameRes: Int)
