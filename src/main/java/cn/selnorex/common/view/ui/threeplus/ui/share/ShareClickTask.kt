/*
 * A Runnable that closes the loading dialog and saves the share card view as an image. On success
 * it shows SharePopupWindow at the bottom, and each choice builds a share intent from the image
 * Uri and the chosen flag. A failed save does nothing further.
 */
package cn.selnorex.common.view.ui.threeplus.ui.share

import android.app.Activity
import android.net.Uri
import android.view.Gravity
import android.view.ViewGroup

import cn.selnorex.common.listener.OnShareClickListener
import cn.selnorex.common.listener.OnViewSaveListener
import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.view.ui.widget.SharePopupWindow

/**
 * 关掉加载框，把分享卡片存成图片，再弹出分享目标；选中的应用没装时给出提示。
 */
class ShareClickTask(private val activity: Activity, private val view: ViewGroup) : Runnable {

    /**
     * Takes the activity and layout_share from a ShareUI; layout_share must already be set, or the
     * !! throws.
     */
    constructor(ui: ShareUI) : this(ui.activity, ui.layout_share!!)

    override fun run() {
        DialogUtil.closeDialog()
        AppUtil.saveViewToPhotoFile(activity, view, object : OnViewSaveListener {
            override fun onSaveSuccess(filePath: String, imgUri: Uri) {
                SharePopupWindow(activity, OnShareClickListener { popupWindow, flag ->
                    val intent = AppUtil.getShareIntent(imgUri, flag)
                    // The intent is started only when AppUtil.isInstalled accepts it; otherwise
                    // AppUtil shows its not-installed message for that flag.
                    if (AppUtil.isInstalled(activity, intent)) activity.startActivity(intent)
                    else AppUtil.showShareAppNotInstalled(activity, flag)
                    // The popup is dismissed after either branch.
                    popupWindow.dismiss()
                }).showAtLocation(view, Gravity.BOTTOM, 0, 0)
            }

            override fun onSaveFailed() {}
        })
    }
}
