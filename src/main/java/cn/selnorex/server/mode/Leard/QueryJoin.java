/*
 * Body for the member search. ddId and isFriend are primitives, so Gson always sends them, 0
 * included. accountId and userName are left out when null.
 */
package cn.selnorex.server.mode.Leard;

import cn.selnorex.server.mode.base.BaseRequest;

/**
 * 按帐号或用户名查找成员；isFriend = -1 不按好友状态过滤
 */
public class QueryJoin extends BaseRequest {
    String accountId;
    String userName;
    int ddId;
    int isFriend;

    public QueryJoin(String accountId, String userName, int ddId, int isFriend) {
        this.accountId = accountId;
        this.userName = userName;
        this.ddId = ddId;
        this.isFriend = isFriend;
    }
}
