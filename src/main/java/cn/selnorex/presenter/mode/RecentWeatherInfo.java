/*
 * Mutable holder of a city, an integer temperature, a time value and a text, all set by the
 * constructor.
 */
package cn.selnorex.presenter.mode;

/**
 * 最近一次的天气（以 JSON 存在 SP 的 "recent_weather_info"）
 */
public class RecentWeatherInfo {
    public String city;
    public int temp;
    public long time;
    public String text;

    public RecentWeatherInfo(String city, int temp, long time, String text) {
        this.city = city;
        this.temp = temp;
        this.time = time;
        this.text = text;
    }
}
