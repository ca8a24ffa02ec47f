/*
 * Turns raw touch events on a view into calls on a DragAbleChart. A touch down reports its raw x,
 * a scroll passes its horizontal distance, a fling passes its x velocity, and a pinch passes the
 * focus x captured at scale begin plus each step's scale factor. Every event first goes through a
 * guard. When two or more pointers are down and the chart's scale is 10 or more, the guard
 * compares finger spread and consumes moves where the fingers spread apart. Otherwise the event
 * goes to the scale detector, then to the gesture detector. The guard casts the chart to
 * HeartRateViewChart, so with two or more pointers any other implementation throws.
 */
package cn.selnorex.common.view.ui.widget.hearrate;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Simple helper that separates user gestures into touch down, scrolling horizontally, flinging and scaling (pinch-to-zoom).
 */
public class DragTouchDelegate implements View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener, GestureDetector.OnGestureListener {
	private ScaleGestureDetector mScaleGestureDetector;
	private GestureDetector mGestureDetector;
	private DragAbleChart mDragAbleChart;
	private float mBeginScaleX;
	private boolean hasScale=false;
	private int startLen,endLen;
	public DragTouchDelegate(Context context, DragAbleChart dragAbleChart) {
		mScaleGestureDetector = new ScaleGestureDetector(context, this);
		mGestureDetector = new GestureDetector(context, this);
		mDragAbleChart = dragAbleChart;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int count= event.getPointerCount();
		int action=event.getAction();
		// Each new gesture clears the stored finger spreads, so a previous pinch's distance is
		// never used as the baseline.
		if((action&MotionEvent.ACTION_MASK)==MotionEvent.ACTION_DOWN){
			startLen = 0;
			endLen = 0;
		}
		// At maximum zoom, swallow pinch-out moves so the chart cannot zoom further
		if(count>=2 && ((HeartRateViewChart)mDragAbleChart).getCurrentHorScale()>=10f){
			switch (action&MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_POINTER_DOWN:

					// Distance between the first two pointers, truncated to int; for example dx 30
					// and dy 40 give 50.
					int temX1= (int) Math.abs(event.getX(0)-event.getX(1));
					int temY1= (int) Math.abs(event.getY(0)-event.getY(1));
					startLen= (int) Math.sqrt(temX1*temX1+temY1*temY1);
					break;
				case MotionEvent.ACTION_MOVE:
					int temX2= (int) Math.abs(event.getX(0)-event.getX(1));
					int temY2= (int) Math.abs(event.getY(0)-event.getY(1));
					endLen= (int) Math.sqrt(temX2*temX2+temY2*temY2);
					// If the pinch started before the scale reached 10, no POINTER_DOWN spread was
					// recorded here, so the first move becomes the baseline.
					if(startLen==0){
						startLen=endLen;
					}
					// The fingers have spread since the baseline, so the event is consumed without
					// reaching the detectors. Pinching together still passes through, so the chart
					// can zoom back out.
					if((startLen-endLen)<0){
						return true;
					}
					break;
				case MotionEvent.ACTION_UP:
					startLen = 0;
					endLen = 0;
					break;
			}
        }
		// Both detectors are called before the results are combined, so the || cannot
		// short-circuit and skip the gesture detector.
		boolean scale = mScaleGestureDetector.onTouchEvent(event);
		boolean gesture = mGestureDetector.onTouchEvent(event);
		return gesture || scale;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		// Passes the focus from the start of the pinch, not the current one, so the zoom anchor
		// stays put while the fingers drift. The factor is relative to the previous step.
		mDragAbleChart.onHorizontalZoomed(mBeginScaleX, detector.getScaleFactor());
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		mBeginScaleX = detector.getFocusX();
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {

	}
	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true here lets GestureDetector go on to deliver scroll and fling for this
		// gesture.
		mDragAbleChart.onTouchScreenPosition(e.getRawX());
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (mDragAbleChart != null) {
			// distanceX is the previous x minus the new x, so dragging left gives positive values
			// that increase the chart's offset.
			mDragAbleChart.onHorizontalScrolled(distanceX);
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		//惯性滑行
		mDragAbleChart.onHorizontalFling((int) velocityX);
		return false;
	}
}
