/*
 * Shows the top-level roads, the rows with no parent id, as a list of names read from the local
 * database, and opens a detail screen for the road the user taps, passing that road's id. The list
 * is built in renderListView from a cursor the activity manages, and it is rebuilt whenever a
 * started activity returns. The options menu starts one of two other screens or shows the exit
 * prompt, and the back key finishes this screen and starts the input screen.
 */
package com.zalmerix;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.zalmerix.dao.RoadModelDao;
import com.zalmerix.util.CommonUtil;

public class SearchByRoadList extends ListActivity {
	
	/**
	 * Request code for the detail screen, which the picture menu item also uses; onActivityResult
	 * does not check the code, so any returning activity triggers a reload.
	 */
	private static final int ACTIVITY_DETAILSTATUS = 1;
	/**
	 * Created on the first call to renderListView and closed in onDestroy; later calls reuse it,
	 * because open() only builds the helper once.
	 */
	private RoadModelDao mDbHelper;
	
	/**
	 * Cursor behind the list, whose row positions match the list positions that onListItemClick
	 * relies on.
	 */
	private Cursor mRMCursor;
	private static final String TAG = "SearchByRoadList";
	private Context context = this;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.gc();
        //将该Activity放入列表，方便之后的处理
        CommonUtil.addActivity(this);
        setContentView(R.layout.roadstatus_list);
        CommonUtil.showDialog(SearchByRoadList.this);
        renderListView();
        CommonUtil.closeDialog(context);
    }
    
	private void renderListView() {
		// On reloads the helper already exists and open() does nothing, so each reload only runs a
		// fresh query.
		if (mDbHelper == null) mDbHelper = new RoadModelDao(this);
		mDbHelper.open();
		// The query aliases roadid as _id, which SimpleCursorAdapter requires; startManagingCursor
		// ties the cursor to the activity's lifecycle.
		mRMCursor = mDbHelper.getAllRoads();
		startManagingCursor(mRMCursor);
		
		// Binds the roadname column to the row's roadname text view, so each row shows only the
		// name.
		String[] from = new String[] { RoadModelDao.ROADNAME };
        int[] to = new int[] { R.id.roadname };
        
        // Now create an array adapter and set it to display using our row
        SimpleCursorAdapter adapter =
            new SimpleCursorAdapter(SearchByRoadList.this, R.layout.roadstatus_row, mRMCursor, from, to);
        this.setListAdapter(adapter);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Moves the shared cursor to the tapped row; column 0 is roadid under its _id alias, and
		// it is sent to the detail screen under the key ROADID.
		mRMCursor.moveToPosition(position);
		
		Intent i = new Intent(SearchByRoadList.this,DetailStatus.class);
		Bundle mBundle = new Bundle();
		mBundle.putString("ROADID", mRMCursor.getString(0));
		i.putExtras(mBundle);
		startActivityForResult(i, ACTIVITY_DETAILSTATUS);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Runs a fresh query and sets a new adapter, whatever the request or result code, so
        // changes made on the other screen show up.
        renderListView();
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.menu, menu);
		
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
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean bool = false;
		// Each of the three handled items returns true to end processing; any other item goes to
		// the superclass, which decides the result.
		switch(item.getItemId())
		{
		case R.id.menu_picture:
			Intent i = new Intent(SearchByRoadList.this,RoadStatus.class);
	        startActivityForResult(i, ACTIVITY_DETAILSTATUS);
	        bool = true;
			break;
		case R.id.menu_roadstatus:
			Intent it = new Intent(SearchByRoadList.this,RoadStatusImage.class);
			// Request code 2 is not told apart from the others in onActivityResult.
			startActivityForResult(it,2);
			bool = true;
			break;
		case R.id.menu_quite:
			CommonUtil.promptExitApp(SearchByRoadList.this);
			bool = true;
			break;
		default:
			bool = super.onMenuItemSelected(featureId, item);
		}
		return bool;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDbHelper.close();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press counts, so repeats from holding the key are ignored; returning
		// false leaves every key event, including this one, unconsumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
        	this.finish();
        	Intent intent = new Intent(SearchByRoadList.this,com.zalmerix.RoadStatusInput.class);
			startActivityForResult(intent,0);
        }
		return false;
	}
	
}
