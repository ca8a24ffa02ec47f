/*
 * Holds static settings shared across callers (text sizes, the shown date, a swipe flag) plus
 * helpers that cut decimal strings to one or two places and convert kilometres to miles.
 */
package cn.selnorex.common.view.ui.threeplus.ui.detail;

import java.util.Calendar;

/**
 * description : 公共字段
 */
public class PublicData {
    public static float TEXT_SIZE = 12;     //文字大小
    public static float TEXT_SIZE_M = 20;
    public static int TEXT_SIZE_Y = 20;

    public static Calendar curShowCal = null;   //当前显示日期
    public static boolean isScrollable = true;  //页面左右滑动

    //公共类
    public PublicData() {}

    public static String getFormatOneData(String number) {   //保留 一位小数
        String data = "";
        //获取小数位子
        if(number.contains(".")) {
            int index = 0;
            // Cuts without rounding, so "12.345" gives index 4 and "12.3"; input without a dot
            // returns "".
            index = number.indexOf(".") + 2;

            data = "0";
            try{
                // If the cut runs past the end, as with "3.", the exception leaves "0".
                data = number.substring(0, index);
            }catch (Exception e){

            }

        }
        return data;
    }

    public static String getFormatTwoData(String number) {   //保留 两位小数
        if (number.length() >= 3) {
            // Padding makes "1.5" into "1.500" so the cut yields "1.50".
            number += "00";
        }

        String data = "";
        //获取小数位子
        if(number.contains(".")) {
            int index = 0;
            index = number.indexOf(".") + 3;

            data = "0";
            try{
                data = number.substring(0, index);
            }catch (Exception e){

            }

        }
        return data;
    }

    //公里和英里的转换
    public static double KM2Mile(double km) {
        if (km <= 0) {
            return 0;
        } else {
            // Non-positive distances return 0, so 10 km gives 6.214.
            return km * 0.6214;
        }
    }
}
