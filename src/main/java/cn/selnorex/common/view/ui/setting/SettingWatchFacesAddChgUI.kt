/*
 * Edits a custom watch face: it shows a preview taken from a photo path or a wallpaper resource,
 * opens the photo, widget and wallpaper sub-screens, and on save stores the picture in one of ten
 * numbered slots. initData reads the wallpaper index and sets the image sizes, then calls
 * openPermissionWriteStorage; grantedWriteStorageDetail picks its branch from
 * grantedPermissionType (0 preview, 3 widget, 4 save). currentPath, wallpaperIndex, the width
 * fields and the big temp image file are shared by saveEmptyWhitePicture, saveTempPhoto and
 * goBack. Saving overlays a pointer image, compares a CRC against the stored slots, and writes the
 * big, small and merged files plus a preference string.
 */
package cn.selnorex.common.view.ui.setting

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.device.CustomConfig
import cn.selnorex.common.device.DiffNotUIFromDeviceTypeUtil
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.device.DiffUIFromDeviceTypeUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.TitleManager
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.ota.util.OtaUtil
import cn.selnorex.presenter.util.FileUtil
import cn.selnorex.presenter.util.ImageUtil
import cn.selnorex.presenter.util.LogUtil
import com.xlyne.IVE.R
import java.io.File
import java.util.Arrays

class SettingWatchFacesAddChgUI(context: Context) : BaseUI(context) {
    companion object {
        private var TAG = SettingWatchFacesAddChgUI::class.java.simpleName
    }

    private var clv_setting_watch_face_custom_img: ImageView? = null
    private var mSaveView: View? = null
    private var currentPath: String? = null
    /**
     * Overwritten from preferences in initData; a negative value means the default resource is
     * used instead of an entry of wallpaperArray.
     */
    private var wallpaperIndex = -100
    /**
     * Side of the square images: 360 for big and 210 for small when isWBT21, otherwise 240 and
     * 180.
     */
    private var bigWidth = 0
    private var smallWidth = 0
    private var isWBT21 = false
    /**
     * Loaded only when wallpaperIndex >= 0, which is also the only case where it is indexed.
     */
    private var wallpaperArray: IntArray? = null

    override fun init() {
        middle = View.inflate(context, R.layout.ui_setting_watch_faces_add_chg, null) as ViewGroup
        clv_setting_watch_face_custom_img = middle?.findViewById<ImageView>(R.id.clv_setting_watch_face_custom_img)
        DiffUIFromCustomTypeUtil.updateTitleTextColor(context, middle?.findViewById<View>(R.id.tv_photo_text) as TextView, middle?.findViewById<View>(R.id.tv_widgets_text) as TextView, middle?.findViewById<View>(R.id.tv_wallpaper_text) as TextView)
        DiffUIFromCustomTypeUtil.updateWatchFaceAddChgIcons(context, middle?.findViewById<ImageView>(R.id.setting_watch_face_custom_photo), middle?.findViewById<ImageView>(R.id.setting_watch_face_custom_widget))
        //控制壁纸
        goneWappller(middle?.findViewById<View>(R.id.setting_watch_face_custom_wallpaper)!!, middle?.findViewById<View>(R.id.tv_wallpaper_text)!!)
        // These three views are the ones onClick dispatches on.
        setOnClickListener(middle?.findViewById<View>(R.id.setting_watch_face_custom_photo), middle?.findViewById<ImageView>(R.id.setting_watch_face_custom_widget), middle?.findViewById<View>(R.id.setting_watch_face_custom_wallpaper))
    }

    /**
     * Each view is shown or removed from layout according to CustomConfig.uiWallpaper alone.
     */
    fun goneWappller(vararg views: View) {
        for (v in views){
            v.setVisibility(if (CustomConfig.uiWallpaper) View.VISIBLE else View.GONE)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Photo and wallpaper open their screens directly; only the widget path goes through
            // the storage step.
            R.id.setting_watch_face_custom_photo -> UIManager.changeUI(SettingWatchFacesAddChgPhotoUI::class.java, false)
            R.id.setting_watch_face_custom_widget -> {
                // Type 3 selects the branch that makes sure a temp image exists before the widget
                // screen opens.
                grantedPermissionType = 3
                openPermissionWriteStorage()
            }
            R.id.setting_watch_face_custom_wallpaper -> UIManager.changeUI(SettingWatchFacesAddChgWallpaperUI::class.java, false)
            else -> {
            }
        }
    }

    override fun initData() {
        if (mSaveView == null) mSaveView = TitleManager.getSaveView(false)
        // The stored index defaults to 2 when unset; branch 0 stores -1 once a photo file is
        // found, so later entries show the default resource.
        wallpaperIndex = pvSpCall.getSPValue(PublicConstant.BUNDLE_WATCH_FACE_WALLPAPER_INDEX, 2) as Int
        // Returning from the watch face list drops the old bundle, so branch 0 falls back to the
        // big temp path.
        if (UIManager.getLastUI() == SettingWatchFacesUI::class.java.simpleName) bundle = null
        isWBT21 = DiffNotUIFromDeviceTypeUtil.isWBT21()
        smallWidth = if (isWBT21) 210 else 180
        bigWidth = if (isWBT21) 360 else 240
        if (wallpaperIndex >= 0) {
            wallpaperArray = DiffUIFromDeviceTypeUtil.updateWallpaperWatchFaceScaleArray()
            // Writes the chosen wallpaper into the temp files now, so the widget and save steps
            // find an image even without a photo.
            saveEmptyWhitePicture()
        }
        grantedPermissionType = 0
        openPermissionWriteStorage()
    }

    override fun goBack() {
        // Removing the big temp file keeps a later visit from previewing or saving an old picture.
        File(PublicConstant.PATH_WATCH_FACE_TAKE_PHOTO_BIG_TEMP).delete()
        UIManager.changeUI(SettingWatchFacesUI::class.java, bundle, false)
    }

    override fun goSave() {
        grantedPermissionType = 4
        openPermissionWriteStorage()
    }

    override fun getID(): String = ID.SETTING_WATCH_FACES_ADD_CHG

    override fun grantedWriteStorageDetail() {
        when (grantedPermissionType) {
            0 -> {
                // Without a bundle the preview comes from the big temp file; otherwise from the
                // photo path passed in the bundle.
                currentPath = if (null == bundle) {
                    PublicConstant.PATH_WATCH_FACE_TAKE_PHOTO_BIG_TEMP
                } else {
                    bundle?.getString(PublicConstant.WATCH_FACE_PHOTO)
                }
                LogUtil.i(TAG, "currentPath is $currentPath,wallpaperIndex is $wallpaperIndex ")
                // An empty or null path counts the same as a missing file.
                val b: Boolean = if (!TextUtils.isEmpty(currentPath)) {
                    File(currentPath!!).exists()
                } else {
                    false
                }
                var bitmap: Bitmap
                bitmap = if (b) {
                    pvSpCall.setSPValue(PublicConstant.BUNDLE_WATCH_FACE_WALLPAPER_INDEX, -1)
                    // The photo is loaded as a bigWidth square, e.g. 360 x 360 on WBT21.
                    ImageUtil.loadImg(currentPath, bigWidth, bigWidth)
                } else {
                    BitmapFactory.decodeResource(context.getResources(), if (wallpaperIndex >= 0) wallpaperArray!![wallpaperIndex] else R.mipmap.setting_watchface_img)
                }
                clv_setting_watch_face_custom_img?.setImageBitmap(bitmap)
                mSaveView?.setVisibility(View.VISIBLE)
            }
            3 -> {
                LogUtil.i(TAG, "currentPath:$currentPath")
                FileUtil.createDirectory(PublicConstant.PATH_MYKRONOZ)
                // Both the empty and the missing-file case rebuild the temp images and point
                // currentPath at them.
                if (TextUtils.isEmpty(currentPath)) {
                    saveEmptyWhitePicture()
                    currentPath = PublicConstant.PATH_WATCH_FACE_TAKE_PHOTO_BIG_TEMP
                } else if (!TextUtils.isEmpty(currentPath) && !File(currentPath!!).exists()) {
                    saveEmptyWhitePicture()
                    currentPath = PublicConstant.PATH_WATCH_FACE_TAKE_PHOTO_BIG_TEMP
                }
                UIManager.changeUI(DiffUIFromCustomTypeUtil.getWatchFacesAddChgWidgetUI(), false)
            }
            4 -> {
                FileUtil.createDirectory(PublicConstant.PATH_MYKRONOZ)
                // If the first save fails, the temp images are rewritten from the wallpaper and
                // saving is tried once more; a second failure shows a toast and stays on this
                // screen.
                if (!saveTempPhoto()) {
                    saveEmptyWhitePicture()
                    if (saveTempPhoto()) goBack() else ViewUtil.showToastFailed(context, false)
                } else {
                    goBack()
                }
            }
            else -> {
            }
        }
    }

    /**
     * Writes the selected wallpaper, or the default resource when the index is negative, to the
     * big temp path at bigWidth and the small temp path at smallWidth.
     */
    private fun saveEmptyWhitePicture() {
        LogUtil.i(TAG, "saveEmptyWhitePicture 执行了 wallpaperIndex is $wallpaperIndex")
        var bitmap: Bitmap = BitmapFactory.decodeResource(context.getResources(), if (wallpaperIndex >= 0) wallpaperArray!![wallpaperIndex] else R.mipmap.setting_watchface_img)
        var bitmapScaleSmall = ImageUtil.getBitmap(bitmap, bigWidth, bigWidth)
        ImageUtil.saveBitmap(bitmapScaleSmall, PublicConstant.PATH_WATCH_FACE_TAKE_PHOTO_BIG_TEMP)
        bitmapScaleSmall = ImageUtil.getBitmap(bitmap, smallWidth, smallWidth)
        ImageUtil.saveBitmap(bitmapScaleSmall, PublicConstant.PATH_WATCH_FACE_TAKE_PHOTO_SMALL_TEMP)
    }

    /**
     * @return boolean save tempPhoto into other file
     */
    private fun saveTempPhoto(): Boolean {
        val tempFile = File(PublicConstant.PATH_WATCH_FACE_TAKE_PHOTO_BIG_TEMP)
        // With no big temp file there is nothing to save, so the result is false.
        if (!tempFile.exists()) return false
        var bResult = false
        // Removing the "Temp.bmp" suffix leaves a prefix, so slot 3 becomes that prefix followed
        // by "3.bmp".
        val big_path = PublicConstant.PATH_WATCH_FACE_TAKE_PHOTO_BIG_TEMP.replace("Temp.bmp", "")
        val small_path = PublicConstant.PATH_WATCH_FACE_TAKE_PHOTO_SMALL_TEMP.replace("Temp.bmp", "")
        val merge_path = PublicConstant.PATH_WATCH_FACE_MERGE
        val key = PublicConstant.SP_WATCH_FACE_XY
        //合成指针图后用crc与已保存的图片比较
        var big_bmp = ImageUtil.getBitmap(PublicConstant.PATH_WATCH_FACE_TAKE_PHOTO_BIG_TEMP, 240, 240)
        // The pointer overlay is scaled to a fixed 240 x 240 and merged over the temp picture; the
        // CRC is taken from this merged bitmap.
        val pointerBmp = ImageUtil.getBitmap(context, DiffUIFromCustomTypeUtil.returnPointerResId(), 240, 240)
        big_bmp = ImageUtil.mergeBitmap(big_bmp, pointerBmp)

        val bigBmpBytes = ImageUtil.getBytesByBitmap(big_bmp)
        // OtaUtil.crc16 is given the merged bytes and isWBT21, and its result is read through
        // bytesToLong so the slots can be compared as numbers.
        val newCRC = OtaUtil.bytesToLong(OtaUtil.crc16(bigBmpBytes, isWBT21), 0, 1)
        var saveIndex = -1
        // Slots are scanned in order 1 to 10; the first slot lacking any of its three files or its
        // preference string is the one written.
        for (i in 1..10) {
            val big_file = File(big_path + i + ".bmp")
            val small_file = File(small_path + i + ".bmp")
            val merge_file = File(merge_path + i + ".bmp")
            val xy_str = pvSpCall.getSPValue(key + i, 1) as String?

            if (big_file.exists() && small_file.exists() && merge_file.exists() && !TextUtils.isEmpty(xy_str)) {
                // The stored big file is read at bigWidth and hashed the same way for comparison.
                val big_bmp_bytes = ImageUtil.getBytesByPhotoPath(big_file.absolutePath, bigWidth, bigWidth)
                val lCRC = OtaUtil.bytesToLong(OtaUtil.crc16(big_bmp_bytes, isWBT21), 0, 1)
                LogUtil.i(TAG, "newCRC : $newCRC lCRC : $lCRC")
                // A matching CRC means the picture is already saved, so this returns true and
                // writes nothing.
                if (newCRC == lCRC) {
                    LogUtil.i(TAG, "有相同的图片了...")
                    return true
                }
            } else {
                saveIndex = i
                LogUtil.i(TAG, "190--i : $i")
                break
            }
        }

        // If all ten slots are in use and none matched, saveIndex stays -1 and the method returns
        // false.
        if (saveIndex != -1) {
            val big_file = File(big_path + saveIndex + ".bmp")
            val small_file = File(small_path + saveIndex + ".bmp")
            val merge_file = File(merge_path + saveIndex + ".bmp")
            val samePoint=intArrayOf(0xFF,0xFF,0xFF,0xFF,0xFF,0xFF,0xFF,0xFF,0xFF,0xFF,0xFF,0xFF,0xFF,0xFF,0xFF,0xFF,0xFF,0xFF,0xFF,0x00)
            val xy = intArrayOf(0xFF,0xFF,0xFF,0xFF,0xFF,0xFF,0xFF,0xFF,0xFF,0xFF,0xFF,0xFF,0xFF,0xFF,0xFF,0xFF,0xFF,0xFF,0xFF,0xFF,0xFF,0xFF,0xFF,
                    0xFF,0xFF,0xFF,0xFF,0xFF,0xFF,0xFF,0xFF,0xFF,0xFF,0xFF,0xFF,0xFF,0xFF,0xFF)
            // The array chosen by isWBT21 becomes a comma list, e.g. [1, 2] turns into "1,2" once
            // the brackets and spaces are removed.
            val xy_value_str = Arrays.toString(if (isWBT21) xy else samePoint)
            val pointStr = xy_value_str.replace("[", "").replace("]", "").replace(" ", "")
            pvSpCall.setSPValue(key + saveIndex, pointStr)
            // The big slot gets the 240 pointer-merged bitmap and the small slot a 180 x 180 copy
            // of it.
            ImageUtil.saveBitmap(big_bmp, big_file.absolutePath)
            ImageUtil.saveBitmap(ImageUtil.getBitmap(big_bmp, 180, 180), small_file.absolutePath)
            // The merged file is built again from the unmerged temp picture at bigWidth, combined
            // with the background resource.
            big_bmp = ImageUtil.getBitmap(PublicConstant.PATH_WATCH_FACE_TAKE_PHOTO_BIG_TEMP, bigWidth, bigWidth)
            val bk_360 = ImageUtil.getBitmap(context, R.mipmap.setting_watch_face_merge_bg, bigWidth, bigWidth)
            big_bmp = ImageUtil.mergeBitmap(big_bmp, bk_360)
            ImageUtil.saveBitmap(big_bmp, merge_file.absolutePath)//把合成的图片保存起来

            //删除临时图片
            tempFile.delete()
            LogUtil.i(TAG, "202-key + saveIndex:$saveIndex,pointStr:$pointStr")
            // Success requires all three slot files to exist after writing.
            if (big_file.exists() && small_file.exists() && merge_file.exists()) bResult = true
        }
        return bResult
    }
}
