/*
 * Displays a road's diagram image in a zoomable view and keeps a local copy of it current.
 * onCreate wires the zoom control, touch listener and view to one shared zoom state, then starts a
 * worker thread. The worker resolves the image name, downloads it or checks it for updates, and
 * stores the result in the shared RoadModel. It reports back only through handler messages: 0
 * shows the image, 1 offers a newer version and 2 reports a missing image. A toolbar grid and an
 * options menu switch the zoom mode or open related screens.
 */
package com.zalmerix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.zalmerix.dao.RoadModelDao;
import com.zalmerix.plus.zoom.DynamicZoomControl;
import com.zalmerix.plus.zoom.ImageZoomView;
import com.zalmerix.plus.zoom.LongPressZoomListener;
import com.zalmerix.plus.zoom.LongPressZoomListener.Mode;
import com.zalmerix.util.CommonUtil;
import com.zalmerix.vo.RoadModel;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;

public class RoadImage extends Activity {
	private static final int ACTIVITY_NODELIST = 1;
	private static final int ACTIVITY_ROADSTATUS = 2;
	public final String TAG = "RoadImage";
	private Bitmap bitmap;
	private ImageZoomView mZoomView;
	private DynamicZoomControl mZoomControl;
	private LongPressZoomListener mZoomListener;
	private RoadModel rm;
	private Context context = this;
	private GridView toolbarGrid;
	private int[] menu_toolbar_image_array;
	private String[] menu_toolbar_name_array;
	private final int TOOLBAR_ITEM_ZOOM = 0;
	private final int TOOLBAR_ITEM_MOVE = 1;
	private final int TOOLBAR_ITEM_ROADSTATUS = 2;
	private final int TOOLBAR_ITEM_NODE = 3;
	
	/**
	 * The handler is created when the activity is constructed and is bound to that thread's
	 * looper. The worker's messages are therefore handled on the thread that owns the views, not
	 * on the worker.
	 */
	public Handler handler = new Handler(){
		public void handleMessage(Message msg){
			if(msg.what==0){
				// The previous bitmap is released before a new one is loaded, so repeated message
				// 0 (for example after a forced re-download) does not hold two images at once. The
				// isRecycled check stops a second recycle, which onDestroy could otherwise repeat.
				if(bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
					System.gc();
				}
				bitmap = CommonUtil.getImageFromSDCard(rm.getPicture());
				mZoomView.setImage(bitmap);
				CommonUtil.closeDialog(context);
			}else if(msg.what==1){
				CommonUtil.closeDialog(context);
				showDownloadDialog();
			}else if(msg.what==2){
				showNODialog();
			}
		}
	};
	
	public RoadImage() {
		System.gc();
	}
	
	private void initToolBarRes() {
		// getMenuAdapter pairs these two arrays by index, and the click switch reads a position as
		// one of the TOOLBAR_ITEM_ constants. Both arrays must keep the same length and the order
		// 0..3.
		menu_toolbar_image_array = new int[] { R.drawable.menu_zoom, R.drawable.menu_move, R.drawable.menu_shiyitu, R.drawable.menu_roadstatus};
		menu_toolbar_name_array = new String[] {getResources().getText(R.string.zoom_tb).toString(), getResources().getText(R.string.move_tb).toString(), getResources().getText(R.string.roadstatus_tb).toString(), getResources().getText(R.string.nodeinfo_tb).toString()};
	}
	
	private void regToolBar() {
		toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);
		toolbarGrid.setSelector(R.drawable.toolbar_menu_item);
		toolbarGrid.setBackgroundResource(R.drawable.toolbar_menu_release);
		toolbarGrid.setNumColumns(4);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setVerticalSpacing(10);
		toolbarGrid.setHorizontalSpacing(10);
		toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array,menu_toolbar_image_array));
		toolbarGrid.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// ZOOM assigns a static field on LongPressZoomListener, so it affects every
				// instance rather than only mZoomListener. MOVE only consumes the click.
				switch (position) {
				case TOOLBAR_ITEM_ZOOM:
					LongPressZoomListener.mMode = Mode.ZOOM;
					break;
				case TOOLBAR_ITEM_MOVE:
					break;
				case TOOLBAR_ITEM_ROADSTATUS:
					Intent i = new Intent(RoadImage.this, RoadStatusImage.class);
					startActivityForResult(i, ACTIVITY_ROADSTATUS);
					break;
				case TOOLBAR_ITEM_NODE:
					// The node list opens only when rm has no pid. rm is passed under the same
					// "ROADMODEL" key that onCreate reads.
					if(rm.getPid()==null){
						Intent intent = new Intent(RoadImage.this, NodeList.class);
						Bundle mBundle = new Bundle();
						mBundle.putSerializable("ROADMODEL", rm);
						intent.putExtras(mBundle);
						startActivityForResult(intent, ACTIVITY_NODELIST);
					}
					break;
				default:
					break;
				}
			}
		});
    }
	
	private SimpleAdapter getMenuAdapter(String[] menuNameArray,
			int[] imageResourceArray) {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		// The loop is bounded by the names array. An image array shorter than it throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < menuNameArray.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemImage", imageResourceArray[i]);
			map.put("itemText", menuNameArray[i]);
			data.add(map);
		}
		// The from-keys and to-ids match by position: "itemImage" fills item_image and "itemText"
		// fills item_text.
		return new SimpleAdapter(this, data,
				R.layout.item_menu, new String[] {
						"itemImage", "itemText" }, new int[] {
						R.id.item_image, R.id.item_text });

	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.gc();
		CommonUtil.addActivity(this);
		// The extra must be present, because rm is dereferenced later, both here and on the worker
		// thread, without a null check.
		rm = (RoadModel)getIntent().getSerializableExtra("ROADMODEL");
		setContentView(R.layout.roadstatus_image);
		mZoomControl = new DynamicZoomControl();
		mZoomListener = new LongPressZoomListener(getApplicationContext());
		mZoomListener.setZoomControl(mZoomControl);
		// Set ZoomListener as OnTouch listener for the
		// ImageZoomView
		mZoomView = (ImageZoomView)findViewById(R.id.roadimageview);
		// The view and the control share one zoom state object. The init drawable stays visible
		// until handler message 0 replaces it.
		mZoomView.setZoomState(mZoomControl.getZoomState());
		mZoomView.setImage(BitmapFactory.decodeResource(this.getResources(),R.drawable.init));
		mZoomView.setOnTouchListener(mZoomListener);
		mZoomControl.setAspectQuotient(mZoomView.getAspectQuotient());
		initToolBarRes();
		// The dialog opens before the thread starts and is closed from the handler. resetZoomState
		// runs straight after the thread starts, not after the image arrives.
		CommonUtil.showDialog(context);
		downloadPicWithThread(0);
		resetZoomState();
		regToolBar();
	}
	
	/**
	 * operatorFlag 0 checks an existing file for a newer version. Flag 1, sent from the download
	 * dialog, skips that check and downloads again.
	 */
	private void downloadPicWithThread(final int operatorFlag){

		Thread t = new Thread(){
			public void run(){
			try {
				// With no picture name, the name is looked up by road id. The literal
				// "CAN_NOT_FIND" result maps to message 2.
				if(rm.getPicture()==null){
					String imageName = CommonUtil.findImageNameByRoadIdFromWeb(rm.getRoadid());
					if("CAN_NOT_FIND".equals(imageName)){
						handler.sendEmptyMessage(2);
					}else{
						// The update time and name are set on rm first, but they reach the
						// database only if saveImage returns true.
						String updatetime = CommonUtil.getImageUpdateTimeFromWeb(imageName);
						rm.setUpdatetime(updatetime);
						rm.setPicture(imageName);
						boolean saved = false;
						try {
							saved = CommonUtil.saveImage(context, rm.getPicture());
						} catch (IOException e) {
							Log.v(TAG,"读写文件错误："+e.getMessage());
						} catch (URISyntaxException e) {
							Log.v(TAG,"URI语法异常："+e.getMessage());
						}
						// A failed save returns before the database write, so the name set above
						// stays only in memory.
						if(!saved){
							handler.sendEmptyMessage(2);
							return;
						}
						RoadModelDao mDbHelper = new RoadModelDao(context);
						mDbHelper.open();
						mDbHelper.updateRoadModel(rm);
						mDbHelper.close();
						handler.sendEmptyMessage(0);
					}
				}else{
					File file = new File(CommonUtil.getAllPath(rm.getPicture()));
					// The file exists and no re-download is forced. A remote time that differs
					// from rm's stored time is copied into rm, and message 1 lets the user choose.
					// Errors in this check are logged and fall through to message 0, which shows
					// the local copy.
					if(file.exists()&&operatorFlag != 1){
						//如果存在图片，则检查是否需要进行更新：检查更新图片逻辑
						try{
							String updatetime = CommonUtil.getImageUpdateTimeFromWeb(rm.getPicture());
							if(updatetime!=null && !updatetime.equals(rm.getUpdatetime())){
								rm.setUpdatetime(updatetime);
								handler.sendEmptyMessage(1);
								return;
							}
						} catch (ClientProtocolException e) {
							Log.v(TAG,"客户端协议异常："+e.getMessage());
							e.printStackTrace();
						} catch (URISyntaxException e) {
							Log.v(TAG,"URI语法异常："+e.getMessage());
							e.printStackTrace();
						} catch (IOException e) {
							Log.v(TAG,"读写文件错误："+e.getMessage());
							e.printStackTrace();
						}
						handler.sendEmptyMessage(0);
					}else{
						// This path runs when the file is missing or flag 1 forces a download. A
						// true result shows the image; false or an exception ends in message 2.
						try {
							boolean result = CommonUtil.saveImage(context, rm.getPicture());
							if(result){
								handler.sendEmptyMessage(0);
							}else{
								handler.sendEmptyMessage(2);
							}
						} catch (IOException e) {
							Log.v(TAG,"读写文件错误："+e.getMessage());
							handler.sendEmptyMessage(2);
						} catch (URISyntaxException e) {
							Log.v(TAG,"URI语法异常："+e.getMessage());
							handler.sendEmptyMessage(2);
						}
					}
				}
			} catch (ClientProtocolException e) {
				Log.v(TAG,"客户端协议异常："+e.getMessage());
				e.printStackTrace();
				handler.sendEmptyMessage(2);
			} catch (URISyntaxException e) {
				Log.v(TAG,"URI语法异常："+e.getMessage());
				e.printStackTrace();
				handler.sendEmptyMessage(2);
			} catch (IOException e) {
				Log.v(TAG,"读写文件错误："+e.getMessage());
				e.printStackTrace();
				handler.sendEmptyMessage(2);
			}
		}};
		t.start();
	}
	
	protected void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("检测到新示意图，是否下载？");
		builder.setTitle("提示");
		// Downloading starts a new worker with flag 1. The update time the worker placed in rm is
		// then written on this thread, right after the thread starts, so it is stored before the
		// download finishes.
		builder.setPositiveButton("下载", new android.content.DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			CommonUtil.showDialog(context);
			downloadPicWithThread(1);
			RoadModelDao mDbHelper = new RoadModelDao(context);
			mDbHelper.open();
			mDbHelper.updateUpdateTime(rm);
			mDbHelper.close();
		}
		});
		// Cancel shows the existing local file through message 0. rm keeps the newer update time
		// only in memory.
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				CommonUtil.showDialog(context);
				handler.sendEmptyMessage(0);
			}
		});
		builder.create().show();
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
    	getMenuInflater().inflate(R.menu.menu, menu);

        // Generate any additional actions that can be performed on the
        // overall list.  In a normal install, there are no additional
        // actions found here, but this allows other applications to extend
        // our menu with their own actions.
        Intent intent = new Intent(null, getIntent().getData());
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        menu.addIntentOptions(
                Menu.CATEGORY_ALTERNATIVE, 0, 0,
                new ComponentName(this, RoadStatus.class), null, intent, 0, null);
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item){
		boolean flag = true;
		switch(item.getItemId()){
		case R.id.menu_picture:
			Intent i = new Intent(RoadImage.this, RoadStatus.class);
			// This uses the ACTIVITY_NODELIST request code even though it opens RoadStatus.
			startActivityForResult(i, ACTIVITY_NODELIST);
			break;
		case R.id.menu_roadstatus:
			Intent j = new Intent(RoadImage.this, RoadStatusImage.class);
			startActivityForResult(j, ACTIVITY_ROADSTATUS);
			break;
		case R.id.menu_quite:
			CommonUtil.promptExitApp(RoadImage.this);
			break;
		default:
			// Unrecognised item ids are passed to the framework, and its result is returned.
			flag = super.onMenuItemSelected(featureId, item);
		}
		return flag;
	}
	
	private void showNODialog() {
		// The loading dialog is closed first. Pressing the close button ends the activity.
		CommonUtil.closeDialog(context);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("图片不存在，请重新选择！");
		builder.setTitle("提示");
		builder.setPositiveButton("关闭", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				RoadImage.this.finish();
			}
		});
		builder.create().show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After recycling, the touch listener and the zoom state's observers are detached, so the
		// state no longer refers back to the view.
		if(bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
		if(mZoomView!=null){
			mZoomView.setOnTouchListener(null);
			mZoomControl.getZoomState().deleteObservers();		
		}
	}

	private void resetZoomState() {
		// Pan 0.5 on both axes centres the image and zoom 1 shows it unscaled. The state's
		// observers are then notified.
		mZoomControl.getZoomState().setPanX(0.5f);
		mZoomControl.getZoomState().setPanY(0.5f);
		mZoomControl.getZoomState().setZoom(1f);
		mZoomControl.getZoomState().notifyObservers();
	}
}
