/*
 * Request adding one emergency contact, given by name and phone, for the user info ID; the
 * constructor sets all three public fields directly.
 */
package cn.selnorex.server.mode.sos;

import cn.selnorex.server.mode.base.BaseRequest;

public class AddEmergencyContactRequest extends BaseRequest {
    public String userInfoId;
    public String emergencyContactName;
    public String emergencyContactPhone;
    public AddEmergencyContactRequest(String userInfoId, String emergencyContactName,String emergencyContactPhone) {
        this.userInfoId = userInfoId;
        this.emergencyContactName = emergencyContactName;
        this.emergencyContactPhone = emergencyContactPhone;
    }
}
