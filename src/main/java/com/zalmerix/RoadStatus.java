/*
 * Shows a zoomable road network image and keeps it current from the server. onCreate picks SD card
 * or internal storage as the save path and shows the "FIRSTPAGE" bitmap from the static
 * Const.imageCache, or else the stored file, or else a bundled drawable. It then starts a worker
 * thread. That thread fills the road table once per process, compares the server's update time for
 * FIRSTPICNAME with the stored row, and downloads the image when they differ. It then loads the
 * file into bmp and messages the handler, which shows bmp and caches it. A four-item toolbar grid
 * sets the zoom mode or opens the road list and road status screens.
 */
package com.zalmerix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.ZoomControls;

import com.zalmerix.dao.RoadModelDao;
import com.zalmerix.plus.zoom.DynamicZoomControl;
import com.zalmerix.plus.zoom.ImageZoomView;
import com.zalmerix.plus.zoom.LongPressZoomListener;
import com.zalmerix.util.CommonUtil;
import com.zalmerix.util.Const;
import com.zalmerix.util.ParsingXML;
import com.zalmerix.vo.RoadModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RoadStatus extends Activity {

	public final String TAG = "RoadStatus";

	private final int ACTIVITY_ROADLIST = 0;

	private final int ACTIVITY_ROADSTATUS = 1;

	/**
	 * Used both as the image's name in storage and as the road id of the row that holds its update
	 * time.
	 */
	private final String FIRSTPICNAME = "00000000000";

	ZoomControls zoomController;

	private ImageZoomView mZoomView;

	private LongPressZoomListener mZoomListener;

	private DynamicZoomControl mZoomControl;

	private RoadModelDao mDbHelper;

	private final static float TARGET_HEAP_UTILIZATION = 0.60f;

	/**
	 * Written by the worker thread and read by the handler, onPause and onDestroy; it stays null
	 * until a load succeeds.
	 */
	public Bitmap bmp;

	private int[] menu_toolbar_image_array;

	private String[] menu_toolbar_name_array;

	private GridView toolbarGrid;

	// 工具条菜单项
	private final int TOOLBAR_ITEM_ZOOM = 0; // Zoom

	private final int TOOLBAR_ITEM_MOVE = 1; // Move

	private final int TOOLBAR_ITEM_SHIYI = 2; // Shiyi

	private final int TOOLBAR_ITEM_ROADSTATUS = 3; // Road Status

	/**
	 * The two arrays are parallel, and their order must match the TOOLBAR_ITEM positions tested in
	 * the grid's click handler.
	 */
	private void initToolBarRes() {
		menu_toolbar_image_array = new int[] { R.drawable.menu_zoom,
				R.drawable.menu_move, R.drawable.menu_shiyitu,
				R.drawable.menu_roadstatus };
		menu_toolbar_name_array = new String[] {
				getResources().getText(R.string.zoom_tb).toString(),
				getResources().getText(R.string.move_tb).toString(),
				getResources().getText(R.string.mainroad_tb).toString(),
				getResources().getText(R.string.roadstatus_tb).toString() };
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.gc();
		// The dialog this may show does not block, so creation goes on with or without a network.
		CheckNetwork();
		CommonUtil.addActivity(this);
		setContentView(R.layout.main);
		// 设置映像缩放控制器参数
		mZoomControl = new DynamicZoomControl();
		mZoomListener = new LongPressZoomListener(getApplicationContext());
		mZoomListener.setZoomControl(mZoomControl);
		// Get the ImageZoomView for basic user controls/interaction
		mZoomView = (ImageZoomView) findViewById(R.id.imview);
		mZoomView.setZoomState(mZoomControl.getZoomState());
		
		// 得到存储位置
		if(CommonUtil.checkHaveSDCard()){
			// SAVEPATH and SAVEFLAG are static, so this choice applies to the whole process, not
			// just this screen.
			Const.SAVEPATH = Const.PIC_SDCARD_PATH;
			Const.SAVEFLAG = 1;
		}else{
			Const.SAVEPATH = Const.PIC_MEMORY_PATH;
			Const.SAVEFLAG = 0;
		}
		// 检测文件夹是不是存在
		CommonUtil.createFileOrDir(Const.SAVEPATH);

		// 启动画面时检查imageCache是不是空的,为空即生成一个HashMap
		if (Const.imageCache == null) {
			// The static cache outlives this activity, so it is created once per process and
			// reused by later launches.
			Const.imageCache = new HashMap<String, Bitmap>();
		}
		// 取出缓存
		Bitmap imageCache = Const.imageCache.get("FIRSTPAGE");
		Log.v(TAG, "-----------imageCache: " + imageCache);
		Log.v(TAG, "-----------imageCacheSize: "
				+ Const.imageCache.keySet().size());
		// 启动线程
		downloadPicWithThread();
		// 如果有缓存，就用缓存，并启动线程在后台运行，到需要更新处理同时
		if (imageCache != null) {
			// 不是废弃图片
			if (!imageCache.isRecycled()) {
				// A live cached bitmap is shown at once; the worker thread may replace it later
				// through the handler.
				mZoomView.setImage(imageCache);
				Log.v(TAG, "-----------读取缓存图片" + imageCache.isRecycled());
			} else {
				// 废弃的图片从本地读取
				Bitmap tempbitmap = CommonUtil.getImageFromSDCard(FIRSTPICNAME);
				// onDestroy recycles bmp after the handler has cached it, so a later launch can
				// find a recycled entry; the stored file is read instead and takes its place in
				// the cache.
				mZoomView.setImage(tempbitmap);
				Const.imageCache.remove("FIRSTPAGE");
				Const.imageCache.put("FIRSTPAGE", tempbitmap);
				Log.v(TAG, "-----------读取本地图片" + imageCache.isRecycled());
			}
		} else {
			// With no cache entry, the stored file is tried first and the bundled drawable is the
			// fallback, so an image is up before the worker answers.
			Bitmap tempbm = CommonUtil.getImageFromSDCard(FIRSTPICNAME);
			Log.v(TAG, "-----------------缓存为空，则读本地图片，结果为"+tempbm);
			if (tempbm == null) {
				tempbm = BitmapFactory.decodeResource(getResources(),
						R.drawable.roadnet);
			}
			Const.imageCache.put("FIRSTPAGE", tempbm);
			mZoomView.setImage(tempbm);
			Log.v(TAG, "-----------读取网络图片" + tempbm);
		}

		mZoomView.setOnTouchListener(mZoomListener);
		mZoomControl.setAspectQuotient(mZoomView.getAspectQuotient());
		// 初始化工具条
		initToolBarRes();
		resetZoomState();
		// 注册工具条
		regToolBar();
	}

	private void downloadPicWithThread() {
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					// 先添加道路到ROADSTABLE，记录这一操作用过了
					if (Const.checkMap == null) {
						Const.checkMap = new HashMap<String, String>();
					}
					if (!Const.checkMap.containsKey("updateMainRoadList")) {
						updateMainRoadList();
						// 记录这一操作已经做过了
						Const.checkMap.put("updateMainRoadList",
								"updateMainRoadList");
					}
					// A new DAO replaces the one updateMainRoadList created and closed.
					mDbHelper = new RoadModelDao(RoadStatus.this);
					mDbHelper.open();
					RoadModel rm = new RoadModel();
					// 从服务器上获取最后更新日期，判断数据库ROADS_TABLE表里面的信息是否过期，如果表里面没有或者已经过期的话，就需要进行更新，如果没有过期的话，就什么也不用做
					String time = CommonUtil
							.getImageUpdateTimeFromWeb(FIRSTPICNAME);
					// 对比下，如果不一样，则更新
					RoadModel tempModel = mDbHelper
							.findRoadByID(FIRSTPICNAME);
					// 判断是否要更新。1：如果表里面没有数据。2：表里面已经过期的话
					if ((tempModel == null)
							|| (tempModel != null && !tempModel.getUpdatetime()
									.equals(time))) {
						// Downloads when no row exists or the stored time differs. For example,
						// stored "A" with server "B" downloads and updates the row, while equal
						// times go straight to reading the stored file. A null server time never
						// equals the stored string, so it downloads too.
						try {
							// The row is written only after saveImage returns, so a failed
							// download keeps the old time and is retried on the next launch.
							CommonUtil.saveImage(RoadStatus.this, FIRSTPICNAME);
							rm.setRoadid(FIRSTPICNAME);
							rm.setUpdatetime(time);
							// 新建或者更新最近的一条数据
							if (tempModel == null)
								mDbHelper.createRoadModel(rm);
							else
								mDbHelper.updateUpdateTime(rm);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Reads the file whether or not a download happened; bmp stays null if this
					// fails.
					bmp = CommonUtil.getImageFromSDCard(FIRSTPICNAME);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					mDbHelper.close();
				}
				// Sent after the try block, so the handler also runs after a failed attempt, where
				// it ignores a null bmp.
				handler.sendEmptyMessage(0);
			}
		};
		t.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menu, menu);

		// Generate any additional actions that can be performed on the
		// overall list. In a normal install, there are no additional
		// actions found here, but this allows other applications to extend
		// our menu with their own actions.
		Intent intent = new Intent(null, getIntent().getData());
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(
				this, RoadStatus.class), null, intent, 0, null);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean returnvalue = false;
		switch (item.getItemId()) {
		case R.id.menu_picture:
			Intent i = new Intent(this, RoadList.class);
			startActivityForResult(i, ACTIVITY_ROADLIST);
			returnvalue = true;
			break;
		case R.id.menu_roadstatus:
			Intent i1 = new Intent(this, RoadStatusImage.class);
			startActivityForResult(i1, ACTIVITY_ROADSTATUS);
			returnvalue = true;
			break;
		case R.id.menu_quite:
			CommonUtil.promptExitApp(this);
			returnvalue = true;
			break;
		default:
			returnvalue = super.onMenuItemSelected(featureId, item);
			break;
		}
		return returnvalue;
	}

	/**
	 * Inserts each server road whose id is not yet in the table and leaves existing rows
	 * unchanged. Called from the worker thread; any parse or database exception goes to the
	 * caller.
	 */
	public void updateMainRoadList() throws Exception {
		mDbHelper = new RoadModelDao(this);
		mDbHelper.open();
		List<RoadModel> list = ParsingXML.parsingXML(Const.XMLROADLIST, Const.SERVER_HOME + Const.SERVER_GETMAINROADLIST);
		if (list != null && list.size() != 0) {
			for (int i = 0; i < list.size(); i++) {
				RoadModel rm = list.get(i);
				// 数据库里没有就新添，有就不重新下载了
				if (null == mDbHelper.findRoadByID(rm.getRoadid())) {
					// 新添一条记录
					mDbHelper.createRoadModel(rm);
				}
			}
		}
		mDbHelper.close();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 解除触摸监听和缩放状态的观察者
		if (mZoomView != null) {
			mZoomView.setOnTouchListener(null);
			// Removes every observer from the shared zoom state so that the state stops referring
			// to this screen's view.
			mZoomControl.getZoomState().deleteObservers();
		}
		if (bmp != null && !bmp.isRecycled()) {
			// This bitmap may be the one the handler put in the static cache; onCreate checks
			// isRecycled to deal with that.
			bmp.recycle();
			System.gc();
		}
	}

	/** Reset zoom state to match bitmap */
	private void resetZoomState() {
		// Pan 0.5 on both axes is the center and zoom 1 the unzoomed scale; notifyObservers then
		// passes these values to the state's observers.
		mZoomControl.getZoomState().setPanX(0.5f);
		mZoomControl.getZoomState().setPanY(0.5f);
		mZoomControl.getZoomState().setZoom(1f);
		mZoomControl.getZoomState().notifyObservers();
	}

	@SuppressWarnings("deprecation")
	private void regToolBar() {
		toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);
		// 设置菜单Logo为透明背景
		toolbarGrid.setSelector(R.drawable.toolbar_menu_item);
		toolbarGrid.setBackgroundResource(R.drawable.toolbar_menu_release);
		// Four columns, so the four toolbar items share one row.
		toolbarGrid.setNumColumns(4);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setVerticalSpacing(10);
		toolbarGrid.setHorizontalSpacing(10);
		toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array,
				menu_toolbar_image_array));

		/** 监听菜单选项 **/
		toolbarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the clicked position, which lines up with the TOOLBAR_ITEM constants
				// through the array order set in initToolBarRes.
				switch (arg2) {
				// 由于放大是长按控制实现，所以这里什么都不做，如果有代码的话，由于长按的时候会把子代码片给执行，
				// 所以会有问题，只能这么处理
				case TOOLBAR_ITEM_ZOOM:
					// mMode is static, so this changes the mode for every LongPressZoomListener,
					// not only this screen's.
					LongPressZoomListener.mMode = LongPressZoomListener.Mode.ZOOM;
					break;
				// 由于移动是手试移动控制实现，所以这里什么都不做，原因同上
				case TOOLBAR_ITEM_MOVE:
					break;
				// 主道路列表
				case TOOLBAR_ITEM_SHIYI:
					Intent i = new Intent(RoadStatus.this, RoadList.class);
					startActivityForResult(i, ACTIVITY_ROADLIST);
					break;
				// 道路图片列表
				case TOOLBAR_ITEM_ROADSTATUS:
					Intent i1 = new Intent(RoadStatus.this,
							RoadStatusImage.class);
					startActivityForResult(i1, ACTIVITY_ROADSTATUS);
					break;
				}
			}
		});
	}

	/**
	 * Builds one map per menu name, paired with the image at the same index; the image array must
	 * be at least as long as the name array.
	 */
	private SimpleAdapter getMenuAdapter(String[] menuNameArray,
			int[] imageResourceArray) {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < menuNameArray.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemImage", imageResourceArray[i]);
			map.put("itemText", menuNameArray[i]);
			data.add(map);
		}
		return new SimpleAdapter(this, data,
				R.layout.item_menu, new String[] { "itemImage", "itemText" },
				new int[] { R.id.item_image, R.id.item_text });
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (Const.imageCache == null) {
			Const.imageCache = new HashMap<String, Bitmap>();
		}
		// Fills the cache only when it has no FIRSTPAGE entry and never overwrites one; bmp may
		// still be null here.
		if (Const.imageCache.get("FIRSTPAGE") == null) {
			Const.imageCache.put("FIRSTPAGE", bmp);
		}
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread, where the worker's bitmap can be shown; with a null bmp,
			// the current image and cache entry stay as they are.
			if (bmp != null) mZoomView.setImage(bmp);
			if (bmp != null && Const.imageCache != null) {
				Const.imageCache.remove("FIRSTPAGE");
				Const.imageCache.put("FIRSTPAGE", bmp);
				Log.v(TAG, "**********用bmp(全省路网图)替换图片缓存里的小图片完毕！");
			}
		}
	};

	/**
	 * Returns whether an active network is available. If none is, it shows a dialog whose confirm
	 * button opens the wireless settings screen through an explicit component and whose other
	 * button just closes it.
	 */
	private boolean CheckNetwork() {
		boolean flag = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info != null)
			flag = connectivityManager.getActiveNetworkInfo().isAvailable();
		if (!flag) {
			AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle("没有可用的网络")
					.setMessage("请开启GPRS或WIFI网络连接");
			b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// 跳转到网络设置界面
					Intent mIntent = new Intent("/");
					// 设置ComponentName参数1:package名称 参数2:界面
					ComponentName comp = new ComponentName(
							"com.android.settings",
							"com.android.settings.WirelessSettings");
					mIntent.setComponent(comp);
					mIntent.setAction("android.intent.action.VIEW");
					startActivity(mIntent);
				}
			}).setNeutralButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();
						}
					}).create();
			b.show();
		}
		return flag;
	}
}
