/*
 * Starts firmware updates over Bluetooth and reports progress through IUpdateProgressCallBack.
 * Both update methods take one path per firmware part and differ in taking one picture path or an
 * array of them.
 */
package cn.selnorex.presenter.interfaces;

import cn.selnorex.ota.interfaces.IUpdateProgressCallBack;

public interface PVOtaCall {
    /** Nordic 升级：按 DFU 名称找设备 */
    void update(String dfuName, String touchPanelPath, String heartRatePath, String freeScalePath,
                String picturePath, String reserved, String nordicPath, IUpdateProgressCallBack callBack);

    /** Apollo 升级：多张图片 */
    void updateApollo(String dfuName, String touchPanelPath, String heartRatePath, String[] picturePaths,
                      String reserved, String apolloPath, IUpdateProgressCallBack callBack);

    void clearCallback();

    void onBluetoothClose();
}
