/*
 * Builds the option lists shown for selection across the app: height and weight columns per unit,
 * days, months, years, hours, minutes, goals, heart-rate and inactivity values, and time-face
 * entries. Every method is a stateless function on a singleton object, so calls may come in any
 * order. Besides the lists, it converts between representations: height and weight text to inches
 * and pounds, comma-separated binary text to bytes, an integer cycle to a seven-character week
 * bitmask and back to booleans, and hours or device codes to list indexes. Only
 * getL28TDistanceValue reads shared state, the stored height and gender in PSP.
 */
package cn.selnorex.common.view.ui.threeplus.ui.datahelp

import android.content.Context
import android.widget.ToggleButton

import cn.selnorex.common.view.ui.threeplus.model.CommBeans
import cn.selnorex.presenter.implement.PSP

import com.xlyne.IVE.R

object DataHelp {
    /**
     * Whole-number column of the height choice: type 0 gives 151 centimetre values "90".."240",
     * type 1 gives feet "3'".."7'"; any other type returns an empty list.
     */
    fun getHeightLeftList(type: Int): ArrayList<String>
    {
        var list = ArrayList<String>()
        //cm
        if(0 == type)
        {
            for (i in 90..240)
            {
                list.add(i.toString())
            }
        }
        else if(1 == type)
        {
            for (i in 3..7)
            {
                list.add(i.toString() + "'")
            }
        }
        return list
    }
    /**
     * Fraction column that pairs with getHeightLeftList: type 0 gives ".0".. ".9" tenths of a
     * centimetre, type 1 gives inches "0''".."11''"; other types give an empty list.
     */
    fun getHeightRightList(type: Int): ArrayList<String>
    {
        var list = ArrayList<String>()
        //cm
        if(0 == type)
        {
            for (i in 0..9)
            {
                list.add("."+i.toString())
            }
        }
        else if(1 == type)
        {
            for (i in 0..11)
            {
                list.add(i.toString() + "''")
            }
        }
        return list
    }
    /**
     * Single-entry unit label for the same type codes (0 metric, 1 imperial), empty for anything
     * else.
     */
    fun getHeightOtherList(type: Int): ArrayList<String>
    {
        var list = ArrayList<String>()
        //cm
        if(0 == type)
        {
            list.add("cm")
        }
        else if(1 == type)
        {
            list.add("ft in")
        }
        return list
    }

    /**
     * Type 0 yields 371 kilogram values 30..400, type 1 yields 930 pound values 70..999; the pound
     * floor of 70 is also the minimum that toLb clamps to.
     */
    fun getWeightLeftList(type: Int): ArrayList<String>
    {
        var list = ArrayList<String>()
        //KG
        if(0 == type)
        {
            for (i in 30..400)
            {
                list.add(i.toString())
            }
        }
        else if(1 == type)
        {
            for (i in 70..999)
            {
                list.add(i.toString())
            }
        }
        return list
    }

    /**
     * Tenths column shared by both weight units, so it takes no type.
     */
    fun getWeightRightList(): ArrayList<String>
    {
        var list = ArrayList<String>()
        for (i in 0..9)
        {
            list.add("."+i.toString())
        }
        return list
    }

    fun getWeightOtherList(type: Int): ArrayList<String>
    {
        var list = ArrayList<String>()
        //KG
        if(0 == type)
        {
            list.add("kg")
        }
        else if(1 == type)
        {
            list.add("lbs")
        }
        return list
    }

    /**
     * Inclusive range as two-digit strings where single digits get a leading zero, e.g. (1,3)
     * gives "01","02","03"; start greater than end gives an empty list.
     */
    fun getDataList(start:Int,end:Int): ArrayList<String> {
        var list = ArrayList<String>()
        for (i in start..end) {
            if (i < 10)
                list.add("0" + i.toString())
            else
                list.add(i.toString())
        }
        return list
    }
    /**
     * Returns the zero-padded day numbers for the given month (1-12) of the given year; a month
     * outside 1-12 falls to the else branch and returns the empty list.
     */
    fun getYearLeftList(month:Int, year:Int): ArrayList<String> {
        var list = ArrayList<String>()
        // Gregorian leap rule: 2024 is leap, 1900 is not (divisible by 100 but not 400), 2000 is
        // (divisible by 400), so February gets 29 or 28 entries.
        var isLeap=if(year % 4 == 0 && year % 100 != 0 || year % 400 == 0) true else false
        with(month) {
            list=when(month){
                1-> getDataList(1,31)
                2-> if(isLeap) getDataList(1,29) else getDataList(1,28)
                3-> getDataList(1,31)
                4-> getDataList(1,30)
                5-> getDataList(1,31)
                6-> getDataList(1,30)
                7-> getDataList(1,31)
                8-> getDataList(1,31)
                9-> getDataList(1,30)
                10-> getDataList(1,31)
                11-> getDataList(1,30)
                12-> getDataList(1,31)
                else -> list
            }
        }
        return list
    }

    fun getYearRightList(): ArrayList<String>  = getDataList(1,12)
    /**
     * Overload for a capped list, e.g. max 5 gives "01".."05"; a max below 1 gives an empty list.
     */
    fun getYearRightList(max:Int): ArrayList<String>  = getDataList(1,max)

    /**
     * Years from 1900 up to and including currentYear; values are all four digits so no zero
     * padding applies.
     */
    fun getYearOtherList(currentYear:Int): ArrayList<String>  = getDataList(1900,currentYear)

    /**
     * Order matters to callers that use the index: position 0 is the male string, position 1 the
     * female string, both taken from resources so they follow the device locale.
     */
    fun getGenderString(context:Context): ArrayList<String> {
        var list=ArrayList<String>()
        list.add(context.getResources().getString(R.string.item_male))
        list.add(context.getResources().getString(R.string.item_female))
        return list
    }
    /**
     * Returns total inches from either an imperial string such as "5'7'' ft in" or a metric string
     * such as "170.5 cm"; text containing neither unit returns 0.
     */
    fun toFt(message:String): Int
    {
        var ftValue = 0
        var inValue = 0
        // ft in => inches
        if (message.contains("ft"))
        {
            // Trace for "5'7'' ft in": text before "ft" trims to "5'7''", splitting on a single
            // quote gives "5" and "7", so 5*12 + 7 = 67 inches; a number that is not directly next
            // to its quote fails toInt with NumberFormatException.
            val instring = message.split("ft")[0]
            ftValue = instring.trim().split("'")[0].toInt() * 12
            inValue = instring.trim().split("'")[1].split("''")[0].toInt()
        }
        // cm => inches
        if (message.contains("cm"))
        {
            // Checked after the imperial branch, so if both units appear the metric result wins;
            // "170.5 cm" gives 170.5 * 0.3937 = 67.12, truncated to 67.
            val cmString = message.split("cm")[0]
            val cmFloatValue = cmString.trim().toFloat()
            ftValue = 0
            inValue= (cmFloatValue * 0.3937).toInt()
        }
        return ftValue + inValue
    }
    /**
     * Returns whole pounds from text ending in "kg" or in the localized pound unit string; text
     * with neither returns 0, and unparsable numbers throw NumberFormatException.
     */
    fun toLb(context:Context,lbs_string:String): Int
    {
        var lbs = 0
        // kg=>lb
        if (lbs_string.contains("kg")) {
            val instring = lbs_string.split("kg")[0].trim { it <= ' ' }
            // Example "70.5 kg" gives 70.5 * 2.2065 = 155.56, truncated to 155; the result is then
            // raised to 70 if lower, matching the first entry of getWeightLeftList(1).
            lbs = (instring!!.toFloat() * 2.2065).toInt()
            if (lbs < 70) {
                lbs = 70
            }
        }

        // Tested after the kilogram branch, so text matching both units ends with the pound parse;
        // the decimal part is dropped by toFloat().toInt().
        if (lbs_string.contains(context.getResources().getString(R.string.unit_lbs))) {
            val instring = lbs_string.split(context.getResources().getString(R.string.unit_lbs))[0].trim { it <= ' ' }
            lbs = instring!!.toFloat().toInt()
        }
        return lbs
    }

    fun getHoursListBy12(): ArrayList<String> {
        var mList = ArrayList<String>()
        for (i in 1..12) {
            if (i < 10)
                mList.add("0" + i)
            else
                mList.add(i.toString())
        }
        return mList
    }

    /**
     * Type 1 gives 24 entries "00".."23"; every other type gives the 12-hour list "01".."12", the
     * same as getHoursList() and getHoursListBy12().
     */
    fun getHoursList(type: Int): ArrayList<String> {
        var mList = ArrayList<String>()
        if (type == 1) {
            for (i in 0..23) {
                if (i < 10)
                    mList.add("0" + i)
                else
                    mList.add(i.toString())
            }
        } else {
            for (i in 1..12) {
                if (i < 10)
                    mList.add("0" + i)
                else
                    mList.add(i.toString())
            }
        }
        return mList
    }


    fun getHoursList(): ArrayList<String> {
        var mList = ArrayList<String>()
        for (i in 1..12) {
            if (i < 10)
                mList.add("0" + i)
            else
                mList.add(i.toString())
        }
        return mList
    }

    fun getMinuteList(): ArrayList<String> {
        var mList = ArrayList<String>()
        for (i in 0..59) {
            if (i < 10)
                mList.add("0" + i)
            else
                mList.add(i.toString())
        }
        return mList
    }

    /**
     * Index 0 is "am" and index 1 is "pm"; the localized overload keeps that order.
     */
    fun getAMPMList(): ArrayList<String> {
        var mList = ArrayList<String>()
        mList.add("am")//0
        mList.add("pm")
        return mList
    }

    fun getString(id: Int,context:Context): String = context.getString(id)

    fun getAMPMList(context:Context): ArrayList<String> {
        var mList = ArrayList<String>()
        mList.add(getString(R.string.s_am,context))//0
        mList.add(getString(R.string.s_pm,context))
        return mList
    }

    fun getAMAndPMList(): ArrayList<String> {
        var mList = ArrayList<String>()
        mList.add("am")//0
        mList.add("pm")
        return mList
    }

    /**
     * set Time
     */
    fun getHourIndexFromReminder(hour: Int?): Int {
        // Maps a 24-hour value to its position in the 12-entry list "01".."12": 1-11 and 13-23 go
        // to hour mod 12 minus one (15 gives 2, the "03" entry), while 0 and 12 go to 11, the "12"
        // entry; null or any other value leaves the default 0.
        var index = 0
        when (hour) {
            12, 0 -> {
                index = 11
            }
            1 -> {
                index = 0
            }
            2 -> {
                index = 1
            }
            3 -> {
                index = 2
            }
            4 -> {
                index = 3
            }
            5 -> {
                index = 4
            }
            6 -> {
                index = 5
            }

            7 -> {
                index = 6
            }

            8 -> {
                index = 7
            }

            9 -> {
                index = 8
            }

            10 -> {
                index = 9
            }

            11 -> {
                index = 10
            }

            13 -> {
                index = 0
            }
            14 -> {
                index = 1
            }
            15 -> {
                index = 2
            }
            16 -> {
                index = 3
            }
            17 -> {
                index = 4
            }
            18 -> {
                index = 5
            }

            19 -> {
                index = 6
            }

            20 -> {
                index = 7
            }

            21 -> {
                index = 8
            }

            22 -> {
                index = 9
            }

            23 -> {
                index = 10
            }
        }
        return index
    }

    /**
     * Parses comma-separated binary strings into bytes; trailing empty parts are dropped.
     */
    fun binaryStr2Bytes(binaryByteString: String): ByteArray {
        // Each part must be a string of 0s and 1s; an empty part in the middle reaches parse and
        // throws NumberFormatException.
        val bytes = binaryByteString.split(",".toRegex())
            .dropLastWhile { it.isEmpty() }
            .toTypedArray()
        val binaryBytes = ByteArray(bytes.size)
        for (i in bytes.indices) {
            // toByte keeps only the low 8 bits, so "11111111" parses to 255 and is stored as -1.
            binaryBytes[i] = parse(bytes[i]).toByte()
        }
        return binaryBytes
    }
    fun parse(str: String): Int {
        // A 32-digit string would overflow parseInt, so the first digit is taken as the sign bit:
        // the remaining 31 bits are added to Int.MIN_VALUE, which is correct only when that first
        // digit is 1.
        return if (32 == str.length) {
            Integer.MIN_VALUE + Integer.parseInt(str.substring(1), 2)
        } else Integer.parseInt(str, 2)
    }
    /**
     * Writes the low 7 bits of cycle, bit 6 first, so cycle 5 gives "0000101" and cycle 127 gives
     * "1111111"; any higher bits are ignored.
     */
    fun getWeekString(cycle:Int):String
    {
        val sb=StringBuilder()
        for (i in 6 downTo 0) {
            if ((cycle shr i) and 1 == 1) {
                sb.append("1")
            } else {
                sb.append("0")
            }
        }
        return sb.toString()
    }
    /**
     * One Boolean per character in order; only the digit 1 gives true, other digits give false,
     * and a non-digit character throws NumberFormatException.
     */
    fun getValueFromWeekString(weekString:String): ArrayList<Boolean>
    {
        val list=ArrayList<Boolean>()
        val length=weekString.length
        for (i in 0 until  length)
        {
            if(weekString[i].toString().toInt() == 1)
                list.add(true)
            else
                list.add(false)

        }

        return list
    }

    /**
     * One character per toggle in list order, "1" when checked, so it produces the same form that
     * getValueFromWeekString reads; an empty list yields an empty string.
     */
    fun getWeekDataString(tbList: ArrayList<ToggleButton>):String{
        val size=tbList.size
        val stringbuffer=StringBuffer()
        for (i in 0..(size-1))
        {
            var  toggle=tbList.get(i)
            if(toggle.isChecked)
                stringbuffer.append("1")
            else
                stringbuffer.append("0")
        }
        return stringbuffer.toString()
    }


    //set goals
    fun getStepGoalsString(): ArrayList<String> {
        var list=ArrayList<String>()
        for (i in 1..100)
        {
            list.add(i.toString()+"000")
        }
        return list
    }
    fun getActivityGoalsString(): ArrayList<String> {
        var list=ArrayList<String>()
        var i = 0
        // The increment runs before the add, so the list starts at 15 and ends at 510: 34 values
        // in steps of 15.
        while (i < 510)
        {
            i+=15
            list.add(i.toString())
        }
        return list
    }
    fun getDistanceGoalsString(): ArrayList<String> {
        var list=ArrayList<String>()
        for (i in 1..500)
        {
            list.add(i.toString())
        }
        return list
    }
    fun getCalGoalsString(): ArrayList<String> {
        var list=ArrayList<String>()
        var i = 0
        // Same pattern as the activity goals: 100 values from 50 to 5000 in steps of 50.
        while (i < 5000)
        {
            i+=50
            list.add(i.toString())
        }
        return list
    }

    fun getSleepGoalsString(): ArrayList<String> {
        var list=ArrayList<String>()
        for (i in 1..24)
        {
            list.add(i.toString())
        }
        return list
    }


    //Heart Frequency
    fun getHeartFrequencyData(): ArrayList<String>{
        // Gives "5" followed by "15","30","45","60", since the loop visits 0,15,30,45 and adds 15
        // to each.
        var heartFrequencyList= ArrayList<String>()
        heartFrequencyList.add("5")
        for (i in 0..45 step 15){
            heartFrequencyList.add((i+15).toString())
        }
        return heartFrequencyList
    }
    fun getHeartLowData(): ArrayList<String>{
        var list= ArrayList<String>()
        // Loop values 20..70 shifted up by 10, so the list is "30".."80" in steps of 10.
        for (i in 20..70 step 10){
            list.add((i+10).toString())
        }
        return list
    }
    fun getHeartHeighData(): ArrayList<String>{
        var list= ArrayList<String>()
        // Loop values 80..220 shifted up by 10, so the list is "90".."230" in steps of 10.
        for (i in 80..220 step 10){
            list.add((i+10).toString())
        }
        return list
    }


    /**
     * Display labels; entry i matches entry i of getInactivityRealInterval, which holds the same
     * duration in minutes (index 3 is "1 h" and "60").
     */
    fun getInactivityInterval(): ArrayList<String> {
        var list= ArrayList<String>()
        list.add("15 min")
        list.add("30 min")
        list.add("45 min")
        list.add("1 h")
        list.add("1 h 15 min")
        list.add("1 h 30 min")
        list.add("1 h 45 min")
        list.add("2 h")
        list.add("2 h 15 min")
        list.add("2 h 30 min")
        list.add("2 h 45 min")
        list.add("3 h")
        list.add("3 h 15 min")
        list.add("3 h 30 min")
        list.add("3 h 45 min")
        list.add("4 h")
        return list
    }
    fun getInactivityRealInterval(): ArrayList<String> {
        var list= ArrayList<String>()
        list.add("15")
        list.add("30")
        list.add("45")
        list.add("60")
        list.add("75")
        list.add("90")
        list.add("105")
        list.add("120")
        list.add("135")
        list.add("150")
        list.add("165")
        list.add("180")
        list.add("195")
        list.add("210")
        list.add("225")
        list.add("240")
        return list
    }

    fun getInactivitySteps(): ArrayList<String> {
        var mStepsString= ArrayList<String>()
        var i = 0
        // The bound is checked before the increment, so once i reaches 3000 one more step is
        // added: the list runs from 50 to 3050 in steps of 50.
        while (i <= 3000) {
            i+=50
            mStepsString.add(i.toString())
        }
        return mStepsString

    }

    /**
     * l38i time face data list
     */
    fun getL38ITimeFaceDataList(index: Int,context: Context): ArrayList<CommBeans.L38ITimeFormatBeans> {
        // Builds 12 beans in a fixed order, each with a drawable, a localized name and an
        // unselected flag; exactly one is then marked selected.
        var list=ArrayList<CommBeans.L38ITimeFormatBeans>()
        var bean=CommBeans.L38ITimeFormatBeans(R.drawable.time_0001,context.getString(R.string.hour12_time),false)
        list.add(bean)
        bean=CommBeans.L38ITimeFormatBeans(R.drawable.time_0002,context.getString(R.string.hour24_time),false)
        list.add(bean)
        bean=CommBeans.L38ITimeFormatBeans(R.drawable.time_0003,context.getString(R.string.hour12_time_date),false)
        list.add(bean)
        bean=CommBeans.L38ITimeFormatBeans(R.drawable.time_0004,context.getString(R.string.hour24_time_date),false)
        list.add(bean)
        bean=CommBeans.L38ITimeFormatBeans(R.drawable.time_0005,context.getString(R.string.hour12_date_battery_module),false)
        list.add(bean)
        bean=CommBeans.L38ITimeFormatBeans(R.drawable.time_0006,context.getString(R.string.hour24_date_battery_module),false)
        list.add(bean)
        bean=CommBeans.L38ITimeFormatBeans(R.drawable.time_0007,context.getString(R.string.hour12_time_vertical),false)
        list.add(bean)
        bean=CommBeans.L38ITimeFormatBeans(R.drawable.time_0008,context.getString(R.string.hour24_time_vertical),false)
        list.add(bean)
        bean=CommBeans.L38ITimeFormatBeans(R.drawable.time_0009,context.getString(R.string.hour12_time_vertical_date),false)
        list.add(bean)
        bean=CommBeans.L38ITimeFormatBeans(R.drawable.time_0010,context.getString(R.string.hour24_time_vertical_date),false)
        list.add(bean)
        bean=CommBeans.L38ITimeFormatBeans(R.drawable.time_0011,context.getString(R.string.hour12_date_vertical_battery_module),false)
        list.add(bean)
        bean=CommBeans.L38ITimeFormatBeans(R.drawable.time_0012,context.getString(R.string.hour24_date_vertical_battery_module),false)
        list.add(bean)

        // A negative index selects the last entry (position 11); an index of 12 or more throws
        // IndexOutOfBoundsException.
        if(index<0)
            list[11].select=true
        else
            list[index].select=true

        return list
    }
    fun getL38ITimeFaceStringList(): ArrayList<String> {
        // Holds 12 fixed code strings, the same count as the beans built by
        // getL38ITimeFaceDataList.
        var list=ArrayList<String>()
        list.add("02000000")
        list.add("01000000")
        list.add("42000000")
        list.add("41000000")
        list.add("42100000")
        list.add("41100010")
        list.add("02001000")
        list.add("01001000")
        list.add("42001000")
        list.add("41001000")
        list.add("42101010")
        list.add("41101010")
        return list
    }

    fun getL28TDistanceValue(step:Int) :Int{
        // distance from height (cm) and step count
        val distance = if(step > 0){
            val l28THeight = PSP.l28THeight
            // A negative stored height falls back to 173; for example 173 * 0.415 * 1000 steps /
            // 100 gives 717.95, truncated to 717.
            var height = if( l28THeight < 0 ) 173 else l28THeight
            var weight = 0.415
            // Gender value 1 switches the factor to 0.413; any other gender value keeps 0.415.
            if(PSP.gender==1)
                weight = 0.413

            (height * weight * step / 100).toInt()
        } else
            0
        return distance
    }



    /**
     * Several codes share a position (both "71100010" and "72100010" give 3); any code not listed
     * returns 0.
     */
    fun getL42ATimeFace(value: String): Int {
        var position = 0
        when (value) {
            "71100010" -> {
                //选中时间模板
                position = 3
            }
            "71100100" -> {
                //选中时间模板
                position = 1
            }
            "71100200" -> {
                //选中时间模板
                position = 2
            }
            "71100300" -> {
                //选中时间模板
                position = 5
            }
            "71100500" -> {
                //选中时间模板
                position = 4
            }
            "72100010" -> {
                //选中时间模板
                position = 3
            }
            "72100100" -> {
                //选中时间模板
                position = 1
            }
            "72100200" -> {
                //选中时间模板
                position = 2
            }
            "72100300" -> {
                //选中时间模板
                position = 5
            }
            "72100500" -> {
                //选中时间模板
                position = 4
            }
            "52100310" -> {
                //选中时间模板
                position = 5
            }
        }
        return position
    }

    fun getL42ATimeFace(backgroundStyle: Int): Int {
        // Negative styles and style 4 give 0 and styles 0-5 are remapped, e.g. 0 gives 3; any
        // style above 5 is returned unchanged, so 7 gives 7.
        when (backgroundStyle) {
            in Int.MIN_VALUE..-1 -> return 0
            0 -> return 3
            1 -> return 1
            2 -> return 2
            3 -> return 5
            4 -> return 0
            5 -> return 4
        }
        return backgroundStyle
    }

    /**
     * Returns the largest of the goal and the two values; because each test is "not greater than",
     * a tie or a NaN value replaces the running maximum, e.g. goal 100 with 80.5 and 120 gives
     * 120.
     */
    fun getMaxValue(goal: Int, value1: Float, value2: Float):  Float {
        var maxValue = goal.toFloat()
        if (!(maxValue > value1))
            maxValue = value1
        if (!(maxValue > value2))
            maxValue = value2
        return maxValue
    }

}
