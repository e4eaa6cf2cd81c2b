/*
 * Turns single-finger touches into pan or zoom calls on a DynamicZoomControl. A touch starts
 * undecided: moving past the touch slop makes it a pan, while holding still until the long-press
 * timeout lets the posted runnable switch to zoom. The mode field is static, so every instance
 * shares it and it can already be ZOOM when a touch starts.
 */
package com.zalmerix.plus.zoom;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 拖动平移图片；长按(或工具条的放大)之后拖动缩放，向上放大，向下缩小；手指抬起后回到平移
 */
public class LongPressZoomListener implements View.OnTouchListener {

	public enum Mode {
		UNDEFINED, PAN, ZOOM
	}

	public static Mode mMode = Mode.UNDEFINED;

	private static final float ZOOM_SENSITIVITY = 16f;

	private final int mTouchSlop;

	private final Runnable mLongPressRunnable = new Runnable() {
		public void run() {
			mMode = Mode.ZOOM;
		}
	};

	private DynamicZoomControl mZoomControl;

	private float mX;

	private float mY;

	private float mDownX;

	private float mDownY;

	public LongPressZoomListener(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setZoomControl(DynamicZoomControl control) {
		mZoomControl = control;
	}

	public boolean onTouch(View v, MotionEvent event) {
		final float x = event.getX();
		final float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			mDownY = y;
			if (mMode != Mode.ZOOM) {
				mMode = Mode.UNDEFINED;
				v.postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Deltas are fractions of the view size since the previous event, because mX and mY
			// are updated after every event, including ACTION_DOWN.
			final float dx = (x - mX) / v.getWidth();
			final float dy = (y - mY) / v.getHeight();
			if (mMode == Mode.UNDEFINED && Math.hypot(x - mDownX, y - mDownY) > mTouchSlop) {
				v.removeCallbacks(mLongPressRunnable);
				mMode = Mode.PAN;
			}
			if (mMode == Mode.ZOOM) {
				// The factor is 16 to the power -dy. Dragging up a full view height multiplies
				// zoom by 16, and dragging down half a height divides it by 4. The zoom is
				// anchored at the touch-down point.
				mZoomControl.zoom((float) Math.pow(ZOOM_SENSITIVITY, -dy),
						mDownX / v.getWidth(), mDownY / v.getHeight());
			} else if (mMode == Mode.PAN) {
				// Negated so the image follows the finger.
				mZoomControl.pan(-dx, -dy);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			v.removeCallbacks(mLongPressRunnable);
			mMode = Mode.UNDEFINED;
			break;
		}
		mX = x;
		mY = y;
		return true;
	}
}
