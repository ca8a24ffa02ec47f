package cn.selnorex.common.listener;

import android.view.View;

/** 列表行点击 / 行内开关点击 */
public interface OnMemberItemClickListener {
    void onItemClick(View v, int position);

    void onToggleClick(View v, int position);
}
