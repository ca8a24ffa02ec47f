/*
 * Shows a height picker with a value wheel and a unit wheel, used either as a step of the profile
 * setup flow or, when the drawer is open, as a single edit screen. initData clears the pending
 * picks, fills the unit wheel, builds the centimetre and feet-inch lists and places the value
 * wheel at the stored height. In the setup flow each pick is written straight into userInfo. In
 * drawer mode picks wait in updateHeight and updateUnit until the button is pressed, are then
 * saved to the server, and goServerResult pushes them to the watch and leaves the page. Turning
 * the unit wheel refills the value wheel with the other list.
 */
package cn.selnorex.common.view.ui.profile

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.PublicVar
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.utils.UnitUtil
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.custom.ProfileWheelView
import cn.selnorex.common.view.ui.widget.ProfileLinearLayout
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.sp.SPDefaultCommonValue
import com.xlyne.IVE.R
import java.util.Calendar

/**
 * user set own info UI class
 * set height page
 */
@SuppressLint("InflateParams")
class MyProfileHeightUI(context: Context) : MyProfileBaseUI(context) {

    /**
     * The value wheel shows either cmValueList or fitValueList; outside drawer mode the keg wheel
     * lists cm at position 0 and ft-in at 1, matching userInfo.unit.
     */
    private var pwv_profile_height_value: ProfileWheelView? = null
    private var pwv_profile_height_keg: ProfileWheelView? = null
    /**
     * Inclusive cm range of the value wheel, 165 entries; a height h sits at index h - 80, so 170
     * cm is index 90.
     */
    private val UNIT_CM_LOW = 80
    private val UNIT_CM_HEIGHT = 244
    private var cmValueList: MutableList<String>? = null
    private var fitValueList: MutableList<String>? = null
    private var keyList: MutableList<String>? = null
    /**
     * Pending picks; -1, set in initData, means the wheel was not moved, so onClick leaves the
     * stored value alone.
     */
    private var updateHeight = 0
    private var updateUnit = 0

    override fun getID(): String = ID.SET_PROFILE_HEIGHT

    override fun init() {
        // Only inflates and binds the views; wheel contents are filled later in initData.
        middle = View.inflate(context, R.layout.ui_my_profile_height, null) as ViewGroup
        btn_next = middle?.findViewById<View>(R.id.btn_next) as Button
        pll_profile_top_icon = middle?.findViewById<View>(R.id.pll_profile_top_icon) as ProfileLinearLayout
        pwv_profile_height_value = middle?.findViewById<View>(R.id.pwv_profile_height_value) as ProfileWheelView?
        pwv_profile_height_keg = middle?.findViewById<View>(R.id.pwv_profile_height_keg) as ProfileWheelView?
        resetProfileWheelColor(PublicConstant.TYPE_MY_PROFILE_HEIGHT, pwv_profile_height_value, pwv_profile_height_keg)

        DiffUIFromCustomTypeUtil.updateProfileWheelCenterLine(middle?.findViewById<View>(R.id.v_top_line),
                middle?.findViewById<View>(R.id.v_bottom_line))
        setOnClickListener()
    }

    override fun initData() {
        showProfileType = PublicConstant.TYPE_MY_PROFILE_HEIGHT
        updateHeight = -1
        updateUnit = updateHeight
        // initList and startShow run after super.initData and read userInfo, which initList
        // dereferences outside drawer mode.
        super.initData()
        pll_profile_top_icon?.isAlreadyClick(bundle!!, userInfo?.selectPos ?: 0, showProfileType)
        initList()
        startShow()
    }

    /**
     * user info saved to server
     *
     * @param requestType    request type.
     * @param isSuccess        save result
     */
    override fun goServerResult(requestType: PVServerCallback.RequestType, isSuccess: Boolean) {
        // The picks were copied into userInfo for the save; once the server accepts it they are
        // kept, the watch is updated and the page is left.
        if (requestType === PVServerCallback.RequestType.ACCOUNT_EDIT && isSuccess) {
            if (userInfo != null) {
                userInfo!!.height = if (updateHeight > 0) updateHeight else userInfo!!.height
            }
            if (userInfo != null) {
                userInfo!!.unit = if (updateUnit > 0) updateUnit else userInfo!!.unit
            }
            updateUserInfoToWatch()
            goNextOrBack(true)
        }
    }

    private fun initList() {
        if (keyList == null) {
            keyList = ArrayList()
        }
        if (keyList!!.size > 0) {
            keyList!!.clear()
        }

        // Outside drawer mode both units are offered and the wheel starts at userInfo.unit; in
        // drawer mode only the user's current unit is listed, so the wheel has a single entry at
        // index 0.
        if (!isDrawerOpen) {
            keyList!!.add(context.getString(R.string.s_cm))
            keyList!!.add(context.getString(R.string.s_ft_in))
        } else {
            keyList!!.add(
                    if (userInfo != null && userInfo!!.unit == 1)
                        context.getString(R.string.s_ft_in)
                    else
                        context.getString(R.string.s_cm))
        }
        val index = if (!isDrawerOpen) userInfo!!.unit else 0
        if (pwv_profile_height_keg != null) {
            pwv_profile_height_keg!!.setData(keyList!!, index)
        }
    }

    private fun startShow() {
        initSelectList()
        initProfileHeightView()
    }

    private fun initSelectList() {
        if (null == cmValueList) {
            cmValueList = ArrayList()
            for (i in UNIT_CM_LOW..UNIT_CM_HEIGHT) {
                cmValueList!!.add(i.toString())
            }
        }
        if (null == fitValueList) {
            fitValueList = ArrayList()
            //2.8
            var feet = 2
            var inch = 8
            while (true) {
                if (inch > 11) {
                    inch = 0
                    feet++
                }
                if (feet > 7) {
                    break
                }
                fitValueList!!.add(feet.toString() + "\'" + inch + "\"")
                inch++
            }
        }
    }

    private fun initProfileHeightView() {
        //init cm or fit
        userInfo?.unit = if (userInfo?.unit == -1) 0 else userInfo!!.unit
        userInfo?.height = if (userInfo!!.height <= 0) SPDefaultCommonValue.DEFAULT_HEIGHT / 10 else userInfo!!.height
        pwv_profile_height_value?.itemAlign = ProfileWheelView.ALIGN_CENTER
        pwv_profile_height_keg?.itemAlign = ProfileWheelView.ALIGN_CENTER
        // Unit labels get a separate text size when the app language is zh.
        if (PublicVar.language == "zh") {
            pwv_profile_height_keg?.textSize = context.resources.getDimensionPixelSize(R.dimen.dimen_wheel_dialog_zh_text_size)
        } else {
            pwv_profile_height_keg?.textSize = context.resources.getDimensionPixelSize(R.dimen.dimen_wheel_dialog_text_size)
        }
        if (userInfo != null && userInfo!!.unit == 0) {
            pwv_profile_height_value?.setData(cmValueList!!, userInfo!!.height - UNIT_CM_LOW, true, true, 7)
        } else {
            resetft()
        }
    }

    fun setOnClickListener() {
        setOnClickListener(btn_next)
        pwv_profile_height_value?.setOnItemSelectedListener(object : ProfileWheelView.OnItemSelectedListener {
            override fun onItemSelected(view: ProfileWheelView, data: Any, position: Int) {
                try {
                    // Feet-inch entries such as 5'7" become "5.7" for heightInchToMetric; cm
                    // entries are parsed directly.
                    var inch = data as String
                    if (inch.contains("\'")) {
                        inch = inch.replace("\'", ".").replace("\"", "")
                        updateHeight = ToolUtil.heightInchToMetric(inch)
                    } else {
                        updateHeight = Integer.valueOf(inch)
                    }
                    // Outside drawer mode the pick goes straight into userInfo; in drawer mode
                    // only updateHeight changes until OK is pressed.
                    if (!isDrawerOpen) {
                        userInfo?.height = updateHeight
                    }
                    LogUtil.i(TAG, "163--inch : " + inch + ", userInfo.height :" + updateHeight)
                } catch (e: Exception) {
                    LogUtil.i(TAG, "163--可能是转换格式异常")
                    e.printStackTrace()
                }

            }
        })
        pwv_profile_height_keg?.setOnItemSelectedListener(object : ProfileWheelView.OnItemSelectedListener {
            override fun onItemSelected(view: ProfileWheelView, data: Any, position: Int) {
                // The position is kept as the unit code; only outside drawer mode is userInfo.unit
                // changed and the value wheel refilled from the current height in that unit.
                updateUnit = position
                if (!isDrawerOpen) {
                    userInfo?.unit = updateUnit
                    if (userInfo != null && userInfo!!.unit == 0) {
                        pwv_profile_height_value?.setData(cmValueList!!, userInfo!!.height - UNIT_CM_LOW, true, true, 7)
                    } else {
                        resetft()
                    }
                }
            }
        })
    }

    private fun resetft() {//cm to fit
        // The result of heightMetricToInch is split on '.' into feet and inches and mapped to a
        // fitValueList index as (feet - 2) * 12 + inches - 8; for 5.7 that is 36 + 7 - 8 = 35, the
        // position of 5'7".
        val heightInch = ToolUtil.heightMetricToInch(userInfo!!.height)
        val index = (Integer.parseInt(heightInch.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()[0]) - 2) * 12 + Integer.parseInt(heightInch.split("\\.".toRegex())
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()[1]) - 8
        LogUtil.i(TAG, "189-" + " heightInch: " + heightInch + ",index: " + index)
        pwv_profile_height_value?.setData(fitValueList!!, index, true, true, 7)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_next -> {
                // Runs before the save decision and compares the still-unsaved updateUnit with
                // userInfo.unit.
                resetDistanceGoalAchievement()
                //存储数据
                if (isDrawerOpen) {
                    //if not change user info
                    if (isDrawerOpen) {
                        // No pick, or picks equal to the stored values, just closes the page
                        // without a server call.
                        if (updateUnit == userInfo?.unit || updateUnit < 0) {
                            if (updateHeight == userInfo?.height || updateHeight < 0) {
                                goNextOrBack(true)
                                return
                            }
                        }
                    }
                    // Saving needs the network; when showNetResult returns false nothing is saved
                    // and the page stays open. Picks are copied into userInfo before the request,
                    // and goServerResult finishes the flow.
                    if (ToolUtil.showNetResult(context)) {
                        if (updateHeight > -1 && null != userInfo) {
                            userInfo!!.height = updateHeight
                        }
                        if (updateUnit > -1 && null != userInfo) {
                            userInfo!!.unit = updateUnit
                        }
                        saveUserInfoToServer(userInfo!!)
                    }
                    return
                }
                // In the setup flow userInfo already holds the picks, so the button only moves on.
                goNextOrBack(true)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (null != pll_profile_top_icon) {
            // Drawer mode hides the step icons and labels the button OK instead of Next.
            pll_profile_top_icon!!.visibility = if (isDrawerOpen) View.GONE else View.VISIBLE
        }
        if (null != btn_next) {
            btn_next!!.text = if (isDrawerOpen) context.getString(R.string.s_ok) else context.getString(R.string.s_next)
        }
    }

    /**
     * 切换单位时，重新设置距离目标达成
     */
    private fun resetDistanceGoalAchievement() {
        // Only a switch to unit 0 from a different stored unit triggers this.
        if (userInfo != null && updateUnit != userInfo!!.unit && updateUnit == 0) {
            try {
                val sportCacheList = pvDbCall.getDaySportCacheList(Calendar.getInstance())
                var distance = 0f
                //今日只有一条实时数据
                if (sportCacheList != null && sportCacheList.size > 0) {
                    val sportCache = sportCacheList[0]
                    // Only the first of today's cache entries is read; its distance is converted
                    // from metres to miles before it is compared with the distance goal.
                    distance = UnitUtil.meterToMile(sportCache.distance)
                }
                //英里目标值距离目标
                if (distance < pvSpCall.getDistanceGoal()) {
                    LogUtil.i(TAG, "切换单位，重新设置距离的目标达成")
                    // When today's distance is below the goal, the stored distance achievement is
                    // overwritten.
                    pvSpCall.setGoalAchievementDistance("")
                }
            } catch (e: Exception) {
                // Failures are printed and ignored, so the button handler carries on.
                e.printStackTrace()
            }

        }
    }

    companion object {
        private const val TAG = "MyProfileHeightUI"
    }
}
