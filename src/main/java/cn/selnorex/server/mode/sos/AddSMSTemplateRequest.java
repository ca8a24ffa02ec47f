/*
 * Request adding an SMS template text for a user info ID, with isDefault marking whether it is the
 * default; per the field comment, 0 means not default.
 */
package cn.selnorex.server.mode.sos;

import cn.selnorex.server.mode.base.BaseRequest;

public class AddSMSTemplateRequest extends BaseRequest {
    public String userInfoId;//用户ID
    public String emergencyContactSmsTemplateValue;//短信内容
    public int isDefault;//0 非默认

    public AddSMSTemplateRequest(String userInfoId, String emergencyContactSmsTemplateValue, int isDefault) {
        this.userInfoId = userInfoId;
        this.emergencyContactSmsTemplateValue = emergencyContactSmsTemplateValue;
        this.isDefault = isDefault;
    }
}
