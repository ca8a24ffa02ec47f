/*
 * Query request carrying only the user info ID set by the constructor.
 */
package cn.selnorex.server.mode.sos;

import cn.selnorex.server.mode.base.BaseRequest;

public class QueryEmergencyContactRequest extends BaseRequest {
    public String userInfoId;
    public QueryEmergencyContactRequest(String userInfoId) {
        this.userInfoId = userInfoId;
    }
}
