/*
 * Builds a pairing request for one device. The constructor adds the device ID to deviceIds and
 * keys the device's name, MAC and IMEI by that same ID in three maps, so the list and each map
 * start with one entry.
 */
package cn.selnorex.server.mode.device;

import cn.selnorex.server.mode.base.BaseRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Pair extends BaseRequest {
    List<String> deviceIds = new ArrayList<>();
    Map<String,String> deviceMap = new HashMap<>();
    Map<String,String> macMap = new HashMap<>();
    Map<String,String> imeiMap = new HashMap<>();

    String userInfoId;//用户 ID
    String userId;
    int isDefault;//0-非默认设备； 1-默认设备
    String productCode;
    String deviceVersion;//硬件版本号
    public Pair(String userInfoId,String userId,int isDefault,String deviceId,String productCode,String deviceVersion,String deviceName, String mac,String imei){
        this.userInfoId = userInfoId;
        this.userId = userId;
        this.isDefault =isDefault;
        this.productCode = productCode;
        this.deviceVersion = deviceVersion;
        // The same deviceId is the key in all three maps, so lookups by any ID in deviceIds line
        // up across name, MAC and IMEI.
        deviceIds.add(deviceId);
        deviceMap.put(deviceId,deviceName);
        macMap.put(deviceId,mac);
        imeiMap.put(deviceId,imei);
    }
}
