/*
 * Reply listing matched members; accounts stays empty when the reply has no accounts key.
 */
package cn.selnorex.server.mode.Leard;

import cn.selnorex.server.mode.base.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class QueryJoinNet extends BaseResponse {
    public List<JoinModel> accounts = new ArrayList<>();
}
