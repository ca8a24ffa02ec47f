/*
 * One day of GetWeatherNet.forecast. low and high are ints, so a decimal temperature in the reply
 * fails parsing, which MServer reports as NO_NETWORK.
 */
package cn.selnorex.server.mode.device;

import java.io.Serializable;

/**
 * 一天的预报；温度为摄氏度，date 为 yyyy-MM-dd
 */
public class Forecast implements Serializable {
    public int code;
    public String date;
    public String dateZH;
    public String dayZH;
    public int low;
    public int high;
    public String textZH;
}
