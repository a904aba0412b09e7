/*
 * Lays the children side by side, each as wide and tall as this view, and pages between them by
 * scrolling. Dragging scrolls with the finger; on release snapToScreen picks the previous, the
 * same or the next page, and a Scroller animates there while computeScroll moves it on each frame.
 * cur is the page index shared by layout, touch handling and snapToScreen.
 */
package com.galravio.main.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 左右滑动翻页: 子view各占一页, 横向排列
 */
public class ScrollLayout extends ViewGroup {
	Scroller scroller;
	VelocityTracker tracker;
	OnViewChangeListener listener;
	int cur = 0;
	int touchSlop;
	float downX, lastX;

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Every child is measured to exactly this view's size, so each page fills the screen
		// whatever the child asks for.
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(w, h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i spans i*w to (i+1)*w: with w 480, child 2 sits at 960 to 1440.
			child.layout(i * w, 0, (i + 1) * w, b - t);
		}
		// After a size change the scroll is moved back to the current page, so the offset matches
		// the new width.
		if (changed)
			scrollTo(cur * w, 0);
	}

	public void setPageListener(OnViewChangeListener l) {
		listener = l;
	}

	public int getCountPages() {
		return getChildCount();
	}

	public void snapToScreen(int page) {
		// Clamped to the valid pages: with 3 pages, -1 becomes 0 and 5 becomes 2. The listener is
		// called even when the page does not change.
		page = Math.max(0, Math.min(page, getChildCount() - 1));
		cur = page;
		// Animates from the current scroll position to the page's left edge; dx is negative when
		// moving left.
		scroller.startScroll(getScrollX(), 0, page * getWidth() - getScrollX(), 0);
		invalidate();
		if (listener != null)
			listener.OnViewChange(page);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = e.getX();
			// A down event is taken over only while an animation runs, so a touch can catch a
			// moving page.
			return !scroller.isFinished();
		case MotionEvent.ACTION_MOVE:
			// Horizontal movement past the touch slop takes the gesture from the children, and
			// later moves arrive at onTouchEvent.
			return Math.abs(e.getX() - downX) > touchSlop;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (tracker == null)
			tracker = VelocityTracker.obtain();
		tracker.addMovement(e);
		float x = e.getX();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.abortAnimation();
			lastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger left gives a positive delta, which scrolls toward later pages.
			scrollBy((int) (lastX - x), 0);
			lastX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 拖过三分之一或快速滑动则翻页
			tracker.computeCurrentVelocity(1000);
			float v = tracker.getXVelocity();
			int off = getScrollX() - cur * getWidth();
			// With width 480 the threshold is 160: an offset of -200 or a rightward fling over 600
			// goes back a page, +200 or a leftward fling goes forward, and anything else returns
			// to cur.
			if (v > 600 || off < -getWidth() / 3)
				snapToScreen(cur - 1);
			else if (v < -600 || off > getWidth() / 3)
				snapToScreen(cur + 1);
			else
				snapToScreen(cur);
			// The tracker is released after each gesture and obtained again on the next event.
			tracker.recycle();
			tracker = null;
			break;
		}
		// Every event is consumed so the drag keeps coming here until it ends.
		return true;
	}
}
