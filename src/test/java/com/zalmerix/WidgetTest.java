/*
 * Places a RoadStatusWidget through Robolectric's widget manager and sends the provider its
 * enabled broadcast. The test then checks that the broadcast starts SynRoadStatusServie and runs
 * that service by hand. It waits until the widget's text shows the first event from events.tsv and
 * its click opens the traffic map. The HomeScreen shadow delivers updates made by provider name to
 * each placed widget id, so getViewFor sees them.
 */
package com.zalmerix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.zalmerix.service.SynRoadStatusServie;
import com.zalmerix.widget.RoadStatusWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WidgetTest.HomeScreen.class)
public class WidgetTest extends RoadTestCase {

	/** The phone's widget service: an update for a provider reaches each of its placed widgets. */
	@Implements(AppWidgetManager.class)
	public static class HomeScreen extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Forwards a provider-wide update to the id-based overload, with every widget id of
			// that provider.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	@Test
	public void thePlacedWidgetShowsTheServersEventsAndOpensTheTrafficMap() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppWidgetManager widgets = AppWidgetManager.getInstance(app);
		// the home screen's part: the widget placed, its provider enabled
		int id = shadowOf(widgets).createWidget(RoadStatusWidget.class, R.layout.widget);
		new RoadStatusWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
		Intent service = shadowOf(app).getNextStartedService();
		// The started intent is resolved through the package manager, so the assert checks the
		// service it reaches.
		assertEquals(SynRoadStatusServie.class.getName(),
				app.getPackageManager().resolveService(service, 0).serviceInfo.name);
		// Flags 0 and start id 1 start the service once.
		Robolectric.buildService(SynRoadStatusServie.class, service).create().startCommand(0, 1);
		try {
			// the service's thread sets the text before the tap's intent: wait for both
			waitFor(() -> shadowOf(widgets).getViewFor(id).findViewById(R.id.widget).hasOnClickListeners()
					&& ((TextView) shadowOf(widgets).getViewFor(id).findViewById(R.id.weather_text)).getText()
					.toString().startsWith("标题: 淄博段路面维修\n开始时间: 2026-12-01 08:00\n结束时间: 未知"));
			shadowOf(widgets).getViewFor(id).findViewById(R.id.widget).performClick();
			assertEquals(RoadStatusImage.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		} finally {
			// Sent in finally, so the provider is disabled even when an assertion fails.
			new RoadStatusWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		}
	}
}
