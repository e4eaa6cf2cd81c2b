/*
 * Keeps the content-to-view aspect ratio quotient and notifies observers only when a recomputation
 * from four positive sizes changes it.
 */
package com.zalmerix.plus.zoom;

import java.util.Observable;

/**
 * 图片宽高比与视图宽高比之商，大于1时图片比视图宽
 */
public class AspectQuotient extends Observable {

	private float mAspectQuotient = 1f;

	public float get() {
		return mAspectQuotient;
	}

	public void updateAspectQuotient(float viewWidth, float viewHeight,
			float contentWidth, float contentHeight) {
		if (viewWidth <= 0 || viewHeight <= 0 || contentWidth <= 0 || contentHeight <= 0) {
			return;
		}
		// For example, 200x100 content in a 100x100 view gives 2 / 1 = 2.
		final float aspectQuotient = (contentWidth / contentHeight) / (viewWidth / viewHeight);
		if (aspectQuotient != mAspectQuotient) {
			mAspectQuotient = aspectQuotient;
			setChanged();
			notifyObservers();
		}
	}
}
