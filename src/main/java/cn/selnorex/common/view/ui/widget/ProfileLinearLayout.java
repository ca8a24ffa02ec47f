/*
 * Marks a row of step icons by child index: each child at or before selectPos is selected, and
 * only the child whose index equals type is activated.
 */
package cn.selnorex.common.view.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** 注册资料向导顶部的步骤图标: 已完成的 (下标 <= selectPos) 为 selected, 当前步骤 (type) 为 activated */
public class ProfileLinearLayout extends LinearLayout {
    public ProfileLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void isAlreadyClick(Bundle bundle, int selectPos, int type) {
        for (int i = 0; i < getChildCount(); i++) {
            // With selectPos 2 and type 3, children 0 to 2 are selected and child 3 is activated
            // but not selected.
            getChildAt(i).setSelected(i <= selectPos);
            getChildAt(i).setActivated(i == type);
        }
    }
}
