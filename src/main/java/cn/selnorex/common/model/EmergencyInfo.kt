package cn.selnorex.common.model

/** 紧急联系人 (服务器 sosId 与名字), 以 JSON 列表存于 SP */
class EmergencyInfo(var id: Int = 0, var name: String? = null)
