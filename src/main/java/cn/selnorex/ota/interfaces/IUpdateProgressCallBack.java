/*
 * OtaManager posts the packet total, a running count per packet, then the result.
 */
package cn.selnorex.ota.interfaces;

/**
 * 固件升级进度（主线程回调）
 */
public interface IUpdateProgressCallBack {
    void curUpdateProgress(int curPackage);

    void curUpdateMax(int totalPackage);

    void updateResult(boolean result);
}
