/*
 * Runs a background loop that keeps a home-screen road-status widget cycling through event and
 * toll-gate entries fetched from the server. When onStart receives the update-all action, it
 * queues the ids of every instance of that widget. It then starts one worker thread under sLock,
 * but only if no thread is running and sWidgetEnabled is set. The thread reloads its entry list
 * about every 300 one-second ticks and pushes the next entry to the widget about every 10 ticks,
 * and it stops the service once sThreadRunning turns false. The static flags, lock and id queue
 * are shared by all instances and threads.
 */
package com.zalmerix.service;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.zalmerix.util.CommonUtil;
import com.zalmerix.vo.EventLocation;
import com.zalmerix.widget.RoadStatusWidget;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class SynRoadStatusServie extends Service implements Runnable
{
	private static final String TAG = "SynRoadStatusServie";

	public static final String ACTION_UPDATE_ALL = "com.xxxx.news.UPDATE_ALL";

	public static boolean sThreadRunning = false;
	public static boolean sWidgetEnabled = false;
	private static Object sLock = new Object();
	/**
	 * FIFO of widget ids that is only touched under sLock; ids are appended on each update-all
	 * request without any check, so duplicates are kept.
	 */
	private static Queue<Integer> sAppWidgetIds = new LinkedList<Integer>();

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	public static void updateAppWidgetIds(int[] appWidgetIds)
	{
		synchronized (sLock)
		{
			for (int appWidgetId : appWidgetIds)
			{
				sAppWidgetIds.add(appWidgetId);
			}
		}
	}

	/**
	 * Returns the oldest queued id and removes it, or 0 when the queue is empty.
	 */
	public static int getNextWidgetId()
	{
		synchronized (sLock)
		{
			int id;
			if (sAppWidgetIds.peek() == null)
			{
				id = 0;
			} else
			{
				id = sAppWidgetIds.poll();
			}

			return id;
		}

	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId)
	{
		super.onStart(intent, startId);

		if (intent != null && ACTION_UPDATE_ALL.equals(intent.getAction()))
		{
			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(this);
			ComponentName thisAppWidget = new ComponentName(this,
					RoadStatusWidget.class);
			int[] appWidgetIds = appWidgetManager
					.getAppWidgetIds(thisAppWidget);
			updateAppWidgetIds(appWidgetIds);
		}

		synchronized (sLock)
		{
			// Checking and setting the flag under sLock means concurrent onStart calls start at
			// most one worker thread.
			if (!sThreadRunning && sWidgetEnabled)
			{
				sThreadRunning = true;
				new Thread(this).start();
			}
		}
	}

	@Override
	public void run()
	{
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(SynRoadStatusServie.this);
		long time = 0;
		long changetime = 0;
		List<EventLocation> list = null;

		int num = -1;// 当前显示的list中数据的下标

		while (sThreadRunning)
		{
			try
			{
				Thread.sleep(1000);

				// Tick trace: the first pass has time 0 and loads the list, which is reloaded when
				// time reaches 300 and is reset to 0.
				if (time == 0 || time == 300)
				{// 每5分钟更新一次list中的值

					list = CommonUtil.findEventLocation();
					List<EventLocation> listTemp = CommonUtil
							.findUnOkTollGateinfoForWidget();
					for (int i = 0; listTemp != null && i < listTemp.size(); i++)
					{
						list.add(listTemp.get(i));
					}

					time = 0;
				}
				// With a 3-entry list, entries 0, 1 and 2 appear at ticks 0, 10 and 20. Tick 30
				// only resets num to -1 and shows nothing new, and entry 0 returns at tick 40.
				if (changetime == 0 || changetime == 10)
				{
					// 每10秒换一次页面
					if (++num < list.size())
					{
						RemoteViews update = RoadStatusWidget.updateAppWidget(
								this, list.get(num));
						if (update != null)
						{
							ComponentName thisWidget = new ComponentName(this,
									RoadStatusWidget.class);
							appWidgetManager.updateAppWidget(thisWidget, update);
						}
					} else
					{
						num = -1;
					}
					changetime = 0;
				}
			} catch (InterruptedException e)
			{
				// An interrupted sleep is only printed; both counters below still advance and the
				// loop continues.
				e.printStackTrace();
			}
			changetime++;
			time++;
		}

		stopSelf();
	}

	class ChangeItems extends Thread
	{
		public void run()
		{

		}
	}

}
