/*
 * Exercises the route query screen, RoadStatusInput. Start and end names typed into it are looked
 * up on the server, then a ChoseNodeList screen picks the start and a second one picks the end,
 * and DetailStatus lists the sections between them. ChoseNodeList keeps its start-or-end flag and
 * road map in static fields that RoadTestCase resets before each test, so the order in which the
 * choosers open matters. Other tests cover the input checks, refusing the same place twice,
 * leaving a chooser with back, the non-blocking wait, and the by-road search through
 * SearchByRoadList.
 */
package com.zalmerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zalmerix.util.CommonUtil;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoadStatusInputTest extends RoadTestCase {

	/**
	 * Colours sampled from the exit image of the 淄博 row.
	 */
	private static final int SHIGONG = 0xFFFF8C00, RED = 0xFFDC0000;

	private RoadStatusInput ask(String startName, String endName) {
		// The screen is started directly with a null intent, not through the launcher.
		RoadStatusInput input = start(RoadStatusInput.class, null);
		((EditText) input.findViewById(R.id.startpoint_info)).setText(startName);
		((EditText) input.findViewById(R.id.endpoint_info)).setText(endName);
		input.findViewById(R.id.query_ok).performClick();
		return input;
	}

	/** Asks and waits for the server's answer. */
	private RoadStatusInput query(String startName, String endName) throws Exception {
		RoadStatusInput input = ask(startName, endName);
		// null covers a query that never showed the progress dialog, such as one stopped by an
		// empty field.
		waitFor(() -> CommonUtil.progressDialog == null || !CommonUtil.progressDialog.isShowing());
		return input;
	}

	private static ChoseNodeList pick(Activity from, int position) {
		ChoseNodeList list = next(from, ChoseNodeList.class);
		shadowOf(list.getListView()).performItemClick(position);
		return list;
	}

	private static ListAdapter sections(DetailStatus detail) throws Exception {
		waitFor(() -> detail.getListAdapter() != null);
		return detail.getListAdapter();
	}

	private static String row(ListAdapter rows, int i) {
		// Each row is a map, and the text under "roadname" holds the name, stake and entry and
		// exit states.
		return ((Map<?, ?>) rows.getItem(i)).get("roadname").toString();
	}

	@Test
	public void startAndEndNamesGiveTheSectionsBetweenThem() throws Exception {
		RoadStatusInput input = query("青岛", "济南");
		// The first pick takes the start from the matches for "青岛", which opens a second chooser
		// for the end.
		ChoseNodeList end = pick(input, 0);
		pick(end, 0);
		DetailStatus detail = next(end, DetailStatus.class);
		ListAdapter rows = sections(detail);
		assertEquals(3, rows.getCount());
		assertEquals("青岛(K0)  入口:畅通 出口:畅通", row(rows, 0));
		// 淄博 is the only node in nodes.tsv with differing status fields and a YES flag, and only
		// it shows 压车 for its exit.
		assertEquals("淄博(K218)  入口:畅通 出口:压车", row(rows, 1));
		assertEquals("济南(K310)  入口:畅通 出口:畅通", row(rows, 2));
		// The row view is built through the adapter so that the image it sets can be read.
		View zibo = rows.getView(1, null, detail.getListView());
		ImageView up = zibo.findViewById(R.id.rsdetail_rightimg_id);
		assertTrue(up.getDrawable() instanceof BitmapDrawable);
		assertColor(SHIGONG, ((BitmapDrawable) up.getDrawable()).getBitmap().getPixel(12, 12));
		assertColor(RED, ((BitmapDrawable) up.getDrawable()).getBitmap().getPixel(30, 30));
	}

	@Test
	public void theSamePlaceAsStartAndEndIsRefused() throws Exception {
		// 青岛 is the only node containing "青", so the start and the end are the same node.
		ChoseNodeList end = pick(query("青岛", "青"), 0);
		ChoseNodeList refused = pick(end, 0);
		assertTrue(ShadowToast.showedToast("起点和终点不能相同！"));
		// The refused pick starts no further screen.
		assertEquals(null, shadowOf(refused).getNextStartedActivity());
		refused.onBackPressed();
		ChoseNodeList again = pick(query("青岛", "济南"), 0);
		// After back, the first pick of a new query again opens the end chooser, so the refused
		// pick left the chooser at the start stage.
		assertEquals(ChoseNodeList.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aChooserLeftWithBackStartsAgainAtTheStart() throws Exception {
		// Leaving the first chooser with back must not leave it expecting an end.
		next(query("青岛", "淄博"), ChoseNodeList.class).onBackPressed();
		ChoseNodeList end = pick(pick(query("济南", "青岛"), 0), 0);
		Intent detail = shadowOf(end).getNextStartedActivity();
		// From nodes.tsv, 济南 is node 2008 and 青岛 is node 2001, so the start and end come in the
		// typed order.
		assertEquals("2008", detail.getStringExtra("START"));
		assertEquals("2001", detail.getStringExtra("END"));
	}

	@Test
	public void theScreenWaitsForTheLookupWithoutBlocking() throws Exception {
		RoadStatusInput input = ask("青岛", "济南");
		// Right after the click, the dialog is up and no chooser has started, so the lookup runs
		// off the main thread.
		assertTrue(CommonUtil.progressDialog.isShowing());
		assertEquals(null, shadowOf(input).peekNextStartedActivity());
		waitFor(() -> shadowOf(input).peekNextStartedActivity() != null);
		assertFalse(CommonUtil.progressDialog.isShowing());
	}

	@Test
	public void emptyFieldsAskForTheNameAndResetClearsThem() throws Exception {
		query("", "济南");
		assertEquals("请输入起点！", dialogMessage());
		// A single space counts as an empty end name.
		RoadStatusInput input = query("青岛", " ");
		assertEquals("请输入终点！", dialogMessage());
		input.findViewById(R.id.query_reset).performClick();
		assertEquals("", ((EditText) input.findViewById(R.id.startpoint_info)).getText().toString());
	}

	@Test
	public void namesThatMatchNothingAreReported() throws Exception {
		// No node matches 上海, so no chooser opens and a message names the unmatched field.
		query("上海", "济南");
		assertEquals("没有与起点匹配的地点，请重新输入！", dialogMessage());
		assertEquals(null, shadowOf(query("青岛", "上海")).getNextStartedActivity());
		assertEquals("没有与终点匹配的地点，请重新输入！", dialogMessage());
		// A failed node request gives the network message instead of a no-match one.
		breakData("nodes.tsv");
		query("青岛", "济南");
		assertEquals("网络状况欠佳，请稍后再试！", dialogMessage());
	}

	@Test
	public void aRoadGivesItsSections() throws Exception {
		// startApp runs first so that the main roads RoadStatus stores are in place before the
		// road list opens.
		startApp();
		RoadStatusInput input = start(RoadStatusInput.class, null);
		input.findViewById(R.id.query_road).performClick();
		SearchByRoadList roads = next(input, SearchByRoadList.class);
		shadowOf(roads.getListView()).performItemClick(0);
		ListAdapter rows = sections(next(roads, DetailStatus.class));
		// G20's three nodes give three sections, in nodes.tsv order.
		assertEquals(3, rows.getCount());
		assertEquals("青岛(K0)  入口:畅通 出口:畅通", row(rows, 0));
	}

	@Test
	public void theRoadListStaysFilledAfterATap() throws Exception {
		startApp();
		ListView roads = start(SearchByRoadList.class, null).getListView();
		int count = roads.getAdapter().getCount();
		shadowOf(roads).performItemClick(0);
		// Tapping a road must not empty or change the list's adapter.
		assertEquals(count, roads.getAdapter().getCount());
	}
}
