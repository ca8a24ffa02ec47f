/*
 * One day of weather for BluetoothCommand.weather. That method sends weatherCode, tempLow,
 * tempHigh and temp as one signed byte each (e.g. -5 becomes 0xFB) and does not send date.
 */
package cn.selnorex.bluetooth.mode;

import java.io.Serializable;

/**
 * 一天的天气，温度按发送时选的单位
 */
public class WeatherBT implements Serializable {
    public String date;      // yyyy-MM-dd
    public int weatherCode;  // 手表图标编号
    public int tempLow;
    public int tempHigh;
    public int temp;         // 当前温度（第一天）

    public WeatherBT() {
    }

    public WeatherBT(String date, int weatherCode, int tempLow, int tempHigh, int temp) {
        this.date = date;
        this.weatherCode = weatherCode;
        this.tempLow = tempLow;
        this.tempHigh = tempHigh;
        this.temp = temp;
    }

    @Override
    public String toString() {
        return "WeatherBT{" + date + ", code=" + weatherCode + ", " + tempLow + "~" + tempHigh + ", temp=" + temp + '}';
    }
}
