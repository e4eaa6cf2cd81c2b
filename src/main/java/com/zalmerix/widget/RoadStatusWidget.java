/*
 * Links an app widget to a sync service and renders one event as widget text. onEnabled starts the
 * service and onDisabled stops it, through static flags on SynRoadStatusServie that both classes
 * share. onUpdate only passes the widget ids to that service. updateAppWidget formats an event
 * that has a subject, or otherwise its entry/exit status codes, and makes a tap open
 * RoadStatusImage.
 */
package com.zalmerix.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.zalmerix.R;
import com.zalmerix.RoadStatusImage;
import com.zalmerix.service.SynRoadStatusServie;
import com.zalmerix.util.Const;
import com.zalmerix.vo.EventLocation;

public class RoadStatusWidget extends AppWidgetProvider {
	private String tag = "RoadStatusWidget";

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {

	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		context.stopService(new Intent(
				Const.SERVICE_NAME).setPackage(context.getPackageName()));

		// Clearing the flags lets a later onEnabled pass its guard and start the service again.
		SynRoadStatusServie.sWidgetEnabled = false;
		SynRoadStatusServie.sThreadRunning = false;
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		// Guard stops a repeated enable from starting the service twice.
		if (!SynRoadStatusServie.sWidgetEnabled) {
			SynRoadStatusServie.sWidgetEnabled = true;
			SynRoadStatusServie.sThreadRunning = false;
			context.startService(
					new Intent(Const.SERVICE_NAME).setPackage(context.getPackageName()));
		}

	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		SynRoadStatusServie.updateAppWidgetIds(appWidgetIds);
	}

	public static RemoteViews updateAppWidget(Context context,
			EventLocation el) {
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.widget);
		
		
		StringBuffer sb = new StringBuffer();
		
		if (el.getSubject() != null) {
			// A subject whose trimmed length is over 12 is split: a 20-character subject shows
			// characters 0-11 after the label and the other 8 on the next line.
			if (el.getSubject().trim().length() > 12) {
				sb.append("标题: " + el.getSubject().substring(0, 12));
				sb.append("\n"
						+ el.getSubject()
								.substring(12)
						+ "\n");
			} else {
				sb.append("标题: " + el.getSubject() + "\n");
			}
			sb.append("开始时间: " + el.getStarttime() + "\n");
				String endtime = el.getEndtime();
				// A null, blank or literal "null" end time is shown as the unknown label.
				if(endtime == null || endtime.trim().length()==0 || endtime.equals("null")) {
					endtime="未知";
				}
				sb.append("结束时间: " + endtime + "\n");
			sb.append("开始桩号: " + el.getStartstake() + "\n");
			sb.append("结束桩号: " + el.getEndstake() + "\n");
		} else {
			sb.append("名称: " + el.getSid() + "\n");
			String type = el.getEventType();
			// eventType needs at least 12 characters, the first six for entry and the next six for
			// exit; a shorter value throws.
			String entryStatus = type.substring(0, 6);
			String exitStatus = type.substring(6, 12);
			if (entryStatus != null && exitStatus != null) {
				// Only these three codes add a label; any other code leaves the line empty but
				// still ends it.
				if ("018001".equals(entryStatus)) {
					sb.append("入口: 畅通");
				} else if ("018002".equals(entryStatus)) {
					sb.append("入口: 压车");
				} else if ("018003".equals(entryStatus)) {
					sb.append("入口: 关闭");
				}
				sb.append("\n");

				if ("018001".equals(exitStatus)) {
					sb.append("出口: 畅通");
				} else if ("018002".equals(exitStatus)) {
					sb.append("出口: 压车");
				} else if ("018003".equals(exitStatus)) {
					sb.append("出口: 关闭");
				}
				sb.append("\n");
			}
			
		}
		views.setTextViewText(R.id.weather_text, sb.toString());
		Intent detailIntent = new Intent(context, RoadStatusImage.class);
		PendingIntent pending = PendingIntent.getActivity(context, 0,
				detailIntent, 0);  
		views.setOnClickPendingIntent(R.id.widget, pending);
		return views;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
	}

}
