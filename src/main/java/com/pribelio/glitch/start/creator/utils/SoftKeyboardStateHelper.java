/*
 * Tracks whether the soft keyboard is open by comparing the root view's height with the visible
 * window frame on each global layout pass, and tells one registered listener about each change.
 * The constructor registers for layout callbacks, so detection starts at once, and a listener
 * should be set before the next layout pass.
 */
package com.pribelio.glitch.start.creator.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {

	private final View activityRootView;
	private boolean isSoftKeyboardOpened;
	private int lastSoftKeyboardHeightInPx;

	private SoftKeyboardStateListener listeners;

	public interface SoftKeyboardStateListener {
		public void onSoftKeyboardOpened(int keyboardHeightInPx);

		public void onSoftKeyboardClosed();
	}

	public SoftKeyboardStateHelper(View activityRootView) {
		this(activityRootView, false);
	}

	public SoftKeyboardStateHelper(View activityRootView,
			boolean isSoftKeyboardOpened) {
		this.activityRootView = activityRootView;
		this.isSoftKeyboardOpened = isSoftKeyboardOpened;
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@Override
	public void onGlobalLayout() {
		final Rect r = new Rect();
		// r will be populated with the coordinates of your view that area still visible.
		this.activityRootView.getWindowVisibleDisplayFrame(r);

		// The hidden height is the part of the root view outside the visible frame; e.g. a 1920 px
		// root with a visible frame from 0 to 1100 gives 820.
		final int heightDiff = this.activityRootView.getRootView().getHeight() - (r.bottom - r.top);
		// Only a state flip is reported: more than 100 opens, less than 100 closes, and exactly
		// 100 keeps the current state, so repeated layout passes do not repeat events.
		if (!this.isSoftKeyboardOpened && heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
			this.isSoftKeyboardOpened = true;
			notifyOnSoftKeyboardOpened(heightDiff);
		} else if (this.isSoftKeyboardOpened && heightDiff < 100) {
			this.isSoftKeyboardOpened = false;
			notifyOnSoftKeyboardClosed();
		}
	}

	private void notifyOnSoftKeyboardOpened(int keyboardHeightInPx) {
		this.lastSoftKeyboardHeightInPx = keyboardHeightInPx;
		this.listeners.onSoftKeyboardOpened(keyboardHeightInPx);
	}

	private void notifyOnSoftKeyboardClosed() {
		this.listeners.onSoftKeyboardClosed();
	}

	/**
	 * Replaces any earlier listener; only one is kept.
	 */
	public void addSoftKeyboardStateListener(
			SoftKeyboardStateListener softKeyboardStateListener) {
		this.listeners = softKeyboardStateListener;
	}

}
