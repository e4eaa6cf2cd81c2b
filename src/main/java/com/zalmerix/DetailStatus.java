/*
 * Shows the status of highway sections as a list of text labels with up and down arrow images,
 * either between a chosen start and end road or for a single road id. onCreate reads the intent
 * extras, shows a progress dialog and starts a background thread that fills returnList through
 * CommonUtil. The thread then messages handler, which closes the dialog and builds the adapter
 * from getData on the UI thread. Pressing back reopens RoadStatusInput when no single road id was
 * given.
 */
package com.zalmerix;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SimpleAdapter;

import com.zalmerix.util.CommonUtil;
import com.zalmerix.util.MyViewBinder;
import com.zalmerix.vo.RoadStatusModel;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 显示路况信息,是被起点和终点的路况信息
 * 
 */
public class DetailStatus extends ListActivity {
	
	/**
	 * Written by the worker thread and read in renderListView after the handler message. It stays
	 * null if the lookup threw.
	 */
	private List<RoadStatusModel> returnList;
	
	/**
	 * Set only when the screen is opened with a ROADID extra. onKeyDown also uses it to decide
	 * whether to reopen RoadStatusInput.
	 */
	private String roadid;
	
	private Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.gc();
		CommonUtil.addActivity(this);
		String startRoadId = this.getIntent().getStringExtra("START");
		String endRoadId = this.getIntent().getStringExtra("END");
		roadid = this.getIntent().getStringExtra("ROADID");
		
		CommonUtil.showDialog(context);
		// A missing ROADID selects the start/end query, even when START and END are absent as
		// well.
		if(roadid == null){
	      requestData(startRoadId,endRoadId);
		}else{
		  requestDataByRoadId(roadid);	
		}
		getListView().setBackgroundColor(Color.rgb(0xee, 0xe8, 0xcd));
		getListView().setScrollingCacheEnabled(false);  
        getListView().setFadingEdgeLength(0);
	}
	

	private void requestDataByRoadId(final String roadid) {
		Thread t = new Thread(){
			public void run(){
			      try{
			        returnList = CommonUtil.findRoadStatusByRoad(context,roadid);
			      }catch(Exception e){
			    	  e.printStackTrace(); 
			      }
			      // The message is sent whether or not the lookup failed, so the dialog is always
			      // closed. A failure leaves returnList null, and no list is shown.
			      handler.sendEmptyMessage(0);
			};
		};
		t.start();
	}


	private void requestData(final String start, final String end) {   
		Thread t = new Thread(){
			public void run(){
			      try{
			        returnList = CommonUtil.findRoadStatusByStartAndEnd(context,start,end);
			      }catch(Exception e){
			    	  e.printStackTrace(); 
			      }
			      handler.sendEmptyMessage(0);
			};
		};
		t.start();
	}

	/**
	 * Created while the activity is constructed on the UI thread, so handleMessage runs there and
	 * may touch views.
	 */
	public Handler handler = new Handler(){
      public void handleMessage(Message msg) {
    	CommonUtil.closeDialog(context);
		renderListView();
      }
	};
	
	private void renderListView(){ 
		// Without data no adapter is set, so the list stays empty.
		if(returnList != null){
		  SimpleAdapter adapter = new SimpleAdapter(this, getData(),
                R.layout.roadstatus_detailstatus_row,
                new String[] {"roadname","leftimg","rightimg"}, 
                new int[] { R.id.rsdetail_roadname_id,
        		            R.id.rsdetail_leftimg_id,
        		            R.id.rsdetail_rightimg_id
                          });  
		  
		  // The binder is set because leftimg and rightimg may hold a decoded Bitmap rather than a
		  // drawable resource id.
		  adapter.setViewBinder(new MyViewBinder());
		  this.setListAdapter(adapter); 
		}
	}
	
	private List getData(){  
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		
		// The two mark bitmaps are decoded once per call. They are drawn onto the arrow image of
		// every row that needs a construction or accident mark.
		InputStream shigong_is = getResources().openRawResource(R.drawable.shigong);
		Bitmap shigongBitmap = BitmapFactory.decodeStream(shigong_is);
		
		InputStream shigu_is = getResources().openRawResource(R.drawable.shigu);
		Bitmap shiguBitmap = BitmapFactory.decodeStream(shigu_is);
		
 		for(int i =0;i<returnList.size();i++){
 		  RoadStatusModel rsm = returnList.get(i);
		  Map<String,Object> map= new HashMap<String,Object>();
          
		  StringBuffer sb = new StringBuffer();
		  // Each label starts with stake and pile. For example, stake "K10" and pile "500" give
		  // "K10(500)  ".
		  sb.append(rsm.getStake()+"(").append(rsm.getPile()+")  ");
		  
		  // Entry and exit text is added only when both codes are present. A code other than the
		  // three listed adds no text, but the separating space is still appended.
		  if(rsm.getEntryStatus()!=null && rsm.getExitStatus()!=null){
			  if("018001".equals(rsm.getEntryStatus())){
				  sb.append("入口:畅通");
			  }else if("018002".equals(rsm.getEntryStatus())){
				  sb.append("入口：压车");
			  }else if("018003".equals(rsm.getEntryStatus())){
				  sb.append("入口：关闭");
			  }
			  
			  sb.append(" ");
			  
			  if("018001".equals(rsm.getExitStatus())){
				  sb.append("出口:畅通");
			  }else if("018002".equals(rsm.getExitStatus())){
				  sb.append("出口:压车");
			  }else if("018003".equals(rsm.getExitStatus())){
				  sb.append("出口:关闭");
			  } 
		  }
		 
		  	  
          map.put("roadname",sb.toString());

          // Arrows start green. A status ending in "2" turns yellow and one ending in "3" turns
          // red, so "12" gives yellow, while null or any other ending stays green.
          int roadImageID_start = R.drawable.green_up; 
          int roadImageID_end = R.drawable.green_down;
          
          String start = rsm.getStatus_start();
          String end = rsm.getStatus_end();
          
          Log.v("--", "start:"+start+"  end:"+end);
          
          if(start!=null && start.endsWith("2"))
        	  roadImageID_start =R.drawable.yellow_up;   
          
          if(start!=null && start.endsWith("3"))
        	  roadImageID_start =R.drawable.red_up;    
          
          if(end!=null && end.endsWith("2"))
        	  roadImageID_end = R.drawable.yellow_down ;      
          
          if(end!=null && end.endsWith("3"))
        	  roadImageID_end = R.drawable.red_down;     
          
          Bitmap newbm = null;
          
          // Images are set only when both section ids exist; otherwise the row map has no leftimg
          // or rightimg key.
          if(rsm.getSectionEndId()!=null && rsm.getSectionStartId()!=null){ 
        	  
        	//判断地图中出现施工标志的情况
        	if("YES".equalsIgnoreCase(rsm.getHasCon_end())){
        	   
        		// The left image follows the end status with a down arrow. A construction flag
        		// takes precedence over an accident flag, and either mark is drawn at offset 10,10
        		// onto a freshly decoded arrow.
        		newbm = CommonUtil.addMarkToImageMap(10,10,
        				BitmapFactory.decodeStream(getResources().openRawResource(roadImageID_end)),
        				 shigongBitmap);
        		
        		map.put("leftimg",newbm);   
        		
        	}else if("YES".equalsIgnoreCase(rsm.getHasAcc_end())){
        		
        		newbm = CommonUtil.addMarkToImageMap(10,10,
        				BitmapFactory.decodeStream(getResources().openRawResource(roadImageID_end)),
        				shiguBitmap);
        		
        		map.put("leftimg",newbm);
        		
        	}else{
        		// With no mark, the drawable id itself is stored instead of a Bitmap.
        		map.put("leftimg",roadImageID_end);     
        	}
        	//判断地图中出现施工标志的情况
        	if("YES".equalsIgnoreCase(rsm.getHasCon_start())){
        		
        		// The right image makes the same choice for the start status, using an up arrow.
        		newbm =CommonUtil.addMarkToImageMap(10,10,
        				BitmapFactory.decodeStream(getResources().openRawResource(roadImageID_start)),
        				shigongBitmap);
        		
        		map.put("rightimg",newbm);
        		
        	}else if("YES".equalsIgnoreCase(rsm.getHasAcc_start())){
        		newbm =CommonUtil.addMarkToImageMap(10,10,
        				BitmapFactory.decodeStream(getResources().openRawResource(roadImageID_start)),
        				shiguBitmap);
        		map.put("rightimg",newbm);
        	}else{
        	   map.put("rightimg",roadImageID_start); 	
        	} 
          }
           
          list.add(map);
 		}
        
	    return list;
	 }
	 

    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);
		  Intent intent = new Intent(null, getIntent().getData());
	        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);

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
        switch (item.getItemId()) {
	        case R.id.menu_picture:
	             i = new Intent(this, RoadStatus.class);
	             startActivityForResult(i,1); 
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
    
    // 重写此按钮监听，返回主菜单
 	@Override
 	public boolean onKeyDown(int keyCode, KeyEvent event) {
 		// Only the first back event is acted on; auto-repeats are ignored.
 		if (keyCode == KeyEvent.KEYCODE_BACK
 				&& event.getRepeatCount() == 0) {
 			finish();
 			// Without a single road id, the screen was reached through the start and end pickers,
 			// which finished themselves. RoadStatusInput is therefore started again.
 			if(roadid==null || roadid.trim().length()==0){
 			  Intent i = new Intent(this, RoadStatusInput.class);
 			  startActivityForResult(i, 0);
 			}
 		}

 		// false is returned for every key, including back, so no event is marked as consumed here.
 		return false;
 	}
 	
 	
}
