/*
 * Body for the firmware and watch-face queries. appId is copied from ServerVal.appId at
 * construction, so a later change to ServerVal.appId does not reach an existing request.
 */
package cn.selnorex.server.mode.device;

import cn.selnorex.server.ServerVal;
import cn.selnorex.server.mode.base.BaseRequest;

/**
 * 按应用和产品查询（固件列表、在线表盘）
 */
public class ProductRequest extends BaseRequest {
    int appId;
    String productCode;
    String deviceVersion;

    public ProductRequest(String productCode, String deviceVersion) {
        this.appId = ServerVal.appId;
        this.productCode = productCode;
        this.deviceVersion = deviceVersion;
    }
}
