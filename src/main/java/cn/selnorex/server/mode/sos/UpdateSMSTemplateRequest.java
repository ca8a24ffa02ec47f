/*
 * Request replacing the text and default flag of the SMS template with the given ID for a user
 * info ID. As in AddSMSTemplateRequest, isDefault is an int flag, not a boolean.
 */
package cn.selnorex.server.mode.sos;

import cn.selnorex.server.mode.base.BaseRequest;

public class UpdateSMSTemplateRequest extends BaseRequest {
    public String userInfoId;
    public int emergencyContactSmsTemplateId;
    public String emergencyContactSmsTemplateValue;
    public int isDefault;
    public UpdateSMSTemplateRequest(String userInfoId, int emergencyContactSmsTemplateId,String emergencyContactSmsTemplateValue,int isDefault) {
        this.userInfoId = userInfoId;
        this.emergencyContactSmsTemplateId = emergencyContactSmsTemplateId;
        this.emergencyContactSmsTemplateValue = emergencyContactSmsTemplateValue;
        this.isDefault = isDefault;
    }
}
