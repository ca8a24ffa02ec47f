/*
 * Bound-device reply; devices stays empty when the key is missing. Each PairDeviceInfo keeps its
 * values as the strings sent.
 */
package cn.selnorex.server.mode.device;

import cn.selnorex.server.mode.base.BaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户已绑定的设备（deviceId 即手表的 watchID）
 */
public class GetPairDeviceNet extends BaseResponse {
    public List<PairDeviceInfo> devices = new ArrayList<>();

    public static class PairDeviceInfo {
        public String deviceId;
        public String deviceName;
        public String mac;
        public String imei;
        public String productCode;
        public String deviceVersion;
        /**
         * An int flag that stays 0 when the reply omits it.
         */
        public int isDefault;
    }
}
