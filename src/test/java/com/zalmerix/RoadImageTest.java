/*
 * Walks from the main road list into the schematic screen, RoadImage, and checks what it draws
 * against the single-colour pictures that RoadTestCase puts on the server. The tests cover the
 * missing-picture dialog, the question about a newer schematic with its download and cancel
 * answers, and the node list a road opens. The tapRoad helper keeps the RoadList in a field so
 * that a test can check its adapter later. The show helper waits for RoadImage's private bitmap
 * field, which is filled off the main thread.
 */
package com.zalmerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.widget.GridView;

import com.zalmerix.util.CommonUtil;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoadImageTest extends RoadTestCase {

	private RoadList list;

	/** Starts the app, opens the main road list and taps the road at that position. */
	private Intent tapRoad(int position) throws Exception {
		RoadStatus app = startApp();
		((GridView) app.findViewById(R.id.GridView_toolbar)).performItemClick(null, 2, 2);
		list = next(app, RoadList.class);
		shadowOf(list.getListView()).performItemClick(position);
		return shadowOf(list).getNextStartedActivity();
	}

	private static RoadImage show(Intent intent) throws Exception {
		RoadImage image = start(RoadImage.class, intent);
		// waitFor keeps running the main looper, so results that the loading thread posts are
		// delivered before each check.
		waitFor(() -> field(image, "bitmap") != null);
		return image;
	}

	private static int shown(RoadImage image) {
		// Each server picture is one colour, so the centre pixel identifies it.
		return centerColor(image.findViewById(R.id.roadimageview));
	}

	@Test
	public void aRoadsSchematicIsDownloadedAndShown() throws Exception {
		assertColor(G20, shown(show(tapRoad(0))));
		assertEquals(3, list.getListAdapter().getCount());
	}

	@Test
	public void aRoadWithoutSchematicOrAnswerSaysSo() throws Exception {
		// No picture file named g3 is written, so after the rewrite below the server names a
		// picture for the road that it cannot send.
		Intent road = tapRoad(1);
		RoadImage image = start(RoadImage.class, road);
		waitFor(() -> "图片不存在，请重新选择！".equals(dialogMessage()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(image::isFinishing);

		// the server now names a picture for the road, but cannot send it
		write("roads.tsv", "G20\tG20青银高速\tg20\nG3\tG3京台高速\tg3\n");
		// dialogMessage reads only the latest dialog, so without the reset the next wait would
		// already pass on the dialog from the first start.
		ShadowAlertDialog.reset();
		start(RoadImage.class, road);
		waitFor(() -> "图片不存在，请重新选择！".equals(dialogMessage()));

		// breakData turns roads.tsv into a directory, so the server fails every read of it; the
		// screen is still expected to give the same message and leave the progress dialog hidden.
		breakData("roads.tsv");
		start(RoadImage.class, road);
		waitFor(() -> "图片不存在，请重新选择！".equals(dialogMessage()));
		assertFalse(CommonUtil.progressDialog.isShowing());
	}

	private RoadImage askAboutNewerSchematic(Intent road) throws Exception {
		show(road);
		// The picture is redrawn in NODE colour with a file time five minutes back, which gives
		// the server a different update time than the one from the first showing.
		image("g20", NODE, 5);
		RoadImage image = start(RoadImage.class, road);
		// Any dialog ends the wait, so the following assert decides whether it is the
		// newer-schematic question.
		waitFor(() -> dialogMessage() != null);
		assertEquals("检测到新示意图，是否下载？", dialogMessage());
		return image;
	}

	@Test
	public void downloadShowsTheNewerSchematic() throws Exception {
		RoadImage image = askAboutNewerSchematic(tapRoad(0));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The new picture arrives on a thread, so this polls; sameColor tolerates small drawing
		// differences.
		waitFor(() -> sameColor(NODE, shown(image)));
	}

	@Test
	public void aNewerSchematicThatCannotBeHadIsNotShownAsLoaded() throws Exception {
		RoadImage image = askAboutNewerSchematic(tapRoad(0));
		// The picture is deleted after the question is asked, so the download that the positive
		// button starts fails.
		Files.delete(DATA.resolve("images/g20.png"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "图片不存在，请重新选择！".equals(dialogMessage()));
		// RoadImage's inner-class threads are joined so the assertions below see their final state
		// and not a state from partway through.
		joinThreadsOf(RoadImage.class);
		assertNull(field(image, "bitmap"));
		assertColor(Color.WHITE, shown(image));
	}

	@Test
	public void cancelKeepsTheOldSchematic() throws Exception {
		RoadImage image = askAboutNewerSchematic(tapRoad(0));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> field(image, "bitmap") != null);
		assertColor(G20, shown(image));
	}

	@Test
	public void aRoadsNodesAreFetchedOnceAndOpenTheirSchematic() throws Exception {
		RoadImage road = show(tapRoad(0));
		((GridView) road.findViewById(R.id.GridView_toolbar)).performItemClick(null, 3, 3);
		// Toolbar item 3 on the schematic screen asks for NodeList; the same intent is started
		// again later to test reuse.
		Intent nodes = shadowOf(road).getNextStartedActivity();
		NodeList list = start(NodeList.class, nodes);
		// The node rows arrive asynchronously; three matches the three nodes written to nodes.tsv.
		waitFor(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == 3);
		shadowOf(list.getListView()).performItemClick(0);
		assertEquals(3, list.getListAdapter().getCount());
		// Row 0 is node 2001, the only node with a picture, n2001, drawn in NODE colour.
		assertColor(NODE, shown(show(shadowOf(list).getNextStartedActivity())));

		// With the server's node file now empty, the second screen still has three rows right
		// after start, with no wait, so they come from the first fetch.
		write("nodes.tsv", "");
		NodeList again = start(NodeList.class, nodes);
		assertEquals(3, again.getListAdapter().getCount());
	}

	@Test
	public void nodesThatCouldNotBeFetchedAreAskedForAgain() throws Exception {
		RoadImage road = show(tapRoad(0));
		((GridView) road.findViewById(R.id.GridView_toolbar)).performItemClick(null, 3, 3);
		Intent nodes = shadowOf(road).getNextStartedActivity();
		// The rows are saved first so they can be restored once the failure has been seen.
		String rows = new String(Files.readAllBytes(DATA.resolve("nodes.tsv")), StandardCharsets.UTF_8);
		breakData("nodes.tsv");
		NodeList failed = start(NodeList.class, nodes);
		waitFor(() -> failed.getListAdapter() != null);
		assertEquals(0, failed.getListAdapter().getCount());
		assertEquals("网络状况欠佳，请稍后再试！", ShadowToast.getTextOfLatestToast());

		// Files.delete removes the empty directory that breakData left, and the third start must
		// fetch again and get all three rows.
		Files.delete(DATA.resolve("nodes.tsv"));
		write("nodes.tsv", rows);
		NodeList again = start(NodeList.class, nodes);
		waitFor(() -> again.getListAdapter() != null && again.getListAdapter().getCount() == 3);
	}
}
