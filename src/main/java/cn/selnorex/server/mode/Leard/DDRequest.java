/*
 * Body for the DD query and create calls. Gson sends the three fields as JSON keys spelled like
 * the field names.
 */
package cn.selnorex.server.mode.Leard;

import cn.selnorex.server.mode.base.BaseRequest;

/**
 * 查询/创建排行榜成员（DD）
 */
public class DDRequest extends BaseRequest {
    String accountId;
    String userName;
    String productCode;

    public DDRequest(String accountId, String userName, String productCode) {
        this.accountId = accountId;
        this.userName = userName;
        this.productCode = productCode;
    }
}
