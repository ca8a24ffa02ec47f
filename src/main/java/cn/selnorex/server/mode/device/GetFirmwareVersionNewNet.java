package cn.selnorex.server.mode.device;

import cn.selnorex.server.mode.base.BaseResponse;

import java.util.List;

public class GetFirmwareVersionNewNet extends BaseResponse {
    public FirmwareVersionList firmwareVersion;

    /**
     * T 触摸屏, R 图片资源, A 阿波罗, N nordic, H 心率, K 重力感应
     */
    public static class FirmwareVersionList {
        public List<FirmwareVersionNew> T;
        public List<FirmwareVersionNew> R;
        public List<FirmwareVersionNew> A;
        public List<FirmwareVersionNew> N;
        public List<FirmwareVersionNew> H;
        public List<FirmwareVersionNew> K;
    }
}
