/*
 * Builds and wires the home screen's side drawer, shows connection state and battery level,
 * formats numbers to one decimal place, sums today's sport records and converts between kilometres
 * and miles. setAdapter takes its item list from getDrawLayoutBeans(0), attaches the click handler
 * from setL42AListener and then installs the adapter, so click positions follow the list order.
 * The isSet flag is shared state that turns true once setAdapter has run. At file level,
 * convertToSleepHashMap groups sleep records by date into the map shape that
 * getSleepTotalSleepValue flattens back into one list.
 */
package cn.selnorex.common.view.ui.threeplus.ui.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.Log
import android.widget.TextView

import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.selnorex.common.GlobalApplication
import cn.selnorex.common.PublicConstant
import cn.selnorex.common.view.manager.UIManager
import cn.selnorex.common.view.ui.threeplus.adapter.DrawLayoutAdapter
import cn.selnorex.common.view.ui.threeplus.model.CommBeans
import cn.selnorex.common.view.ui.threeplus.ui.commenu.CommenuAccountUI
import cn.selnorex.common.view.ui.threeplus.ui.commenu.CommenuDeviceUI
import cn.selnorex.common.view.ui.threeplus.ui.commenu.CommenuGoalsUI
import cn.selnorex.common.view.ui.threeplus.ui.commenu.CommenuRemindsUI
import cn.selnorex.common.view.ui.threeplus.ui.l42setting.L38And42SettingUI
import cn.selnorex.common.view.ui.threeplus.ui.l42setting.L42AWorkOutUI
import cn.selnorex.common.view.ui.threeplus.ui.share.ShareActivity
import cn.selnorex.common.utils.ActivityUtil
import cn.selnorex.db.mode.SleepDB
import cn.selnorex.db.mode.SportCacheDB
import cn.selnorex.presenter.interfaces.PVDBCall
import cn.selnorex.presenter.util.TimeUtil

import com.xlyne.IVE.R

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

object MainUIManager{
    var isSet = false
    fun setAdapter(deviceType : String, view: RecyclerView, context: Context, drawLayout: DrawerLayout) {
        view.layoutManager = LinearLayoutManager(context)
        // Both branches call getDrawLayoutBeans(0), so every device type gets the same list, with
        // the goals entry kept at index 3.
        val drawLayoutBeans: ArrayList<CommBeans.L38ITimeFormatBeans> = if (deviceType == PublicConstant.L42A || deviceType == "Xlyne_L42A") {
            getDrawLayoutBeans(0)
        } else {
            getDrawLayoutBeans(0)
        }
        val adapter = DrawLayoutAdapter(drawLayoutBeans)
        // Both branches attach the same listener, so the click mapping does not depend on
        // deviceType.
        if (deviceType == PublicConstant.L42A || deviceType == "Xlyne_L42A" || deviceType == "IVE XW") {
            setL42AListener(adapter, drawLayout, deviceType, context)
        } else {
            setL42AListener(adapter, drawLayout, deviceType, context)
        }
        // Nothing in this object sets the flag back to false.
        isSet = true
        view.adapter = adapter
        adapter.notifyDataSetChanged()
    }

    /**
     * 设置侧拉是监听器
     */
    fun setL42AListener(adapter: DrawLayoutAdapter, drawLayout: DrawerLayout, deviceType: String, context: Context) {
        adapter.setOnItemClickListener(object : DrawLayoutAdapter.onItemClickListener {
            override fun clickListener(view: DrawLayoutAdapter.ViewHolder, position: Int) {
                // Positions follow the order built by getDrawLayoutBeans with type 0; share is at 6
                // for Xlyne and at 9 otherwise, and any position without a branch only closes the drawer.
                when (position) {
                    0 -> UIManager.changeUI(CommenuDeviceUI::class.java, false)
                    1 -> UIManager.changeUI(CommenuRemindsUI::class.java, false) //闹钟
                    2 -> UIManager.changeUI(L42AWorkOutUI::class.java, false)//运动记录
                    3 -> UIManager.changeUI(CommenuGoalsUI::class.java, false)//运动目标
                    4 -> UIManager.changeUI(CommenuAccountUI::class.java, false)//个人信息
                    5 -> UIManager.changeUI(L38And42SettingUI::class.java, false)//设置
                     (if (GlobalApplication.isXlyne()) 6 else 9) -> {//社交分享
                        // Starting ShareActivity requires the context to be an Activity; any other
                        // Context makes the cast throw.
                        context.startActivity(Intent(context as Activity,ShareActivity::class.java))
                    }
                }
                // Runs after every click, so positions without a branch still close the drawer.
                drawLayout.closeDrawers()
            }
        })
    }

    /**
     * 设置侧拉菜单的布局
     * @param type =1 时移除第 4 项(目标)
     */
    fun getDrawLayoutBeans(type: Int): ArrayList<CommBeans.L38ITimeFormatBeans> {
        // The order is device, reminders, workouts, goals, account, settings, then FAQ, feedback
        // and contact only when not Xlyne, then share. Xlyne gets 7 items with share at 6; other
        // builds get 10 items with share at 9.
        val list = ArrayList<CommBeans.L38ITimeFormatBeans>()
        // Each call asserts GlobalApplication.context is non-null and throws if it has not been
        // set.
        list.add(CommBeans.L38ITimeFormatBeans(R.drawable.draw_layout_device, GlobalApplication.context!!.getString(R.string.menu_devices), false))
        list.add(CommBeans.L38ITimeFormatBeans(R.drawable.draw_layout_reminder, GlobalApplication.context!!.getString(R.string.menu_reminders), false))
        list.add(CommBeans.L38ITimeFormatBeans(R.drawable.draw_layout_workouts, GlobalApplication.context!!.getString(R.string.menu_workOut), false))
        list.add(CommBeans.L38ITimeFormatBeans(R.drawable.draw_layout_goals, GlobalApplication.context!!.getString(R.string.menu_goals), false))
        list.add(CommBeans.L38ITimeFormatBeans(R.drawable.draw_layout_account, GlobalApplication.context!!.getString(R.string.menu_account), false))
        list.add(CommBeans.L38ITimeFormatBeans(R.drawable.draw_layout_setting, GlobalApplication.context!!.getString(R.string.menu_settings), false))
        if (!GlobalApplication.isXlyne()) {
            list.add(CommBeans.L38ITimeFormatBeans(R.drawable.draw_layout_faq, GlobalApplication.context!!.getString(R.string.menu_faq), false))
            list.add(CommBeans.L38ITimeFormatBeans(R.drawable.draw_layout_feedback, GlobalApplication.context!!.getString(R.string.menu_feedback), false))
            list.add(CommBeans.L38ITimeFormatBeans(R.drawable.draw_layout_contact_us, GlobalApplication.context!!.getString(R.string.menu_contact_us), false))
        }
        list.add(CommBeans.L38ITimeFormatBeans(R.drawable.draw_layout_share, GlobalApplication.context!!.getString(R.string.menu_share), false))
        if (type == 1){
            // Removing goals shifts every later item down by one: account moves to 3, settings to
            // 4, and so on. The click positions in setL42AListener follow the type 0 order.
            list.removeAt(3)
        }
        return list
    }

    /***
     * 显示文字
     */
    fun showState(state: TextView?, stateValue: String?, battery: TextView?, batteryValue: Int?,
                  context: Context) {
        if (state != null) {
            state.text = stateValue
        }
        if (battery != null) {
            // When batteryValue is null, the nullable string concatenation produces the text "null
            // %".
            battery.text = batteryValue?.toString() + " %"
        }

        // Green is used only for an exact match with the connected string; null or any other state
        // turns red.
        if (context.getString(R.string.s_connect) == stateValue) {
            state?.setTextColor(Color.GREEN)
        } else {
            state?.setTextColor(Color.RED)
        }
        // The battery value must not be null, because the assertion throws after the texts are
        // already set. For example, 30 picks battery_25 and 60 picks battery_75; 0 to 10 share
        // battery_0, and negatives or values above 100 fall back to battery_25.
        val drawableLeft: Drawable = when (batteryValue!!) {
            0 -> context.resources.getDrawable(R.drawable.battery_0)
            in 1..10 -> context.resources.getDrawable(R.drawable.battery_0)
            in 11..35 -> context.resources.getDrawable(R.drawable.battery_25)
            in 36..55 -> context.resources.getDrawable(R.drawable.battery_50)
            in 56..80 -> context.resources.getDrawable(R.drawable.battery_75)
            in 81..100 -> context.resources.getDrawable(R.drawable.battery_100)
            else -> context.resources.getDrawable(R.drawable.battery_25)
        }
        /// 这一步必须要做,否则不会显示.
        drawableLeft.setBounds(0, 0, drawableLeft.minimumWidth, drawableLeft.minimumHeight)
        if (battery != null) {
            battery.setCompoundDrawables(drawableLeft, null, null, null)
        }
    }


    /**
     * 睡眠总时长（小时）
     */
    fun getSleepTotalSleepValue(map: Map<String, List<SleepDB>>): Float = ActivityUtil.returnTotalSleep(map.values.flatten())

    /**
     * 格式化数据,保留一位小数
     * @param data 需要格式化的数据
     */
    fun getFormatOneData(data: String): String {
        val result: String
        // The result is cut after one digit past the first dot, with no rounding: "3.456" becomes
        // "3.4".
        if (data.contains(".")) {
            val index = data.indexOf(".", 0)
            try {
                // A dot as the last character, as in "3.", puts the end index past the length, so
                // the substring call throws.
                result = data.substring(0, index + 2)
            } catch (exception: Exception) {
                // 出现异常就直接返回 0
                return "0"
            }

        } else {
            // Input with no dot, such as "12", returns an empty string rather than the number.
            return ""
        }
        return result
    }

    /**
     * 从数据库中读取当天的运动数据
     */
    fun getTodaySportDataFromDB(pvdbCall: PVDBCall, accountId:String): SportCacheDB {
        val todaySportData = SportCacheDB()
        val date = Date()
        // The format uses the default locale and time zone, so the day bounds are the device's
        // local midnight to 23:59:59.
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val time = sdf.format(date)
        val startTime = "$time 00:00:00"
        val endTime = "$time 23:59:59"
        // Each bound is converted by TimeUtil.getTimeStampNew and divided by 1000 before the
        // query.
        val todaySportDataList = pvdbCall.getTodaySportData(TimeUtil.getTimeStampNew(startTime) / 1000,
            TimeUtil.getTimeStampNew(endTime) / 1000, accountId) as ArrayList<SportCacheDB>
        // On an empty result, the fresh SportCacheDB is returned with its field defaults
        // untouched.
        if (todaySportDataList != null && todaySportDataList.isNotEmpty()) {
            Log.e("TAG", "todaySportData = " + todaySportDataList.size)
            var totalStep = 0
            // Calories are summed as a Long, but toInt below keeps only the low 32 bits if the
            // total exceeds the Int range; the other totals are summed as Int.
            var totalCalories = 0L
            var totalDistance = 0
            var totalSportTime = 0
            for (td in todaySportDataList) {
                totalStep += td.step
                totalCalories += td.calories.toLong()
                totalDistance += td.distance
                totalSportTime += td.sportTime
            }

            todaySportData.step = totalStep
            todaySportData.calories = totalCalories.toInt()
            todaySportData.distance = totalDistance
            todaySportData.sportTime = totalSportTime
        }
        Log.e("主界面", "数据库查询出来的运动数据 = 步数 = " + todaySportData.step +
            ",cal = " + todaySportData.calories + ",distance = " + todaySportData.distance +
            ",time = " + todaySportData.sportTime)
        return todaySportData
    }

    /**
     * KM与mile之间转换
     * @param aKM 转换的公里数
     * @return 返回的数据是mile
     */
    fun KM2Mile(aKM: Double): Double {
        // Zero or negative input returns 0.0. For example, 10 km becomes about 6.215 miles.
        return if (aKM <= 0)
            0.0
        else
            aKM / 1.609
    }

    fun Mile2KM(aMile: Double): Double {
        // The factor differs from the one in KM2Mile, so 10 km converted to miles and back gives
        // about 10.002 km.
        return if (aMile <= 0)
            0.0
        else
            aMile * 1.6093
    }
}

/**
 * 睡眠数据按日期分组
 */
fun convertToSleepHashMap(list: List<SleepDB>): HashMap<String, List<SleepDB>> = HashMap(list.groupBy { it.date ?: "" })
