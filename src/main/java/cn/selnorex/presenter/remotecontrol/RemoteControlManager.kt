package cn.selnorex.presenter.remotecontrol

import cn.selnorex.messagepush.mode.Notifications
import cn.selnorex.presenter.util.LogUtil

/**
 * 音乐控制：从播放器通知里记下当前歌曲
 */
object RemoteControlManager {
    private const val TAG = "RemoteControlManager"
    var songName: String = ""
        private set
    var artist: String = ""
        private set
    var playerPackage: String = ""
        private set

    /** 播放器通知的标题是歌名，正文是歌手 */
    fun parseSongName(notification: Notifications?) {
        notification ?: return
        songName = notification.title ?: ""
        artist = notification.text ?: ""
        playerPackage = notification.pkgName ?: ""
        LogUtil.i(TAG, "song: $songName - $artist ($playerPackage)")
    }
}
