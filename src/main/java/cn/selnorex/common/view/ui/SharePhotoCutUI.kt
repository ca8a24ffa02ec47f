/*
 * Shows a crop screen for the photo Uri passed in the bundle and hands a Uri back to ShareUI under
 * SHARE_CROP_PHOTO. initData reads the input Uri and decodes it into the ImageView that cropView
 * placed as the middle area's first child. The confirm callback crops and returns the result,
 * falling back to the input when crop gives null, while goBack returns the input unchanged.
 */
package cn.selnorex.common.view.ui

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.threeplus.ui.share.ShareCutPhotoActivity
import cn.selnorex.common.view.ui.threeplus.ui.share.ShareUI

/**
 * ShareUI 的裁剪界面（与 ShareCutPhotoActivity 同样的裁剪）；结果以 SHARE_CROP_PHOTO 交回 ShareUI。
 * 返回时不裁剪，交回原图。
 */
class SharePhotoCutUI(context: Context) : BaseUI(context) {

    /**
     * Set in initData, so the callback created in init reads it only when invoked later; it stays
     * null when the bundle has no INPUT_URI.
     */
    private var input: Uri? = null

    override fun init() {
        setMiddle(ShareCutPhotoActivity.cropView(context, null) {
            backToShare(ShareCutPhotoActivity.crop(context, input, bundle) ?: input)
        })
    }

    override fun initData() {
        input = bundle?.getParcelable(ShareCutPhotoActivity.INPUT_URI)
        (middle?.getChildAt(0) as? ImageView)?.setImageBitmap(ShareCutPhotoActivity.decode(context, input))
    }

    override fun goBack() {
        backToShare(input)
    }

    private fun backToShare(uri: Uri?) {
        val result = Bundle()
        result.putParcelable(PublicConstant.SHARE_CROP_PHOTO, uri)
        UIManager.changeUI(ShareUI::class.java, result, false)
    }

    override fun getID(): String {
        return ID.SHAREUI
    }
}
