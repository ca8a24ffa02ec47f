/*
 * Helpers behind a detail view for week and month dates, chart arrays and sleep data. The week
 * lookups build a fresh GregorianCalendar on each call, fix the week's first day, then move to a
 * weekday by setting DAY_OF_WEEK. For charts, getMonth or getWeekData allocate zeroed arrays,
 * buildData fills one slot per day from a SportCacheDB record, and the L28T and averaging helpers
 * derive new arrays from them. For sleep, getSleepDBList parses a comma-separated string into
 * SleepBT entries, and getOneDaySleepTimeList turns those entries into awake, light and deep
 * intervals. The object keeps no mutable state, so calls can come in any order.
 */
package cn.selnorex.common.view.ui.threeplus.ui.detail

import cn.selnorex.bluetooth.mode.SleepBT
import cn.selnorex.common.GlobalApplication
import cn.selnorex.common.view.ui.threeplus.ui.datahelp.DataHelp
import cn.selnorex.db.mode.SportCacheDB

import com.xlyne.IVE.R

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

/**
 * Stateless singleton; every method works only on its arguments, on the application context for
 * strings, or on DataHelp.
 */
object DetailManager{

    /**
     *
     * 获取星期
     */
    fun getDayOfWeek(day: Int): String {
        // The result starts as Monday, so any day outside 1..7 returns the Monday string. Numbers
        // 1..7 follow Calendar.DAY_OF_WEEK, where 1 is Sunday. Each branch throws
        // NullPointerException through !! if GlobalApplication.context is null.
        var week = GlobalApplication.context?.getString(R.string.monday)!!
        when (day) {
            1 -> week = GlobalApplication.context?.getString(R.string.sunday)!!
            2 -> week = GlobalApplication.context?.getString(R.string.monday)!!
            3 -> week = GlobalApplication.context?.getString(R.string.tuesday)!!
            4 -> week = GlobalApplication.context?.getString(R.string.wednesday)!!
            5 -> week = GlobalApplication.context?.getString(R.string.thursday)!!
            6 -> week = GlobalApplication.context?.getString(R.string.friday)!!
            7 -> week = GlobalApplication.context?.getString(R.string.saturday)!!
        }
        return week
    }

    /**
     *
     * 获取某天周日开始那一天
     */
    fun getFirstDayOfWeek(date: Date): Date {
        // With Sunday as the first day, setting DAY_OF_WEEK to Sunday moves the date back to the
        // Sunday that opens its week. The time of day is kept.
        val cal = GregorianCalendar()
        cal.firstDayOfWeek = Calendar.SUNDAY
        cal.time = date
        cal.set(Calendar.DAY_OF_WEEK, cal.firstDayOfWeek)
        return cal.time
    }

    /**
     *  获取某天周一
     */
    fun getSecondDayOfWeek(date: Date): Date {
        // With Monday as the first day, a Sunday input belongs to the week that began the previous
        // Monday. The result is therefore six days earlier, not the following day.
        val cal = GregorianCalendar()
        cal.firstDayOfWeek = Calendar.MONDAY
        cal.time = date
        cal.set(Calendar.DAY_OF_WEEK, cal.firstDayOfWeek) // 这个地方改成星期一
        return cal.time
    }

    /**
     * 获得本周第三天的日期
     */
    fun getThridDayOfWeek(date: Date): Date {
        val cal = GregorianCalendar()
        cal.firstDayOfWeek = Calendar.SUNDAY
        cal.time = date
        // Calendar.SUNDAY is 1, so firstDayOfWeek + 2 is Calendar.TUESDAY, the Tuesday of the
        // Sunday-based week.
        cal.set(Calendar.DAY_OF_WEEK, cal.firstDayOfWeek + 2)
        return cal.time
    }

    /**
     * 获得本周第四天的日期
     */
    fun getForthDayOfWeek(date: Date): Date {
        val cal = GregorianCalendar()
        cal.firstDayOfWeek = Calendar.SUNDAY
        cal.time = date
        // firstDayOfWeek + 3 is Calendar.WEDNESDAY, in the same Sunday-to-Saturday week.
        cal.set(Calendar.DAY_OF_WEEK, cal.firstDayOfWeek + 3)
        return cal.time
    }

    /**
     * 获得本周第五天的日期
     */
    fun getFrithDayOfWeek(date: Date): Date {
        val cal = GregorianCalendar()
        cal.firstDayOfWeek = Calendar.SUNDAY
        cal.time = date
        // firstDayOfWeek + 4 is Calendar.THURSDAY, in the same Sunday-to-Saturday week.
        cal.set(Calendar.DAY_OF_WEEK, cal.firstDayOfWeek + 4)
        return cal.time
    }

    /**
     * 获得本周第六天的日期
     */
    fun getSixthDayOfWeek(date: Date): Date {
        val cal = GregorianCalendar()
        cal.firstDayOfWeek = Calendar.SUNDAY
        cal.time = date
        // firstDayOfWeek + 5 is Calendar.FRIDAY, in the same Sunday-to-Saturday week.
        cal.set(Calendar.DAY_OF_WEEK, cal.firstDayOfWeek + 5)
        return cal.time
    }

    /**
     * 获得本周第七天的日期
     */
    fun getSeventhDayOfWeek(date: Date): Date {
        val cal = GregorianCalendar()
        cal.firstDayOfWeek = Calendar.SUNDAY
        cal.time = date
        // firstDayOfWeek + 6 is Calendar.SATURDAY, so this gives the same result as
        // getLastDayOfWeek.
        cal.set(Calendar.DAY_OF_WEEK, cal.firstDayOfWeek + 6)
        return cal.time
    }

    /**
     * 获取本周最后一天（星期六）
     */
    fun getLastDayOfWeek(date: Date): Date {
        val cal = GregorianCalendar()
        cal.firstDayOfWeek = Calendar.SUNDAY
        cal.time = date
        // Sunday plus 6 is Saturday, the last day of a week that starts on Sunday.
        cal.set(Calendar.DAY_OF_WEEK, cal.firstDayOfWeek + 6)
        return cal.time
    }

    /**
     * 获取本周第一天（周日）之后第 day 天的日期
     */
    fun getDayOfWeek(date: Date, day: Int): Date {
        val cal = GregorianCalendar()
        cal.firstDayOfWeek = Calendar.SUNDAY
        cal.time = date
        // The date first moves back to its week's Sunday, then add() steps forward across month
        // and year ends. A day of 0 gives Sunday, 6 gives Saturday and 7 gives the next Sunday.
        cal.set(Calendar.DAY_OF_WEEK, cal.firstDayOfWeek)
        cal.add(Calendar.DAY_OF_MONTH, day)
        return cal.time
    }

    fun diffDate(date1: Calendar?, date2: Calendar?): Int? {
        // Each epoch-millisecond value is divided down to a whole day count, and the two counts
        // are subtracted. For example, 172800000 ms and 86400001 ms give 2 - 1 = 1. A null
        // argument throws through !!, so any value returned is non-null.
        return (date1!!.timeInMillis / 86400000L - date2!!.timeInMillis / 86400000L).toInt()
    }

    fun isInSameMonth(calendar1: Calendar?, calendar2: Calendar?): Boolean {
        // The month and the year must both match. If one calendar is null the comparison is false.
        // If both are null, null == null holds for both parts and the result is true.
        return calendar1?.get(Calendar.MONTH) == calendar2?.get(Calendar.MONTH) && calendar1?.get(Calendar.YEAR) == calendar2?.get(Calendar.YEAR)
    }


    fun isInSameWeek(calendar1: Calendar?, calendar2: Calendar?): Boolean {
        // This changes the firstDayOfWeek of the caller's calendar objects, and the change stays
        // after the call.
        calendar1?.firstDayOfWeek = Calendar.SUNDAY
        calendar2?.firstDayOfWeek = Calendar.SUNDAY
        // Only WEEK_OF_YEAR is compared. Two nulls give true, and one null gives false.
        return calendar1?.get(Calendar.WEEK_OF_YEAR) == calendar2?.get(Calendar.WEEK_OF_YEAR)
    }


    /**
     * 第一个日期是否大于等于第二个日期（按天比较）
     */
    fun isBigerorEqualDay(calendar1: Calendar?, calendar2: Calendar?): Boolean {
        // Both calendars must be non-null; the !! calls below throw otherwise.
        val date1 = calendar1?.timeInMillis
        val date2 = calendar2?.timeInMillis
        // yyyyMMdd gives fixed-width digit strings, so comparing them as strings orders them by
        // calendar day and ignores the time of day.
        val df = SimpleDateFormat("yyyyMMdd")
        val current = df.format(Date(date1!!))
        val input = df.format(Date(date2!!))
        return current >= input
    }

    /**
     * The parse exception from an unparseable string is declared for Java callers.
     */
    @Throws(ParseException::class)
    fun getTimeStamp(timeString: String): Long {
        // The string is read in the device's default time zone, and the result is in seconds, not
        // milliseconds.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date = sdf.parse(timeString)
        val timeStamp = date.time / 1000
        return timeStamp
    }

    /**
     * Day n (1..31) writes into index n - 1 of all four arrays; any other day changes nothing.
     * Each array must hold at least day entries, and the 31-slot array from getMonth covers every
     * case. Calories are divided by 1000, so 2500 is stored as 2.5.
     */
    fun buildData(stepData: FloatArray, calData: FloatArray, disData: FloatArray, actData: FloatArray, bean: SportCacheDB, day: Int) {
        when (day) {
            1 ->
            {

                stepData[0] = bean.step.toFloat()
                calData[0] = bean.calories.toFloat() / 1000
                disData[0] = bean.distance.toFloat()
                actData[0] = bean.sportTime.toFloat()
            }
            2 -> {

                stepData[1] = bean.step.toFloat()
                calData[1] = bean.calories.toFloat() / 1000
                disData[1] = bean.distance.toFloat()
                actData[1] = bean.sportTime.toFloat()
            }
            3 -> {

                stepData[2] = bean.step.toFloat()
                calData[2] = bean.calories.toFloat() / 1000
                disData[2] = bean.distance.toFloat()
                actData[2] = bean.sportTime.toFloat()
            }
            4 -> {
                stepData[3] = bean.step.toFloat()
                calData[3] = bean.calories.toFloat() / 1000
                disData[3] = bean.distance.toFloat()
                actData[3] = bean.sportTime.toFloat()
            }
            5 -> {
                stepData[4] = bean.step.toFloat()
                calData[4] = bean.calories.toFloat() / 1000
                disData[4] = bean.distance.toFloat()
                actData[4] = bean.sportTime.toFloat()
            }
            6 -> {
                stepData[5] = bean.step.toFloat()
                calData[5] = bean.calories.toFloat() / 1000
                disData[5] = bean.distance.toFloat()
                actData[5] = bean.sportTime.toFloat()
            }
            7 -> {
                stepData[6] = bean.step.toFloat()
                calData[6] = bean.calories.toFloat() / 1000
                disData[6] = bean.distance.toFloat()
                actData[6] = bean.sportTime.toFloat()
            }
            8 ->
            {

                stepData[7] = bean.step.toFloat()
                calData[7] = bean.calories.toFloat() / 1000
                disData[7] = bean.distance.toFloat()
                actData[7] = bean.sportTime.toFloat()
            }
            9 -> {

                stepData[8] = bean.step.toFloat()
                calData[8] = bean.calories.toFloat() / 1000
                disData[8] = bean.distance.toFloat()
                actData[8] = bean.sportTime.toFloat()
            }
            10 -> {

                stepData[9] = bean.step.toFloat()
                calData[9] = bean.calories.toFloat() / 1000
                disData[9] = bean.distance.toFloat()
                actData[9] = bean.sportTime.toFloat()
            }
            11 -> {
                stepData[10] = bean.step.toFloat()
                calData[10] = bean.calories.toFloat() / 1000
                disData[10] = bean.distance.toFloat()
                actData[10] = bean.sportTime.toFloat()
            }
            12 -> {
                stepData[11] = bean.step.toFloat()
                calData[11] = bean.calories.toFloat() / 1000
                disData[11] = bean.distance.toFloat()
                actData[11] = bean.sportTime.toFloat()
            }
            13 -> {
                stepData[12] = bean.step.toFloat()
                calData[12] = bean.calories.toFloat() / 1000
                disData[12] = bean.distance.toFloat()
                actData[12] = bean.sportTime.toFloat()
            }
            14 ->
            {

                stepData[13] = bean.step.toFloat()
                calData[13] = bean.calories.toFloat() / 1000
                disData[13] = bean.distance.toFloat()
                actData[13] = bean.sportTime.toFloat()
            }
            15 -> {

                stepData[14] = bean.step.toFloat()
                calData[14] = bean.calories.toFloat() / 1000
                disData[14] = bean.distance.toFloat()
                actData[14] = bean.sportTime.toFloat()
            }
            16 -> {

                stepData[15] = bean.step.toFloat()
                calData[15] = bean.calories.toFloat() / 1000
                disData[15] = bean.distance.toFloat()
                actData[15] = bean.sportTime.toFloat()
            }
            17 -> {
                stepData[16] = bean.step.toFloat()
                calData[16] = bean.calories.toFloat() / 1000
                disData[16] = bean.distance.toFloat()
                actData[16] = bean.sportTime.toFloat()
            }
            18 -> {
                stepData[17] = bean.step.toFloat()
                calData[17] = bean.calories.toFloat() / 1000
                disData[17] = bean.distance.toFloat()
                actData[17] = bean.sportTime.toFloat()
            }
            19 ->
            {

                stepData[18] = bean.step.toFloat()
                calData[18] = bean.calories.toFloat() / 1000
                disData[18] = bean.distance.toFloat()
                actData[18] = bean.sportTime.toFloat()
            }
            20 -> {

                stepData[19] = bean.step.toFloat()
                calData[19] = bean.calories.toFloat() / 1000
                disData[19] = bean.distance.toFloat()
                actData[19] = bean.sportTime.toFloat()
            }
            21 -> {

                stepData[20] = bean.step.toFloat()
                calData[20] = bean.calories.toFloat() / 1000
                disData[20] = bean.distance.toFloat()
                actData[20] = bean.sportTime.toFloat()
            }
            22 -> {
                stepData[21] = bean.step.toFloat()
                calData[21] = bean.calories.toFloat() / 1000
                disData[21] = bean.distance.toFloat()
                actData[21] = bean.sportTime.toFloat()
            }
            23 -> {
                stepData[22] = bean.step.toFloat()
                calData[22] = bean.calories.toFloat() / 1000
                disData[22] = bean.distance.toFloat()
                actData[22] = bean.sportTime.toFloat()
            }
            24 ->
            {

                stepData[23] = bean.step.toFloat()
                calData[23] = bean.calories.toFloat() / 1000
                disData[23] = bean.distance.toFloat()
                actData[23] = bean.sportTime.toFloat()
            }
            25 -> {

                stepData[24] = bean.step.toFloat()
                calData[24] = bean.calories.toFloat() / 1000
                disData[24] = bean.distance.toFloat()
                actData[24] = bean.sportTime.toFloat()
            }
            26 -> {

                stepData[25] = bean.step.toFloat()
                calData[25] = bean.calories.toFloat() / 1000
                disData[25] = bean.distance.toFloat()
                actData[25] = bean.sportTime.toFloat()
            }
            27 -> {
                stepData[26] = bean.step.toFloat()
                calData[26] = bean.calories.toFloat() / 1000
                disData[26] = bean.distance.toFloat()
                actData[26] = bean.sportTime.toFloat()
            }
            28 -> {
                stepData[27] = bean.step.toFloat()
                calData[27] = bean.calories.toFloat() / 1000
                disData[27] = bean.distance.toFloat()
                actData[27] = bean.sportTime.toFloat()
            }
            29 ->
            {

                stepData[28] = bean.step.toFloat()
                calData[28] = bean.calories.toFloat() / 1000
                disData[28] = bean.distance.toFloat()
                actData[28] = bean.sportTime.toFloat()
            }
            30 -> {

                stepData[29] = bean.step.toFloat()
                calData[29] = bean.calories.toFloat() / 1000
                disData[29] = bean.distance.toFloat()
                actData[29] = bean.sportTime.toFloat()
            }
            31 -> {

                stepData[30] = bean.step.toFloat()
                calData[30] = bean.calories.toFloat() / 1000
                disData[30] = bean.distance.toFloat()
                actData[30] = bean.sportTime.toFloat()
            }

        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 初始化字段
    ///////////////////////////////////////////////////////////////////////////
    fun getWeekData(): FloatArray {
        // Returns a new seven-slot zeroed array on each call, one slot per day of the week.
        return floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f)
    }

    /**
     * 获取根据L28T算法的周数据
     */
    fun getWeekDataL28T(step: FloatArray): FloatArray {
        // The output has seven slots. The input may be shorter, leaving the remaining slots at 0,
        // but must not be longer or the index goes out of bounds. Each value is truncated to Int
        // before the conversion, so 1234.9 is converted as 1234.
        var value = floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f)
        step.indices.forEach {
            value[it] = DataHelp.getL28TDistanceValue(step[it].toInt()).toFloat()
        }
        return value
    }

    /**
     * 获取根据L28T算法的月数据
     */
    fun getMonDataL28T(step: FloatArray): FloatArray {
        // Same conversion as the weekly version, but the output length matches the input, so it
        // fits a month of any length.
        val value = FloatArray(step.size)
        step.indices.forEach {
            value[it] = DataHelp.getL28TDistanceValue(step[it].toInt()).toFloat()
        }
        return value
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // 健身数据平均值
    //
    ///////////////////////////////////////////////////////////////////////////
    fun buildDataAvager(floatArray: FloatArray): FloatArray {
        // A positive value is divided by 4, so 10 becomes 2.5. A zero or negative value stays 0 in
        // the new array. The input array is left unchanged.
        val buildData = FloatArray(floatArray.size)
        floatArray.indices.forEach {
            if (floatArray[it] > 0) {
                buildData[it] = floatArray[it] / 4
            }
        }

        return buildData
    }

    fun getSleepDBList(dataString: String): ArrayList<SleepBT> {
        val sleepList: ArrayList<SleepBT> = ArrayList()
        // Empty pieces, for example from ",," or a trailing comma, are skipped below and do not
        // use up an index.
        val dataArray: List<String> = dataString.split(",")
        // 每项以 "yyyy-MM-dd HH:mm:ss" 开头，"&" 分隔，并可能含 BEGIN/AWAKE/LIGHT/DEEP/END 标记
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // Numbers only the entries that are kept, so indices run 0, 1, 2… with no gaps.
        var index = 0
        for (i in dataArray.indices) {
            val data = dataArray[i]
            if (data.isNotEmpty()) {
                // 类型：BEGIN=16, AWAKE=2, LIGHT=1, DEEP=0, END=17
                var type = 0
                // The checks run in order and the first substring match wins. A DEEP entry, or an
                // entry with no marker, keeps type 0.
                when {
                    data.contains("BEGIN") -> type = 16
                    data.contains("AWAKE") -> type = 2
                    data.contains("LIGHT") -> type = 1
                    data.contains("DEEP") -> {
                    }
                    data.contains("END") -> type = 17
                    else -> {
                    }
                }
                // Only the text before the first "&" is parsed as the time. If that text does not
                // start with the expected pattern, parse throws.
                val date = simpleDateFormat.parse(data.split("&")[0])
                // Stored as seconds, the same unit that getOneDaySleepTimeList compares.
                val timestamp = date.time / 1000
                sleepList.add(SleepBT(index, timestamp, type))
                index++
            }
        }
        return sleepList
    }

    /**
     * Needs at least two entries, otherwise throws NullPointerException. Each interval runs from
     * the previous entry's timestamp to the current one and is filed under the previous entry's
     * type, so the first entry only sets the start. Entries of type 16 move the start time but
     * keep the pending type. Type 17 (END) closes the last interval; any other value outside 0..3
     * is skipped entirely, neither closing nor opening an interval.
     */
    fun getOneDaySleepTimeList(mSleepDataList: List<SleepBT>): Map<String, List<SleepTime>> {
        val map = HashMap<String, List<SleepTime>>()
        // The size check comes first, so the two-entry requirement applies before any indexing.
        if ( mSleepDataList.size < 2) {
            throw NullPointerException()
        }
        val awakeSleepTiemsList = ArrayList<SleepTime>()
        val lightSleepTimeList = ArrayList<SleepTime>()
        val deepSleepTimeList = ArrayList<SleepTime>()
        var lastSleepTime: Long // 记录 forward item timestamp time in second
        var position = 0
        lastSleepTime = mSleepDataList[position].timeStamp
        // If the first entry is BEGIN (16), its type is pending, and the first interval closed
        // below matches no branch and is dropped.
        var forwardSleepType = mSleepDataList[position].type
        val size = mSleepDataList.size
         // Example: (16@100), (1@200), (0@500), (17@800). Entry 200 closes nothing because 16 is
         // pending. Entry 500 adds light 200–500, and entry 800 adds deep 500–800.
         for (i in position + 1 until size) {
             val sleepType = mSleepDataList[i].type
            if (sleepType == 16) {
                // BEGIN：只更新起始时间
                lastSleepTime = mSleepDataList[i].timeStamp
            } else if (sleepType >= 0 && sleepType <= 3 || sleepType == 17) {
                // 按上一段的类型记录时间段：0 深睡，1 浅睡，2/3 清醒
                when (forwardSleepType) {
                    // A pending type of 16 or 17 matches no branch, so that stretch is not
                    // recorded in any list.
                    2, 3 -> awakeSleepTiemsList.add(SleepTime(lastSleepTime, mSleepDataList[i].timeStamp))
                    1 -> lightSleepTimeList.add(SleepTime(lastSleepTime, mSleepDataList[i].timeStamp))
                    0 -> deepSleepTimeList.add(SleepTime(lastSleepTime, mSleepDataList[i].timeStamp))
                }
                // The current entry becomes the pending one, so its type labels the interval that
                // the next entry closes.
                forwardSleepType = mSleepDataList[i].type
                lastSleepTime = mSleepDataList[i].timeStamp

            } // end if
        } // end for

        // All three keys are always present, even when a list is empty.
        map["AWAKE"]= awakeSleepTiemsList
        map["LIGHT"]= lightSleepTimeList
        map["DEEP"]=deepSleepTimeList
        return  map
    }

    fun judgeSleepDatas(data: IntArray): Boolean {
        var flag = false
        // return@forEach only moves on to the next element; the loop still visits every value. The
        // result is true if any value is positive, and false for an empty array.
        data.forEach {
            if (it > 0) {
                flag = true
                return@forEach
            }
        }
        return flag
    }

    fun buildSleepMonthData(monthData: FloatArray, data: IntArray) {
        // Copies data index by index into monthData, so monthData must be at least as long as
        // data. Slots past data's length keep their old values.
        data.indices.forEach {
            monthData[it] = data[it].toFloat()
        }
    }

    fun getMonth(): FloatArray {
        // 31 slots, one for each possible day of a month, matching the day range used by
        // buildData.
        return FloatArray(31)
    }

    /**
     * Each read calls getMonth and so returns a new zeroed array. The JvmName keeps this getter
     * from clashing with getMonth() on the JVM.
     */
    val month: FloatArray @JvmName("monthArray") get() = getMonth()

    fun KM2Mile(aKM :Double ) :Double{
        // Zero or negative input returns 0.0. Otherwise the value is scaled by 0.6214, so 10 km
        // gives 6.214.
        return if (aKM <=0) 0.0 else aKM * 0.6214
    }
}
