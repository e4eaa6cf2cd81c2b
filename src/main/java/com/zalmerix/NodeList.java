/*
 * Lists the child roads of the road passed as ROADMODEL, reading them from the local RoadModelDao
 * database. The first time a parent id is seen in the process, a worker thread downloads its
 * children as XML from the server and inserts those not yet stored. Const.checkMap marks parents
 * already fetched, so later visits read only from the database. Picking a row opens RoadImage for
 * that child, and returning from it reloads the list.
 */
package com.zalmerix;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.zalmerix.dao.RoadModelDao;
import com.zalmerix.util.CommonUtil;
import com.zalmerix.util.Const;
import com.zalmerix.util.ParsingXML;
import com.zalmerix.vo.RoadModel;

import java.util.List;

/**
 * 
 *         显示此节点对应的子节点列表
 * 
 */
public class NodeList extends ListActivity {
	private static final String TAG = "NodeList";

	private static final int ACTIVITY_ROADIMAGE = 1;

	private RoadModelDao mDbHelper;
	private Cursor mRMCursor;
	private RoadModel roadmodel;
	private Context context = this;

	/**
	 * Runs after the fetch thread ends, whether it succeeded or not. The list is drawn from
	 * whatever the database holds, and a network warning appears if the parent is still unmarked
	 * in checkMap.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			CommonUtil.closeDialog(context);
			renderListView(roadmodel.getRoadid());
			if (Const.checkMap.get(roadmodel.getRoadid()) == null) {//没有取到
				Toast.makeText(context, "网络状况欠佳，请稍后再试！", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.gc();
		CommonUtil.addActivity(this);
		setContentView(R.layout.roadstatus_list);
		roadmodel = (RoadModel)this.getIntent().getSerializableExtra("ROADMODEL");		 
		
		//如果这个节点已经请求过,则直接加载
		if (Const.checkMap.get(roadmodel.getRoadid()) == null) {
		  CommonUtil.showDialog(this);
		  synNodeRoadList();
		} else {
			renderListView(roadmodel.getRoadid());
		}
		
	}

	private void synNodeRoadList() {
		Thread t = new Thread() {
			public void run() {
				try {
					updateNodeRoadList();
					// The parent is marked only after updateNodeRoadList returns, so a failed
					// download is retried on the next visit.
					Const.checkMap.put(roadmodel.getRoadid(),roadmodel.getRoadid());//取到之后才标识已经请求过
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(0);
			};
		};
		t.start();
	}

	private void renderListView(String pid) { 
		// The DAO is created once and reopened on each render. startManagingCursor ties each new
		// cursor to the activity lifecycle.
		if (mDbHelper == null) mDbHelper = new RoadModelDao(this);
		mDbHelper.open();
		mRMCursor = mDbHelper.getAllNodesByPid(pid);
		startManagingCursor(mRMCursor);

		String[] from = new String[] { "roadname" }; 
		int[] to = new int[] { R.id.roadname };  

		// Now create a cursor adapter and set it to display using our row
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
				R.layout.roadstatus_row, mRMCursor, from, to);
		setListAdapter(adapter);
	}

	 
	public void updateNodeRoadList() throws Exception {
		// Opens a local DAO, separate from the field, within this call. The finally block closes
		// it even if parsing or an insert throws.
		RoadModelDao mDbHelper = new RoadModelDao(this);
		mDbHelper.open();  
		try {
			// The request URL is the server home plus the child-list path with the parent road id
			// appended.
			List<RoadModel> list = ParsingXML.parsingXML(Const.XMLROADLIST,Const.SERVER_HOME + Const.SERVER_GETNODEROADLIST + roadmodel.getRoadid());

			for (int i = 0; i < list.size(); i++) {
				RoadModel rm = list.get(i);
			
				// Roads already stored under the same id are skipped, so repeated downloads add no
				// duplicates.
				if (mDbHelper.findRoadByID(rm.getRoadid()) == null) {
					mDbHelper.createRoadModel(rm);
				}
			}
		} finally {
			mDbHelper.close();
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The cursor row matches the clicked position because the adapter is built on this same
		// cursor.
		mRMCursor.moveToPosition(position);
		// 显示图片信息
		Intent i = new Intent(this, RoadImage.class); 
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("ROADMODEL", new RoadModel().cursorToRoadModel(mRMCursor));
		i.putExtras(mBundle);
		startActivityForResult(i, ACTIVITY_ROADIMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The list is rebuilt from a new cursor for any request or result code, including a
		// cancelled one.
		renderListView(roadmodel.getRoadid());
	}
	/**
	 * 创建菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);
		Intent intent = new Intent(null, getIntent().getData());
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);

		menu.addIntentOptions(android.view.Menu.CATEGORY_ALTERNATIVE, 0, 0,
				new ComponentName(this, RoadStatus.class), null, intent, 0,
				null);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * 菜单的点击事件
	 */
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean ret = true;
		Intent i = null;
		// Same menu mapping as the other list screens, except that RoadStatus uses request code 1.
		switch (item.getItemId()) {
		case R.id.menu_picture:
			i = new Intent(this, RoadStatus.class);
			startActivityForResult(i, 1);
			break;
	      case R.id.menu_roadstatus:
	    	 i = new Intent(this, RoadStatusImage.class);
	         startActivityForResult(i,2); 
	        break;
		case R.id.menu_quite:
			CommonUtil.promptExitApp(this);
			break;
		default:
			ret = super.onMenuItemSelected(featureId, item);
			break;
		}
		return ret;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the DAO that renderListView keeps open.
		if (mDbHelper != null) mDbHelper.close();
	}
}
