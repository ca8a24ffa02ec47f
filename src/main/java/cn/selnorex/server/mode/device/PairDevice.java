/*
 * Request holding a user ID and product code, both set only by the constructor.
 */
package cn.selnorex.server.mode.device;

import cn.selnorex.server.mode.base.BaseRequest;

public class PairDevice extends BaseRequest {
    String userId;
    String productCode;

    public PairDevice(String userId, String productCode) {
        this.userId = userId;
        this.productCode = productCode;
    }
}
