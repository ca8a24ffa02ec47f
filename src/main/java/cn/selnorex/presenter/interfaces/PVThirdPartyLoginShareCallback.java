/*
 * Reports third-party login outcomes; isNew marks an account that was just created or that differs
 * from the stored one.
 */
package cn.selnorex.presenter.interfaces;

public interface PVThirdPartyLoginShareCallback {
    void onLoginSuccess(boolean isNew);

    void onLoginFail();

    void onWXAppunInstalled();
}
