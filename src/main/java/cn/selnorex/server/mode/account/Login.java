/*
 * Login body. appId is copied from ServerVal.appId in the constructor, so it must be set before a
 * Login is created.
 */
package cn.selnorex.server.mode.account;

import cn.selnorex.server.ServerVal;
import cn.selnorex.server.mode.base.BaseRequest;

public class Login extends BaseRequest {
    String accountId;
    String accountPassword;
    int appId;

    public Login(String accountId, String accountPassword) {
        this.accountId = accountId;
        this.accountPassword = accountPassword;
        this.appId = ServerVal.appId;
    }
}
