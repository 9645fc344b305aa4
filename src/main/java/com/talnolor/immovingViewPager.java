package com.talnolor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off. While it is off the pager neither swipes nor takes
 * touches from its children; setCurrentItem still works.
 */
public class immovingViewPager extends ViewPager {
	private boolean pagingEnabled = true;	// swiping starts enabled

	public immovingViewPager(Context context) {
		super(context);
	}

	public immovingViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(boolean enabled) {
		pagingEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return pagingEnabled && super.onInterceptTouchEvent(event);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return pagingEnabled && super.onTouchEvent(event);
	}
}
