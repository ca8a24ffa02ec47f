/*
 * Request to set a hardware version for devices under one user info ID. One constructor wraps a
 * single device ID in a fresh list; the other takes the caller's list.
 */
package cn.selnorex.server.mode.device;

import cn.selnorex.server.mode.base.BaseRequest;

import java.util.ArrayList;
import java.util.List;

public class UpdateDeviceVersionRequest extends BaseRequest {
    private List<String> deviceIds;
    private String userInfoId;
    private String deviceVersion;
    public UpdateDeviceVersionRequest(String deviceId, String userInfoId, String deviceVersion) {
        if (deviceIds==null){
            deviceIds = new ArrayList<>();
        }
        deviceIds.clear();
        deviceIds.add(deviceId);
        this.userInfoId = userInfoId;
        this.deviceVersion = deviceVersion;
    }

    public UpdateDeviceVersionRequest(List<String> deviceIds, String userInfoId, String deviceVersion) {
        // The list is stored as passed, not copied, so later changes the caller makes to it show
        // up in this request.
        this.deviceIds = deviceIds;
        this.userInfoId = userInfoId;
        this.deviceVersion = deviceVersion;
    }
}
