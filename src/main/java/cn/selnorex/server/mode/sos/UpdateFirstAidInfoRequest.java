/*
 * Request updating the first-aid archive name and phone stored for a user info ID; the constructor
 * copies the three arguments into public fields.
 */
package cn.selnorex.server.mode.sos;

import cn.selnorex.server.mode.base.BaseRequest;

public class UpdateFirstAidInfoRequest extends BaseRequest {
    public String userInfoId;
    public String sosArchivesName;
    public String sosArchivesPhone;
    public UpdateFirstAidInfoRequest(String userInfoId, String sosArchivesName,String sosArchivesPhone) {
        this.userInfoId = userInfoId;
        this.sosArchivesName = sosArchivesName;
        this.sosArchivesPhone = sosArchivesPhone;
    }
}
