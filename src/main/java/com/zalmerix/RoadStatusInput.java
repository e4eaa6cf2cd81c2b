/*
 * Collects a start and an end road name, looks up matching road segments on the server, and passes
 * both result lists to ChoseNodeList. A blank field gets a prompt dialog before any request is
 * made. Otherwise a progress dialog covers the lookup, which runs on a worker thread and reports
 * back on the UI thread. The reset button clears both fields, another button opens
 * SearchByRoadList, the options menu switches screens or asks to exit, and onPause finishes the
 * activity.
 */
package com.zalmerix;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.zalmerix.util.CommonUtil;
import com.zalmerix.vo.RoadModel;

import java.util.ArrayList;
import java.util.Map;

public class RoadStatusInput extends Activity {
	private static final String TAG = "RoadStatusInput";

	private Button queryButton;
	
	private Button resetButton;
	
	private EditText startText;
	
	private EditText endText;
	
	private Button queryByRoadButton;

	private Context context = this;

	private static final int ACTIVITY_CHOSENODELIST = 0;

	private static final int ACTIVITY_ROADLIST = 1;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.gc();
		CommonUtil.addActivity(this);
		setContentView(R.layout.input);
		
		// 取得控件
		startText = (EditText) findViewById(R.id.startpoint_info);
		endText = (EditText) findViewById(R.id.endpoint_info);
		queryButton = (Button) findViewById(R.id.query_ok);
		resetButton = (Button) findViewById(R.id.query_reset);
		queryByRoadButton = (Button) findViewById(R.id.query_road);
		
		// Hides the soft keyboard on any touch that reaches the window's root view; returning
		// false leaves the touch unconsumed.
		getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(startText.getWindowToken(), 0);
				return false;
			}
		});
		queryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Input is trimmed, so whitespace alone counts as empty; the start field is
				// checked before the end field.
				if (startText.getText().toString().trim().length() == 0) {
					CommonUtil.showDialog(getResources().getString(R.string.input_title),
							getResources().getString(R.string.input_message1),
							getResources().getString(R.string.input_btn),
							context);
				} else if (endText.getText().toString().trim().length() == 0) {
					CommonUtil.showDialog(getResources().getString(R.string.input_title),
							getResources().getString(R.string.input_message2),
							getResources().getString(R.string.input_btn),
							context);
				} else {
					// 1、从webService找到匹配的路段列表(在后台线程中取,不阻塞画面)
					final String start = startText.getText().toString().trim();
					final String end = endText.getText().toString().trim();
					// The progress dialog stays up until the UI-thread runnable closes it, on
					// success and on failure alike.
					CommonUtil.showDialog(context);
					new Thread() {
						public void run() {
							Map<String ,ArrayList<RoadModel>> found = null;
							try {
								// 从服务器端取节点列表
								found = CommonUtil.findRoadIdByRoadName(start, end);
							} catch (Exception e) {
								// An exception leaves found null, and the UI step reports that as
								// a network problem.
								e.printStackTrace();
							}
							// Copied into a final local so the Runnable can capture it.
							final Map<String ,ArrayList<RoadModel>> m = found;
							// Dialogs and activity starts must run on the main thread, so the
							// result is handled there.
							runOnUiThread(new Runnable() {
								public void run() {
									CommonUtil.closeDialog(context);
									if (m == null) {
										CommonUtil.showDialog(getResources().getString(R.string.input_title),"网络状况欠佳，请稍后再试！",getResources().getString(R.string.input_btn),context);
										return;
									}
									try {
										// A missing key yields null, which the checks below treat
										// like an empty list.
										ArrayList<RoadModel> liststart = m.get("STARTLIST");
										ArrayList<RoadModel> listend = m.get("ENDLIST");
										// 2、跳转到路段列表activity画面
										Intent i = new Intent(context, ChoseNodeList.class);
										Bundle mBundle = new Bundle();
										// The start list is checked first, so when both lists are
										// empty only the start message shows.
										if(liststart==null || liststart.size()==0){
											CommonUtil.showDialog(getResources().getString(R.string.input_title),getResources().getString(R.string.input_message3),getResources().getString(R.string.input_btn),context);
										}else if(listend==null || listend.size()==0){
											CommonUtil.showDialog(getResources().getString(R.string.input_title),getResources().getString(R.string.input_message4),getResources().getString(R.string.input_btn),context);
										}else{
											mBundle.putSerializable("NODELISTSTART", liststart);
											mBundle.putSerializable("NODELISTEND", listend);
											i.putExtras(mBundle);
											startActivityForResult(i, ACTIVITY_CHOSENODELIST);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}
					}.start();
				}
			}
		});
		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startText.setText("");
				endText.setText("");
			}
		});
		queryByRoadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, SearchByRoadList.class);
				startActivityForResult(i, ACTIVITY_ROADLIST);
			}
		});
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
			Intent i = new Intent(this, RoadStatus.class);
			// Request code 1 here and 2 for RoadStatusImage; this activity does not read results.
			startActivityForResult(i, ACTIVITY_ROADLIST);
			returnvalue = true;
			break;
		case R.id.menu_roadstatus:
			Intent i1 = new Intent(this, RoadStatusImage.class);
			startActivityForResult(i1, ACTIVITY_ROADLIST + 1);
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
	protected void onPause() {
		super.onPause();
		// Finishing on every pause closes this form as soon as another activity covers it,
		// including ChoseNodeList and SearchByRoadList, so the entered text is not kept.
		finish();
	}
}
