package cn.selnorex.common.model

/**
 * 通用对话框的内容: title/content 为字符串资源 id (-1 表示没有) 或字符串;
 * positive/negative 为按钮文字资源 id (-1 表示没有该按钮); isEdit 时带一个输入框, 初始文字 editText。
 */
class DialogContent(val title: Any, val content: Any, val positive: Int, val negative: Int = -1,
                    val isEdit: Boolean = false, val editText: String = "", val subTitle: String = "") {

    constructor(title: Any, positive: Int, negative: Int, isEdit: Boolean, editText: String) :
            this(title, -1, positive, negative, isEdit, editText)

    constructor(title: String, details: String, subTitle: String, positive: Int) :
            this(title, details, positive, -1, false, "", subTitle)
}
