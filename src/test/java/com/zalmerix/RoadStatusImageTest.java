/*
 * Opens the traffic map screen, RoadStatusImage, from the launcher's toolbar and checks pixels of
 * its private domainBitmap, onto which event, toll gate and location marks are drawn. Top-bar
 * items 0 to 2 toggle one kind of mark each, and item 3 pins the phone's last known location. One
 * test calls the parsers and CommonUtil lookups directly to check that texts containing '&' arrive
 * whole.
 */
package com.zalmerix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.widget.GridView;

import com.zalmerix.dao.RoadModelDao;
import com.zalmerix.util.CommonUtil;
import com.zalmerix.util.Const;
import com.zalmerix.util.ParsingXML;
import com.zalmerix.vo.RoadModel;
import com.zalmerix.vo.TollgateInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoadStatusImageTest extends RoadTestCase {

	/**
	 * Colours expected at a mark's sample pixel; PLAIN_MAP is the map's own colour where no mark
	 * is drawn.
	 */
	private static final int PLAIN_MAP = 0xFFF2EFE9, SHIGONG = 0xFFFF8C00, SHIGU = 0xFF000000, C1R2 = 0xFF00C800,
			TUDING = 0xFF0000DC;

	private RoadStatusImage map;

	private void openTrafficMap() throws Exception {
		RoadStatus app = startApp();
		((GridView) app.findViewById(R.id.GridView_toolbar)).performItemClick(null, 3, 3);
		map = next(app, RoadStatusImage.class);
		// The map counts as loaded once the bitmap is set and is the same object cached under
		// ROADSTATUS.
		waitFor(() -> field(map, "domainBitmap") != null && Const.imageCache.get("ROADSTATUS") == field(map, "domainBitmap"));
	}

	private void topBar(int item) {
		((GridView) map.findViewById(R.id.GridView_topbar)).performItemClick(null, item, item);
	}

	/** The colour of the shown map (650x625, from the server's 1300x1250) inside the mark for that offset from its centre. */
	private int mark(int locationx, int locationy) throws Exception {
		// Example: the road-works event at (-110, -116) gives x = 540 / 2 - 3 + 3 = 270 and y =
		// 509 / 2 - 5 + 4 = 254 - 1 = 253, using integer division.
		return ((Bitmap) field(map, "domainBitmap")).getPixel((locationx + 650) / 2 - 3 + 3, (locationy + 625) / 2 - 5 + 4);
	}

	@Test
	public void topBarTogglesRoadWorksAccidentsAndTollGatesOnTheDownloadedMap() throws Exception {
		openTrafficMap();
		// Before any toggle the road-works point shows the plain map.
		assertColor(PLAIN_MAP, mark(-110, -116));
		topBar(0);
		assertColor(SHIGONG, mark(-110, -116));
		topBar(1);
		// Event 9002 in events.tsv sits at (-176, 18).
		assertColor(SHIGU, mark(-176, 18));
		topBar(2);
		// Gate 102 at (84, -94) gets a mark while gate 101 at (318, 50) does not; their rows
		// differ only in the last field.
		assertColor(C1R2, mark(84, -94));
		assertColor(PLAIN_MAP, mark(318, 50));
		// Toggling item 0 again removes the road-works mark but leaves the accident mark from item
		// 1.
		topBar(0);
		assertColor(PLAIN_MAP, mark(-110, -116));
		assertColor(SHIGU, mark(-176, 18));
	}

	@Test
	public void anEventWithoutCoordinatesGetsNoMark() throws Exception {
		// The two coordinate fields after the type are empty.
		write("events.tsv", "9003\t007001\t\t\t济青段施工\t\tK1\tK2\t2026-12-01 08:00\t\n");
		openTrafficMap();
		topBar(0);
		// (3, 4) is the same inner offset that mark() adds, taken at the bitmap's top-left corner.
		assertColor(PLAIN_MAP, ((Bitmap) field(map, "domainBitmap")).getPixel(3, 4));
	}

	@Test
	public void aTollGatesNameIsFoundByItsId() throws Exception {
		openTrafficMap();
		// Gate 102's name comes from gates.tsv, read through the app's DAO after the map screen
		// has loaded.
		assertEquals("潍坊收费站", new RoadModelDao(map).open().getTollgateNameBySID("102"));
	}

	@Test
	public void textsThatTheParserSplitsAtAnEntityAreKeptWhole() throws Exception {
		write("roads.tsv", "G20\tG20青银高速&连接线\tg20\n");
		write("nodes.tsv", "2001\tG20\t青岛&黄岛\t\tK0\t018001\t018001\t019001\t019001\tNO\tNO\tNO\tNO\n");
		write("gates.tsv", "101\t青岛&黄岛收费站\t318\t50\t018001\t018002\n");
		write("events.tsv", "9001\t007001\t-110\t-116\t路面维修&清扫\t封闭右侧车道\tK210\tK226\t2026-12-01 08:00\t\n");
		assertEquals("G20青银高速&连接线", ((RoadModel) ParsingXML.parsingXML(Const.XMLROADLIST, Const.SERVER_HOME + Const.SERVER_GETMAINROADLIST).get(0)).getRoadname());
		assertEquals("青岛&黄岛", CommonUtil.findRoadStatusByRoad(null, "G20").get(0).getStake());
		assertEquals("青岛&黄岛收费站", ((TollgateInfo) ParsingXML.parsingXML(Const.XMLEVENTLOCATION_TOLLGATEINFO, Const.SERVER_HOME + Const.SERVER_EVENTLOCATION_TOLLGATEINFO).get(0)).getName());
		assertEquals("青岛&黄岛收费站", CommonUtil.findUnOkTollGateinfoForWidget().get(0).getSid());
		assertEquals("路面维修&清扫", CommonUtil.findEventLocation().get(0).getSubject());
		// The partial start name matches only the node named with '&', listed under STARTLIST.
		List<RoadModel> starts = CommonUtil.findRoadIdByRoadName("青岛&黄", "青岛").get("STARTLIST");
		assertEquals(1, starts.size());
		assertEquals("青岛&黄岛", starts.get(0).getRoadname());
	}

	@Test
	public void whereAmIPinsTheLastKnownLocation() throws Exception {
		openTrafficMap();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(36.289068);
		here.setLongitude(118.64364);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// Robolectric's simulated location becomes the LocationManager's last known one.
		shadowOf(lm).simulateLocation(here);
		topBar(3);
		// The pin is expected at offset (0, 0), the map's centre.
		assertColor(TUDING, mark(0, 0));
	}

	@Test
	public void whereAmISaysWhenThereIsNoLocation() throws Exception {
		openTrafficMap();
		topBar(3);
		// With no simulated location, item 3 shows a toast instead of a pin.
		assertEquals("无法获取当前位置！", ShadowToast.getTextOfLatestToast());
	}
}
