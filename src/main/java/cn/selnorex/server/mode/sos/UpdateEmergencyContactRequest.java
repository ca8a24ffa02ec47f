/*
 * Request changing an existing emergency contact, picked by sosId under the user info ID, to the
 * new name and phone; the constructor sets all four public fields.
 */
package cn.selnorex.server.mode.sos;

import cn.selnorex.server.mode.base.BaseRequest;

public class UpdateEmergencyContactRequest extends BaseRequest {
    public String userInfoId;
    public int sosId;
    public String emergencyContactName;
    public String emergencyContactPhone;
    public UpdateEmergencyContactRequest(String userInfoId, int sosId,String emergencyContactName,String emergencyContactPhone) {
        this.userInfoId = userInfoId;
        this.sosId = sosId;
        this.emergencyContactName = emergencyContactName;
        this.emergencyContactPhone = emergencyContactPhone;
    }
}
