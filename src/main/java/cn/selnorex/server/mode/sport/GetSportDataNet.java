/*
 * Sport history reply; details stays an empty list when the key is absent.
 */
package cn.selnorex.server.mode.sport;

import cn.selnorex.server.mode.base.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class GetSportDataNet extends BaseResponse {
    public List<SportSER> details = new ArrayList<>();
}
