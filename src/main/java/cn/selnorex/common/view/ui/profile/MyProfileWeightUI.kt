/*
 * Lets the user pick a body weight on three wheels (a value column, a centre column and a
 * one-entry unit label) and then saves it. initData sets the limits and flags, initSelectList
 * builds the wheel lists, and initProfileWeightView clamps the stored weight into range and sets
 * the starting wheel positions. The wheel listeners update updateWeight (the value written to
 * userInfo.weight) or startInch (the pound value), and updateUnitWeight keeps the other unit in
 * step. Outside the drawer each pick is written to userInfo at once. Inside the drawer, the next
 * button sends the weight to the server only when it changed.
 */
package cn.selnorex.common.view.ui.profile

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import cn.selnorex.common.PublicConstant
import cn.selnorex.common.device.DiffUIFromCustomTypeUtil
import cn.selnorex.common.utils.ToolUtil
import cn.selnorex.common.view.ui.ID
import cn.selnorex.common.view.ui.custom.ProfileWheelView
import cn.selnorex.common.view.ui.widget.ProfileLinearLayout
import cn.selnorex.presenter.interfaces.PVServerCallback
import cn.selnorex.presenter.util.LogUtil
import cn.selnorex.sp.SPDefaultCommonValue

import com.xlyne.IVE.R

class MyProfileWeightUI(context: Context) : MyProfileBaseUI(context) {

    private val UNIT_KG_LOW = 30//体重 公斤 下限
    /**
     * This is a var because initData lowers it for the "selnorex" custom type before the value
     * lists are built.
     */
    private var UNIT_KG_HEIGHT = 400//体重 公斤 上限
    private val UNIT_LBS_LOW = 70//体重 镑 下限
    private var UNIT_LBS_HEIGHT = 884//体重 镑 上限
    /**
     * This is the clamped kilogram value used to place the wheels; updateUnitWeight compares it
     * against updateWeight to detect a change.
     */
    private var startMetric: Float = 0.toFloat()//体重 单位为公斤
    /**
     * A negative value here means nothing has been chosen, and onClick treats that as unchanged.
     */
    private var updateWeight: Float = 0.toFloat()//选中后的值
    private var startInch: Float = 0.toFloat()//体重 单位为磅
    private var pwv_profile_weight_value: ProfileWheelView? = null//体重 值
    private var pwv_profile_weight_keg: ProfileWheelView? = null//体重 单位
    private var pwv_profile_weight_center: ProfileWheelView? = null//体重 小数点

    /**
     * The decimal, kilogram and pound lists are each built only once, on first use, from the
     * limits in force at that moment.
     */
    private var pointList: MutableList<String>? = null
    private var keyList: MutableList<String>? = null
    private var kgValueList: MutableList<String>? = null
    private var lbsValueList: MutableList<String>? = null

    private var isKgUnit: Boolean = false//是否为公制
    /**
     * This is the tenths digit 0..9, equal to the position on the decimal wheel.
     */
    private var pointSelect = 0//当前小数点


    override fun getID(): String = ID.SET_PROFILE_WEIGHT

    /**
     * Only ACCOUNT_EDIT results are handled. On failure nothing happens here, so the page stays
     * open.
     */
    override fun goServerResult(requestType: PVServerCallback.RequestType, isSuccess: Boolean) {
        if (requestType === PVServerCallback.RequestType.ACCOUNT_EDIT) {
            LogUtil.i(TAG, "编辑用户信息--isSuccess: $isSuccess")
            if (isSuccess) {
                userInfo?.weight = updateWeight
                updateUserInfoToWatch()
                goNextOrBack(true)
            }
        }
    }

    override fun initData() {
        // The limits must be changed before initSelectList runs, or the lists would span the
        // default ranges.
        if ("selnorex" == DiffUIFromCustomTypeUtil.returnCustomType()) {
            UNIT_KG_HEIGHT = 299//极限
            UNIT_LBS_HEIGHT = 882//极限
        }
        showProfileType = PublicConstant.TYPE_MY_PROFILE_WEIGHT
        startInch = 0f
        startMetric = 0f
        // This -1 is replaced by the stored weight in initProfileWeightView.
        updateWeight = -1f

        super.initData()
        // This throws if bundle is null.
        pll_profile_top_icon.isAlreadyClick(bundle!!, userInfo?.selectPos ?: 0, showProfileType)
        isKgUnit = userInfo?.unit == 0
        // In kilogram mode the value column shows whole kilograms. Outside "selnorex", pounds
        // appear in the centre column, so the value column is hidden.
        pwv_profile_weight_value?.visibility = if (isKgUnit) View.VISIBLE else View.INVISIBLE//公制
        if ("selnorex" == DiffUIFromCustomTypeUtil.returnCustomType()) {
            //这个类型将体重和小数位都放在循环显示
            pwv_profile_weight_value?.visibility = View.VISIBLE
        }
        LogUtil.i(TAG, "77---pointSelect: $pointSelect")
        initSelectList()
        initProfileWeightView()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_next -> {
                LogUtil.e(TAG, "setOnClickListener--已保存")
                // Outside the drawer the listeners have already written userInfo.weight, so the
                // page just moves on.
                if (isDrawerOpen) {//只重新保存结果
                    // 体重未改变时直接跳转
                    if (!isDrawerOpen || !(updateWeight < 0 || updateWeight == userInfo?.weight)) {
                        // With no network the method returns without saving or moving on.
                        if (ToolUtil.showNetResult(context)) {
                            userInfo?.weight = updateWeight
                            LogUtil.i(TAG, "Weight---122---userInfoC: $userInfo")
                            saveUserInfoToServer(userInfo!!)//注册功能需要网络请求
                        }
                        return
                    }
                }
                LogUtil.i(TAG, "Weight---122---userInfo: ${userInfo?.toString()}")
                goNextOrBack(isNext = true)
            }
        }
    }

    fun setOnClickListener() {
        setOnClickListener(btn_next)
        // The centre wheel holds decimals for "selnorex" and in kilogram mode. In pound mode for
        // other types it holds whole pounds.
        pwv_profile_weight_center?.setOnItemSelectedListener(object : ProfileWheelView.OnItemSelectedListener {
            override fun onItemSelected(view: ProfileWheelView, data: Any, position: Int) {
                when (DiffUIFromCustomTypeUtil.returnCustomType()) {
                    "selnorex" -> {
                        // For "selnorex" in pound mode this sets the fraction of startInch
                        // instead.
                        addPointToWeight(position)//相加小数时，执行相加 公斤在这里相加
                    }
                    else -> {
                        if (isKgUnit) {//公斤
                            addPointToWeight(position)//相加小数时，执行相加
                        } else {
                            // 磅时此列显示整数值
                            if (!data.toString().startsWith(".")) {
                                startInch = data.toString().toInt().toFloat()
                            }
                        }
                    }
                }
                // After each pick the other unit is recalculated, so both values stay consistent
                // before they are saved or shown.
                updateUnitWeight()
                if (!isDrawerOpen) {
                    userInfo?.weight = updateWeight
                }
            }
        })
        // The value wheel gives the whole part, and the current tenths digit is added back. For
        // example, "72" with pointSelect 5 gives 72.5.
        pwv_profile_weight_value?.setOnItemSelectedListener(object : ProfileWheelView.OnItemSelectedListener {
            override fun onItemSelected(view: ProfileWheelView, data: Any, position: Int) {
                if (isKgUnit) {//公斤
                    updateWeight = data.toString().toInt().toFloat()
                    updateWeight += pointSelect / 10f //相加小数时，执行相加 公斤在这里相加
                } else {
                    startInch = data.toString().toInt().toFloat()
                    startInch += pointSelect / 10f
                }
                updateUnitWeight()
                if (!isDrawerOpen) {
                    userInfo?.weight = updateWeight
                }
                LogUtil.i(TAG, "104---pointSelect: $pointSelect,updateWeight: $updateWeight,data: $data")
            }
        })
    }


    companion object {
        private var TAG = "MyProfileWeightUI"
    }


    override fun init() {
        // init must run before initData, because initData and its helpers use these views and
        // listeners.
        middle = View.inflate(context, R.layout.ui_my_profile_weight, null) as ViewGroup
        btn_next = middle?.findViewById<View>(R.id.btn_next) as Button
        pll_profile_top_icon = middle?.findViewById<View>(R.id.pll_profile_top_icon) as ProfileLinearLayout
        pwv_profile_weight_value = middle?.findViewById(R.id.pwv_profile_weight_value)
        pwv_profile_weight_keg = middle?.findViewById(R.id.pwv_profile_weight_keg)
        pwv_profile_weight_center = middle?.findViewById(R.id.pwv_profile_weight_point)
        //初始化ui颜色
        resetProfileWheelColor(PublicConstant.TYPE_MY_PROFILE_WEIGHT, pwv_profile_weight_value, pwv_profile_weight_keg, pwv_profile_weight_center)
        DiffUIFromCustomTypeUtil.updateProfileWheelCenterLine(middle?.findViewById(R.id.v_top_line), middle?.findViewById(R.id.v_bottom_line))
        setOnClickListener()
    }

    /**
     * In kilogram mode the pound value is recomputed only when updateWeight moved, then clamped to
     * the pound range: 882.9 at most for "selnorex", otherwise 884. In pound mode updateWeight
     * comes from startInch, and the range clamp applies only to startMetric.
     */
    private fun updateUnitWeight() {
        if (isKgUnit) {
            if (startMetric != updateWeight) {
                startMetric = updateWeight
                startInch = ToolUtil.KgToPound(startMetric)
                if (startInch < UNIT_LBS_LOW) {
                    startInch = UNIT_LBS_LOW.toFloat()
                } else {
                    when (DiffUIFromCustomTypeUtil.returnCustomType()) {
                        "selnorex" -> if (startInch >= UNIT_LBS_HEIGHT + 1) startInch = UNIT_LBS_HEIGHT + 0.9f
                        else -> if (startInch > UNIT_LBS_HEIGHT) startInch = UNIT_LBS_HEIGHT.toFloat()
                    }
                }
            }
        } else {
            updateWeight = ToolUtil.PoundToKg(startInch)
            startMetric = updateWeight
            if (startMetric < UNIT_KG_LOW) {
                startMetric = UNIT_KG_LOW.toFloat()
            } else if (startMetric >= UNIT_KG_HEIGHT + 1) {
                startMetric = UNIT_KG_HEIGHT + 0.9f
            }
        }
    }


    /**
     * 增加重量显示
     */
    private fun addPointToWeight(position: Int) {
        // Truncating to the whole part and adding position/10 replaces the tenths digit. For
        // example, 72.3 with position 7 gives 72.7.
        pointSelect = position
        if (isKgUnit) {
            updateWeight = updateWeight.toInt() + pointSelect / 10f
        } else {
            startInch = startInch.toInt() + pointSelect / 10f
        }
        LogUtil.i(TAG, "77---pointSelect: $pointSelect,updateWeight: $updateWeight")
    }

    /**
     * The unit label list is rebuilt on each call because isKgUnit may have changed since the last
     * one.
     */
    private fun initSelectList() {
        if (keyList == null) {
            keyList = ArrayList()
        }
        if (keyList!!.size > 0) {
            keyList!!.clear()
        }
        keyList?.add(context.getString(if (isKgUnit) R.string.s_kg else R.string.s_lbs))//体重 公制，英制
        if (kgValueList == null) {
            kgValueList = ArrayList()
            LogUtil.i(TAG, "initSelectList->UNIT_KG_HEIGHT:" + UNIT_KG_HEIGHT)
            // With limits 30..400 this gives 371 entries, so a whole kilogram value k sits at
            // index k - 30.
            for (i in UNIT_KG_LOW..UNIT_KG_HEIGHT) {//公斤
                kgValueList?.add("$i")
            }
        }
        if (lbsValueList == null) {
            lbsValueList = ArrayList()
            for (i in UNIT_LBS_LOW..UNIT_LBS_HEIGHT) {//英镑
                lbsValueList?.add("$i")
            }
        }
        if (pointList == null) {
            pointList = ArrayList()
            for (j in 0..9) {//小数点
                pointList?.add(".$j")
            }
        }

    }

    /**
     * 设置体重
     */
    private fun initProfileWeightView() {
        // A weight of zero or less is replaced by DEFAULT_WEIGHT divided by 10. A null userInfo
        // throws here.
        userInfo?.weight = if (userInfo?.weight!! <= 0) (SPDefaultCommonValue.DEFAULT_WEIGHT / 10).toFloat() else userInfo?.weight!!
        updateWeight = userInfo?.weight!!
        startInch = ToolUtil.KgToPound(userInfo?.weight!!)
        // This rounds to one decimal place: 154.32 becomes 1543.2, which rounds to 1543 and then
        // gives 154.3.
        startInch = Math.round(startInch * 10)/10f//一位小数
        // The pound value is clamped to the pound list. Only in pound mode does the low clamp also
        // change updateWeight.
        if (startInch < UNIT_LBS_LOW) {
            startInch = UNIT_LBS_LOW.toFloat()
            if (!isKgUnit) {
                updateWeight = ToolUtil.PoundToKg(startInch)
            }
        } else if ("selnorex" == DiffUIFromCustomTypeUtil.returnCustomType()) {
            if (startInch >= UNIT_LBS_HEIGHT + 1) {
                startInch = UNIT_LBS_HEIGHT + 0.9f
            }
        } else {
            if (startInch > UNIT_LBS_HEIGHT) {
                startInch = UNIT_LBS_HEIGHT.toFloat()
            }
        }
        startMetric = userInfo?.weight!!
        // The kilogram value is clamped to the kilogram list; in kilogram mode updateWeight
        // follows the clamped value.
        if (startMetric < UNIT_KG_LOW) {
            startMetric = UNIT_KG_LOW.toFloat()
            if (isKgUnit) {
                updateWeight = startMetric
            }
        } else if (startMetric >= UNIT_KG_HEIGHT + 1) {
            startMetric = UNIT_KG_HEIGHT + 0.9f
            if (isKgUnit) {
                updateWeight = startMetric
            }
        }
        if (!isKgUnit) {
            // The tenths digit places the decimal wheel. For example, 72.5 gives 725 % 10 = 5.
            pointSelect = (startInch * 10f % 10f).toInt()//磅
        } else {
            pointSelect = (startMetric * 10f % 10f).toInt()//公斤
        }
        initProfileView()
        LogUtil.e(TAG, "initProfileWeightView--startMetric: " + startMetric + " ,startInch: " + startInch)
    }

    /**
     * 设置显示内容，单位
     */
    private fun initProfileView() {
        pwv_profile_weight_keg?.setTextSize(if (ToolUtil.isChinese()) context!!.resources.getDimensionPixelSize(R.dimen.dimen_wheel_dialog_zh_text_size) else context!!.resources.getDimensionPixelSize(R.dimen.dimen_wheel_dialog_text_size))//体重单位 文字大小不一样
        when (DiffUIFromCustomTypeUtil.returnCustomType()) {
            "selnorex" -> {
                if (isKgUnit) {//公斤
                    // The index is the whole value minus the list's lower limit. For example, 72.5
                    // kg gives index 42, which is "72".
                    pwv_profile_weight_value?.setData(kgValueList!!, (startMetric - UNIT_KG_LOW).toInt(), true, true, 7)
                } else {//磅
                    pwv_profile_weight_value?.setData(lbsValueList!!, (startInch - UNIT_LBS_LOW).toInt(), true, true, 7)
                }
                pwv_profile_weight_center?.setData(pointList!!, pointSelect, true, true, 7)
            }
            else -> {
                //数值列固定为公制
                pwv_profile_weight_value?.setData(kgValueList!!, (startMetric - UNIT_KG_LOW).toInt(), true, true, 7)

                // Outside "selnorex" in pound mode, the centre wheel shows whole pounds at index
                // startInch - 70.
                pwv_profile_weight_center?.setData(if (isKgUnit) pointList!! else lbsValueList!!, if (isKgUnit) pointSelect else (startInch - UNIT_LBS_LOW).toInt(), true, true, 7)
            }
        }
        // The unit list has a single entry, so index 0 is always selected.
        pwv_profile_weight_keg?.setData(keyList!!, 0)//0默认选中 第一行
    }


    override fun onResume() {
        super.onResume()
        LogUtil.i(TAG, "isOpen :$isDrawerOpen")
        // In drawer mode the top icons are hidden and the button reads OK instead of Next.
        pll_profile_top_icon?.visibility = if (isDrawerOpen) View.GONE else View.VISIBLE
        //只显示完成按钮，不显示下一页
        btn_next?.text = context!!.getString(if (isDrawerOpen) R.string.s_ok else R.string.s_next)
    }

}
