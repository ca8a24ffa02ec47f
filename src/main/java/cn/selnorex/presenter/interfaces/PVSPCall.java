package cn.selnorex.presenter.interfaces;

import cn.selnorex.sp.interfaces.PMSPCall;

/** 设置 as the presenter sees it. */
public interface PVSPCall extends PMSPCall {
    boolean getAutoSleepSwitch();

    void setAutoSleepSwitch(boolean bEnable);
}
