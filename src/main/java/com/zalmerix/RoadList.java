/*
 * Lists roads from the local database and opens a detail screen for the tapped one. renderListView
 * opens the DAO, queries every road and binds the "roadname" column to each row through a
 * SimpleCursorAdapter. It runs at creation, after any launched screen returns, and whenever the
 * handler gets a message, which also closes the progress dialog first. A tap moves the shared
 * cursor to the tapped row and passes that row as a serialized RoadModel to RoadImage. The options
 * menu switches to the other two screens or asks to exit, and onDestroy closes the DAO.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.zalmerix.dao.RoadModelDao;
import com.zalmerix.util.CommonUtil;
import com.zalmerix.vo.RoadModel;

public class RoadList extends ListActivity {

	/**
	 * Created on the first render and reopened on every later render; onDestroy closes it, and
	 * onCreate's render ensures it exists by then.
	 */
	private RoadModelDao mDbHelper;

	private Context context = this;

	/**
	 * Shared by the adapter and onListItemClick, so a list position is also a row position in this
	 * cursor.
	 */
	private Cursor mRMCursor;

	private static final int ACTIVITY_ROADIMAGE = 1;

	private static final String TAG = "RoadList";

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			CommonUtil.closeDialog(context);
			renderListView();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.roadstatus_list);
		System.gc();
		CommonUtil.addActivity(this);
		renderListView();
	}

	private void renderListView() {
		// 从数据库取道路情况列表
		if (mDbHelper == null) mDbHelper = new RoadModelDao(this);
		mDbHelper.open();
		mRMCursor = mDbHelper.getAllRoads();
		// 将得到的数据放入到ListView列表中
		if (mRMCursor != null && mRMCursor.getCount() != 0) {
			// Lets the activity manage this cursor's lifecycle along with its own.
			startManagingCursor(mRMCursor);
			String[] from = new String[] { "roadname" };
			int[] to = new int[] { R.id.roadname };
			SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
					R.layout.roadstatus_row, mRMCursor, from, to);
			setListAdapter(adapter);
		} else {
			// A null or empty cursor only shows a short toast and leaves any adapter set by an
			// earlier render in place.
			Toast.makeText(this,
					"网络状况欠佳，请稍后再试！",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Positions the cursor on the tapped row so cursorToRoadModel reads that row's columns.
		mRMCursor.moveToPosition(position);
		Intent i = new Intent(this, RoadImage.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("ROADMODEL", new RoadModel()
				.cursorToRoadModel(mRMCursor));
		i.putExtras(mBundle);
		startActivityForResult(i, ACTIVITY_ROADIMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Every returning screen, whatever its request or result code, triggers a fresh query so
		// the list shows the current table.
		renderListView();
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
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0, new ComponentName(this,
				RoadStatus.class), null, intent, 0, null);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean returnvalue = false;
		switch (item.getItemId()) {
		case R.id.menu_picture:
			Intent i = new Intent(this, RoadStatus.class);
			startActivityForResult(i, ACTIVITY_ROADIMAGE);
			returnvalue = true;
			break;
		case R.id.menu_roadstatus:
			Intent i1 = new Intent(this, RoadStatusImage.class);
			// Request code 2 here and 1 for RoadStatus; onActivityResult treats both the same.
			startActivityForResult(i1, ACTIVITY_ROADIMAGE + 1);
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDbHelper.close();
	}
}
