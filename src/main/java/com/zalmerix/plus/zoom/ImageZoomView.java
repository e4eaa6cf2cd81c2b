/*
 * Draws the part of a bitmap picked by a ZoomState, stretched to fill the view. It observes the
 * state and redraws on every notification. It keeps its own aspect quotient, recomputed from the
 * view and bitmap sizes whenever either changes. onDraw turns the state's visible fractions and
 * pan centre into a source rectangle in bitmap pixels, clips that rectangle to the bitmap and maps
 * the clipped part back into view coordinates.
 */
package com.zalmerix.plus.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

/**
 * 按缩放状态显示图片的一部分，并放大到整个视图
 */
public class ImageZoomView extends View implements Observer {

	/**
	 * Bitmap filtering smooths the image when drawBitmap scales it up or down.
	 */
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	private final Rect mRectSrc = new Rect();

	private final Rect mRectDst = new Rect();

	private final AspectQuotient mAspectQuotient = new AspectQuotient();

	private Bitmap mBitmap;

	private ZoomState mState;

	public ImageZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(Bitmap bitmap) {
		mBitmap = bitmap;
		updateAspectQuotient();
		invalidate();
	}

	public AspectQuotient getAspectQuotient() {
		return mAspectQuotient;
	}

	public void setZoomState(ZoomState state) {
		if (mState != null) {
			mState.deleteObserver(this);
		}
		mState = state;
		mState.addObserver(this);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap == null || mBitmap.isRecycled() || mState == null) {
			return;
		}
		final int viewWidth = getWidth();
		final int viewHeight = getHeight();
		final int bitmapWidth = mBitmap.getWidth();
		final int bitmapHeight = mBitmap.getHeight();
		final float aq = mAspectQuotient.get();
		// 视图中显示的图片区域(像素)
		final float srcWidth = mState.getVisibleWidth(aq) * bitmapWidth;
		final float srcHeight = mState.getVisibleHeight(aq) * bitmapHeight;
		final float scaleX = viewWidth / srcWidth;
		final float scaleY = viewHeight / srcHeight;
		float left = mState.getPanX() * bitmapWidth - srcWidth / 2;
		float top = mState.getPanY() * bitmapHeight - srcHeight / 2;

		// 超出图片的部分不画
		mRectSrc.set((int) Math.max(0, left), (int) Math.max(0, top),
				(int) Math.min(bitmapWidth, left + srcWidth),
				(int) Math.min(bitmapHeight, top + srcHeight));
		mRectDst.set((int) ((mRectSrc.left - left) * scaleX),
				(int) ((mRectSrc.top - top) * scaleY),
				(int) ((mRectSrc.right - left) * scaleX),
				(int) ((mRectSrc.bottom - top) * scaleY));
		canvas.drawBitmap(mBitmap, mRectSrc, mRectDst, mPaint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// setImage may run before layout, while width and height are still 0, so the quotient is
		// computed again once the real size is known.
		updateAspectQuotient();
	}

	private void updateAspectQuotient() {
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mAspectQuotient.updateAspectQuotient(getWidth(), getHeight(),
					mBitmap.getWidth(), mBitmap.getHeight());
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		invalidate();
	}
}
