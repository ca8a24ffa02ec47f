/*
 * Entry screen for the watch face background, showing a preview of the current face and two
 * buttons. One button leads to the default face screen, or to a bind screen if no watch is bound;
 * the other leads to the user's own faces. initData reads the current face path from preferences.
 * If that file exists, the preview is loaded after the storage permission flow, in
 * grantedWriteStorageDetail. Otherwise a built-in image chosen by the stored background style is
 * shown. A path whose file has vanished is then cleared from preferences and removed from the
 * saved order list.
 */
package cn.selnorex.common.view.ui.setting

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.device.DiffUIFromDeviceTypeUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.custom.CircleImageView
import cn.selnorex.common.view.ui.threeplus.ui.l42setting.L42ADeviceFaceUI
import cn.selnorex.presenter.util.ImageUtil
import cn.selnorex.presenter.util.LogUtil

import com.xlyne.IVE.R

import java.io.File

/**
 * Description: 修改背景 类
 */
class SettingWatchFacesUI(context: Context) : BaseUI(context) {

    /**
     * Null or empty means no custom face is selected. It keeps its value after initData so that
     * grantedWriteStorageDetail can read it later.
     */
    private var currentShowPath: String? = null //其中currentShowPath代表当前选择的表盘路径。

    private var iv_setting_watch_faces_img: CircleImageView? = null  //小图标
    private var setting_watch_face_bg: CircleImageView?= null //底部样式


    override fun init() {
        middle = View.inflate(context, R.layout.ui_setting_watch_face, null) as ViewGroup
        iv_setting_watch_faces_img = middle?.findViewById<View>(R.id.iv_setting_watch_faces_img) as CircleImageView?
        setting_watch_face_bg = middle?.findViewById<View>(R.id.setting_watch_face_bg) as CircleImageView?

        val btnDefaultWatchFace = middle?.findViewById<View>(R.id.btn_select_default_watch_face) as Button?
        val btnMyWatchFace = middle?.findViewById<View>(R.id.btn_select_my_watch_face) as Button?

        DiffUIFromCustomTypeUtil.updateBlueButtonDrawable(btnDefaultWatchFace, btnMyWatchFace)
        // Both buttons are handled in onClick, dispatched by view id.
        setOnClickListener(btnDefaultWatchFace, btnMyWatchFace)
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_select_default_watch_face -> {//默认表盘

                // A bound watch goes to L42ADeviceFaceUI; otherwise the screen returned by
                // returnBackStartBindUI is shown.
                UIManager.changeUI(if (ToolUtil.checkWatchBindState())
                    L42ADeviceFaceUI::class.java
                else
                    DiffUIFromCustomTypeUtil.returnBackStartBindUI(), false)
            }

            R.id.btn_select_my_watch_face -> {//我的表盘
                UIManager.changeUI(SettingWatchFacesAddChgUI::class.java, false)
            }
        }
    }

    override fun initData() {
        //获取当前路径
        currentShowPath = pvSpCall.getSPValue(PublicConstant.SP_WATCH_FACE_CURRENT_SHOW, 1) as String? //其中currentShowPath代表当前选择的表盘路径。
        //设置底部的背景颜色
        DiffUIFromDeviceTypeUtil.updateWatchFaceUIBG(context, setting_watch_face_bg!!)
        //获取表盘的中文英文样式列表，
        val watchFaceArray = DiffUIFromDeviceTypeUtil.updateDefaultWatchFaceArray(ToolUtil.isChinese(),
                1 == pvSpCall.timeFormat)

        //判断当前路径是否存在，当前选择的表盘路径,currentShowPath代表当前选择的表盘路径，在表盘列表中选择表盘操作的时候会进行修改。
        if (!TextUtils.isEmpty(currentShowPath) && File(currentShowPath!!).exists()) {//如果当前的路径不为空&&当前系统中存在这个文件。
            // The early return skips the built-in preview and the cleanup. The image is set later,
            // in grantedWriteStorageDetail.
            setGrantedPermissionType(0)//设置获取存储器的权限类型
            openPermissionWriteStorage()//打开存储器权限，同时允许在存在位置
            return
        }

        //动态的修改背景，
        val backgroundIndex = pvSpCall.backgroundStyle
        // watchFaceArray is indexed with the value returned by changeBackgroundType, which is
        // given both the stored style and the array size, not with the raw stored index.
        val bgIndex = DiffUIFromCustomTypeUtil.changeBackgroundType(backgroundIndex, watchFaceArray.size)
        iv_setting_watch_faces_img?.setImageResource(watchFaceArray[bgIndex])


        // Reached only when a path is stored but its file no longer exists.
        if (!TextUtils.isEmpty(currentShowPath)) {// 当前表盘文件已不存在，将其从表盘排序列表中移除
            //清空当前展示在list
            pvSpCall.setSPValue(PublicConstant.SP_WATCH_FACE_CURRENT_SHOW, "")

            // Entries appear to be followed by '&'. For "a&b&" with b gone, removing "b&" leaves
            // "a&". If the entry has no trailing '&', as in "a&b", the second branch removes "b"
            // and also leaves "a&".
            var sortListStr = pvSpCall.getSPValue(PublicConstant.SP_ORDER_OF_WATCH_FACE_LIST, 1) as String?
            if (sortListStr?.contains("${currentShowPath!!}&") ?: false) {
                sortListStr = sortListStr?.replace("${currentShowPath!!}&", "")

            } else if (sortListStr?.contains(currentShowPath!!) ?: false) {
                sortListStr = sortListStr?.replace(currentShowPath!!, "")
            }
            // The value is written back even when nothing was removed, and null is stored if the
            // preference was null.
            pvSpCall.setSPValue(PublicConstant.SP_ORDER_OF_WATCH_FACE_LIST, sortListStr)
            LogUtil.i(TAG, "sortListStr:$sortListStr")
        }
    }

    override fun goBack() {
        UIManager.changeUI(SettingUI::class.java)
    }

    override fun getID(): String {
        return ID.SETTING_WATCH_FACES
    }

    override fun grantedWriteStorageDetail() {
        //获取图片显示在下面
        iv_setting_watch_faces_img?.setImageBitmap(ImageUtil.getBitmap(currentShowPath, 240, 240))
    }

    companion object {
        private var TAG = SettingWatchFacesUI::class.java.simpleName
    }

}
