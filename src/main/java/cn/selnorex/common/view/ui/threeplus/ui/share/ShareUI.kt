/*
 * Builds a share screen whose ViewPager holds four fragment pages, each showing the same step,
 * calorie, distance and time values in its own layout, with four type icons kept in step with the
 * current page. init inflates the layout and binds the clickable views. The first initData call
 * creates the pages, shows a progress dialog and posts a delayed message whose handler calls
 * refreshData. refreshData computes the values on a background thread and pushes them into every
 * page on the main thread. The fourth icon opens an album/camera dialog. onActivityResult turns
 * the chosen image into a file Uri and passes it to the crop screen together with the frame size
 * of layout_share; the cropped result comes back through later initData calls.
 */
package cn.selnorex.common.view.ui.threeplus.ui.share

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.SharePhotoCutUI
import cn.selnorex.common.view.ui.dialog.AlbumDialog
import cn.selnorex.common.view.ui.threeplus.ui.detail.ZoomOutPageTransformer
import cn.selnorex.common.view.ui.threeplus.ui.home.MainUI
import cn.selnorex.common.view.ui.threeplus.ui.home.MainUIManager
import cn.selnorex.presenter.util.LogUtil

import com.bilibili.boxing.Boxing
import com.bilibili.boxing.model.entity.BaseMedia
import com.bilibili.boxing.model.entity.impl.ImageMedia
import com.xlyne.IVE.R

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.UUID

import kotlin.jvm.internal.Ref

class ShareUI(context:Context) : BaseUI(context) {

    companion object {


        var TAG = "分享界面"
            private set
    }
    var share_fl_content: ViewPager? = null
    var share_iv_type1: ImageView?  = null
    var share_iv_type2: ImageView?  = null
    var layout_share: FrameLayout?  = null
    var share_iv_type3: ImageView?  = null
    var share_iv_type4: ImageView?  = null
    var share_btn_share: Button?  = null

    /**
     * The order in this list is the page order: 0 center, 1 circle, 2 vertical, 3 camera.
     * onPageSelected and onClick map positions 0 to 3 onto types 1 to 4, so both depend on this
     * order.
     */
    var fragmentList: ArrayList<Fragment> = ArrayList()

    var centerFragment: ShareCenterFragment? = null
    var circleFragment: ShareCircleFragment? = null
    var vericalFragment: ShareVericalFragment? = null
    var carmaFragment: ShareCaramaFragment? = null

    var adapter: FragmentAdapter? = null

    //用以显示 此时选中的是什么
    var isCaramSelect: Boolean = false


    /**
     * Despite its name, this becomes true once the first initData has built the pages. Every later
     * initData takes the early-return branch, so the fragments, adapter and page listener are
     * never set up twice.
     */
    var isFirstIn = false

    override fun init() {
        val view = View.inflate(getContext(), R.layout.share_ui, null) as ViewGroup
        setMiddle(view)

        share_fl_content = getMiddle()?.findViewById(R.id.share_fl_content)
        share_iv_type1 = getMiddle()?.findViewById(R.id.share_iv_type1)
        share_iv_type2 = getMiddle()?.findViewById(R.id.share_iv_type2)
        layout_share = getMiddle()?.findViewById(R.id.layout_share)
        share_iv_type3 = getMiddle()?.findViewById(R.id.share_iv_type3)
        share_iv_type4 = getMiddle()?.findViewById(R.id.share_iv_type4)
        share_btn_share = getMiddle()?.findViewById(R.id.share_btn_share)
        setOnClickListener(
            share_btn_share,
            share_iv_type1,
            share_iv_type2,
            share_iv_type3,
            share_iv_type4
        )
    }

    /**
     * Highlights exactly one of the four icons and resets the other three, so no earlier highlight
     * survives. For example, type 3 sets type3_select and the plain images on 1, 2 and 4. Only
     * type 4 sets isCaramSelect to true. Any value outside 1 to 4 changes nothing.
     */
    private fun showTypeSelect(type:Int){
        when(type){
            1->{
                isCaramSelect = false
                share_iv_type1?.setImageResource(R.drawable.type1_select)
                share_iv_type2?.setImageResource(R.drawable.type2)
                share_iv_type3?.setImageResource(R.drawable.type3)
                share_iv_type4?.setImageResource(R.drawable.type4)
            }

            2->{
                isCaramSelect = false
                share_iv_type1?.setImageResource(R.drawable.type1)
                share_iv_type2?.setImageResource(R.drawable.type2_select)
                share_iv_type3?.setImageResource(R.drawable.type3)
                share_iv_type4?.setImageResource(R.drawable.type4)
            }

            3->{
                isCaramSelect = false
                share_iv_type1?.setImageResource(R.drawable.type1)
                share_iv_type2?.setImageResource(R.drawable.type2)
                share_iv_type3?.setImageResource(R.drawable.type3_select)
                share_iv_type4?.setImageResource(R.drawable.type4)
            }
            4->{
                isCaramSelect = true
                share_iv_type1?.setImageResource(R.drawable.type1)
                share_iv_type2?.setImageResource(R.drawable.type2)
                share_iv_type3?.setImageResource(R.drawable.type3)
                share_iv_type4?.setImageResource(R.drawable.type4_select)
            }
        }
    }

    override fun initData() {

        if(isFirstIn) {
            // The class's simple name is compared with the last UI recorded by UIManager, so the
            // crop result is read only when returning from SharePhotoCutUI.
            if(SharePhotoCutUI::class.java.simpleName.equals(UIManager.getLastUI())) {
                LogUtil.e(TAG,"自定义图片相关？？")
                if(bundle != null) {
                    LogUtil.e(TAG,"自定义图片相关？？bundle 不为空？")
                    // The cropped image Uri is stored under SHARE_CROP_PHOTO and becomes the
                    // background of the camera page.
                    val imgUri:Uri? = bundle?.getParcelable(PublicConstant.SHARE_CROP_PHOTO)
                    carmaFragment?.setBG(imgUri!!)
                }
            }
            // This return runs on every entry after the first, whether or not a crop result
            // arrived.
            return
        }

        // The list is cleared first so that it holds exactly the four fragments created below.
        fragmentList.clear()
        centerFragment = ShareCenterFragment()
        fragmentList.add(centerFragment!!)
        circleFragment = ShareCircleFragment()
        fragmentList.add(circleFragment!!)
        vericalFragment = ShareVericalFragment()
        fragmentList.add(vericalFragment!!)
        carmaFragment = ShareCaramaFragment()
        fragmentList.add(carmaFragment!!)

        // This cast requires the context to be a FragmentActivity; any other context throws a
        // ClassCastException.
        adapter = FragmentAdapter((getContext() as FragmentActivity).supportFragmentManager)
        adapter?.setData(fragmentList)
        share_fl_content?.setPageTransformer(false,ZoomOutPageTransformer())
        // A limit of 4 is at least the three pages that are not current, so the ViewPager keeps
        // every page alive instead of destroying the distant ones.
        share_fl_content?.setOffscreenPageLimit(4)
        share_fl_content?.setAdapter(adapter)
        adapter?.notifyDataSetChanged()
        share_fl_content?.addOnPageChangeListener(listener)

        DialogUtil.showProgressDialog(getContext(), getContext().getString(R.string.s_data_sync), false,false)
        // The message with what 1 arrives after 1000 ms while the progress dialog is showing. Its
        // handler closes the dialog and then refreshes the data.
        han?.sendEmptyMessageDelayed(1,1000)

        isFirstIn = true
    }

    /**
     * Handler() binds to the Looper of the thread that constructs this object. Only what 1 is
     * handled; any other message is ignored.
     */
    var han: Handler = object : Handler(){
        override fun handleMessage(msg: Message?) {
            when(msg?.what){
                1 -> {
                    DialogUtil.closeDialog()
                    refreshData()
                }
            }
        }
    }

    var listener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener{
        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        // Swiping to position 0 to 3 highlights icon 1 to 4, so the icons follow the pager as well
        // as the taps.
        override fun onPageSelected(position: Int) {
            when(position){
                0 -> showTypeSelect(1)
                1 -> showTypeSelect(2)
                2 -> showTypeSelect(3)
                3 -> showTypeSelect(4)
            }
        }

    }
    override fun onClick(v: View) {

        when (v.id){
            R.id.share_btn_share ->{
                // The handler is created lazily on the first share tap. ShareClickTask runs 500 ms
                // later, which leaves the loading dialog showing in the meantime.
                DialogUtil.showProgressDialog(getContext(), getContext().getString(R.string.s_loading), false,false,false);
                if(handler == null) {
                    handler = Handler()
                }
                handler?.postDelayed(ShareClickTask(this),500)
            }

            // Each icon tap highlights its icon and moves the pager. The move also fires
            // onPageSelected, which repeats the same highlight.
            R.id.share_iv_type1 ->{
                showTypeSelect(1)
                share_fl_content?.setCurrentItem(0)
            }

            R.id.share_iv_type2 ->{
                showTypeSelect(2)
                share_fl_content?.setCurrentItem(1)
            }
            R.id.share_iv_type3 ->{
                showTypeSelect(3)
                share_fl_content?.setCurrentItem(2)
            }
            R.id.share_iv_type4 ->{
                showTypeSelect(4)
                share_fl_content?.setCurrentItem(3)

                // The dialog is built only on the first tap. The crop frame is measured from
                // layout_share at that moment and never measured again. For example, a 1080x1920
                // frame gives a crop scale of 1080/1920 = 0.5625.
                if(dialog == null) {
                    mMaxCropHeight = layout_share!!.height
                    mMaxCropWidth = layout_share!!.width

                    mCropScale = (mMaxCropWidth * 1.0f)/(mMaxCropHeight *1.0f)

                    dialog = AlbumDialog.getInstance()
                    dialog?.setOnDialogStatusClickListener(object :AlbumDialog.OnDialogStatusClickListener{
                        override fun onAlbumStatusClick() {
                            Log.d(TAG,"点击相册")
                            // The album path dismisses the dialog itself before opening the
                            // picker. The camera path leaves it open until grantedCameraDetail,
                            // defined below, dismisses it.
                            goneDialog()
                            ToolUtil.openCameraOrAlbum(getContext() as Activity, false)
                        }

                        override fun onCameraStatusClick() {
                            Log.d(TAG,"点击相机")
                            setGrantedPermissionType(1)
                            openPermissionCamera()
                        }

                    })

                }

                // The dialog is shown on every tap of the fourth icon, including when the existing
                // instance is reused. Swiping to page 4 does not show it.
                dialog?.show(getContext() as Activity)


            }
        }


    }

    var dialog:AlbumDialog? = null

    override fun getID(): String {
        return ID.SHAREUI
    }

    /**
     * The pending refresh is dropped, and the share pages held in fragmentList are
     * removed from the fragment manager.
     */
    override fun goBack() {
        han.removeCallbacksAndMessages(null)
        UIManager.changeUI(MainUI::class.java,false)
        UIManager.deleteUI(ShareUI::class.java )

        // commitNowAllowingStateLoss removes the fragments synchronously and does not throw if the
        // activity has already saved its state.
        val transaction = (getContext() as FragmentActivity).supportFragmentManager.beginTransaction()
        for (fragment in fragmentList) {
            transaction.remove(fragment)
        }
        transaction.commitNowAllowingStateLoss()

    }

    override fun grantedCameraDetail() {
        goneDialog()


        // A random name such as "<uuid>.jpg" is kept in mTempCustomBgPath so that onActivityResult
        // can rebuild the photo's path under the app's external storage folder.
        mTempCustomBgPath = UUID.randomUUID().toString() + ".jpg"
        AppUtil.startCamera(getContext() as Activity, mTempCustomBgPath!!,PublicConstant.REQUEST_CODE_CAMERA);
    }
    /**
     * 拍照完成的文件地址，
     */
    private var mTempCustomBgPath:String? = null

    /**
     * These defaults apply until the first tap of the fourth icon overwrites them with the
     * measured frame size and its ratio.
     */
    private var mMaxCropWidth = 540
    private var mMaxCropHeight = 960

    private var mCropScale = 1.0f

     var shareImagePath = ""
    /**
     * Any result other than RESULT_OK is ignored for both request codes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(resultCode != Activity.RESULT_OK) {
            return
        }
            when(requestCode){
                PublicConstant.REQUEST_CODE_ALBUM -> {
                    LogUtil.i(TAG,"onActivityResult:" + data?.data)

                    if(data == null){
                        return
                    }
                    val photoUri:Uri?
                    val images: ArrayList<BaseMedia>? = Boxing.getResult(data)
                    // Only the first selected item is used, and only when it is an ImageMedia. Its
                    // thumbnailPath, not a full-size path, becomes the crop input.
                    val media = images?.get(0) as? ImageMedia
                    if (media == null) {
                        return
                    }
                    var photoPath = media?.thumbnailPath
                    LogUtil.e(TAG,"photoPath = "+ photoPath);
                    photoUri  = Uri.fromFile(File(photoPath))
                    LogUtil.e(TAG,"photoUri = "+photoUri.toString())
                    photoUri?.let {
                        changeToCutUI(it)
                    }
                }
                PublicConstant.REQUEST_CODE_CAMERA -> {
                    // The path is external storage, then BASE_PTAH_NAME, then the generated name;
                    // for example "abc.jpg" resolves to <external>/<BASE_PTAH_NAME>/abc.jpg. If no
                    // such file exists, nothing happens.
                    val customBgFile:File = File(File(Environment.getExternalStorageDirectory().toString() + File.separator
                        + PublicConstant.BASE_PTAH_NAME), mTempCustomBgPath)
                    LogUtil.i(TAG, "customBgFile->path:" + customBgFile.path)
                    if(customBgFile.exists()) {
                        LogUtil.i(TAG, "相机图片存在")
                        // Scanning the new file registers it with the media store, so it also
                        // appears in the gallery.
                        MediaScannerConnection.scanFile(getContext(),
                            arrayOf(customBgFile.path), arrayOf("image/*"), null)

                        val photoUri = Uri.fromFile(customBgFile)
                        photoUri?.let {
                            changeToCutUI(it)
                        }
                    }
                }
            }
    }

    /**
     * The bundle carries the input Uri, the aspect ratio and the frame size to SharePhotoCutUI.
     * That screen's output is read back in initData under SHARE_CROP_PHOTO.
     */
    private fun changeToCutUI(photoUri:Uri){
        val bundle = Bundle()
        bundle.putParcelable("com.yalantis.ucrop.InputUri",photoUri)
        bundle.putFloat(PublicConstant.SHARE_PHOTO_ASPECT,mCropScale)
        bundle.putInt(PublicConstant.SHARE_CROP_WIDTH,mMaxCropWidth)
        bundle.putInt(PublicConstant.SHARE_CROP_HEIGHT,mMaxCropHeight)
        UIManager.changeUI(SharePhotoCutUI::class.java,bundle,false)
    }

    /**
     * Both branches call dismiss, so the dialog is dismissed whenever it exists, whether or not it
     * is visible.
     */
    private fun goneDialog(){
        if(dialog != null && dialog!!.isVisible()){
            dialog?.dismiss()
        }else{
            dialog?.dismiss()
        }
    }
    /**
     * This is set to the current time in milliseconds on the first refresh only, and later
     * refreshes keep it. The mapper receives this object along with the holders.
     */
    var lastQuerySportDataTime :Long = 0

    private fun refreshData(){

        if (lastQuerySportDataTime <= 0) lastQuerySportDataTime = System.currentTimeMillis()


        // holders filled in by the mapper on the background thread and read back on the main thread
        val steps = Ref.IntRef()
        val calorie = Ref.IntRef()
        val distance = Ref.DoubleRef()
        val sportTime = Ref.IntRef()


        // The single item makes the mapper run exactly once on Schedulers.single, and the
        // subscriber then reads the holders on the main thread.
        Flowable.just(true)
            .map(ShareRefreshMapper(this, steps, calorie, distance, sportTime))
            .subscribeOn(Schedulers.single())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // When the unit is 0, metres become kilometres (2500.0 becomes 2.5), are formatted
                // by getFormatOneData and parsed back to a Double. Any other unit first converts
                // kilometres with KM2Mile. Only the circle page receives this converted value.
                if (pvSpCall!!.getUnit() == 0) {
                    var distanceFormat = MainUIManager.getFormatOneData((distance.element / 1000).toString())
                    circleFragment!!.setDatas(steps.element, calorie.element, distanceFormat.toDouble(), sportTime.element)

                } else {
                    var distanceRoad = MainUIManager.KM2Mile(distance.element / 1000)
                    var distanceRoadFormat = MainUIManager.getFormatOneData(distanceRoad.toString())
                    circleFragment!!.setDatas(steps.element, calorie.element, distanceRoadFormat.toDouble(), sportTime.element)

                }
                // The other three pages receive the raw distance in metres without unit
                // conversion.
                carmaFragment!!.setDatas(steps.element, calorie.element, distance.element, sportTime.element)
                centerFragment!!.setDatas(steps.element, calorie.element, distance.element, sportTime.element)
                vericalFragment!!.setDatas(steps.element, calorie.element, distance.element, sportTime.element)

            })

    }

}
