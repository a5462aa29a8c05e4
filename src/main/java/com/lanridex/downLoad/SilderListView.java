/*
 * A ListView that sends every touch event of a gesture to the SliderView row touched at
 * ACTION_DOWN, then still lets the list handle the event for scrolling and clicks. Touching a
 * different row, or no row at all, collapses the previously open row.
 */
package com.lanridex.downLoad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 把滑动交给手指下的那一行(SliderView)，按下别的行时收起已展开的行
 */
public class SilderListView extends ListView {

	private SliderView mFocusedItemView;

	public SilderListView(Context context) {
		super(context);
	}

	public SilderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int position = pointToPosition((int) event.getX(), (int) event.getY());
			SliderView view = null;
			// getChildAt takes an index among the visible children, so the adapter position is
			// offset by the first visible position. For example, position 7 with first visible 5
			// is child 2.
			if (position != INVALID_POSITION && getChildAt(position - getFirstVisiblePosition()) instanceof SliderView) {
				view = (SliderView) getChildAt(position - getFirstVisiblePosition());
			}
			if (mFocusedItemView != null && mFocusedItemView != view) {
				mFocusedItemView.shrink();
			}
			mFocusedItemView = view;
		}
		if (mFocusedItemView != null) {
			mFocusedItemView.onRequireTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}
}
