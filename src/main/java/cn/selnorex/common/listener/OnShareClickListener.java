package cn.selnorex.common.listener;

import cn.selnorex.common.view.ui.widget.SharePopupWindow;

/** 分享弹窗点击回调, flag 为分享目标 (SharePopupWindow.SHARE_*) */
public interface OnShareClickListener {
    void onShareClick(SharePopupWindow popupWindow, int flag);
}
