/*
 * Builds three equal-width ProfileWheelView wheels in a horizontal row and tags each with its
 * array index, so a shared listener can tell them apart. setData gives each wheel its list and
 * start position and hides any wheel whose list is null. setOnItemSelectedListener gives all three
 * wheels the same listener.
 */
package cn.selnorex.common.view.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

import cn.selnorex.common.view.ui.custom.ProfileWheelView;

/** 横排的三个滚轮 (左/中/右), 每个滚轮的 tag 为 LEFT_TAG/CENTER_TAG/RIGHT_TAG; 列表为 null 的滚轮隐藏 */
public class WheelLinearLayout extends LinearLayout {
    public static final int LEFT_TAG = 0;
    public static final int CENTER_TAG = 1;
    public static final int RIGHT_TAG = 2;

    /**
     * Indexed by LEFT_TAG, CENTER_TAG and RIGHT_TAG, which are also the tags set on the wheels.
     */
    private final ProfileWheelView[] wheels = new ProfileWheelView[3];

    public WheelLinearLayout(Context context) {
        this(context, null);
    }

    public WheelLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < 3; i++) {
            wheels[i] = new ProfileWheelView(context);
            wheels[i].setTag(i);
            // Width 0 with weight 1 splits the row equally among the visible wheels; a GONE wheel
            // gives its share to the others.
            addView(wheels[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public ProfileWheelView getWheel(int tag) {
        // Any tag outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        return wheels[tag];
    }

    public void setData(List<String> left, int leftPos, List<String> center, int centerPos, List<String> right, int rightPos) {
        set(wheels[LEFT_TAG], left, leftPos);
        set(wheels[CENTER_TAG], center, centerPos);
        set(wheels[RIGHT_TAG], right, rightPos);
    }

    private void set(ProfileWheelView wheel, List<String> list, int pos) {
        wheel.setVisibility(list == null ? View.GONE : View.VISIBLE);
        // The third argument is true only for lists longer than three: a list of 4 passes true and
        // a list of 3 passes false.
        if (list != null) wheel.setData(list, pos, list.size() > 3, true, 5);
    }

    public void setOnItemSelectedListener(ProfileWheelView.OnItemSelectedListener listener) {
        for (ProfileWheelView wheel : wheels) wheel.setOnItemSelectedListener(listener);
    }
}
