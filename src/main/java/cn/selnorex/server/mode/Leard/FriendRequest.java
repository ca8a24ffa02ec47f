/*
 * Body shared by the friend calls. The fields are boxed Integers, so a caller passes null for the
 * ones its call does not use, and Gson's default settings leave null fields out of the JSON.
 */
package cn.selnorex.server.mode.Leard;

import cn.selnorex.server.mode.base.BaseRequest;

/**
 * 好友相关请求：邀请(ddId, friendDdId)、待添加/奖牌(ddId)、处理(memberId, type 1 同意 2 拒绝 3 删除)
 */
public class FriendRequest extends BaseRequest {
    Integer ddId;
    Integer friendDdId;
    Integer memberId;
    Integer type;

    public FriendRequest(Integer ddId, Integer friendDdId, Integer memberId, Integer type) {
        this.ddId = ddId;
        this.friendDdId = friendDdId;
        this.memberId = memberId;
        this.type = type;
    }
}
