/*
 * Shows the watch faces saved in the local database for the current app id in a two-column grid.
 * When a network is available, it also asks the server for the list and then reloads the grid.
 * initData fills the grid from the database first. If online, it then opens a progress dialog and
 * calls getWatchFaceList, whose result arrives in onServerSuccess or onServerFail. mWatchFaceList
 * is set only on the main thread by loadDataToView, and onItemClick reads it by adapter position.
 * A tap writes two temp images and opens the editing screen.
 */
package cn.selnorex.common.view.ui.setting

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.adapter.WatchFaceOnlineAdapter
import cn.selnorex.common.listener.OnRecyclerItemClickListener
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.ViewUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.db.mode.WatchFaceDB
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.presenter.util.FileUtil
import cn.selnorex.presenter.util.ImageUtil
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.server.ServerVal
import cn.selnorex.server.mode.base.BaseResponse

import com.xlyne.IVE.R

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.litepal.LitePal

/**
 * 类的功能描述：在线表盘,选择在线表盘界面
 */
class SettingWatchFacesOnlineUI(context: Context) : BaseUI(context), OnRecyclerItemClickListener {

    /**
     * Set in init, which must run before loadDataToView, because the subscriber dereferences this
     * with !!.
     */
    private var mRvWatchFace: RecyclerView? = null
    /**
     * Stays null until the first load completes. Each load replaces it with a new list and a new
     * adapter, so positions from clicks always match the list the adapter was given.
     */
    private var mWatchFaceList: ArrayList<WatchFaceDB>? = null

    companion object {
        var TAG = SettingWatchFacesOnlineUI::class.java.simpleName
    }

    override fun init() {
        middle = View.inflate(context, R.layout.ui_setting_custom, null) as ViewGroup
        mRvWatchFace = (middle!!.findViewById<RecyclerView>(R.id.rv_activity_show))
        mRvWatchFace!!.layoutManager = GridLayoutManager(context, 2)
    }

    override fun initData() {
        // Loads local data no matter the network state, so the grid is filled even when offline.
        loadDataToView()
        //如果有网络的话,就去服务器请求。否则就加载本地
        if (ToolUtil.showNetResult(context)) {
            val msg = context!!.resources.getString(R.string.s_loading)
            DialogUtil.showProgressDialog(context, msg, false, false, false)
            // The dialog is closed in onServerSuccess.
            pvServerCall.getWatchFaceList(pvServerCallback)
        }

    }

    override fun goBack() {
        UIManager.changeUI(SettingWatchFacesAddChgPhotoUI::class.java)
    }

    override fun getID(): String {
        return ID.SETTING_WATCH_FACES_ONLINE
    }

    override fun onItemClick(view: View, position: Int) {
        val imgName = mWatchFaceList!![position]
        // decodeFile returns null for a missing or unreadable file; the user then sees a failure
        // toast and stays on this screen.
        val selectBmp = BitmapFactory.decodeFile(imgName.localPath)

        if (selectBmp == null) {
            ViewUtil.showToast(context, R.string.s_failed)
            return
        }

        val bmpDog = BitmapFactory.decodeResource(context.resources, R.mipmap.setting_watch_face_merge_bg)
        // The scaled 180x180 copy is made before the decoded resource is recycled below.
        val bmpBgNew = ImageUtil.getBitmap(bmpDog, 180, 180)

        if (!bmpDog.isRecycled) {
            bmpDog.recycle()
        }

        val bmpPhoto = ImageUtil.getBitmap(selectBmp, 180, 180)
        if (!selectBmp.isRecycled) {
            selectBmp.recycle()
        }

        // The photo and the background, both 180x180, are merged and saved as the small preview.
        // Both scaled bitmaps are recycled only after the save.
        ImageUtil.saveBitmap(ImageUtil.mergeBitmap(bmpPhoto, bmpBgNew), PublicConstant.PATH_WATCH_FACE_TAKE_PHOTO_SMALL_TEMP)
        if (!bmpPhoto.isRecycled) {
            bmpPhoto.recycle()
        }
        if (!bmpBgNew.isRecycled) {
            bmpBgNew.recycle()
        }

        val watchFaceDB = mWatchFaceList!![position]
        // The full-size source file is copied unchanged to the big temp path, independent of the
        // small preview written above.
        FileUtil.copyFile(watchFaceDB.localPath, PublicConstant.PATH_WATCH_FACE_TAKE_PHOTO_BIG_TEMP)

        // An existing bundle is reused, so extras already in it are passed on as well.
        if (bundle == null) {
            bundle = Bundle()
        }

        // The next screen receives the temp copy's path, not the database path, so edits there do
        // not touch the stored file.
        bundle?.putString(PublicConstant.WATCH_FACE_PHOTO, PublicConstant.PATH_WATCH_FACE_TAKE_PHOTO_BIG_TEMP)
        UIManager.changeUI(SettingWatchFacesAddChgUI::class.java, bundle, false)

    }


    /**
     * Runs the query on the single-thread scheduler and delivers the list on the main thread. A
     * null or empty query result yields an empty list rather than null. On error, the stack trace
     * is printed and the previous adapter stays.
     */
    private fun loadDataToView() {
        Flowable.just(1)
                .map {
                    val watchFaceDBList = ArrayList<WatchFaceDB>(20)
                    val tmp = LitePal.where("appId=${ServerVal.appId}").find(WatchFaceDB::class.java)
                    if (tmp != null && tmp.size > 0) {
                        watchFaceDBList.addAll(tmp)
                    }
                    watchFaceDBList
                }
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ watchFaceDBList ->
                    mWatchFaceList = watchFaceDBList
                    mRvWatchFace!!.adapter = WatchFaceOnlineAdapter(context, mWatchFaceList, this@SettingWatchFacesOnlineUI)
                }, { throwable -> throwable.printStackTrace() })
    }


    override fun onServerSuccess(requestType: PVServerCallback.RequestType, baseResponse: BaseResponse?) {
        DialogUtil.closeDialog()
        // baseResponse is not read; the grid is rebuilt by querying the database again.
        loadDataToView()
        LogUtil.i(TAG, "获取在线表盘成功")
    }

    override fun onServerFail(requestType: PVServerCallback.RequestType, errorCode: Int) {
        // No reload happens here, so the grid keeps what the initial local load showed.
        super.onServerFail(requestType, errorCode)
        LogUtil.i(TAG, "获取在线表盘失败")
    }


}
