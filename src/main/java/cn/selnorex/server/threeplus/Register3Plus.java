/*
 * Registration request for an email or phone account. Both constructors set the account ID, type
 * and password, leave senderMail empty, choose appId by the same rule and put needMsg 0 into
 * extendParams. The longer constructor also fills the profile fields: sex, height and weight with
 * their units, and the birthday timestamp.
 */
package cn.selnorex.server.threeplus;

import cn.selnorex.server.ServerVal;
import cn.selnorex.server.mode.base.BaseRequest;

import java.util.HashMap;
import java.util.Map;

public class Register3Plus  extends BaseRequest{
    /**
     * Values for accountType; the constructors store whatever int is passed without checking it
     * against these.
     */
    public static final int ACCOUNT_TYPE_EMAIL = 111;
    public static final int ACCOUNT_TYPE_PHONE = 222;

    public int appId;
    public String accountId;
    public String accountPassword;
    public String senderMail;
    public int accountType;//111 = 邮箱    222=手机号;
    public String userName;
    public String firstName;//非必填用户名
    public String lastName;//非必填用户名
    public String nickname;//非必填用户名
    public int sex;
    public double height;
    public int heightUnit;
    public double weight;
    public int weightUnit;
    public long birthday;//时间戳
    public Map<String, Object> extendParams = new HashMap<>();
    public Register3Plus(String accountId, int accountType, String accountPassword) {
        this.accountId = accountId;
        this.accountType = accountType;
        this.accountPassword = accountPassword;
        this.senderMail = "";
        // A positive ServerVal.appId wins; otherwise isRelease picks 97 or 42, so with appId 0 and
        // isRelease true the request gets 97.
        this.appId = ServerVal.appId > 0 ? ServerVal.appId : (ServerVal.isRelease ? 97 : 42);
        extendParams.put("needMsg", 0);//0-不需要发送邮件，1-需要发送邮件
    }

    public Register3Plus(String mail, int accountType, String password, String userName, int sex, double height, int heightUnit, double weight, int weightUnit, long birthday) {
        this.accountId = mail;
        this.accountType = accountType;
        this.accountPassword = password;
        this.senderMail = "";
        this.appId = ServerVal.appId > 0 ? ServerVal.appId : (ServerVal.isRelease ? 97 : 42);
        this.userName = userName;
        // First, last and nick names all receive userName, so the four name fields are identical
        // after this constructor.
        this.firstName = userName;
        this.lastName = userName;
        this.nickname = userName;
        this.sex = sex;
        this.height = height;
        this.heightUnit = heightUnit;
        this.weight = weight;
        this.weightUnit = weightUnit;
        this.birthday = birthday;
        extendParams.put("needMsg", 0);//0-不需要发送邮件，1-需要发送邮件
    }
}
