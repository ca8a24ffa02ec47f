/*
 * Shows four share-card fragments in a ViewPager, keeps four type icons in step with the current
 * page, and fills every card with sport data read off the main thread. On first creation initData
 * builds the fragments and adapter, shows a progress dialog and posts message 1, whose handler
 * closes the dialog and calls refreshData. The fourth card can take a custom background. Tapping
 * its icon while already on that page opens a gallery-or-camera dialog, changeToCutUI sends the
 * picked image to ShareCutPhotoActivity, and the cropped Uri returns under request code 10086 to
 * carmaFragment.
 */
package cn.selnorex.common.view.ui.threeplus.ui.share

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.ThreePlusMainActivity
import cn.selnorex.common.box.ui.BoxingActivity
import cn.selnorex.common.utils.AppUtil
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.SharePhotoCutUI
import cn.selnorex.common.view.ui.dialog.AlbumDialog
import cn.selnorex.common.view.ui.threeplus.ui.detail.ZoomOutPageTransformer
import cn.selnorex.common.view.ui.threeplus.ui.home.MainUIManager
import cn.selnorex.presenter.implement.PDB
import cn.selnorex.presenter.implement.PSP
import cn.selnorex.presenter.util.LogUtil

import com.bilibili.boxing.Boxing
import com.bilibili.boxing.model.config.BoxingConfig
import com.bilibili.boxing.model.entity.impl.ImageMedia
import com.xlyne.IVE.R

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.Calendar
import java.util.UUID

import org.greenrobot.eventbus.EventBus

class ShareActivity : AppCompatActivity(), View.OnClickListener {
    var iv_title_left: ImageView? = null
    var share_fl_content: ViewPager? = null
    var share_iv_type1: ImageView? = null
    var share_iv_type2: ImageView? = null
    var share_iv_type3: ImageView? = null
    var share_iv_type4: ImageView? = null
    var share_btn_share: Button? = null
    /**
     * Set true only by showTypeSelect(4); positions 1 to 3 reset it to false.
     */
    var isCaramSelect: Boolean = false
    /**
     * The order added in initData fixes page indexes: 0 centerFragment, 1 circleFragment, 2
     * vericalFragment, 3 carmaFragment. onClick and the page listener depend on this order.
     */
    var fragmentList: ArrayList<Fragment> = ArrayList()
    var carmaFragment: ShareCaramaFragment? = null
    var centerFragment: ShareCenterFragment? = null
    var circleFragment: ShareCircleFragment? = null
    var vericalFragment: ShareVericalFragment? = null
    var layout_share: FrameLayout? = null
    var adapter: FragmentAdapter? = null
    var dialog: AlbumDialog? = null
    /**
     * Set once initData has built the pager, so the fragments, adapter and delayed refresh are
     * created at most once per instance.
     */
    var isFirstIn = false
    /** 上次请求数据的时间点 */
    var lastQuerySportDataTime: Long = 0
    /**
     * pvSpCall and pvDbCall are passed to ToolUtil.returnSportDB, and pvSpCall.unit also picks the
     * distance unit in refreshData.
     */
    val pvSpCall: PSP = PSP
    val pvDbCall: PDB = PDB

    companion object {
        val TAG = "分享界面"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-null bundle means the activity is being recreated. Instead of restoring the pages,
        // it clears UIManager, opens ThreePlusMainActivity and finishes. The return skips
        // setContentView, initView and initData.
        if (savedInstanceState != null) {
            UIManager.clearAllUI()
            startActivity(Intent(this@ShareActivity, ThreePlusMainActivity::class.java))
            finish()
            return
        }
        setContentView(R.layout.activity_share2)
        // Must be set before the dialog callbacks run, because they dereference activity with !!.
        // onDestroy sets it back to null.
        activity = this@ShareActivity
        initView()
        initData()
    }

    /**
     * Runs on every call and pushes a freshly defaulted Configuration into the resources, so
     * lookups use default values such as fontScale 1 rather than the device settings.
     */
    override fun getResources(): Resources {
        val resources = super.getResources()
        val config = Configuration()
        config.setToDefaults()
        resources.updateConfiguration(config, resources.displayMetrics)
        return resources
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtil.i(TAG, "onActivityResult() -- requestCode = ${requestCode},resultCode = ${resultCode}")
        // Only RESULT_OK is handled, so a cancelled album, camera or crop leaves the screen
        // unchanged.
        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    PublicConstant.REQUEST_CODE_ALBUM ->
                        when (data) {
                            null -> return
                            else -> {
                                // Boxing runs in SINGLE_IMG mode, so only the first entry is used.
                                // A missing list or a non-ImageMedia entry ends the method through
                                // the return on the cast.
                                val selectedMedia = data?.let { Boxing.getResult(it) }
                                val media = selectedMedia?.get(0)
                                val imageMedia = media as? ImageMedia ?: return
                                // The thumbnail path, not the full-size file, is what goes to the
                                // crop screen.
                                val absPath = imageMedia.thumbnailPath
                                val path = Uri.fromFile(File(absPath))
                                changeToCutUI(path)
                            }
                        }
                    // 10086 is the request code changeToCutUI uses. The cropped Uri under
                    // SHARE_CROP_PHOTO is posted on EventBus and then set as carmaFragment's
                    // background.
                    10086 -> when (data) {
                        null -> return
                        else -> {
                            var imageUri: Uri? = null
                            data.extras?.let {
                                imageUri = it.getParcelable(PublicConstant.SHARE_CROP_PHOTO)
                            }
                            EventBus.getDefault().post(imageUri)
                            carmaFragment?.setBG(imageUri!!)
                        }
                    }
                    PublicConstant.REQUEST_CODE_CAMERA -> {
                        // Rebuilds the path from the external storage root, BASE_PTAH_NAME and the
                        // random name stored by onCameraStatusClick. If no file exists there,
                        // nothing happens.
                        val file = File(File(Environment.getExternalStorageDirectory().toString() + File.separator + PublicConstant.BASE_PTAH_NAME), mTempCustomBgPath)
                        if (file.exists()) {
                            // Registers the new photo with the media scanner before cropping it.
                            MediaScannerConnection.scanFile(applicationContext, arrayOf(file.path), arrayOf("image/*"), null)
                            changeToCutUI(Uri.fromFile(file))
                        }
                    }
                }
            }
        }
    }

    fun initData() {
        if (isFirstIn) {
            // On a later call it only logs when the last UI was SharePhotoCutUI and rebuilds
            // nothing.
            if (SharePhotoCutUI::class.java.simpleName == UIManager.lastUI) {
                LogUtil.e(ShareUI.TAG, "自定义图片相关？？")
            }
        } else {
            fragmentList.clear()
            centerFragment = ShareCenterFragment()
            fragmentList.add(centerFragment!!)
            circleFragment = ShareCircleFragment()
            fragmentList.add(circleFragment!!)
            vericalFragment = ShareVericalFragment()
            fragmentList.add(vericalFragment!!)
            carmaFragment = ShareCaramaFragment()
            fragmentList.add(carmaFragment!!)
            adapter = FragmentAdapter(supportFragmentManager)
            adapter?.setData(fragmentList)

            var transformer = ZoomOutPageTransformer()
            share_fl_content?.setPageTransformer(false, transformer)
            // A limit of 4 is more than the three neighbours of any page, so none of the four
            // fragments is dropped when it is swiped off screen.
            share_fl_content?.setOffscreenPageLimit(4)

            share_fl_content?.adapter = adapter
            adapter?.notifyDataSetChanged()
            share_fl_content?.addOnPageChangeListener(listener)
            // Stays open until message 1 arrives about 1000 ms later. Its handler closes the
            // dialog and runs refreshData.
            DialogUtil.showProgressDialog(this, getString(R.string.s_data_sync), false, false)
            if (handler != null) {
                handler!!.sendEmptyMessageDelayed(1, 1000)
            }
            isFirstIn = true
        }
    }

    /**
     * Created during construction on the main thread, so messages run there. Only what == 1 is
     * handled. Its queue also carries the ShareClickTask posted in onClick.
     */
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            val what = msg?.what
            when (what) {
                1 -> {
                    DialogUtil.closeDialog()
                    refreshData()
                }
            }
        }
    }

    /**
     * Every tappable view uses this activity as its listener, so all clicks go to onClick by id.
     */
    private fun initView() {
        iv_title_left = findViewById(R.id.iv_title_left)
        share_fl_content = findViewById(R.id.share_fl_content)
        share_iv_type1 = findViewById(R.id.share_iv_type1)
        share_iv_type2 = findViewById(R.id.share_iv_type2)
        layout_share = findViewById(R.id.layout_share)
        share_iv_type3 = findViewById(R.id.share_iv_type3)
        share_iv_type4 = findViewById(R.id.share_iv_type4)
        share_btn_share = findViewById(R.id.share_btn_share)
        share_btn_share?.setOnClickListener(this)
        iv_title_left?.setOnClickListener(this)
        share_iv_type1?.setOnClickListener(this)
        share_iv_type2?.setOnClickListener(this)
        share_iv_type3?.setOnClickListener(this)
        share_iv_type4?.setOnClickListener(this)
    }

    var listener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
            // Pages are 0-based and icon positions 1-based, so swiping to page 3 highlights icon
            // 4.
            showTypeSelect(position + 1)
        }
    }

    /**
     * Dismisses the dialog but keeps the instance, so the next tap on icon 4 reuses it and its
     * listener.
     */
    internal fun goneDialog() {
        if (dialog != null) {
            dialog?.isVisible
            dialog?.dismiss()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_title_left -> {
                finish()
            }
            // Each icon highlights itself and moves the pager to index position minus 1.
            R.id.share_iv_type1 -> {
                showTypeSelect(1)
                share_fl_content?.currentItem = 0
            }
            R.id.share_iv_type2 -> {
                showTypeSelect(2)
                share_fl_content?.currentItem = 1
            }
            R.id.share_iv_type3 -> {
                showTypeSelect(3)
                share_fl_content?.currentItem = 2
            }
            R.id.share_iv_type4 -> {
                showTypeSelect(4)
                // The album dialog opens only if page 3 was already current before this tap. A
                // first tap from another page just switches to it.
                if (share_fl_content?.currentItem == 3) {
                    if (dialog == null) {
                        // The crop size comes from layout_share only when the dialog is first
                        // created. For example, a 1080 by 1920 layout gives mCropScale 1.0 × 1080
                        // / 1920 = 0.5625.
                        mMaxCropHeight = layout_share!!.height
                        mMaxCropWidth = layout_share!!.width
                        mCropScale = 1.0f * mMaxCropWidth / mMaxCropHeight
                        dialog = AlbumDialog.getInstance()
                        dialog?.setOnDialogStatusClickListener(object : AlbumDialog.OnDialogStatusClickListener {
                            override fun onAlbumStatusClick() {
                                Log.d(ShareUI.TAG, "点击相册")
                                goneDialog()
                                // The single-image pick returns through onActivityResult with
                                // REQUEST_CODE_ALBUM.
                                Boxing.of(BoxingConfig(BoxingConfig.Mode.SINGLE_IMG).withMediaPlaceHolderRes(R.drawable.ic_boxing_default_image))
                                        .withIntent(activity, BoxingActivity::class.java)
                                        .start(activity!!, PublicConstant.REQUEST_CODE_ALBUM)
                            }

                            override fun onCameraStatusClick() {
                                Log.d(ShareUI.TAG, "点击相机")
                                if (AppUtil.isOpenPermission(activity!!, Manifest.permission.CAMERA)) {
                                    goneDialog()
                                    // A new random .jpg name is made for each shot and stored so
                                    // the camera result can find the file.
                                    mTempCustomBgPath = "${UUID.randomUUID()}.jpg"
                                    AppUtil.startCamera(activity!!, mTempCustomBgPath!!, PublicConstant.REQUEST_CODE_CAMERA)
                                } else {
                                    AppUtil.showRequestPermission(activity!!, 34315)
                                }
                            }
                        })
                    }
                    dialog?.show(this)
                }
                share_fl_content?.currentItem = 3
            }
            R.id.share_btn_share -> {
                // The loading dialog stays up while ShareClickTask, posted 500 ms later with
                // layout_share, runs. onDestroy removes any pending task.
                DialogUtil.showProgressDialog(this, getString(R.string.s_loading), false, false, false)
                if (handler == null) {
                    handler = Handler()
                }
                handler?.postDelayed(ShareClickTask(this, layout_share!!), 500)
            }
        }
    }

    /**
     * Highlights exactly one of the four icons and resets the other three. A value outside 1 to 4
     * changes nothing.
     */
    internal fun showTypeSelect(position: Int) {
        when (position) {
            1 -> {
                isCaramSelect = false
                share_iv_type1?.setImageResource(R.drawable.type1_select)
                share_iv_type2?.setImageResource(R.drawable.type2)
                share_iv_type3?.setImageResource(R.drawable.type3)
                share_iv_type4?.setImageResource(R.drawable.type4)
            }
            2 -> {
                isCaramSelect = false
                share_iv_type1?.setImageResource(R.drawable.type1)
                share_iv_type2?.setImageResource(R.drawable.type2_select)
                share_iv_type3?.setImageResource(R.drawable.type3)
                share_iv_type4?.setImageResource(R.drawable.type4)
            }
            3 -> {
                isCaramSelect = false
                share_iv_type1?.setImageResource(R.drawable.type1)
                share_iv_type2?.setImageResource(R.drawable.type2)
                share_iv_type3?.setImageResource(R.drawable.type3_select)
                share_iv_type4?.setImageResource(R.drawable.type4)
            }
            4 -> {
                isCaramSelect = true
                share_iv_type1?.setImageResource(R.drawable.type1)
                share_iv_type2?.setImageResource(R.drawable.type2)
                share_iv_type3?.setImageResource(R.drawable.type3)
                share_iv_type4?.setImageResource(R.drawable.type4_select)
            }
        }
    }

    private fun refreshData() {
        // The first call stamps the current time, and later calls keep querying with that same
        // stamp.
        if (lastQuerySportDataTime <= 0) {
            lastQuerySportDataTime = System.currentTimeMillis()
        }
        var stepValue = 0
        var calValue = 0
        var disValue: Double = 0.0
        var timeValue = 0
        // The query runs on Schedulers.single(). The values are copied into the captured locals
        // there and read in the subscriber on the main thread, after observeOn.
        Flowable.just(true).map {
                    val db = ToolUtil.returnSportDB(pvSpCall, pvDbCall, Calendar.getInstance(), lastQuerySportDataTime)
                    // Integer division drops fractions, for example calories 12345 gives 12. Sport
                    // time is multiplied by 60, so 30 gives 1800.
                    stepValue = db.step; calValue = db.calories / 1000; disValue = db.distance.toDouble(); timeValue = db.sportTime * 60
                    it }
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { _ ->
                    when (pvSpCall.unit) {
                        // Unit 0 divides disValue by 1000 and formats it with getFormatOneData.
                        // Any other unit first converts that figure with KM2Mile. Only
                        // circleFragment gets this converted distance.
                        0 -> {
                            val distance = MainUIManager.getFormatOneData((disValue / 1000).toString())
                            circleFragment?.setDatas(stepValue, calValue, distance.toDouble(), timeValue)
                        }
                        else -> {
                            val distance = MainUIManager.KM2Mile(disValue / 1000).toString().toDouble()
                            val f = MainUIManager.getFormatOneData(distance.toString())
                            circleFragment?.setDatas(stepValue, calValue, f.toDouble(), timeValue)
                        }
                    }
                    // The other three fragments receive disValue undivided and unconverted.
                    carmaFragment?.setDatas(stepValue, calValue, disValue, timeValue)
                    centerFragment?.setDatas(stepValue, calValue, disValue, timeValue)
                    vericalFragment?.setDatas(stepValue, calValue, disValue, timeValue)
                })
    }

    /**
     * Written by the camera click and read back when REQUEST_CODE_CAMERA returns.
     */
    private var mTempCustomBgPath: String? = null
    /**
     * The 540 by 960 size and the 1.0 scale below are used only until the first tap on icon 4
     * replaces them with layout_share's measurements.
     */
    internal var mMaxCropWidth = 540
    internal var mMaxCropHeight = 960
    private var mCropScale = 1.0f

    private fun changeToCutUI(photoUri: Uri) {
        val bundle = Bundle()
        // Passes the image Uri, aspect ratio and maximum size to ShareCutPhotoActivity. Request
        // code 10086 routes its result back to carmaFragment.
        bundle.putParcelable("com.yalantis.ucrop.InputUri", photoUri)
        bundle.putFloat(PublicConstant.SHARE_PHOTO_ASPECT, mCropScale)
        bundle.putInt(PublicConstant.SHARE_CROP_WIDTH, mMaxCropWidth)
        bundle.putInt(PublicConstant.SHARE_CROP_HEIGHT, mMaxCropHeight)
        val intent = Intent(this@ShareActivity, ShareCutPhotoActivity::class.java)
        intent.putExtras(bundle)
        startActivityForResult(intent, 10086)
    }

    override fun onDestroy() {
        // Removes the pending message 1 and ShareClickTask, so neither runs after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null)
        // The dropped refresh or share task would have closed the progress dialog.
        DialogUtil.closeDialog()
        // The dialog is dismissed and nulled, so a new instance would be built on the next tap.
        dialog?.dismiss()
        dialog = null
        // The fragments' onDestroy is called directly, in the same order they were created.
        carmaFragment?.onDestroy()
        centerFragment?.onDestroy()
        circleFragment?.onDestroy()
        vericalFragment?.onDestroy()
        super.onDestroy()
        activity = null
    }

    var activity: Activity? = null

    override fun onResume() {
        super.onResume()
        // This Handler is separate from the handler field, so onDestroy does not remove this
        // runnable. The null check covers a run after initView never set the pager, as when
        // onCreate returned early.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                if (share_fl_content == null) {
                    return
                }
                AppUtil.closeInputMethod(this@ShareActivity, share_fl_content)
            }
        }, 500)
    }
}
