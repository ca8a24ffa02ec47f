/*
 * Medal counts read by Gson. A count missing from the reply stays 0 and a missing date stays null.
 * total is taken as sent and is not summed here.
 */
package cn.selnorex.server.mode.Leard;

import cn.selnorex.server.mode.base.BaseResponse;

/**
 * 奖牌数量；日期为最近一次获得的日期（yyyy-MM-dd），没有时为 null
 */
public class QueryTotalMedalNet extends BaseResponse {
    public int total;
    public int diamondSum;
    public int goldSum;
    public int silverSum;
    public int bronzeSum;
    public String diamondDate;
    public String goldDate;
    public String silverDate;
    public String bronzeDate;
}
