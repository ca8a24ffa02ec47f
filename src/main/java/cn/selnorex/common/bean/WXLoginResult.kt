package cn.selnorex.common.bean

/** 微信登录授权结果 (EventBus 事件): wxEntry 为授权回执, msg 为失败时的提示 */
class WXLoginResult(var wxEntry: WxEntry?, var msg: String = "") {
    class WxEntry(var errCode: Int, var code: String)
}
