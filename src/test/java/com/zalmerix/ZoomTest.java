/*
 * Drives the launcher map's zoom and pan with synthetic touch events on imview and reads the
 * resulting ZoomState from the private mZoomControl. A long press followed by a vertical drag
 * zooms, and a plain drag pans. Toolbar item 0 makes only the next drag zoom. The limits tested
 * are a minimum zoom of 1 and pan bounds that depend on the zoom and on the picture's aspect
 * relative to the view.
 */
package com.zalmerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;

import com.zalmerix.plus.zoom.DynamicZoomControl;
import com.zalmerix.plus.zoom.ZoomState;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZoomTest extends RoadTestCase {

	private RoadStatus activity;
	private View map;
	private ZoomState state;

	private void openApp() throws Exception {
		activity = startApp();
		map = activity.findViewById(R.id.imview);
		state = ((DynamicZoomControl) field(activity, "mZoomControl")).getZoomState();
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// The event is created with metaState 0 and uses the same time for down time and event
		// time.
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Presses at the map's centre, optionally holds, and drags by (dx, dy) in steps. */
	private void drag(boolean hold, float dx, float dy) {
		float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
		touch(MotionEvent.ACTION_DOWN, x, y);
		if (hold) {
			// Advances the looper just past the long-press timeout so the long press fires before
			// any move.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		}
		// Ten MOVE events, step i at i/10 of the distance, for example 2.5 px each for a 25 px
		// drag.
		for (int i = 1; i <= 10; i++) {
			touch(MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10);
		}
		touch(MotionEvent.ACTION_UP, x + dx, y + dy);
	}

	@Test
	public void longPressThenDragUpEnlargesAndADragThenMovesThePicture() throws Exception {
		openApp();
		drag(true, 0, -map.getHeight() / 4f);
		assertTrue(state.getZoom() > 1.5f);
		float panX = state.getPanX();
		drag(false, -map.getWidth() / 10f, 0);
		// A leftward drag raises panX, so the pan moves opposite to the finger in x.
		assertTrue(state.getPanX() > panX);
	}

	@Test
	public void theToolbarsZoomItemMakesTheNextDragZoom() throws Exception {
		openApp();
		((GridView) activity.findViewById(R.id.GridView_toolbar)).performItemClick(null, 0, 0);
		drag(false, 0, -map.getHeight() / 4f);
		assertTrue(state.getZoom() > 1.5f);
		float zoom = state.getZoom();
		drag(false, 0, -map.getHeight() / 4f);
		// After the finger lifts, the second drag pans and the zoom stays where it was.
		assertEquals("the finger lifted: back to panning", zoom, state.getZoom(), 0.001f);
	}

	@Test
	public void zoomStaysAtLeastOneAndThePanKeepsTheImageInView() throws Exception {
		openApp();
		drag(false, map.getWidth(), map.getHeight());
		// A drag of a full width and height pushes panX to its bound of 0.5 at zoom 1.
		assertEquals(0.5f, state.getPanX(), 0.001f);
		drag(true, 0, map.getHeight() / 2f);
		// A downward long-press drag cannot take the zoom below 1.
		assertEquals(1f, state.getZoom(), 0.001f);
		drag(true, 0, -map.getHeight() / 3f);
		drag(false, 5f * map.getWidth(), 5f * map.getHeight());
		// Example: a picture twice the view's aspect gives min(1, 2) = 1 and halfX = 0.5 / zoom;
		// half the view's aspect gives 1 / zoom.
		float halfX = 0.5f / state.getZoom() / Math.min(1f, activity.bmp.getWidth() * 1f / activity.bmp.getHeight()
				* map.getHeight() / map.getWidth());
		assertEquals(halfX, state.getPanX(), 0.001f);
		// The vertical bound stays strictly between 0 and 0.5.
		assertTrue(state.getPanY() > 0 && state.getPanY() < 0.5f);
	}
}
