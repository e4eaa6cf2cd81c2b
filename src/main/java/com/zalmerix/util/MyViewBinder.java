/*
 * Binds Bitmap values to ImageView children of a SimpleAdapter row. Returning false for anything
 * else lets the adapter apply its default binding.
 */
package com.zalmerix.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

/**
 * 把加了标志的路况图片(Bitmap)放入ImageView，其余交给SimpleAdapter
 */
public class MyViewBinder implements SimpleAdapter.ViewBinder {

	@Override
	public boolean setViewValue(View view, Object data, String textRepresentation) {
		if ((view instanceof ImageView) && (data instanceof Bitmap)) {
			((ImageView) view).setImageBitmap((Bitmap) data);
			return true;
		}
		return false;
	}
}
