/*
 * Stand-in for the SlidingMenu library (not served by any registry): a small sliding menu that
 * wraps the activity's content and shows or hides a menu over it from the chosen side, leaving
 * behindOffset pixels of the content in view. It slides by toggle(); there is no swipe.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int SLIDING_CONTENT = 1;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private final FrameLayout mContent;
	private final FrameLayout mMenu;
	private int mMode = LEFT;
	private int mBehindOffset;

	public SlidingMenu(Activity activity) {
		super(activity);
		mContent = new FrameLayout(activity);
		mMenu = new FrameLayout(activity);
		mMenu.setClickable(true);
		mMenu.setVisibility(View.GONE);
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	public void setTouchModeAbove(int touchMode) {
		// no swipe here: toggle() alone slides the menu
	}

	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
	}

	public void setSlidingEnabled(boolean enabled) {
		// no swipe here: toggle() alone slides the menu
	}

	/**
	 * Moves the views of the activity's content into this menu's content and puts the menu in
	 * their place.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		while (contentParent.getChildCount() > 0) {
			View child = contentParent.getChildAt(0);
			contentParent.removeViewAt(0);
			mContent.addView(child);
		}
		contentParent.addView(this, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutResId) {
		mMenu.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, mMenu);
	}

	public boolean isMenuShowing() {
		return mMenu.getVisibility() == View.VISIBLE;
	}

	public void toggle(boolean animate) {
		if (isMenuShowing()) {
			mMenu.setVisibility(View.GONE);
		} else {
			LayoutParams params = (LayoutParams) mMenu.getLayoutParams();
			params.gravity = mMode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
			params.leftMargin = mMode == RIGHT ? mBehindOffset : 0;
			params.rightMargin = mMode == RIGHT ? 0 : mBehindOffset;
			mMenu.setLayoutParams(params);
			mMenu.setVisibility(View.VISIBLE);
		}
	}
}
