/*
 * Gson fills only the keys present in the reply, and the rest keep their defaults. A missing
 * string stays null and a missing number stays 0, so an omitted birthday or iconUrl reads the same
 * as an unfilled one.
 */
package cn.selnorex.server.mode.account;

import cn.selnorex.server.mode.base.BaseResponse;

/**
 * 登录/注册的应答：token 与帐号资料
 */
public class LoginNet extends BaseResponse {
    public String accessToken;
    public long tokenExpireTime;//秒
    public String userId;
    public String userInfoId;
    public String registerDate;//yyyy-MM-dd HH:mm:ss
    public String userName;
    public String firstName;
    public String lastName;
    public int sex;
    public double height;
    public int heightUnit;
    public double weight;
    public int weightUnit;
    public long birthday;//时间戳，0 = 未填
    public String iconUrl;//头像（上传过才有），服务器上的路径
}
