/*
 * Query request for SMS templates, carrying only the given user info ID.
 */
package cn.selnorex.server.mode.sos;

import cn.selnorex.server.mode.base.BaseRequest;

public class QuerySMSTemplateRequest extends BaseRequest {
    public String userInfoId;
    public QuerySMSTemplateRequest(String userInfoId) {
        this.userInfoId = userInfoId;
    }
}
