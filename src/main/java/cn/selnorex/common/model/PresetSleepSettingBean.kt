package cn.selnorex.common.model

import java.io.Serializable

/** 预设睡眠: 开关, 就寝时间, 起床时间 */
class PresetSleepSettingBean : Serializable {
    var enable = false
    var bedHour = 0
    var bedMin = 0
    var awakeHour = 0
    var awakeMin = 0
}
