/*
 * Request removing the emergency contact identified by the numeric sosId for the given user info
 * ID.
 */
package cn.selnorex.server.mode.sos;

import cn.selnorex.server.mode.base.BaseRequest;

public class DeleteEmergencyContactRequest extends BaseRequest {
    public String userInfoId;
    public int sosId;
    public DeleteEmergencyContactRequest(String userInfoId, int sosId) {
        this.userInfoId = userInfoId;
        this.sosId = sosId;
    }
}
