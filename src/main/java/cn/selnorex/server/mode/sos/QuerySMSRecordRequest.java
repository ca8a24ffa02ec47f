/*
 * Query request for SMS records of a user info ID, bounded by int start and end times and a limit,
 * all stored without range checks.
 */
package cn.selnorex.server.mode.sos;

import cn.selnorex.server.mode.base.BaseRequest;

public class QuerySMSRecordRequest extends BaseRequest {
    public String userInfoId;
    public int startTime;
    public int endTime;
    public int limit;
    public QuerySMSRecordRequest(String userInfoId, int startTime,int endTime,int limit) {
        this.userInfoId = userInfoId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.limit = limit;
    }
}
