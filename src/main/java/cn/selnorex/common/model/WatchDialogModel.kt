package cn.selnorex.common.model

/** 手表按键说明对话框的内容: 标题/说明为字符串资源 id 或字符串, imageRes 为示意图 (-1 没有) */
class WatchDialogModel(var title: Any = -1, var content: Any = -1, var imageRes: Int = -1)
