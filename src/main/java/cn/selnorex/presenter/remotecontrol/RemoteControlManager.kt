/*
 * Logs the title, text and package name of a given notification under a fixed tag. A null
 * notification is ignored, and nothing is returned or stored.
 */
package cn.selnorex.presenter.remotecontrol

import cn.selnorex.messagepush.mode.Notifications
import cn.selnorex.presenter.util.LogUtil

/**
 * 音乐控制：从播放器通知里读出当前歌曲
 */
object RemoteControlManager {
    private const val TAG = "RemoteControlManager"

    /** 播放器通知的标题是歌名，正文是歌手 */
    fun parseSongName(notification: Notifications?) {
        notification ?: return
        LogUtil.i(TAG, "song: ${notification.title} - ${notification.text} (${notification.pkgName})")
    }
}
