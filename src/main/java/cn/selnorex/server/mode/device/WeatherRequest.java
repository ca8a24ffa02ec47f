/*
 * Body for the city list and both weather lookups. Every field is boxed, so Gson leaves out the
 * ones passed as null. For example, new WeatherRequest(k, "par", null, null, null, null, null)
 * sends only key and input.
 */
package cn.selnorex.server.mode.device;

import cn.selnorex.server.mode.base.BaseRequest;

/**
 * 城市列表（input）与天气（placeId 或经纬度）
 */
public class WeatherRequest extends BaseRequest {
    String key;
    String input;
    String placeId;
    Double latitude;
    Double longitude;
    Integer language;
    Boolean isChina;

    public WeatherRequest(String key, String input, String placeId, Double latitude, Double longitude, Integer language, Boolean isChina) {
        this.key = key;
        this.input = input;
        this.placeId = placeId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.language = language;
        this.isChina = isChina;
    }
}
