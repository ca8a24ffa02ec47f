/*
 * Request to unpair one device: the constructor wraps the given device ID in a new one-element
 * list next to the user info ID.
 */
package cn.selnorex.server.mode.device;

import cn.selnorex.server.mode.base.BaseRequest;

import java.util.ArrayList;
import java.util.List;

public class UnPair extends BaseRequest {
    List<String> deviceIds = new ArrayList<>();
    String userInfoId;

    public UnPair(String userInfoId,String deviceId) {
        this.userInfoId = userInfoId;
        deviceIds.add(deviceId);
    }
}
