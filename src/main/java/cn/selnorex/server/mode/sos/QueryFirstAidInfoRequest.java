/*
 * Query request for first-aid info, holding just the user info ID passed in.
 */
package cn.selnorex.server.mode.sos;

import cn.selnorex.server.mode.base.BaseRequest;

public class QueryFirstAidInfoRequest extends BaseRequest {
    public String userInfoId;
    public QueryFirstAidInfoRequest(String userInfoId) {
        this.userInfoId = userInfoId;
    }
}
