/*
 * Heart-rate history reply; details stays an empty list when the reply has no details key.
 */
package cn.selnorex.server.mode.sport;

import cn.selnorex.server.mode.base.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class GetHeartRateDataNet extends BaseResponse {
    public List<HeartRateSER> details = new ArrayList<>();
}
