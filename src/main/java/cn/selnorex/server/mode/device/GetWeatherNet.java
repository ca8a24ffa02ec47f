/*
 * Weather reply: location and condition stay null if absent, and forecast stays an empty list.
 */
package cn.selnorex.server.mode.device;

import cn.selnorex.server.mode.base.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class GetWeatherNet extends BaseResponse {
    public Location location;
    public Condition condition;
    public List<Forecast> forecast = new ArrayList<>();
}
