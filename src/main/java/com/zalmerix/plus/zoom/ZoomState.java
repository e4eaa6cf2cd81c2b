/*
 * Holds the pan centre and zoom factor that observers draw from, and derives the visible image
 * fractions from them. Setters mark the state changed only when a value really differs, so
 * notifyObservers after a no-op change notifies nobody.
 */
package com.zalmerix.plus.zoom;

import java.util.Observable;

/**
 * 缩放状态：视图中心显示的图片位置(panX, panY，0~1)和缩放倍数(1为整幅图片正好放入视图)
 */
public class ZoomState extends Observable {

	private float mPanX = 0.5f;

	private float mPanY = 0.5f;

	private float mZoom = 1f;

	public float getPanX() {
		return mPanX;
	}

	public float getPanY() {
		return mPanY;
	}

	public float getZoom() {
		return mZoom;
	}

	public void setPanX(float panX) {
		if (panX != mPanX) {
			mPanX = panX;
			setChanged();
		}
	}

	public void setPanY(float panY) {
		if (panY != mPanY) {
			mPanY = panY;
			setChanged();
		}
	}

	public void setZoom(float zoom) {
		if (zoom != mZoom) {
			mZoom = zoom;
			setChanged();
		}
	}

	// 视图宽度所显示的图片宽度的比例
	public float getVisibleWidth(float aspectQuotient) {
		// Example: zoom 2 with quotient 0.5 gives width 1 and height 0.5.
		return 1f / (mZoom * Math.min(1f, aspectQuotient));
	}

	// 视图高度所显示的图片高度的比例
	public float getVisibleHeight(float aspectQuotient) {
		return 1f / (mZoom * Math.min(1f, 1f / aspectQuotient));
	}
}
