/*
 * Reply listing pending friends; friends stays an empty list when the reply has no friends key.
 */
package cn.selnorex.server.mode.Leard;

import cn.selnorex.server.mode.base.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class GetPendingFriendNet extends BaseResponse {
    public List<FriendInfoModel> friends = new ArrayList<>();
}
