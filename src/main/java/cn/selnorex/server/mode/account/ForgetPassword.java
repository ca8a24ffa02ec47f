/*
 * Password-reset body; type is a primitive, so Gson always sends it, 0 included.
 */
package cn.selnorex.server.mode.account;

import cn.selnorex.server.mode.base.BaseRequest;

public class ForgetPassword extends BaseRequest {
    String accountId;
    int type;

    public ForgetPassword(String accountId, int type) {
        this.accountId = accountId;
        this.type = type;
    }
}
