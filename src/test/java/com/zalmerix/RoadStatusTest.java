/*
 * Checks the launcher screen, RoadStatus. It shows the server's map, stores the main roads in
 * roads.tsv order and fetches the map again once the server's file time changes. It keeps the
 * bundled map when the download fails, warns when no network is up, opens screens from the toolbar
 * and menu, and finishes every open activity after the exit is confirmed.
 */
package com.zalmerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.widget.GridView;

import com.zalmerix.dao.RoadModelDao;
import com.zalmerix.util.Const;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoadStatusTest extends RoadTestCase {

	@Test
	public void startShowsTheServersMapAndStoresTheMainRoads() throws Exception {
		RoadStatus activity = startApp();
		// MAP is the colour of the server picture 00000000000 that RoadTestCase writes.
		assertColor(MAP, centerColor(activity.findViewById(R.id.imview)));
		assertEquals(4, ((GridView) activity.findViewById(R.id.GridView_toolbar)).getAdapter().getCount());
		RoadModelDao dao = new RoadModelDao(activity).open();
		Cursor roads = dao.getAllRoads();
		roads.moveToFirst();
		// Column 1 of each stored row holds the road's name.
		assertEquals("G20青银高速", roads.getString(1));
		roads.moveToNext();
		assertEquals("G3京台高速", roads.getString(1));
		roads.close();
		dao.close();
	}

	private static int storedRows(Context context) {
		RoadModelDao dao = new RoadModelDao(context).open();
		Cursor rows = dao.getAllRoads();
		int count = rows.getCount();
		rows.close();
		dao.close();
		return count;
	}

	@Test
	public void aChangedMapIsFetchedAgainOnTheNextStartAndItsTimeUpdated() throws Exception {
		int rows = storedRows(startApp());
		// The map is redrawn in G20 colour with a file time five minutes back, which gives it a
		// new update time.
		image("00000000000", G20, 5);
		// Clearing the cache keeps the second start from reusing the first bitmap, which would
		// also satisfy startApp's wait.
		Const.imageCache.clear();
		RoadStatus again = startApp();
		assertColor(G20, centerColor(again.findViewById(R.id.imview)));
		// Fetching again must not store the main roads a second time.
		assertEquals(rows, storedRows(again));
	}

	@Test
	public void aMapThatCannotBeFetchedLeavesTheBundledOneShown() throws Exception {
		Files.delete(DATA.resolve("images/00000000000.png"));
		// start is used because startApp waits for a downloaded bitmap that never comes;
		// joinThreadsOf waits for the failed download instead.
		RoadStatus app = start(RoadStatus.class, null);
		joinThreadsOf(RoadStatus.class);
		// Pixel (0, 0) of the bundled roadnet drawable is the colour expected at the view's
		// centre.
		int bundled = BitmapFactory.decodeResource(app.getResources(), R.drawable.roadnet).getPixel(0, 0);
		assertColor(bundled, centerColor(app.findViewById(R.id.imview)));
	}

	@Test
	public void warnsWhenNoNetworkIsUp() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, the launcher shows its warning dialog.
		shadowOf(cm).setActiveNetworkInfo(null);
		startApp();
		assertEquals("请开启GPRS或WIFI网络连接", dialogMessage());
	}

	@Test
	public void toolbarAndMenuOpenTheirScreens() throws Exception {
		RoadStatus activity = startApp();
		GridView toolbar = activity.findViewById(R.id.GridView_toolbar);
		// Toolbar item 2 and menu_picture lead to RoadList, and toolbar item 3 and menu_roadstatus
		// lead to RoadStatusImage.
		toolbar.performItemClick(null, 2, 2);
		next(activity, RoadList.class);
		toolbar.performItemClick(null, 3, 3);
		next(activity, RoadStatusImage.class);
		shadowOf(activity).clickMenuItem(R.id.menu_picture);
		next(activity, RoadList.class);
		shadowOf(activity).clickMenuItem(R.id.menu_roadstatus);
		next(activity, RoadStatusImage.class);
	}

	@Test
	public void exitAsksThenFinishesEveryOpenActivity() throws Exception {
		RoadStatus activity = startApp();
		RoadList list = start(RoadList.class, null);
		shadowOf(list).clickMenuItem(R.id.menu_quite);
		// Nothing finishes before the exit question is answered.
		assertTrue(!activity.isFinishing() && !list.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Both are expected to finish, including RoadStatus, on which the exit menu was not used.
		waitFor(() -> activity.isFinishing() && list.isFinishing());
	}
}
