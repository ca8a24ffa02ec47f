/*
 * Request naming the account to query by user id and user-info id.
 */
package cn.selnorex.server.mode.account;

import cn.selnorex.server.mode.base.BaseRequest;

public class AccountQuery extends BaseRequest {
    String userId;
    String userInfoId;

    public AccountQuery(String userId,String userInfoId) {
        this.userId = userId;
        this.userInfoId=userInfoId;
    }
}
