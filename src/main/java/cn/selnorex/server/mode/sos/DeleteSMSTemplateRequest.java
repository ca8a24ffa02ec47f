/*
 * Request removing one SMS template, chosen by its integer template ID, for the given user info
 * ID.
 */
package cn.selnorex.server.mode.sos;

import cn.selnorex.server.mode.base.BaseRequest;

public class DeleteSMSTemplateRequest extends BaseRequest {
    public String userInfoId;
    public int emergencyContactSmsTemplateId;
    public DeleteSMSTemplateRequest(String userInfoId, int emergencyContactSmsTemplateId) {
        this.userInfoId = userInfoId;
        this.emergencyContactSmsTemplateId = emergencyContactSmsTemplateId;
    }
}
