/*
 * Reply listing emergency contacts. Each Contact has a numeric sosId plus name and phone strings,
 * and contacts stays empty when the key is missing.
 */
package cn.selnorex.server.mode.sos;

import cn.selnorex.server.mode.base.BaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 紧急联系人列表 (QueryEmergencyContactRequest 的回复)
 */
public class QueryEmergencyContactNet extends BaseResponse {
    public List<Contact> contacts = new ArrayList<>();

    public static class Contact {
        public int sosId;
        public String emergencyContactName;
        public String emergencyContactPhone;
    }
}
