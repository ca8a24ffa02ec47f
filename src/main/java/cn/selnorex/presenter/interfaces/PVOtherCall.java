/*
 * Registers the receiver of watch find-phone requests.
 */
package cn.selnorex.presenter.interfaces;

public interface PVOtherCall {
    /** null 取消注册 */
    void registerRemoteFindPhone(IRemoteFindPhotoControl control);
}
