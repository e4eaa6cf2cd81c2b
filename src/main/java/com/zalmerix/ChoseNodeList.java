/*
 * Runs a two-pass road picker: one pass lists start roads, a second instance of this same activity
 * lists end roads, and a click in the second pass opens DetailStatus with both road ids. The
 * passes share state through static fields. endlist carries the end candidates from the first pass
 * to the second, roadmap collects the chosen ids under "START" and "END", and startOrEndFlag
 * records which pass is showing. Each instance finishes itself in onPause, so the static fields,
 * not the back stack, link the passes.
 */
package com.zalmerix;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.zalmerix.util.CommonUtil;
import com.zalmerix.vo.RoadModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 选择起点终点的列表
 * 
 *
 */
public class ChoseNodeList extends ListActivity {
	private static final int ACTIVITY_ROADSTATUSINPUT = 1;
	private static final String TAG="ChoseNodeList"; 
	/**
	 * Chosen road ids keyed by "START" and "END". It is replaced by an empty map when a start pass
	 * begins and again after a pair is handed to DetailStatus.
	 */
	static Map roadmap  = new HashMap();
	
	/**
	 * Maps road name to road id for the rows on screen. If two roads share a name, the later id
	 * overwrites the earlier one, so both rows resolve to it.
	 */
	Map map = new HashMap();
	
	/**
	 * End candidates saved from the first pass's NODELISTEND extra. The second instance reads them
	 * because it is started without extras.
	 */
	static ArrayList<RoadModel> endlist;

	/**
	 * 用来标识当前选择的是什么节点,是起点还是终点
	 */
	private static String startOrEndFlag = "START";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.gc();
		CommonUtil.addActivity(this);
		renderListView();
	}

	private void renderListView() {  
		ArrayList<RoadModel> list = null;
		// With NODELISTSTART present this is the start pass. The flag is set to "END" because
		// onListItemClick files a click under the opposite key, so the click lands under "START".
		// Without the extra, endlist is shown and the click is filed under "END".
		if(this.getIntent().hasExtra("NODELISTSTART")){//输入画面打开的是起点列表,之后接着打开的是终点列表
		   Toast.makeText(ChoseNodeList.this, this.getResources().getString(R.string.chose_start), Toast.LENGTH_SHORT).show();	
		   list = (ArrayList<RoadModel>)this.getIntent().getSerializableExtra("NODELISTSTART");
		   endlist = (ArrayList<RoadModel>)this.getIntent().getSerializableExtra("NODELISTEND");
		   roadmap = new HashMap();
		   startOrEndFlag = "END";
		}else{
		   Toast.makeText(ChoseNodeList.this, this.getResources().getString(R.string.chose_end), Toast.LENGTH_SHORT).show();   
		   list = endlist;
		   startOrEndFlag = "START";
		}
		   List namelist = new ArrayList();
		   for(int i =0;i<list.size();i++){
			  String key = list.get(i).getRoadid();
			  String value = list.get(i).getRoadname();
			  map.put(value, key);
			  namelist.add(value);
		   } 
		
		   ArrayAdapter<String> adapter = 
	             new ArrayAdapter<String>(this,
	            		 android.R.layout.simple_list_item_1, namelist); 
		   
		   this.setListAdapter(adapter);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The clicked row's text is the road name, which map turns back into its id.
		String roadid = map.get(l.getItemAtPosition(position)).toString();	 
		roadmap.put("END".equals(startOrEndFlag) ? "START" : "END", roadid);//显示列表时标识已换成下一个要选的节点
		Intent i = null;
		// With only one id collected so far, the end pass opens as a new ChoseNodeList with no
		// extras.
		if(roadmap.size() < 2){
		  i = new Intent(this, ChoseNodeList.class);	
		}else{
		  String start = roadmap.get("START").toString();
		  String end = roadmap.get("END").toString();
		  
		  // When the same road is chosen for both ends, the user is warned and asked again for an
		  // end on this list. roadmap still holds both keys, so the next click overwrites END and
		  // is checked again.
		  if(start.equals(end)){
		    Toast.makeText(ChoseNodeList.this, this.getResources().getString(R.string.chose_message), Toast.LENGTH_SHORT).show(); 
		    Toast.makeText(ChoseNodeList.this, this.getResources().getString(R.string.chose_end), Toast.LENGTH_LONG).show();   
		    return;
		  }
		  
		  i = new Intent(this,DetailStatus.class);
	      Bundle mBundle = new Bundle();
	      mBundle.putString("START", start);
	      mBundle.putString("END", end);
	      // Reset so that a later start pass begins empty.
	      roadmap = new HashMap();
	      i.putExtras(mBundle);
		}
	    startActivityForResult(i,ACTIVITY_ROADSTATUSINPUT); 
	    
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

	        // Adds alternative-category entries for intents that resolve to RoadStatus to the
	        // inflated menu.
	        menu.addIntentOptions(android.view.Menu.CATEGORY_ALTERNATIVE, 0,0,
	                new ComponentName(this, RoadStatus.class), null,
	                intent, 0, null);
		return super.onCreateOptionsMenu(menu);
	}
	  /**
     * 菜单的点击事件
     */
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean ret = true;
        Intent i=null;  
        // menu_picture opens RoadStatus, menu_roadstatus opens RoadStatusImage, and menu_quite
        // asks CommonUtil to prompt for exit. Other ids fall through to the default handling.
        switch (item.getItemId()) {
	        case R.id.menu_picture:
	             i = new Intent(this, RoadStatus.class);
	             startActivityForResult(i,ACTIVITY_ROADSTATUSINPUT); 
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
    protected void onPause() {
    	super.onPause();
    	// Finishing on pause keeps picker screens off the back stack.
    	finish();
    }
}
