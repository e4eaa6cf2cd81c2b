package com.zalmerix;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The phone's part of starting the app: mounts the SD card, starts the launcher activity, lets its
 * download thread finish and saves a picture of the window. Run only by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		// The SD card is mounted before setup, because the activity starts with it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		RoadStatus activity = Robolectric.buildActivity(RoadStatus.class).setup().get();
		// This waits at most 8 seconds, and only while the main looper has nothing to run. It
		// stops once the download thread has posted its result.
		long end = System.currentTimeMillis() + 8000;
		while (System.currentTimeMillis() < end && shadowOf(Looper.getMainLooper()).isIdle()) {
			Thread.sleep(100);
		}
		// Runs what the download thread posted, so the saved picture shows it.
		shadowOf(Looper.getMainLooper()).idle();
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File("target/roadstatus.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved the screen to " + file);
	}
}
