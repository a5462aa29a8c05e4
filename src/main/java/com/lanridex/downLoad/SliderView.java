/*
 * A horizontal row that places its content beside a holder view; scrolling the row left by up to
 * the holder's width reveals the holder. It does not read touches itself. SilderListView passes
 * them in through onRequireTouchEvent, and shrink scrolls the row back to closed.
 */
package com.lanridex.downLoad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.lanridex.samworld.R;

/**
 * 列表的一行：内容在左，删除区(holder)在右边屏幕外，手指左滑时拉出删除区
 */
public class SliderView extends LinearLayout {

	private LinearLayout mViewContent;
	private View mHolder;
	/**
	 * Last event position, kept between calls so each ACTION_MOVE can measure its step. It is
	 * updated on every event, including ACTION_DOWN.
	 */
	private int mLastX = 0;
	private int mLastY = 0;

	public SliderView(Context context) {
		this(context, null);
	}

	public SliderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
		View.inflate(context, R.layout.slide_view_merge, this);
		mViewContent = (LinearLayout) findViewById(R.id.view_content);
		mHolder = findViewById(R.id.holder);
	}

	public void setContentView(View view) {
		mViewContent.addView(view);
	}

	/**
	 * 收起删除区
	 */
	public void shrink() {
		if (getScrollX() != 0) {
			scrollTo(0, 0);
		}
	}

	/**
	 * 由列表把手指的动作交过来：横向移动时跟着手指滑，抬起时滑过一半就展开，否则收起
	 */
	public void onRequireTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		int holderWidth = mHolder.getWidth();
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int deltaX = x - mLastX;
			int deltaY = y - mLastY;
			// Only moves at least twice as horizontal as vertical scroll the row, so vertical list
			// scrolling doesn't drag it. With deltaX=-10, deltaY=4 scrolls the row; deltaY=6 does
			// not.
			if (Math.abs(deltaX) >= Math.abs(deltaY) * 2) {
				// Dragging left gives a negative deltaX and so raises scrollX. The value is
				// clamped to 0..holderWidth, so the row stops at closed and at fully open.
				int newScrollX = Math.max(0, Math.min(holderWidth, getScrollX() - deltaX));
				scrollTo(newScrollX, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			// Snaps the row on release. With a 200 px holder, scrollX 120 opens fully to 200 and
			// scrollX 90 closes to 0.
			scrollTo(getScrollX() > holderWidth * 0.5 ? holderWidth : 0, 0);
			break;
		default:
			break;
		}
		mLastX = x;
		mLastY = y;
	}
}
