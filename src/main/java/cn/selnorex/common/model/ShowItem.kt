/*
 * Holds the display data for one row in a settings-style list: an icon, text given as a resource
 * id or a literal string, a value and key, a toggle type, a check state and several visual flags.
 * Each secondary constructor forwards to the primary one with eleven positional arguments. Fields
 * a constructor does not take are filled mostly with -1 for numbers, an empty string for text and
 * false for the red-dot and delete flags. isClick and hideRightIcon are always left at their
 * default false and can only change by later assignment.
 */
package cn.selnorex.common.model

class ShowItem(
    var iconId: Int = -1,
    var descId: Int = -1,
    var desc: String?,
    var value: String?,
    var key: String?,
    var toggleType: Int = -1,
    var showView: Boolean = false,
    var isCheck: Int = -1,
    var tag: Int = -1,
    var isShowRedDot: Boolean = false,//是否展示小红点
    var isShowDelView: Boolean = false,//是否详情页有删除
    var isClick: Boolean = false,
    var hideRightIcon: Boolean = false //隐藏右边的箭头
) {

    /**
     * Leaves iconId at -1, so rows built here carry only a text resource; the two-Int (descId,
     * toggleType) constructor also ends up here.
     */
    constructor(descId: Int, value: String, key: String, toggleType: Int, showView: Boolean) :
            this(-1, descId, "", value, key, toggleType, showView, -1, -1, false, false)

    @JvmOverloads
    constructor(iconId: Int, descId: Int, value: String, key: String, showView: Boolean = true) :
            this(iconId, descId, "", value, key, -1, showView, -1, -1, false, false)

    /**
     * Resolves to the (descId, value, key, toggleType, showView) constructor with an empty value
     * and key and showView true.
     */
    constructor(descId: Int, toggleType: Int) : this(descId, "", "", toggleType, true)

    @JvmOverloads
    constructor(iconId: Int, descId: Int, toggleType: Int, showView: Boolean = true) :
            this(iconId, descId, "", "", "", toggleType, showView, -1, -1, false, false)

    /**
     * Unlike the other secondary constructors, this one sets isCheck to 1 rather than -1.
     */
    constructor(descId: Int, value: String) :
            this(-1, descId, "", value, "", -1, true, 1, -1, false, false)

    constructor(iconId: Int, descId: Int, key: String, toggleType: Int) :
            this(iconId, descId, "", "", key, toggleType, true, -1, -1, false, false)

    constructor(toggleType: Int, isCheck: Int, desc: String) :
            this(-1, -1, desc, "", "", toggleType, true, isCheck, -1, false, false)

    constructor(desc: String) :
            this(-1, -1, desc, "", "", -1, true, -1, -1, false, false)

    constructor(desc: String, isCheck: Int) :
            this(-1, -1, desc, "", "", -1, true, isCheck, -1, false, false)

    /**
     * This and the (desc, isCheck, tag) form below are told apart by the third argument's type: a
     * Boolean sets the red dot, while an Int sets tag.
     */
    constructor(desc: String, isCheck: Int, isShowRedDot: Boolean) :
            this(-1, -1, desc, "", "", -1, true, isCheck, -1, isShowRedDot, false)

    constructor(desc: String, isCheck: Int, tag: Int) :
            this(-1, -1, desc, "", "", -1, true, isCheck, tag, false, false)

    constructor(iconId: Int, desc: String, value: String, key: String, showView: Boolean) :
            this(iconId, -1, desc, value, key, -1, showView, -1, -1, false, false)

    /**
     * As with the desc-only forms, a third argument of type Int sets isCheck, while the Boolean
     * overload below sets isShowDelView instead.
     */
    constructor(iconId: Int, desc: String, isCheck: Int) :
            this(iconId, -1, desc, "", "", -1, true, isCheck, -1, false, false)

    constructor(iconId: Int, desc: String, isShowDelView: Boolean) :
            this(iconId, -1, desc, "", "", -1, true, -1, -1, false, isShowDelView)

    /**
     * Prints only descId, value, toggleType and key; each '\''.toString() adds a single quote.
     */
    override fun toString(): String {
        return "ShowItem{" +
                "desc=" + descId +
                ", value='" + value + '\''.toString() +
                ", toggleType='" + toggleType + '\''.toString() +
                ", key='" + key + '\''.toString() +
                '}'.toString()
    }
}
