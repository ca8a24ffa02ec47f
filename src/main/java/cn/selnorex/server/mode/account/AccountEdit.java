/*
 * Profile update body. Gson writes all eight fields, and every field except the two strings is a
 * primitive, so sex, height, weight, both unit codes and birthday are sent even when they are 0.
 * Height and weight are doubles, and each has its own unit code.
 */
package cn.selnorex.server.mode.account;

import cn.selnorex.server.mode.base.BaseRequest;

/**
 * 修改个人资料，字段同注册（Register3Plus）
 */
public class AccountEdit extends BaseRequest {
    String userInfoId;
    String userName;
    int sex;
    double height;
    int heightUnit;
    double weight;
    int weightUnit;
    long birthday;//时间戳

    public AccountEdit(String userInfoId, String userName, int sex, double height, int heightUnit, double weight, int weightUnit, long birthday) {
        this.userInfoId = userInfoId;
        this.userName = userName;
        this.sex = sex;
        this.height = height;
        this.heightUnit = heightUnit;
        this.weight = weight;
        this.weightUnit = weightUnit;
        this.birthday = birthday;
    }
}
