package com.zalmerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.zalmerix.plus.zoom.LongPressZoomListener;
import com.zalmerix.util.CommonUtil;
import com.zalmerix.util.Const;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import roadserver.RoadServer;

/**
 * Starts the stand-in server on the address that surefire gives the app, writes its data, and gives
 * every test a freshly started app (a mounted SD card, no state left by an earlier test).
 */
public abstract class RoadTestCase {

	/**
	 * The test server reads its data files and pictures from here.
	 */
	static final Path DATA = Paths.get("target/stub-data").toAbsolutePath();

	/**
	 * These are the colours of the server's pictures: the map, road G20 and node n2001.
	 */
	static final int MAP = 0xFFD2E1C8, G20 = 0xFFC8D7EB, NODE = 0xFFE1E1CD;

	@Before
	public void freshApp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Static fields outlive a test, so each one is reset to what a first start sees.
		Const.checkMap = new HashMap();
		Const.imageCache = new HashMap<String, Bitmap>();
		Const.allActivity = new ArrayList<Activity>();
		LongPressZoomListener.mMode = LongPressZoomListener.Mode.UNDEFINED;
		CommonUtil.progressDialog = null;
		setStatic(ChoseNodeList.class, "startOrEndFlag", "START");
		setStatic(ChoseNodeList.class, "roadmap", new HashMap());
		// Removes pictures that the app saved on the SD card in an earlier test.
		deleteAll(new File(Const.PIC_SDCARD_PATH, "zalmerix"));
		deleteAll(DATA.toFile());
		Files.createDirectories(DATA.resolve("images"));
		// G3 has no picture name, which makes it the road without a schematic.
		write("roads.tsv", "G20\tG20青银高速\tg20\nG3\tG3京台高速\t\n");
		write("nodes.tsv", "2001\tG20\t青岛\tn2001\tK0\t018001\t018001\t019001\t019001\tNO\tNO\tNO\tNO\n"
				+ "2006\tG20\t淄博\t\tK218\t018001\t018002\t019003\t019001\tYES\tNO\tNO\tNO\n"
				+ "2008\tG20\t济南\t\tK310\t018001\t018001\t019001\t019001\tNO\tNO\tNO\tNO\n");
		write("gates.tsv", "101\t青岛收费站\t318\t50\t018001\t018001\n102\t潍坊收费站\t84\t-94\t018001\t018002\n");
		write("events.tsv", "9001\t007001\t-110\t-116\t淄博段路面维修\t封闭右侧车道\tK210\tK226\t2026-12-01 08:00\t\n"
				+ "9002\t007002\t-176\t18\t莱芜段追尾\t清障中\tK168\tK170\t2026-12-10 07:30\t\n");
		image("00000000000", MAP, 0);
		image("g20", G20, 0);
		image("n2001", NODE, 0);
		// A system property, not a static field, so the server starts only once for every test
		// class in the JVM.
		if (System.getProperty("roadserver.running") == null) {
			// The port is taken from the server address that surefire gives the app.
			RoadServer.start(DATA, URI.create(System.getProperty("server.home")).getPort());
			System.setProperty("roadserver.running", "yes");
		}
	}

	static void write(String file, String rows) throws Exception {
		Files.write(DATA.resolve(file), rows.getBytes(StandardCharsets.UTF_8));
	}

	/** A picture on the server, in one colour; age in minutes gives it another update time. */
	static void image(String name, int color, int age) throws Exception {
		BufferedImage img = new BufferedImage(200, 160, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 160; y++) {
				img.setRGB(x, y, color);
			}
		}
		File f = DATA.resolve("images/" + name + ".png").toFile();
		ImageIO.write(img, "png", f);
		// For example, age 5 sets the file's time 300000 ms back. The long multiply keeps large
		// ages from overflowing.
		f.setLastModified(System.currentTimeMillis() - age * 60000L);
	}

	/** Starts the app at its launcher activity and waits for its download thread. */
	static RoadStatus startApp() throws Exception {
		RoadStatus app = start(RoadStatus.class, null);
		// The download has finished once the shown bitmap is the one cached under FIRSTPAGE.
		waitFor(() -> Const.imageCache.get("FIRSTPAGE") == app.bmp && app.bmp != null);
		return app;
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Starts the activity that the given one asked for, as the phone would. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return start(cls, intent);
	}

	/** Runs the main looper until the app's threads have done what the condition waits for. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Each round runs what the threads posted to the main looper, then sleeps so they can go
		// on. It fails after 15 seconds.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Waits for the threads that the screen of that class started, then runs what they left for the main looper. */
	static void joinThreadsOf(Class<?> screen) throws Exception {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Only threads of classes nested in the screen class count, such as its anonymous
			// Thread subclasses.
			if (t.getClass().getName().startsWith(screen.getName() + "$")) {
				t.join(15000);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Makes the stand-in server fail on every request that reads that data file. */
	static void breakData(String file) throws Exception {
		// A directory in place of the file makes reading it fail. Being empty, it can later be
		// removed with Files.delete.
		Files.delete(DATA.resolve(file));
		Files.createDirectory(DATA.resolve(file));
	}

	static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no dialog has been shown since the last reset.
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	/** The colour that the view shows at its centre. */
	static int centerColor(View view) {
		// The view must already be laid out; a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
	}

	static boolean sameColor(int expected, int actual) {
		// Alpha is ignored. For example, #C8D7EB against #CCD9E0 differs by 4 + 2 + 11 = 17 and
		// passes.
		return Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
				+ Math.abs(Color.blue(expected) - Color.blue(actual)) < 24;
	}

	static void assertColor(int expected, int actual) {
		// The mask drops alpha, so only RGB is printed.
		assertTrue(String.format("expected #%06X, was #%06X", expected & 0xFFFFFF, actual & 0xFFFFFF),
				sameColor(expected, actual));
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	static void deleteAll(File f) {
		File[] children = f.listFiles();
		// listFiles gives null for a plain file or a missing path, which ends the recursion.
		for (int i = 0; children != null && i < children.length; i++) {
			deleteAll(children[i]);
		}
		// The result is ignored, so a path that is already gone is not an error.
		f.delete();
	}
}
