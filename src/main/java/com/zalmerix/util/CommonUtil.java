/*
 * Static helpers for storage paths, image download and file caching, one-line HTTP lookups, server
 * queries parsed through ParsingXML, dialogs and app-wide activity tracking. getRootPath and
 * getAllPath choose between a memory layout and an SD-card layout from Const.SAVEFLAG and
 * Const.SAVEPATH. saveImage combines returnBitMap with getAllPath to fetch an image and store it
 * as a PNG. Query methods build URLs from Const endpoint paths and pass an XML type code to
 * ParsingXML. addActivity registers activities in Const.allActivity so that exitApp, reached
 * through promptExitApp, can finish them.
 */
package com.zalmerix.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.zalmerix.R;
import com.zalmerix.vo.EventLocation;
import com.zalmerix.vo.RoadModel;
import com.zalmerix.vo.RoadStatusModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class CommonUtil
{

	public static final String TAG = "CommonUtil";
	/**
	 * Holds only the most recently shown progress dialog, so closeDialog can dismiss that one
	 * alone.
	 */
	public static ProgressDialog progressDialog;

	// 创建文件夹
	public static void createFileOrDir(String imageName)
	{
		// The directory created is always the root from getRootPath, together with any missing
		// parent directories.
		File path = new File(getRootPath(imageName));
		if (!path.exists())
		{
			if (path.isFile())// 如果是文件，则文件夹也建立之
			{
				path.mkdir();
			} else
			{
				path.mkdirs();
			}
		}
	}

	// 判断SD卡是否存在
	public static boolean checkHaveSDCard()
	{
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	// 从SDCard读取图片
	public static Bitmap getImageFromSDCard(String imagePath)
	{
		// Any failure to open or decode the file is logged and yields null; decodeStream also
		// returns null for data it cannot decode.
		Bitmap d = null;
		// 获取文件输入流
		try
		{
			InputStream stream = new FileInputStream(new File(
					getAllPath(imagePath)));
			// 解码获取bitmap对象
			d = BitmapFactory.decodeStream(stream);
			stream.close();
		} catch (Exception e)
		{
			Log.v(TAG, "读写文件错误：" + e.getMessage());
		}
		return d;
	}

	// 下载图片
	public static boolean saveImage(Context context, String imagepath)
			throws IOException, URISyntaxException
	{
		boolean flag = false;
		// Example: imagepath "abc" requests SERVER_HOME + "/iphone/getImage?imageId=abc" and, with
		// SAVEFLAG 0, stores the result at SAVEPATH + "/data/com.zalmerix/abc.png".
		String url = Const.SERVER_HOME + Const.SERVER_GETIMAGEURL + imagepath;
		File file = new File(getAllPath(imagepath));
		{
			Bitmap bit = returnBitMap(imagepath, url);
			if (bit == null)
			{

				// A failed download deletes any file already stored for this image before
				// returning false.
				file.delete();
				return false;
			}
			FileOutputStream fos = new FileOutputStream(file);
			if (bit != null)
			{
				// 以png格式保存文件
				// 按照图片的格式进行保存，必须与获取时的格式一致
				if (bit.compress(Bitmap.CompressFormat.PNG, 100, fos))
				{
					// flag becomes true only when PNG compression succeeds, and the bitmap is
					// recycled only in that case.
					fos.flush();
					if (!bit.isRecycled())
						bit.recycle();
					flag = true;
				}
			}
			fos.close();

		}
		return flag;

	}

	public static void saveAnyPicTOSDCard(String imagepath, Bitmap bm)
			throws IOException
	{
		File file = new File(getAllPath(imagepath));
		// The file is created or truncated before the null check, so a null bitmap leaves an empty
		// file.
		FileOutputStream fos = new FileOutputStream(file);
		if (bm != null)
		{
			if (bm.compress(Bitmap.CompressFormat.PNG, 100, fos))
			{
				fos.flush();
			}
		}
		fos.close();

		// Recycles the caller's bitmap, so the caller must not draw it after this call.
		if (bm != null && !bm.isRecycled())
			bm.recycle();
	}

	public static String getAllPath(String imagepath)
	{
		String path;
		// SAVEFLAG 1 uses a zalmerix folder under SAVEPATH and any other value uses the data
		// folder. Example: SAVEPATH "/x", SAVEFLAG 1 and imagepath " a " give "/x/zalmerix/a.png".
		if (Const.SAVEFLAG == 1)
		{
			path = Const.SAVEPATH.trim() + "/zalmerix/" + imagepath.trim()
					+ ".png";
		} else
		{
			path = Const.SAVEPATH.trim() + "/data/com.zalmerix/"
					+ imagepath.trim() + ".png";
		}

		return path;
	}

	public static String getRootPath(String imagepath)
	{
		String path;

		// Uses the same two layouts as getAllPath but without a file name, so the result ends with
		// a slash.
		if (Const.SAVEFLAG == 1)
		{
			path = Const.SAVEPATH.trim() + "/zalmerix/";
		} else
		{
			path = Const.SAVEPATH.trim() + "/data/com.zalmerix/";
		}
		return path;
	}

	// 下载地图 （直接从url中获取文件）
	public static Bitmap returnBitMap(String imageName, String imageUrl)
	{
		Bitmap bm = null;
		try
		{
			URI myURL = new URI(imageUrl);
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet getMethod = new HttpGet(myURL);
			HttpResponse httpResponse = null;
			// 声明一个实体对象
			HttpEntity entity = null;
			InputStream instream = null;
			try
			{
				httpResponse = httpClient.execute(getMethod);
				entity = httpResponse.getEntity();
				if (entity != null)
				{
					// The body is wrapped in FlushedInputStream so that skips requested by the
					// decoder continue until the requested count or the end of the stream.
					instream = entity.getContent();
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// A sample size of 2 decodes at half width and half height, a quarter of the
					// pixels; a 1300x1250 image becomes 650x625.
					opts.inSampleSize = 2;
					// 使用流技术下载及保存图片
					bm = BitmapFactory.decodeStream(new FlushedInputStream(
							instream), null, opts);
				}
			} catch (Exception e)
			{
				// Request and decode errors are printed and leave bm null, and the finally block
				// still closes the stream and consumes the entity.
				e.printStackTrace();
			} finally
			{ // 释放链接
				if (instream != null)
					try
					{
						instream.close();
					} catch (IOException e)
					{
						e.printStackTrace();
					}
				if (entity != null)
					try
					{
						entity.consumeContent();
					} catch (IOException e)
					{
						e.printStackTrace();
					}

			}
		} catch (Exception e)
		{
			// Catches URI syntax errors from an invalid imageUrl, so every failure reaches the
			// caller as a null bitmap.
			e.printStackTrace();
		}
		return bm;
	}

	public static String getImageUpdateTimeFromWeb(String imageName)
			throws URISyntaxException, ClientProtocolException, IOException
	{
		String result = null;
		// imageName is appended as is, without URL encoding; network and URI errors propagate to
		// the caller.
		URI myURL = new URI(Const.SERVER_HOME + Const.SERVER_GETIMAGEUPDATETIME
				+ imageName);
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet getMethod = new HttpGet(myURL);
		HttpResponse httpResponse = null;
		// 声明一个实体对象
		HttpEntity entity = null;
		httpResponse = httpClient.execute(getMethod);
		entity = httpResponse.getEntity();
		if (entity != null)
		{
			InputStream instream = entity.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					instream));
			// Only the first line of the body is returned; the result is null when there is no
			// entity or the body is empty.
			result = reader.readLine();
			reader.close();
		}

		return result;

	}

	// 显示progressDialog
	public static void showDialog(Context context)
	{
		// Each call replaces the static reference, so an earlier dialog that is still showing can
		// no longer be closed through closeDialog.
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		progressDialog.setTitle(context.getResources().getText(
				R.string.waitDialog_title));
		progressDialog.setMessage(context.getResources().getText(
				R.string.waitDialog_message));
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	// 关闭progressDialog
	public static void closeDialog(Context context)
	{
		if (progressDialog != null)
		{

			progressDialog.dismiss();
		}
	}

	public static String findImageNameByRoadIdFromWeb(String imageName)
			throws URISyntaxException, ClientProtocolException, IOException
	{
		String result = null;
		// Follows the same pattern as getImageUpdateTimeFromWeb and returns the first body line
		// for the given road id.
		URI myURL = new URI(Const.SERVER_HOME
				+ Const.SERVER_GETIMAGENAMEBYROADID + imageName);
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet getMethod = new HttpGet(myURL);
		HttpResponse httpResponse = null;
		// 声明一个实体对象
		HttpEntity entity = null;
		httpResponse = httpClient.execute(getMethod);
		entity = httpResponse.getEntity();
		if (entity != null)
		{
			InputStream instream = entity.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					instream));
			result = reader.readLine();
			reader.close();
		}

		return result;
	}

	public static Map<String, ArrayList<RoadModel>> findRoadIdByRoadName(
			String start, String end) throws UnsupportedEncodingException
	{

		// Both values are trimmed and UTF-8 form-encoded, so start " A B " becomes start=A+B. The
		// endpoint path already ends in "?", so no separator is added. A null start or end throws
		// NullPointerException.
		String data = "start=" + URLEncoder.encode(start.trim(), "UTF-8")
				+ "&end=" + URLEncoder.encode(end.trim(), "UTF-8");

		Map<String, ArrayList<RoadModel>> map = ParsingXML
				.parsingXMLWithTwoList(Const.XMLROADID, Const.SERVER_HOME
						+ Const.SERVER_GETROADID_BYNAME + data);
		return map;
	}

	public static List<RoadStatusModel> findRoadStatusByStartAndEnd(
			Context context, String start, String end)
			throws UnsupportedEncodingException
	{

		// Starts with "&" because the endpoint path already carries a "?method=" query.
		String data = "&start=" + URLEncoder.encode(start.trim(), "UTF-8") + "&end=" + URLEncoder.encode(end.trim(), "UTF-8");
		List<RoadStatusModel> roadStatusList = ParsingXML.parsingXML(
				Const.XMLROADSTATUS, Const.SERVER_HOME
						+ Const.SERVER_GETROADSTATUS_BYSTARTANDEND + data);
		// Callers get an empty list instead of null when parsing yields nothing.
		if (roadStatusList == null)
		{
			roadStatusList = new ArrayList<RoadStatusModel>();
		}
		return roadStatusList;
	}

	public static List<RoadStatusModel> findRoadStatusByRoad(Context context,
			String roadid) throws UnsupportedEncodingException
	{

		// roadid is URL-encoded but not trimmed, unlike start and end in the methods above.
		List<RoadStatusModel> roadStatusList = ParsingXML.parsingXML(
				Const.XMLROADSTATUS, Const.SERVER_HOME
						+ Const.SERVER_GETROADSTATUS_BYROAD + URLEncoder.encode(roadid, "UTF-8"));
		if (roadStatusList == null)
		{
			roadStatusList = new ArrayList<RoadStatusModel>();
		}
		return roadStatusList;
	}

	public static List<EventLocation> findEventLocation()
	{
		// Never returns null, which the widget service relies on when it appends toll-gate entries
		// to this list.
		List<EventLocation> list = ParsingXML.parsingXML(
				Const.XMLEVENTLOCATION, Const.SERVER_HOME
						+ Const.SERVER_GETEVENTLOCATION);

		if (list == null)
		{
			list = new ArrayList<EventLocation>();
		}

		return list;

	}

	// 显示对话框（启动活动的标题，内容信息，按钮含义，上下文环境）
	public static void showDialog(String title, String message, String cancelmsg, Context context)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setNegativeButton(cancelmsg,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	public static Bitmap addMarkToImageMap(int x, int y, Bitmap img, Bitmap mark)
	{
		// An immutable source is copied into a mutable RGB_565 bitmap, which has no alpha channel.
		// Callers must use the returned bitmap, which may differ from img.
		if (!img.isMutable())
		{
			// 返回true，说明是图片可更改的，否则，则进行了复制图片操作
			img = img.copy(Bitmap.Config.RGB_565, true);
		}
		Paint p = new Paint();
		Canvas canvas = new Canvas(img);
		// mark is drawn with its top-left corner at (x, y) in img's pixel coordinates.
		canvas.drawBitmap(mark, x, y, p);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();

		return img;

	}

	public static List<EventLocation> findUnOkTollGateinfo()
	{
		List<EventLocation> list = ParsingXML
				.parsingXML(Const.XMLTOLLGATESTATUS, Const.SERVER_HOME
						+ Const.SERVER_GETUNOKTOLLGATEINFO);
		if (list == null)
		{
			list = new ArrayList<EventLocation>();

		}
		return list;
	}

	private static void exitApp(Context context)
	{
		// After this runs, Const.imageCache is null, so any later use needs it reassigned first.
		Const.imageCache.clear();
		Const.imageCache = null;
		// Finishes every registered activity and then empties the list.
		for (int i = 0; i < Const.allActivity.size(); i++)
		{
			Const.allActivity.get(i).finish();
		}
		Const.allActivity.clear();

	}

	public static void addActivity(Context context)
	{
		// Recreates the list if it is null. context must be an Activity, otherwise the cast throws
		// ClassCastException.
		if (Const.allActivity == null)
		{
			Const.allActivity = new ArrayList<Activity>();
		}
		Const.allActivity.add((Activity) context);
	}

	public static void promptExitApp(final Activity context)
	{
		AlertDialog.Builder ab = new AlertDialog.Builder(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		// The dialog body comes from the exitdialog layout; the cancel button has a null listener,
		// so it only closes the dialog.
		View msgview = inflater.inflate(R.layout.exitdialog, null);

		ab.setView(msgview);

		// 设置确定按钮的属性
		ab.setPositiveButton(R.string.app_exit_ok,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface arg0, int arg1)
					{
						arg0.dismiss();
						exitApp(context);
					}

				});
		// 设置取消按钮的属性
		ab.setNegativeButton(R.string.app_exit_cancle, null);
		ab.show();
	}

	public static List<EventLocation> findUnOkTollGateinfoForWidget()
	{
		// Widget variant of findUnOkTollGateinfo with its own endpoint and XML type. It never
		// returns null, which the widget service's merge depends on.
		List<EventLocation> list = ParsingXML
				.parsingXML(Const.XMLTOLLGATESTATUSFORWIDGET, Const.SERVER_HOME
						+ Const.SERVER_GETUNOKTOLLGATEFORWIDGET);
		if (list == null)
		{
			list = new ArrayList<EventLocation>();

		}
		return list;

	}

	// 判断名为name的服务是否已经开启
	public static boolean isServiceRunning(String name, Context context)
	{
		boolean ret = false;

		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		// Examines at most 30 running services as reported by the system, comparing exact fully
		// qualified class names.
		List<ActivityManager.RunningServiceInfo> info = am.getRunningServices(30);

		Iterator<ActivityManager.RunningServiceInfo> iter = info.iterator();

		while (iter.hasNext())
		{

			ActivityManager.RunningServiceInfo msg = iter.next();

			// The loop continues after a match, and ret stays true once set.
			if (msg.service.getClassName().equals(name))
			{
				ret = true;
			}
		}

		return ret;

	}

	// 宽大于高时返回1，否则返回0
	public static int ScreenOrient(Activity act)
	{
		act.getRequestedOrientation();
		int landscape = 1;
		int portrait = 0;
		int width = act.getWindowManager().getDefaultDisplay().getWidth();
		int height = act.getWindowManager().getDefaultDisplay().getHeight();
		// A square screen counts as portrait and returns 0.
		return width > height ? landscape : portrait;
	}

	/**
	 * Stream wrapper whose skip continues until n bytes are skipped or the end of the stream is
	 * reached.
	 */
	static class FlushedInputStream extends FilterInputStream
	{
		public FlushedInputStream(InputStream inputStream)
		{
			super(inputStream);
		}

		public long skip(long n) throws IOException
		{
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n)
			{
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				// A zero from the inner skip is ambiguous, so one byte is read: -1 means end of
				// stream, anything else counts as one skipped byte. Example: n = 100 with inner
				// skips of 60, then 0 plus a read byte, then 39 totals 100.
				if (bytesSkipped == 0L)
				{
					int b = read();
					if (b < 0)
					{
						break; // we reached EOF
					} else
					{
						bytesSkipped = 1; // we read one byte
					}
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}

}
