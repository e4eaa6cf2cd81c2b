/*
 * Changes a shared ZoomState in response to zoom and pan requests and keeps it in bounds. Zoom
 * stays between 1 and 16, and the pan centre is clamped so the view never shows past an image
 * edge, or is centred when the image fits on that axis. Each public change ends with limitPan and
 * then notifyObservers, so observers only see clamped values. It also observes an aspect quotient
 * and re-clamps whenever that quotient changes.
 */
package com.zalmerix.plus.zoom;

import java.util.Observable;
import java.util.Observer;

/**
 * 缩放控制：围绕一点缩放和平移，缩放倍数不小于1，图片不移出视图
 */
public class DynamicZoomControl implements Observer {

	private static final float MIN_ZOOM = 1f;

	private static final float MAX_ZOOM = 16f;

	private final ZoomState mState = new ZoomState();

	private AspectQuotient mAspectQuotient;

	public ZoomState getZoomState() {
		return mState;
	}

	public void setAspectQuotient(AspectQuotient aspectQuotient) {
		if (mAspectQuotient != null) {
			mAspectQuotient.deleteObserver(this);
		}
		mAspectQuotient = aspectQuotient;
		mAspectQuotient.addObserver(this);
	}

	/**
	 * 以视图中的一点(x, y，0~1)为中心缩放
	 */
	public void zoom(float f, float x, float y) {
		final float aq = getAspect();
		final float prevWidth = mState.getVisibleWidth(aq);
		final float prevHeight = mState.getVisibleHeight(aq);
		// The clamp is applied after multiplying, so a factor of 0 or a very large factor still
		// lands on 1 or 16.
		mState.setZoom(Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, mState.getZoom() * f)));
		// 该点下的图片位置不变
		final float dw = prevWidth - mState.getVisibleWidth(aq);
		final float dh = prevHeight - mState.getVisibleHeight(aq);
		// Example with quotient 1: zooming from 1 to 2 shrinks the visible width from 1 to 0.5, so
		// dw is 0.5. At x 1, panX goes from 0.5 to 0.75, which keeps the right image edge under
		// the right view edge.
		mState.setPanX(mState.getPanX() + (x - 0.5f) * dw);
		mState.setPanY(mState.getPanY() + (y - 0.5f) * dh);
		limitPan();
		mState.notifyObservers();
	}

	/**
	 * 平移，dx、dy为视图宽、高的比例
	 */
	public void pan(float dx, float dy) {
		final float aq = getAspect();
		mState.setPanX(mState.getPanX() + dx * mState.getVisibleWidth(aq));
		mState.setPanY(mState.getPanY() + dy * mState.getVisibleHeight(aq));
		limitPan();
		mState.notifyObservers();
	}

	private float getAspect() {
		return mAspectQuotient == null ? 1f : mAspectQuotient.get();
	}

	// 图片小于视图时居中，否则不让视图超出图片
	private void limitPan() {
		final float aq = getAspect();
		mState.setPanX(limit(mState.getPanX(), mState.getVisibleWidth(aq) / 2));
		mState.setPanY(limit(mState.getPanY(), mState.getVisibleHeight(aq) / 2));
	}

	private static float limit(float pan, float half) {
		if (half >= 0.5f) {
			return 0.5f;
		}
		return Math.max(half, Math.min(1 - half, pan));
	}

	@Override
	public void update(Observable observable, Object data) {
		limitPan();
		mState.notifyObservers();
	}
}
