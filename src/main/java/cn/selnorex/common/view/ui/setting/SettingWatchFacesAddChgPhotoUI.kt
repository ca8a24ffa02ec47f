/*
 * Offers three ways to get a watch-face image: the album, the camera, or the online watch faces.
 * Results from the album or camera are handled by ToolUtil. When initData finds a path under
 * AVATAR_PHOTO in the bundle, it forwards it to SettingWatchFacesAddChgUI under WATCH_FACE_PHOTO.
 */
package cn.selnorex.common.view.ui.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import com.xlyne.IVE.R

/** 表盘照片: 从相册或相机取一张照片 (路径以 WATCH_FACE_PHOTO 交给编辑页), 或打开在线表盘 */
class SettingWatchFacesAddChgPhotoUI(context: Context) : BaseUI(context) {

    override fun init() {
        middle = View.inflate(context, R.layout.ui_setting_watch_faces_add_chg_photo, null) as ViewGroup
        setOnClickListener(middle?.findViewById(R.id.btn_watch_face_album), middle?.findViewById(R.id.btn_watch_face_take_photo),
                middle?.findViewById(R.id.btn_watch_face_online))
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The boolean picks the source: false opens the album, true opens the camera.
            R.id.btn_watch_face_album -> ToolUtil.openCameraOrAlbum(activity, false)
            R.id.btn_watch_face_take_photo -> ToolUtil.openCameraOrAlbum(activity, true)
            R.id.btn_watch_face_online -> UIManager.changeUI(SettingWatchFacesOnlineUI::class.java, false)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results from the album or camera go to ToolUtil unchanged, with both extra arguments
        // null.
        ToolUtil.onActivityResult(context, null, null, requestCode, resultCode, data)
    }

    override fun initData() {
        // Without a photo path this screen simply stays shown.
        val path = bundle?.getString(PublicConstant.AVATAR_PHOTO) ?: return
        // Clearing the bundle first means a later initData does not forward the same photo again.
        bundle = null
        UIManager.changeUI(SettingWatchFacesAddChgUI::class.java, Bundle().apply { putString(PublicConstant.WATCH_FACE_PHOTO, path) }, false)
    }

    override fun goBack() = UIManager.changeUI(SettingWatchFacesAddChgUI::class.java, false)

    override fun getID(): String = "SETTING_WATCH_FACES_ADD_CHG_PHOTO"
}
