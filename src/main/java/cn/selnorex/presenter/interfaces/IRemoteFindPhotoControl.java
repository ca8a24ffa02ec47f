/*
 * Receives the watch's find-phone requests as start and end calls.
 */
package cn.selnorex.presenter.interfaces;

/**
 * 手表寻找手机
 */
public interface IRemoteFindPhotoControl {
    void startFindPhone();

    void endFindPhone();
}
