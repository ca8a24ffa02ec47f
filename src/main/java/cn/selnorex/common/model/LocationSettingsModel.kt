package cn.selnorex.common.model

import cn.selnorex.db.mode.ShortcutLocationDB

/** 快捷位置一行: isCheck 0 为编辑状态 (-1 否), isClick 为当前选中 */
class LocationSettingsModel(var isCheck: Int, var isClick: Boolean, val location: ShortcutLocationDB)
