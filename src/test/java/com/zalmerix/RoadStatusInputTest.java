package com.zalmerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoadStatusInputTest extends RoadTestCase {

	private static final int SHIGONG = 0xFFFF8C00, RED = 0xFFDC0000;

	private RoadStatusInput query(String startName, String endName) {
		RoadStatusInput input = start(RoadStatusInput.class, null);
		((EditText) input.findViewById(R.id.startpoint_info)).setText(startName);
		((EditText) input.findViewById(R.id.endpoint_info)).setText(endName);
		input.findViewById(R.id.query_ok).performClick();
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
		return ((Map<?, ?>) rows.getItem(i)).get("roadname").toString();
	}

	@Test
	public void startAndEndNamesGiveTheSectionsBetweenThem() throws Exception {
		RoadStatusInput input = query("青岛", "济南");
		ChoseNodeList end = pick(input, 0);
		pick(end, 0);
		DetailStatus detail = next(end, DetailStatus.class);
		ListAdapter rows = sections(detail);
		assertEquals(3, rows.getCount());
		assertEquals("青岛(K0)  入口:畅通 出口:畅通", row(rows, 0));
		assertEquals("淄博(K218)  入口:畅通 出口:压车", row(rows, 1));
		assertEquals("济南(K310)  入口:畅通 出口:畅通", row(rows, 2));
		View zibo = rows.getView(1, null, detail.getListView());
		ImageView up = zibo.findViewById(R.id.rsdetail_rightimg_id);
		assertTrue(up.getDrawable() instanceof BitmapDrawable);
		assertColor(SHIGONG, ((BitmapDrawable) up.getDrawable()).getBitmap().getPixel(12, 12));
		assertColor(RED, ((BitmapDrawable) up.getDrawable()).getBitmap().getPixel(30, 30));
	}

	@Test
	public void theSamePlaceAsStartAndEndIsRefused() throws Exception {
		ChoseNodeList end = pick(query("青岛", "青"), 0);
		pick(end, 0);
		assertTrue(ShadowToast.showedToast("起点和终点不能相同！"));
		assertEquals(null, shadowOf(end).getNextStartedActivity());
	}

	@Test
	public void emptyFieldsAskForTheNameAndResetClearsThem() {
		query("", "济南");
		assertEquals("请输入起点！", dialogMessage());
		RoadStatusInput input = query("青岛", " ");
		assertEquals("请输入终点！", dialogMessage());
		input.findViewById(R.id.query_reset).performClick();
		assertEquals("", ((EditText) input.findViewById(R.id.startpoint_info)).getText().toString());
	}

	@Test
	public void namesThatMatchNothingAreReported() {
		query("上海", "济南");
		assertEquals("没有与起点匹配的地点，请重新输入！", dialogMessage());
		assertEquals(null, shadowOf(query("青岛", "上海")).getNextStartedActivity());
		assertEquals("没有与终点匹配的地点，请重新输入！", dialogMessage());
	}

	@Test
	public void aRoadGivesItsSections() throws Exception {
		startApp();
		RoadStatusInput input = start(RoadStatusInput.class, null);
		input.findViewById(R.id.query_road).performClick();
		SearchByRoadList roads = next(input, SearchByRoadList.class);
		shadowOf(roads.getListView()).performItemClick(0);
		ListAdapter rows = sections(next(roads, DetailStatus.class));
		assertEquals(3, rows.getCount());
		assertEquals("青岛(K0)  入口:畅通 出口:畅通", row(rows, 0));
	}
}
