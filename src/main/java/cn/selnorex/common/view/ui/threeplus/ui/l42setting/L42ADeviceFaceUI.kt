/*
 * Lets the user choose a 12- or 24-hour time format and one of nine watch faces, and sends each
 * choice to the connected device over Bluetooth. init finds the views and adapts two labels and
 * two extra rows to the 42P variant. initData loads the stored format and face into the checkboxes
 * and the highlight. On first entry while connected, it also asks the device for its face
 * settings, and the reply stores the face and runs initData again. A click updates
 * mCurrentDateFormat or mCurrentPosition, and setDataToDevice sends both together; the stored
 * preferences change only when onBluetoothResult reports success.
 */
package cn.selnorex.common.view.ui.threeplus.ui.l42setting

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.bluetooth.implement.MBluetooth
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.utils.DialogUtil
import cn.selnorex.common.utils.ToastUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.BaseUI
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.threeplus.ui.datahelp.DataHelp
import cn.selnorex.common.view.ui.threeplus.ui.l28setting.L28TSettingUI
import cn.selnorex.presenter.interfaces.PVBluetoothCallback
import cn.selnorex.presenter.interfaces.PVBluetoothCallback.BluetoothCommandType

import com.xlyne.IVE.R

/**
 * initData and onClick dereference the face views with !!, so init must have filled those fields
 * before either runs.
 */
class L42ADeviceFaceUI : BaseUI {

    companion object {
        /**
         * Tag for this screen's log lines; the Bluetooth reply logs under its own literal tag
         * instead.
         */
        val TAG = "42A表盘设置"
    }

    /**
     * initData and onClick keep the two format checkboxes mutually exclusive. In declaration
     * order, sphere through zeiger, the nine face images stand for positions 0 to 8, which is the
     * index used by initData, onClick and setDataToDevice alike.
     */
    var tv_watch_time_12: CheckBox? = null
    var tv_watch_time_24: CheckBox? = null
    var tv_face_sphere: ImageView? = null
    var tv_face_orbit: ImageView? = null
    var tv_face_dusk: ImageView? = null
    var tv_face_premiere: ImageView? = null
    var tv_face_sierra: ImageView? = null
    var tv_face_ring: ImageView? = null
    var tv_face_berlin: ImageView? = null
    var tv_face_pinkparis: ImageView? = null
    var tv_face_zeiger: ImageView? = null

    /**
     * Rows shown only on the 42P variant, plus the two labels whose text init swaps between
     * variants.
     */
    var rl_42p_face1: RelativeLayout? = null
    var rl_42p_face2: RelativeLayout? = null
    var tv_empire: TextView? = null
    var tv_lissabon: TextView? = null

    /**
     * Set once the device's face settings have been requested. Later initData calls on this
     * instance, including the one made by the reply callback, then skip the request.
     */
    private var isFirstIncome: Boolean = false
    /**
     * 0 means 12-hour and 1 means 24-hour, as in pvSpCall.timeFormat; it is sent with every
     * change, so a face click keeps the current format.
     */
    var mCurrentDateFormat: Int = 0
    /**
     * Selected face index, 0 to 8; it is sent together with the format, so a format click keeps
     * the current face.
     */
    var mCurrentPosition = 0

    constructor(context: Context) : super(context)

    /**
     * Fills every view field from the inflated layout. On 42P the two extra rows are shown and the
     * two labels are renamed. Otherwise the rows are set to GONE, so they take no space in the
     * layout. All eleven clickable views are routed to onClick.
     */
    override fun init() {
        setMiddle(View.inflate(context, R.layout.l42a_device_face_ui, null) as ViewGroup)
        tv_watch_time_12 = middle?.findViewById(R.id.tv_watch_time_12)
        tv_watch_time_24 = middle?.findViewById(R.id.tv_watch_time_24)
        tv_face_sphere = middle?.findViewById(R.id.tv_face_sphere)
        tv_face_orbit = middle?.findViewById(R.id.tv_face_orbit)
        tv_face_dusk = middle?.findViewById(R.id.tv_face_dusk)
        tv_face_premiere = middle?.findViewById(R.id.tv_face_premiere)
        tv_face_sierra = middle?.findViewById(R.id.tv_face_sierra)
        tv_face_ring = middle?.findViewById(R.id.tv_face_ring)
        tv_face_berlin = middle?.findViewById(R.id.tv_face_berlin)
        tv_face_pinkparis = middle?.findViewById(R.id.tv_face_pinkparis)
        tv_face_zeiger = middle?.findViewById(R.id.tv_face_zeiger)
        rl_42p_face1 = middle?.findViewById(R.id.rl_42p_face1)
        rl_42p_face2 = middle?.findViewById(R.id.rl_42p_face2)
        tv_empire = middle?.findViewById(R.id.tv_empire)
        tv_lissabon = middle?.findViewById(R.id.tv_lissabon)
        if (pvSpCall.is42P) {
            rl_42p_face1?.visibility = View.VISIBLE
            rl_42p_face2?.visibility = View.VISIBLE
            tv_lissabon?.text = "Premiere"
            tv_empire?.text = "Sierra"
        } else {
            rl_42p_face1?.visibility = View.GONE
            rl_42p_face2?.visibility = View.GONE
            tv_lissabon?.text = "Lissabon"
            tv_empire?.text = "Empire"
        }
        setOnClickListener(tv_watch_time_12, tv_watch_time_24, tv_face_sphere, tv_face_orbit, tv_face_dusk, tv_face_premiere,
                tv_face_sierra, tv_face_ring, tv_face_berlin, tv_face_pinkparis, tv_face_zeiger)
    }

    /**
     * Syncs the widgets with the stored state. Any timeFormat other than 1 counts as 12-hour: a
     * stored 0 or 2 both check the 12 box and set mCurrentDateFormat to 0.
     */
    override fun initData() {
        val timeFormat = pvSpCall.timeFormat
        if (timeFormat == 1) {
            LogUtil.e(TAG,"当前为24小时制")
            tv_watch_time_12?.isChecked = false
            tv_watch_time_24?.isChecked = true
            mCurrentDateFormat = 1
        } else {
            LogUtil.e(TAG,"当前为12小时制")
            tv_watch_time_12?.isChecked = true
            tv_watch_time_24?.isChecked = false
            mCurrentDateFormat = 0
        }

      // Picks the 42P or the standard artwork for the three faces whose images differ between
      // variants; the other six keep the images from the layout.
      if(pvSpCall.is42P)
      {

        tv_face_premiere?.setImageResource(R.mipmap.premiere_42p)
        tv_face_sierra?.setImageResource(R.mipmap.sierra_42p)
        tv_face_sphere?.setImageResource(R.mipmap.sphere_42p)
      }else
      {
          tv_face_premiere?.setImageResource(R.mipmap.premiere)
          tv_face_sierra?.setImageResource(R.mipmap.sierra)
          tv_face_sphere?.setImageResource(R.mipmap.sphere)

      }

         // Stored values outside 0..8 fall back to 8, so -1 or 12 both highlight zeiger.
         // mCurrentPosition takes the clamped value, so the next send uses the face the user sees.
         var currentWatchFace =  pvSpCall.l42AWatchFace
        if (currentWatchFace > 8 || currentWatchFace < 0) {
            currentWatchFace = 8
        }
        mCurrentPosition = currentWatchFace
        LogUtil.e(TAG,"当前表盘：$currentWatchFace")
        when (currentWatchFace) {
            0 -> setTextViewBg(tv_face_sphere!!)
            1 -> setTextViewBg(tv_face_orbit!!)
            2 -> setTextViewBg(tv_face_dusk!!)
            3 -> setTextViewBg(tv_face_premiere!!)
            4 -> setTextViewBg(tv_face_sierra!!)
            5 -> setTextViewBg(tv_face_ring!!)
            6 -> setTextViewBg(tv_face_berlin!!)
            7 -> setTextViewBg(tv_face_pinkparis!!)
            8 -> setTextViewBg(tv_face_zeiger!!)
        }
        // The device is asked at most once per instance, and only while connected. The loading
        // dialog shown here is closed by the callback, on success or on failure.
        if (pvBluetoothCall?.isConnect == true && !isFirstIncome) {
            DialogUtil.showLoadingDialog(context)
            pvBluetoothCall?.getTimeSurfaceSetting(callback, pvSpCall?.mac)
            isFirstIncome = true
        }
    }


    /**
     * Handles the reply to getTimeSurfaceSetting. onSuccess closes the dialog whatever the command
     * type, but acts only on GET_TIME_SURFACE_SETTING.
     */
    private val callback = object : PVBluetoothCallback {
        override fun onSuccess(objects: Array<out Any>?, len: Int, dataType: Int, mac: String?, bluetoothCommandType: BluetoothCommandType?) {
            DialogUtil.closeDialog()
            when (bluetoothCommandType) {
                PVBluetoothCallback.BluetoothCommandType.GET_TIME_SURFACE_SETTING -> {//获取主题设置
                    // Reads the settings cached for this MAC. If there are none, nothing is stored
                    // and the widgets stay as initData last set them.
                    val bluetoothVar = MBluetooth.getBluetoothVarByMAC(mac)
                    bluetoothVar?.let {
                        val dateFormat = it.dateFormat
                        val timeFormat = it.timeFormat
                        val batteryShow = it.batteryShow
                        val lunarFormat = it.lunarFormat
                        val screenFormat = it.screenFormat
                        val backgroundStyle = it.backgroundStyle
                        val sportDataShow = it.sportDataShow
                        val usernameFormat = it.usernameFormat

                        LogUtil.e("42A表盘","dateFormat=$dateFormat,timeFloat=$timeFormat,batteryShow=$batteryShow," +
                                "lunarFormat=$lunarFormat")
                        LogUtil.e("42A表盘","screenFormat=$screenFormat,backgroundStyle=$backgroundStyle," +
                                "sportDataShow=$sportDataShow,usernameFormat=$usernameFormat")
                        // Only backgroundStyle is kept: DataHelp.getL42ATimeFace turns it into the
                        // value saved as the L42A face. initData then redraws from that value,
                        // clamping anything outside 0..8 to 8.
                        pvSpCall?.setL42AWatchFace(DataHelp.getL42ATimeFace(backgroundStyle))
                        initData()
                    }
                }
                else -> {}
            }
        }

        // On failure, the locally stored format and face, and the widgets showing them, are left
        // unchanged.
        override fun onFail(mac: String?, bluetoothCommandType: BluetoothCommandType?) {
            DialogUtil.closeDialog()
        }
    }

    /**
     * Clears the selected background from all nine faces before setting it on the given view.
     * Passed one of the nine fields, it leaves exactly one face highlighted, whatever was
     * highlighted before.
     */
    fun setTextViewBg(view: ImageView) {
        tv_face_sphere?.background = context.resources.getDrawable(R.drawable.l42a_face_unselect)
        tv_face_orbit?.background = context.resources.getDrawable(R.drawable.l42a_face_unselect)
        tv_face_dusk?.background = context.resources.getDrawable(R.drawable.l42a_face_unselect)
        tv_face_premiere?.background = context.resources.getDrawable(R.drawable.l42a_face_unselect)
        tv_face_sierra?.background = context.resources.getDrawable(R.drawable.l42a_face_unselect)
        tv_face_ring?.background = context.resources.getDrawable(R.drawable.l42a_face_unselect)
        tv_face_berlin?.background = context.resources.getDrawable(R.drawable.l42a_face_unselect)
        tv_face_zeiger?.background = context.resources.getDrawable(R.drawable.l42a_face_unselect)
        tv_face_pinkparis?.background = context.resources.getDrawable(R.drawable.l42a_face_unselect)
        view.background = context.resources.getDrawable(R.drawable.l42a_face_select)
    }

    /**
     * A CheckBox toggles itself before its click listener runs, so this flips it back when the
     * click is rejected. For example, tapping an unchecked 24 box while Bluetooth is off leaves it
     * checked, and this unchecks it. Face images do not toggle, so their ids are ignored.
     */
    private fun initCheckButtonState(v: View?) {
        if (v == null)
            return
        when (v.id) {
            R.id.tv_watch_time_12 -> {
                tv_watch_time_12?.isChecked = !tv_watch_time_12?.isChecked!!
            }
            R.id.tv_watch_time_24 -> {
                tv_watch_time_24?.isChecked = !tv_watch_time_24?.isChecked!!
            }
        }
    }

    /**
     * Every click is rejected while Bluetooth is off or the device is disconnected: a toast is
     * shown, the checkbox is reverted and nothing is sent. Otherwise the clicked control updates
     * one of the two fields and sends both.
     */
    override fun onClick(v: View) {
        if (!ToolUtil.checkBluetoothState(context)) {
            ToastUtil.showToast(context as Activity, R.string.need_open_bluetooth_tip)
            initCheckButtonState(v)
            return
        }
        if (!pvBluetoothCall.isConnect()) {
            ToastUtil.showToast(context as Activity, R.string.device_disconnected_tip)
            initCheckButtonState(v)
            return
        }
        when (v.id) {
            // Both boxes are set explicitly instead of relying on the click toggle. Tapping an
            // already checked box would otherwise uncheck it; here it stays checked and the same
            // format is sent again.
            R.id.tv_watch_time_12 -> {
                mCurrentDateFormat = 0
                tv_watch_time_12?.isChecked = true
                tv_watch_time_24?.isChecked = false
                setDataToDevice(mCurrentDateFormat, mCurrentPosition)
            }
            R.id.tv_watch_time_24 -> {
                mCurrentDateFormat = 1
                tv_watch_time_12?.isChecked = false
                tv_watch_time_24?.isChecked = true
                setDataToDevice(mCurrentDateFormat, mCurrentPosition)
            }
            // Each face branch records its index, moves the highlight, then sends the index with
            // the current format. These indices must stay in step with the when blocks in initData
            // and setDataToDevice.
            R.id.tv_face_sphere -> {
                mCurrentPosition = 0
                setTextViewBg(tv_face_sphere!!)
                setDataToDevice(mCurrentDateFormat, mCurrentPosition)
            }
            R.id.tv_face_orbit -> {
                mCurrentPosition = 1
                setTextViewBg(tv_face_orbit!!)
                setDataToDevice(mCurrentDateFormat, mCurrentPosition)
            }
            R.id.tv_face_dusk -> {
                mCurrentPosition = 2
                setTextViewBg(tv_face_dusk!!)
                setDataToDevice(mCurrentDateFormat, mCurrentPosition)
            }
            R.id.tv_face_premiere -> {
                mCurrentPosition = 3
                setTextViewBg(tv_face_premiere!!)
                setDataToDevice(mCurrentDateFormat, mCurrentPosition)
            }
            R.id.tv_face_sierra -> {
                mCurrentPosition = 4
                setTextViewBg(tv_face_sierra!!)
                setDataToDevice(mCurrentDateFormat, mCurrentPosition)
            }
            R.id.tv_face_ring -> {
                mCurrentPosition = 5
                setTextViewBg(tv_face_ring!!)
                setDataToDevice(mCurrentDateFormat, mCurrentPosition)
            }
            R.id.tv_face_berlin -> {
                mCurrentPosition = 6
                setTextViewBg(tv_face_berlin!!)
                setDataToDevice(mCurrentDateFormat, mCurrentPosition)
            }
            R.id.tv_face_pinkparis -> {
                mCurrentPosition = 7
                setTextViewBg(tv_face_pinkparis!!)
                setDataToDevice(mCurrentDateFormat, mCurrentPosition)
            }
            R.id.tv_face_zeiger -> {
                mCurrentPosition = 8
                setTextViewBg(tv_face_zeiger!!)
                setDataToDevice(mCurrentDateFormat, mCurrentPosition)
            }
        }
    }

    override fun getID(): String {
        return ID.L42ADEVICEFACEUI
    }

    /**
     * Turns the format and face index into a single setL38ITimeFace call and shows a progress
     * dialog, which onBluetoothResult closes. The two format branches differ only in the third
     * byte: 2 in the 12-hour branch, 1 in the 24-hour branch. Within a branch, the face sets the
     * seventh byte; for example orbit sends 1 and zeiger sends 8. A format other than 0 or 1, or a
     * face outside 0..8, sends nothing.
     */
    fun setDataToDevice(dateFormat: Int, watchFace: Int) {
        DialogUtil.showProgressDialog(context, context.getString(R.string.s_data_sync), false, false)
        when (dateFormat) {
            0 -> {// 12
                when (watchFace) {
                    // On 42P, sphere sends 11 in the seventh byte; on the standard variant it
                    // sends 4.
                    0 -> {//sphereicon星球

                        if(pvSpCall.is42P)
                        {
                            pvBluetoothCall.setL38ITimeFace(pvBluetoothCallback, 8, 7.toByte(), 2.toByte(),
                                    1.toByte(), 0.toByte(), 0.toByte(), 11.toByte(), 0.toByte(), 0.toByte(), pvSpCall.mac)
                        }else
                        {
                            pvBluetoothCall.setL38ITimeFace(pvBluetoothCallback, 8, 7.toByte(), 2.toByte(),
                                    1.toByte(), 0.toByte(), 0.toByte(), 4.toByte(), 0.toByte(), 0.toByte(), pvSpCall.mac)
                        }

                    }
                    1 -> {//Orbiticon基准
                        pvBluetoothCall.setL38ITimeFace(pvBluetoothCallback, 8, 7.toByte(), 2.toByte(),
                                1.toByte(), 0.toByte(), 0.toByte(), 1.toByte(), 0.toByte(), 0.toByte(), pvSpCall.mac)
                    }
                    2 -> {//Duskicon弧光
                        pvBluetoothCall.setL38ITimeFace(pvBluetoothCallback, 8, 7.toByte(), 2.toByte(),
                                1.toByte(), 0.toByte(), 0.toByte(), 2.toByte(), 0.toByte(), 0.toByte(), pvSpCall.mac)
                    }
                    3 -> {//premiereicon梦境
                        if(pvSpCall.is42P)
                        {
                            pvBluetoothCall.setL38ITimeFace(pvBluetoothCallback, 8, 7.toByte(), 2.toByte(),
                                    1.toByte(), 0.toByte(), 0.toByte(), 9.toByte(), 0.toByte(), 0.toByte(), pvSpCall.mac)
                        }else {

                            // On the standard variant, premiere is the only face that sends 0 in
                            // the seventh byte and 1 in the eighth; every other face sends a
                            // nonzero seventh byte and a 0 eighth.
                            pvBluetoothCall.setL38ITimeFace(pvBluetoothCallback, 8, 7.toByte(), 2.toByte(),
                                    1.toByte(), 0.toByte(), 0.toByte(), 0.toByte(), 1.toByte(), 0.toByte(), pvSpCall.mac)
                        }

                    }
                    // Sierra sends 10 on 42P and 5 otherwise, next to premiere's 9 on 42P. Only
                    // sphere, premiere and sierra branch on the variant.
                    4 -> {//sierraicon愿景
                        if(pvSpCall.is42P)
                        {
                            pvBluetoothCall.setL38ITimeFace(pvBluetoothCallback, 8, 7.toByte(), 2.toByte(),
                                    1.toByte(), 0.toByte(), 0.toByte(), 10.toByte(), 0.toByte(), 0.toByte(), pvSpCall.mac)
                        }else {
                            pvBluetoothCall.setL38ITimeFace(pvBluetoothCallback, 8, 7.toByte(), 2.toByte(),
                                    1.toByte(), 0.toByte(), 0.toByte(), 5.toByte(), 0.toByte(), 0.toByte(), pvSpCall.mac)
                        }


                    }
                    5 -> {//ringicon金环
                        pvBluetoothCall.setL38ITimeFace(pvBluetoothCallback, 8, 7.toByte(), 2.toByte(),
                                1.toByte(), 0.toByte(), 0.toByte(), 3.toByte(), 0.toByte(), 0.toByte(), pvSpCall.mac)
                    }
                    6 -> {//berlinicon柏林
                        pvBluetoothCall.setL38ITimeFace(pvBluetoothCallback, 8, 7.toByte(), 2.toByte(),
                                1.toByte(), 0.toByte(), 0.toByte(), 6.toByte(), 0.toByte(), 0.toByte(), pvSpCall.mac)
                    }
                    7 -> {//pinkpariicon粉色巴黎
                        pvBluetoothCall.setL38ITimeFace(pvBluetoothCallback, 8, 7.toByte(), 2.toByte(),
                                1.toByte(), 0.toByte(), 0.toByte(), 7.toByte(), 0.toByte(), 0.toByte(), pvSpCall.mac)
                    }
                    8 -> {//Zeigericon机械
                        pvBluetoothCall.setL38ITimeFace(pvBluetoothCallback, 8, 7.toByte(), 2.toByte(),
                                1.toByte(), 0.toByte(), 0.toByte(), 8.toByte(), 0.toByte(), 0.toByte(), pvSpCall.mac)
                    }
                }
            }
            // Repeats the 12-hour branch face for face, with the third byte set to 1. Any change
            // to one face's bytes must be made in both branches, or the face will differ between
            // formats.
            1 -> {// 24
                when (watchFace) {
                    0 -> {//sphereicon星球
                        if(pvSpCall.is42P)
                        {
                            pvBluetoothCall.setL38ITimeFace(pvBluetoothCallback, 8, 7.toByte(), 1.toByte(),
                                    1.toByte(), 0.toByte(), 0.toByte(), 11.toByte(), 0.toByte(), 0.toByte(), pvSpCall.mac)
                        }else
                        {

                            pvBluetoothCall.setL38ITimeFace(pvBluetoothCallback, 8, 7.toByte(), 1.toByte(),
                                    1.toByte(), 0.toByte(), 0.toByte(), 4.toByte(), 0.toByte(), 0.toByte(), pvSpCall.mac)
                        }

                    }
                    1 -> {//Orbiticon基准
                        pvBluetoothCall.setL38ITimeFace(pvBluetoothCallback, 8, 7.toByte(), 1.toByte(),
                                1.toByte(), 0.toByte(), 0.toByte(), 1.toByte(), 0.toByte(), 0.toByte(), pvSpCall.mac)
                    }
                    2 -> {//Duskicon弧光
                        pvBluetoothCall.setL38ITimeFace(pvBluetoothCallback, 8, 7.toByte(), 1.toByte(),
                                1.toByte(), 0.toByte(), 0.toByte(), 2.toByte(), 0.toByte(), 0.toByte(), pvSpCall.mac)
                    }
                    3 -> {//premiereicon梦境
                        if(pvSpCall.is42P)
                        {
                            pvBluetoothCall.setL38ITimeFace(pvBluetoothCallback, 8, 7.toByte(), 1.toByte(),
                                    1.toByte(), 0.toByte(), 0.toByte(), 9.toByte(), 0.toByte(), 0.toByte(), pvSpCall.mac)
                        }else
                        {
                            pvBluetoothCall.setL38ITimeFace(pvBluetoothCallback, 8, 7.toByte(), 1.toByte(),
                                    1.toByte(), 0.toByte(), 0.toByte(), 0.toByte(), 1.toByte(), 0.toByte(), pvSpCall.mac)
                        }


                    }
                    4 -> {//sierraicon愿景
                        if(pvSpCall.is42P)
                        {
                            pvBluetoothCall.setL38ITimeFace(pvBluetoothCallback, 8, 7.toByte(), 1.toByte(),
                                    1.toByte(), 0.toByte(), 0.toByte(), 10.toByte(), 0.toByte(), 0.toByte(), pvSpCall.mac)
                        }else {


                            pvBluetoothCall.setL38ITimeFace(pvBluetoothCallback, 8, 7.toByte(), 1.toByte(),
                                    1.toByte(), 0.toByte(), 0.toByte(), 5.toByte(), 0.toByte(), 0.toByte(), pvSpCall.mac)
                        }
                    }
                    5 -> {//ringicon金环
                        pvBluetoothCall.setL38ITimeFace(pvBluetoothCallback, 8, 7.toByte(), 1.toByte(),
                                1.toByte(), 0.toByte(), 0.toByte(), 3.toByte(), 0.toByte(), 0.toByte(), pvSpCall.mac)
                    }
                    6 -> {//berlinicon柏林
                        pvBluetoothCall.setL38ITimeFace(pvBluetoothCallback, 8, 7.toByte(), 1.toByte(),
                                1.toByte(), 0.toByte(), 0.toByte(), 6.toByte(), 0.toByte(), 0.toByte(), pvSpCall.mac)
                    }
                    7 -> {//pinkpariicon粉色巴黎
                        pvBluetoothCall.setL38ITimeFace(pvBluetoothCallback, 8, 7.toByte(), 1.toByte(),
                                1.toByte(), 0.toByte(), 0.toByte(), 7.toByte(), 0.toByte(), 0.toByte(), pvSpCall.mac)
                    }
                    8 -> {//Zeigericon机械
                        pvBluetoothCall.setL38ITimeFace(pvBluetoothCallback, 8, 7.toByte(), 1.toByte(),
                                1.toByte(), 0.toByte(), 0.toByte(), 8.toByte(), 0.toByte(), 0.toByte(), pvSpCall.mac)
                    }
                }
            }
        }
    }

    /**
     * Closes the dialog for every result. Format and face are stored only when a
     * SET_CUSTOMIZE_WATCH_FACE result reports success. On failure the stored values stay as they
     * were, while the widgets keep showing the attempted choice until initData runs again.
     */
    override fun onBluetoothResult(bluetoothCommandType: PVBluetoothCallback.BluetoothCommandType, isSuccess: Boolean) {
        DialogUtil.closeDialog()
        when (bluetoothCommandType) {
            PVBluetoothCallback.BluetoothCommandType.SET_CUSTOMIZE_WATCH_FACE -> {
                if (isSuccess) {
                    LogUtil.e(TAG,"设置成功")
                    pvSpCall?.setL42AWatchFace(mCurrentPosition)
                    pvSpCall?.setTimeFormat(mCurrentDateFormat)
                } else {
                    LogUtil.e(TAG,"设置失败")
                }
            }
            else -> {}
        }
    }

    /**
     * Opens the settings screen for the stored device type. L38I, L42A and the literal
     * "Xlyne_L42A" all lead to L38And42SettingUI, and L28T leads to L28TSettingUI. Any other type
     * opens no screen, but this UI is deleted in every case.
     */
    override fun goBack() {
        when (pvSpCall?.deviceType) {
            PublicConstant.L28T -> {
                UIManager.changeUI(L28TSettingUI::class.java, false)
            }
            PublicConstant.L38I -> {
                UIManager.changeUI(L38And42SettingUI::class.java, false)
            }
            PublicConstant.L42A, "Xlyne_L42A" -> {
                UIManager.changeUI(L38And42SettingUI::class.java, false)
            }
        }
        UIManager.deleteUI(L42ADeviceFaceUI::class.java)
    }
}
