/*
 * A plain SurfaceView that adds no behavior; its only constructor passes the context and XML
 * attributes straight to the superclass.
 */
package cn.selnorex.common.view.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/** 相机预览 (校时拍照) 用的 SurfaceView */
public class CameraSurfaceView extends SurfaceView {
    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
