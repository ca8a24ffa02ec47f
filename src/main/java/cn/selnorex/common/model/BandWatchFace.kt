package cn.selnorex.common.model

import androidx.annotation.DrawableRes

/** 手环表盘: 图片与是否选中 */
class BandWatchFace(@DrawableRes val facePhoto: Int, var isSelect: Boolean)
