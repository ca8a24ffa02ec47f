/*
 * History query body. Start and end are strings passed through unchanged, so the caller formats
 * them beforehand; nothing here converts time zones.
 */
package cn.selnorex.server.mode.sport;

import cn.selnorex.server.mode.base.BaseRequest;

/**
 * 下载历史数据（运动/睡眠/心率）；时间为 GMT+8 的 yyyy-MM-dd HH:mm:ss
 */
public class QueryData extends BaseRequest {
    String userInfoId;
    String queryDateStart;
    String queryDateEnd;

    public QueryData(String userInfoId, String queryDateStart, String queryDateEnd) {
        this.userInfoId = userInfoId;
        this.queryDateStart = queryDateStart;
        this.queryDateEnd = queryDateEnd;
    }
}
