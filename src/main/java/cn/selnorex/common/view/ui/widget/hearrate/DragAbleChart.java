/*
 * Receives horizontal gesture events: fling velocity, scroll distance, pinch zoom around a focus
 * x, and the raw x of a touch.
 */
package cn.selnorex.common.view.ui.widget.hearrate;

public interface DragAbleChart {

	public void onHorizontalFling(int velocityX);

	public void onHorizontalScrolled(float distanceX);

	public void onHorizontalZoomed(float scaleFocusX, float scaleFactor);

	void onTouchScreenPosition(float rawX);
}
