/*
 * Holds weather for one place and can be serialized: a forecast list, city name, coordinates, two
 * flags, and optional location and condition objects. setForecastList rewrites each forecast's
 * code in place into an icon index before storing the list. The static isNewWeatherType flag
 * chooses the mapping: changeNewWeatherType gives indices 0 to 24, and changOldWeatherType gives a
 * smaller set from 0x00 to 0x06. toString flattens every field, including each forecast's
 * converted code, into one line.
 */
package cn.selnorex.presenter.mode;

import cn.selnorex.server.mode.device.Condition;
import cn.selnorex.server.mode.device.Forecast;
import cn.selnorex.server.mode.device.Location;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Weather implements Serializable {

    /**
     * Starts as an empty list, not null, and setForecastList replaces it only when given a
     * non-empty list.
     */
    public List<Forecast> forecastList = new ArrayList<>();
    public String city;  //城市名
    /**
     * 360 lies outside any real longitude (-180..180) or latitude (-90..90), so these defaults
     * cannot be mistaken for a real coordinate.
     */
    public double longitude = 360;  //经度
    public double latitude = 360;   //纬度
    public boolean temperatureUnit = true;
    public boolean isAuto = true;
    public Location location;
    public Condition condition;
    /**
     * Static, so it picks the mapping for every Weather instance at once, and Java serialization
     * does not write it out with an instance.
     */
    public static boolean isNewWeatherType = true;

    public void setForecastList(List<Forecast> forecasts) {
        // A null or empty argument returns early and keeps the previous list, so there is no way
        // to clear the list through this method.
        if (forecasts == null || forecasts.size() == 0) return;
        for (Forecast forecast : forecasts) {
            int temp = forecast.code;
            // The code is overwritten on the caller's Forecast objects, so passing the same
            // forecasts in twice would convert already-converted codes; for example, with the new
            // mapping, 4 becomes 3 and then 3 again.
            forecast.code = isNewWeatherType ? changeNewWeatherType(temp) : changOldWeatherType(temp);
        }
        // Stores the caller's list itself, so later changes to that list show up here.
        this.forecastList = forecasts;
    }

    /**
     * Folds each input code into an index from 0 to 24, for example 6 gives 4 and 40 gives 8;
     * every code from 0 to 47, as well as 3200, has its own case.
     */
    private static int changeNewWeatherType(int type) {
        //参照新的天气图标换算
        int psy;
        switch (type) {
            case 0:
                psy = 0;
                break;
            case 1:
                psy = 1;
                break;
            case 2:
                psy = 2;
                break;
            case 3:
            case 4:
                psy = 3;
                break;
            case 5:
            case 6:
            case 7:
                psy = 4;
                break;
            // 3200 is the one code handled here that lies outside 0..47, and it gets an index of
            // its own.
            case 3200:
                psy = 5;
                break;
            case 8:
            case 10:
                psy = 6;
                break;
            case 9:
                psy = 7;
                break;
            case 11:
            case 12:
            case 35:
            case 39:
            case 40:
                psy = 8;
                break;
            case 13:
            case 14:
                psy = 9;
                break;
            case 15:
                psy = 10;
                break;
            case 16:
            case 17:
                psy = 11;
                break;
            case 18:
                psy = 12;
                break;
            case 19:
            case 20:
            case 21:
            case 22:
                psy = 13;
                break;
            case 23:
            case 24:
            case 25:
                psy = 14;
                break;
            case 26:
                psy = 15;
                break;
            case 27:
            case 29:
                psy = 16;
                break;
            case 28:
            case 30:
            case 44:
                psy = 17;
                break;
            case 31:
                psy = 18;
                break;
            case 32:
            case 33:
            case 34:
                psy = 19;
                break;
            case 45:
            case 47:
                psy = 20;
                break;
            case 36:
                psy = 21;
                break;
            case 37:
            case 38:
                psy = 22;
                break;
            case 42:
            case 46:
                psy = 23;
                break;
            case 41:
            case 43:
                psy = 24;
                break;
            // Reached only for codes outside 0..47 other than 3200; for example, 48 falls through
            // to 19, the same index as 32 to 34.
            default:
                psy = 19;
                break;
        }
        return psy;
    }

    /**
     * Instance method, unlike the static new mapping, though it reads no instance state.
     */
    private int changOldWeatherType(int weatherCode) {
        int bandWeatherType = 0x00;
        // converts to the band's own weather icon set
        switch (weatherCode) {
            // Several groups share a result: codes 0 to 4 and the group from 37 to 46 both give
            // 0x06, and 5 and 6 match 8, 9, 10 and 35 at 0x04.
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                bandWeatherType = 0x06;
                break;
            case 37:
            case 38:
            case 39:
            case 40:
            case 45:
            case 11:
            case 12:
            case 47:
            case 46:
                bandWeatherType = 0x06;
                break;
            case 5:
            case 6:
                bandWeatherType = 0x04;
                break;
            case 8:
            case 9:
            case 35:
            case 10:
                bandWeatherType = 0x04;
                break;
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 41:
            case 42:
            case 43:
                bandWeatherType = 0x05;
                break;
            case 19:
            case 20:
            case 21:
            case 22:
            case 27:
            case 28:
                bandWeatherType = 0x00;
                break;
            case 23:
            case 24:
            case 25:
                bandWeatherType = 0x03;
                break;
            case 26:
            case 29:
            case 30:
            case 44:
                bandWeatherType = 0x01;
                break;
            case 31:
            case 32:
            case 33:
            case 34:
            case 36:
            case 3200:
                bandWeatherType = 0x02;
                break;
        }
        // Codes with no case keep the initial 0x00; for example, 7 has no case here and returns
        // 0x00, the same as 19 to 22.
        return bandWeatherType;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Each forecast adds its own "forecastList=" prefix with no separator between entries, so
        // three forecasts show the prefix three times.
        if (forecastList != null && forecastList.size() > 0) {
            for (Forecast forecast : forecastList) {
                sb.append("forecastList=");
                sb.append("( date: " + forecast.date + ",dateZH: " + forecast.dateZH + ",dayZH: " + forecast.dayZH + ",minWeather : " + forecast.low + ",maxWeather : " + forecast.high + ",textZH : " + forecast.textZH + ",type : " + forecast.code + ")");
            }
        }
        if (condition != null) {
            // When there are no forecasts, the detail text begins with this comma.
            sb.append(", condition=" + condition.toString());
        }
        if (location != null) {
            sb.append(", location=" + location.toString());
        }
        // Location and condition appear only inside detail, after the forecasts, and are left out
        // when null.
        return "Weather{" +
                "city='" + city + '\'' +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", temperatureUnit=" + temperatureUnit +
                ", isAuto=" + isAuto +
                ", detail=" + sb.toString() +
                '}';
    }
}
