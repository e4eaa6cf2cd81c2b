/*
 * Shows a zoomable road-status map and draws marker icons onto it from event locations stored in a
 * local database. onCreate links the zoom control, listener and view, and picks a starting bitmap
 * from the shared Const.imageCache or the bundled resource. It starts a background refresh when
 * the SD-card copy is missing or at least five minutes old. That thread downloads and saves the
 * image, rewrites the event-location table and fills the tollgate table once, then messages
 * handler, which reloads the image from the SD card on the UI thread. Topbar taps toggle flags in
 * click_button_list, and drawPic rebuilds domainBitmap from the base image plus one addPic pass
 * per active flag.
 */
package com.zalmerix;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.zalmerix.dao.RoadModelDao;
import com.zalmerix.plus.zoom.DynamicZoomControl;
import com.zalmerix.plus.zoom.ImageZoomView;
import com.zalmerix.plus.zoom.LongPressZoomListener;
import com.zalmerix.plus.zoom.LongPressZoomListener.Mode;
import com.zalmerix.util.CommonUtil;
import com.zalmerix.util.Const;
import com.zalmerix.util.LocationUtil;
import com.zalmerix.util.ParsingXML;
import com.zalmerix.vo.EventLocation;
import com.zalmerix.vo.TollgateInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

public class RoadStatusImage extends Activity {

    private final String TAG = "RoadStatusImage";

    private static final int ACTIVITY_ROADINPUT = 1;
    private static final int ACTIVITY_SHIYITU = 2;

    /**
     * The activity itself, used for resources, intents and the DAOs, including from the download
     * thread.
     */
    private Context context = this;
    /**
     * PICX and PICY are the half-extents of the stored coordinate space. A coordinate c is drawn
     * at (c + PICX) * (width / 2) / PICX, so c = 0 lands at the image centre and c = PICX at the
     * right edge. With width 1300, wrate is 1.0 and c = 100 maps to pixel 750 before the -3
     * offset.
     */
    private float PICX = 650;
    private float PICY = 625;
    /**
     * addPic sends any flag starting with "0" to the event-type query; that covers SHIGONG_FLAG
     * and SHIGU_FLAG. CHURUKOU_FLAG does not start with "0" and goes to the tollgate query.
     */
    private final String SHIGONG_FLAG = "01";
    private final String SHIGU_FLAG = "02";
    private final String CHURUKOU_FLAG = "3";
    /**
     * Flags of the overlays currently switched on, in the order they were turned on. drawPic
     * toggles entries and ButtonTouchListener reads them. Either one creates the list lazily, so
     * it is null until the first tap.
     */
    private List click_button_list;

    private Button shigong_button;
    private Button shigu_button;
    private Button churukou_button;
    private Button rsdetail_button;

    /**
     * The bitmap currently on screen, including any drawn markers. drawPic, addPic, locationMethod
     * and handler all replace it, and onPause may store it in the shared cache.
     */
    private Bitmap domainBitmap;

    /**
     * The zoom state to observe and control
     */
    private DynamicZoomControl mZoomControl;

    /**
     * The on-touch zoom listener
     */
    private LongPressZoomListener mZoomListener;

    /**
     * View for showing the zoomed image
     */
    private ImageZoomView mZoomView;

    private static final float TARGET_HEAP_UTILIZATION = 0.75f;
    private LocationManager mLocationManager;
    private Location mLocation;

    // for the toolbar gridview
    private GridView toolbarGrid;
    private GridView topbarGrid;
    private int[] menu_toolbar_image_array;
    private String[] menu_toolbar_name_array;
    private int[] menu_topbar_image_array;
    private String[] menu_topbar_name_array;
    /**
     * Positions in the bottom toolbar grid; they must match the order of menu_toolbar_name_array
     * and menu_toolbar_image_array.
     */
    private final int TOOLBAR_ITEM_ZOOM = 0;
    private final int TOOLBAR_ITEM_MOVE = 1;
    private final int TOOLBAR_ITEM_SHIYITU = 2;
    private final int TOOLBAR_ITEM_DETAIL = 3;

    /**
     * Static, so the marker icons decoded by initIconMap are shared by every instance. Keys have
     * the form "c" + digit + "r" + digit, as built in addPic.
     */
    private static HashMap iconMap = new HashMap();


    /**
     * Positions in the top grid. They reuse the values 0 to 3 of the toolbar constants but index
     * the topbar arrays.
     */
    private final int TOOLBAR_ITEM_SHIGONG = 0;
    private final int TOOLBAR_ITEM_SHIGU = 1;
    private final int TOOLBAR_ITEM_CHURUKOU = 2;
    private final int TOOLBAR_ITEM_LOCATION = 3;

    /**
     * Builds the parallel label and icon arrays for both grids. It must run before regToolBar and
     * regTopBar, which pass these arrays to getMenuAdapter. Each entry's index is the position the
     * click listeners switch on.
     */
    private void initToolBarRes() {
        // for the toolbar gridview
        menu_toolbar_image_array = new int[]{
                R.drawable.menu_zoom,
                R.drawable.menu_move,
                R.drawable.menu_shiyitu,
                R.drawable.menu_roadstatus
        };
        menu_toolbar_name_array = new String[]{
                getResources().getText(R.string.zoom_tb).toString(),
                context.getResources().getText(R.string.move_tb).toString(),
                context.getResources().getText(R.string.where_tb).toString(),
                context.getResources().getText(R.string.query_tb).toString()
        };

        menu_topbar_image_array = new int[]{
                R.drawable.shigong_big,
                R.drawable.shigu_big,
                R.drawable.churukou_big,

                R.drawable.location
        };
        menu_topbar_name_array = new String[]{
                context.getResources().getText(R.string.shigong_tb).toString(),
                context.getResources().getText(R.string.shigu_tb).toString(),
                context.getResources().getText(R.string.churukou_tb).toString(),
                context.getResources().getText(R.string.location_tb).toString()
        };
    }


    /**
     * registe the toolbar,which is a gridview
     */
    private void regToolBar() {
        toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);
        toolbarGrid.setSelector(R.drawable.toolbar_menu_item);
        toolbarGrid.setBackgroundResource(R.drawable.toolbar_menu_release);

        toolbarGrid.setNumColumns(4);// set the column number to 4, for
        // four menu items
        toolbarGrid.setGravity(Gravity.CENTER);// set the gravity center

        toolbarGrid.setVerticalSpacing(10);// vertical space
        toolbarGrid.setHorizontalSpacing(10);// horizontal space

        toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array, menu_toolbar_image_array));
        /* set menu item select listener */
        toolbarGrid.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                switch (position) {
                    case TOOLBAR_ITEM_ZOOM:
                        // Mode is a static field on LongPressZoomListener, so this switches touch
                        // handling to zoom for every listener instance, not only mZoomListener.
                        LongPressZoomListener.mMode = Mode.ZOOM;
                        break;

                    // The move item has no action, so taps on it are ignored.
                    case TOOLBAR_ITEM_MOVE:
                        break;

                    case TOOLBAR_ITEM_SHIYITU:
                        Intent i = new Intent(RoadStatusImage.this,
                                RoadStatus.class);
                        startActivityForResult(i, ACTIVITY_SHIYITU);
                        break;

                    case TOOLBAR_ITEM_DETAIL:
                        i = new Intent(context,
                                RoadStatusInput.class);
                        startActivityForResult(i, ACTIVITY_ROADINPUT);
                        break;

                    default:
                        break;

                }
            }
        });
    }


    /**
     * Registe the topbar
     */
    private void regTopBar() {
        topbarGrid = (GridView) findViewById(R.id.GridView_topbar);

        topbarGrid.setBackgroundResource(R.drawable.toolbar_menu_release);
        topbarGrid.setNumColumns(4);// set the column number to 4, for
        // four menu items
        topbarGrid.setGravity(Gravity.CENTER);// set the gravity center

        topbarGrid.setVerticalSpacing(2);// vertical space
        topbarGrid.setHorizontalSpacing(10);// horizontal space
        topbarGrid.setAdapter(getMenuAdapter(menu_topbar_name_array, menu_topbar_image_array));
        /* set menu item select listener */
        topbarGrid.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Positions 0 to 2 toggle an overlay and redraw the whole image. Position 3 stamps
                // the location pin onto the current image without recording it in
                // click_button_list, so the next toggle's redraw drops the pin.
                switch (position) {
                    case TOOLBAR_ITEM_SHIGONG:
                        drawPic(SHIGONG_FLAG);
                        break;

                    case TOOLBAR_ITEM_SHIGU:
                        drawPic(SHIGU_FLAG);
                        break;

                    case TOOLBAR_ITEM_CHURUKOU:
                        drawPic(CHURUKOU_FLAG);
                        break;

                    case TOOLBAR_ITEM_LOCATION:
                        locationMethod();
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /********************************************************************
     * create a menu adapter
     *
     * @param menuNameArray
     * @param imageResourceArray
     * @return SimpleAdapter
     ********************************************************************/
    private SimpleAdapter getMenuAdapter(String[] menuNameArray,
                                         int[] imageResourceArray) {

        ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
        // Both arrays are read at the same index, so imageResourceArray must be at least as long
        // as menuNameArray; one row is built per name.
        for (int i = 0; i < menuNameArray.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("itemImage", imageResourceArray[i]);
            map.put("itemText", menuNameArray[i]);
            data.add(map);
        }

        // The from-keys match the map keys above and bind each row's image resource id and label
        // to item_image and item_text in the item_menu layout, in that order.
        return new SimpleAdapter(this, data,
                R.layout.item_menu, new String[]{"itemImage", "itemText"},
                new int[]{R.id.item_image, R.id.item_text});

    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.gc();
        CommonUtil.addActivity(this);

        setContentView(R.layout.roadstatus_rspic);

        // The control owns the zoom state, the listener drives it from touches, and the view
        // renders from the same state object. All three must be linked before the first touch.
        mZoomControl = new DynamicZoomControl();
        mZoomListener = new LongPressZoomListener(getApplicationContext());
        mZoomListener.setZoomControl(mZoomControl);

        // Get a handle to the zoom view
        mZoomView = (ImageZoomView) findViewById(R.id.rs_imageview);
        // Pass the control to the view
        mZoomView.setZoomState(mZoomControl.getZoomState());

        // Const.imageCache is shared across activities under the key "ROADSTATUS" and may not
        // exist yet on first launch.
        if (Const.imageCache == null) {
            Const.imageCache = new HashMap();
        }

        Bitmap cacheBitmap = Const.imageCache.get("ROADSTATUS");
        if (cacheBitmap != null) {

            // A cached bitmap can be recycled while still in the map, because drawPic recycles
            // domainBitmap and handler stores that same object here. A recycled entry is replaced
            // by a fresh decode of the bundled image instead of being shown.
            if (!cacheBitmap.isRecycled()) {
                mZoomView.setImage(cacheBitmap);
                Log.v(TAG, "*************读取缓存图片" + cacheBitmap.isRecycled());
            } else {
                Bitmap bm1 = BitmapFactory.decodeResource(getResources(), R.drawable.roadstatus);
                mZoomView.setImage(bm1);
                Const.imageCache.remove("ROADSTATUS");
                Const.imageCache.put("ROADSTATUS", bm1);
                Log.v(TAG, "*************读取本地图片" + cacheBitmap.isRecycled());

            }

            // The SD-card copy's age decides whether to refresh. 5 * 60 * 1000 = 300000 ms, so a
            // file modified 4 minutes ago skips the download and one modified 6 minutes ago
            // triggers it; a missing file always does.
            File file = new File(CommonUtil.getAllPath("roadstatus"));
            if (file.exists()) {
                long time = new Date().getTime() - file.lastModified();
                if (time >= 5 * 60 * 1000) {
                    Log.v(TAG, "超过5min，下载新图");
                    downloadPicWithThread();
                }
            } else {
                downloadPicWithThread();
            }
        } else {
            // With no cache entry, the bundled image is shown at once and the background thread
            // always starts. That thread checks the file age again, so with a fresh file it skips
            // the download but still fills the tollgate table and posts to handler, which swaps in
            // the SD-card image.
            Log.v(TAG, "*************读取网络图片");
            Bitmap bm2 = BitmapFactory.decodeResource(getResources(), R.drawable.roadstatus);
            Const.imageCache.put("ROADSTATUS", bm2);
            mZoomView.setImage(bm2);
            downloadPicWithThread();
        }

        // Set the on-touch listener
        mZoomView.setOnTouchListener(mZoomListener);
        // Sets zoom aspect quotient
        mZoomControl.setAspectQuotient(mZoomView.getAspectQuotient());

        // for the zoom
        initToolBarRes();
        // initIconMap must run before any addPic call for CHURUKOU_FLAG. resetZoomState centres
        // the image just set at zoom 1.
        initIconMap();
        resetZoomState();
        regToolBar();
        regTopBar();

    }


    private void downloadPicWithThread() {
        // Runs the network, SD-card and database work off the UI thread. It touches no views and
        // reports back only through handler.
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    File file = new File(CommonUtil.getAllPath("roadstatus"));
                    if (file.exists()) {
                        long time = new Date().getTime() - file.lastModified();
                        // Uses the same 300000 ms threshold as onCreate, evaluated again when the
                        // thread runs; the two branches below do identical work.
                        if (time >= 5 * 60 * 1000) {

                            // returnBitMap gets the file name and the image URL. A null result
                            // skips saving and leaves the event-location table as it was.
                            Bitmap downloaded = CommonUtil
                                    .returnBitMap(
                                            "roadstatus",
                                            Const.ROADSTATUS_IMAGE_URL);
                            if (downloaded != null) {// 证明已经创建
                                CommonUtil.saveAnyPicTOSDCard(
                                        "roadstatus", downloaded);
                                //--------获取交通事件的所有位置信息---------
                                List<EventLocation> list = CommonUtil.findEventLocation();
                                List<EventLocation> tollgate_list = CommonUtil.findUnOkTollGateinfo();
                                //---------数据库的操作------------
                                RoadModelDao mDbHelper = new RoadModelDao(context);
                                mDbHelper.open();
                                // The table is cleared before inserting. After a successful
                                // download it holds exactly the current event list followed by the
                                // list from findUnOkTollGateinfo, both in the same table.
                                mDbHelper.deleteEventLocation();
                                // Either list may be null; the null test in the loop condition
                                // then inserts nothing from it.
                                for (int i = 0; list != null && i < list.size(); i++) {
                                    EventLocation el = list.get(i);
                                    mDbHelper.createEventLocation(el);
                                }
                                for (int j = 0; tollgate_list != null && j < tollgate_list.size(); j++) {
                                    EventLocation el = tollgate_list.get(j);
                                    mDbHelper.createEventLocation(el);
                                }
                                mDbHelper.close();
                            }
                        }
                    } else {
                        Bitmap downloaded = CommonUtil
                                .returnBitMap(
                                        "roadstatus",
                                        Const.ROADSTATUS_IMAGE_URL);
                        if (downloaded != null) {// 证明已经创建

                            CommonUtil.saveAnyPicTOSDCard(
                                    "roadstatus", downloaded);

                            //--------获取交通事件的所有位置信息---------
                            List<EventLocation> list = CommonUtil.findEventLocation();
                            List<EventLocation> tollgate_list = CommonUtil.findUnOkTollGateinfo();
                            //---------数据库的操作------------
                            RoadModelDao mDbHelper = new RoadModelDao(context);
                            mDbHelper.open();
                            mDbHelper.deleteEventLocation();
                            for (int i = 0; list != null && i < list.size(); i++) {
                                EventLocation el = list.get(i);
                                mDbHelper.createEventLocation(el);
                            }
                            for (int j = 0; tollgate_list != null && j < tollgate_list.size(); j++) {
                                EventLocation el = tollgate_list.get(j);
                                mDbHelper.createEventLocation(el);
                            }
                            mDbHelper.close();
                        }
                    }

                    //解析并存储出口事件
                    parseTollGateXMLAndSave();

                    // Sent whether or not a download happened, after the tollgate parse, and tells
                    // the UI thread to reload the image from the SD card.
                    handler.sendEmptyMessage(0);

                } catch (ClientProtocolException e) {
                    // Any failure in the thread, including in the tollgate parse, is only printed.
                    // handler then gets no message, so the screen keeps the image it already
                    // shows.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        t.start();
    }


    /**
     * 解析出口XML
     */
    private void parseTollGateXMLAndSave() {

        RoadModelDao mDbHelper = new RoadModelDao(context);
        mDbHelper.open();
        // The tollgate table is filled only while it is empty, so the XML is fetched until one
        // parse yields rows. A null or empty result leaves the table empty, and the next refresh
        // tries again.
        if (mDbHelper.getTollgateCount() == 0) {
            List<TollgateInfo> list = ParsingXML.parsingXML(Const.XMLEVENTLOCATION_TOLLGATEINFO, Const.SERVER_HOME + Const.SERVER_EVENTLOCATION_TOLLGATEINFO);
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    TollgateInfo info = list.get(i);
                    mDbHelper.addTollgateInfo(info);
                }
            }
        }
        mDbHelper.close();
    }

    /**
     * 创建选项菜单
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        /* 为Activity未知的componet进行查询，寻找iterms */
        Intent intent = new Intent(null, getIntent().getData());
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        /* 获取Activity对应的component */
        menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
                new ComponentName(this, RoadStatus.class), null, intent, 0,
                null);
        // The first super call only lets the base class populate the menu; the result of this
        // second call is what is returned.
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * 选项菜单的事件处理
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Returns true for the three items handled here and defers anything else to the base
        // class.
        boolean retValue = true;
        switch (item.getItemId()) {
            case R.id.menu_picture:
                Intent i = new Intent(this, RoadStatus.class);
                startActivityForResult(i, 1);
                break;
            case R.id.menu_roadstatus:
                // Starts a new RoadStatusImage on top of this one, which reruns the whole onCreate
                // cache and download logic.
                i = new Intent(this, RoadStatusImage.class);
                startActivityForResult(i, 2);
                break;
            case R.id.menu_quite:
                CommonUtil.promptExitApp(this);
                break;
            default:
                retValue = super.onMenuItemSelected(featureId, item);
                break;

        }
        return retValue;
    }


    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on the
     * UI thread and may touch mZoomView. The message contents are ignored.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The SD-card image replaces domainBitmap without any markers. click_button_list keeps
            // its flags, so overlays reappear only after the next drawPic. The view receives
            // whatever was read, but the cache is updated only with a non-null bitmap.
            domainBitmap = CommonUtil.getImageFromSDCard("roadstatus");
            mZoomView.setImage(domainBitmap);
            if (domainBitmap != null && Const.imageCache != null) {
                Const.imageCache.remove("ROADSTATUS");
                Const.imageCache.put("ROADSTATUS", domainBitmap);
            }
        }

        ;
    };

    /**
     * Gives each of the four button fields a click action matching the topbar items, plus a touch
     * listener for colour feedback. All four fields must be non-null when this is called.
     */
    private void regButtonListener() {
        shigong_button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                drawPic(SHIGONG_FLAG);
            }
        });

        shigu_button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                drawPic(SHIGU_FLAG);
            }
        });

        churukou_button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                drawPic(CHURUKOU_FLAG);
            }
        });

        rsdetail_button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(context,
                        RoadStatusInput.class);
                startActivityForResult(i, ACTIVITY_ROADINPUT);
            }
        });

        // The touch listener sees the press before the click fires and returns false, so the click
        // still reaches drawPic.
        shigong_button.setOnTouchListener(new ButtonTouchListener(shigong_button, SHIGONG_FLAG));
        shigu_button.setOnTouchListener(new ButtonTouchListener(shigu_button, SHIGU_FLAG));
        churukou_button.setOnTouchListener(new ButtonTouchListener(churukou_button, CHURUKOU_FLAG));
    }

    /**
     * Colours a button's text on press to preview the toggle: gray when its flag is already active
     * and will be switched off, red when it will be switched on. Each instance holds the button
     * and flag it was built with.
     */
    private class ButtonTouchListener implements OnTouchListener {
        Button button = null;
        String flag = "";

        public ButtonTouchListener(Button button, String flag) {
            this.button = button;
            this.flag = flag;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int eventaction = event.getAction();

            switch (eventaction) {

                case MotionEvent.ACTION_DOWN:
                    if (click_button_list == null) {
                        click_button_list = new ArrayList();
                    }
                    if (click_button_list.contains(flag)) {
                        button.setTextColor(Color.GRAY);
                    } else {
                        button.setTextColor(Color.RED);
                    }

                    break;

                // ACTION_UP does nothing, so the colour set on press stays after release.
                case MotionEvent.ACTION_UP:

                    break;
            }


            // Returning false leaves the event unconsumed, so the button's normal press handling
            // and its OnClickListener still run.
            return false;
        }

    }

    /**
     * 画图
     */
    private void drawPic(String flag) {
        // Toggles the flag first so the redraw reflects the new state. Then it rebuilds from a
        // plain base image: the SD-card copy if readable, otherwise the bundled resource.
        if (click_button_list == null)
            click_button_list = new ArrayList();
        if (click_button_list.contains(flag)) {
            click_button_list.remove(flag);
        } else {
            click_button_list.add(flag);
        }

        // The previous bitmap is recycled before the reload, and System.gc is requested right
        // after.
        if (domainBitmap != null && !domainBitmap.isRecycled()) {
            domainBitmap.recycle();
            System.gc();
        }
        domainBitmap = CommonUtil.getImageFromSDCard("roadstatus");
        if (domainBitmap == null) {
            domainBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.roadstatus);
        }
        // Each addPic reads domainBitmap for its size and draws onto it, so the result must be
        // assigned back before the next flag. Flags are applied in the order they were turned on.
        for (int i = 0; i < click_button_list.size(); i++) {
            domainBitmap = addPic(click_button_list.get(i).toString().trim());
        }
        mZoomView.setImage(domainBitmap);
    }

    /**
     * Returns domainBitmap with one marker for each stored location of the flag's kind, with
     * coordinates scaled by wrate and hrate. A flag matching neither branch returns the bitmap
     * unchanged.
     */
    private Bitmap addPic(String flag) {
        int width = domainBitmap.getWidth();
        int height = domainBitmap.getHeight();
        // For a 650 x 625 bitmap, wrate = 325 / 650 = 0.5 and hrate = 312.5 / 625 = 0.5. Stored
        // point (100, -25) goes to ((100 + 650) * 0.5 - 3, (-25 + 625) * 0.5 - 5) = (372, 295).
        float wrate = (width / 2.0f) / PICX;
        float hrate = (height / 2.0f) / PICY;
        RoadModelDao mDbHelper = new RoadModelDao(context);
        mDbHelper.open();
        // Type and icon default to the SHIGONG pair and are swapped only for an exact SHIGU_FLAG
        // match.
        if (flag.startsWith("0")) {
            Bitmap flagbm = null;
            EventLocation el = new EventLocation();
            InputStream shigong_is = getResources().openRawResource(R.drawable.shigong);
            InputStream shigu_is = getResources().openRawResource(R.drawable.shigu);
            Bitmap shigongBitmap = BitmapFactory.decodeStream(shigong_is);
            Bitmap shiguBitmap = BitmapFactory.decodeStream(shigu_is);

            flagbm = shigongBitmap;
            String type = Const.SHIGONG_TYPE;
            if (flag.equals(SHIGU_FLAG)) {
                type = Const.SHIGU_TYPE;
                flagbm = shiguBitmap;
            }
            Cursor cursor = mDbHelper.getEventLocationByEventType(type);
            // A null cursor closes the DAO and returns the bitmap unchanged, so this flag draws
            // nothing.
            if (cursor == null) {
                mDbHelper.close();
                return domainBitmap;
            }
            float x = 0;
            float y = 0;
            int pixelX = 0;
            int pixelY = 0;
            // The cursor is moved to the first row, then each loop pass reads a row and advances;
            // a count of zero skips the loop. Rows with a null x or y are skipped, and the rest
            // must parse as floats or parseFloat throws NumberFormatException.
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                el = el.cursorToEventLocation(cursor);
                cursor.moveToNext();
                if (el.getLocationx() != null && el.getLocationy() != null) {
                    x = (Float.parseFloat(el.getLocationx()) + PICX) * wrate - 3;
                    y = (Float.parseFloat(el.getLocationy()) + PICY) * hrate - 5;

                    // The casts truncate toward zero, so 372.9 becomes 372 and -0.7 becomes 0.
                    pixelX = (int) x;
                    pixelY = (int) y;
                    domainBitmap = CommonUtil.addMarkToImageMap(pixelX, pixelY, domainBitmap, flagbm);
                }
            }

            cursor.close();
        } else if (flag.equals(CHURUKOU_FLAG)) {
            Cursor cursor = null;
            EventLocation el = new EventLocation();
            float x = 0;
            float y = 0;

            cursor = mDbHelper.getTollGateEventLocation();
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                el = el.cursorToEventLocation_UnOkTollGate(cursor);
                cursor.moveToNext();
                if (el.getLocationx() != null && el.getLocationy() != null) {
                    x = (Float.parseFloat(el.getLocationx()) + PICX) * wrate - 3;
                    y = (Float.parseFloat(el.getLocationy()) + PICY) * hrate - 5;

                    // The icon key comes from the trimmed event type's characters at index 5 and
                    // 11, so the type must be at least 12 characters long. If those characters are
                    // '2' and '3', the key is "c2r3". Keys absent from iconMap, such as "c1r1",
                    // make get return null.
                    String type = el.getEventType().trim();
                    String entry = String.valueOf(type.charAt(5));
                    String exit = String.valueOf(type.charAt(11));
                    String bmname = "c" + entry + "r" + exit;
                    domainBitmap = CommonUtil.addMarkToImageMap((int) x, (int) y, domainBitmap, (Bitmap) iconMap.get(bmname));
                }
            }
            cursor.close();

        }
        // Closes the DAO for both branches; the early null-cursor return closes it itself.
        mDbHelper.close();

        return domainBitmap;
    }

    /**
     * 定位
     */
    private void locationMethod() {
        // Tries GPS first and falls back to the network provider. getLastKnownLocation returns a
        // cached fix and does not request a new one, so the result is null when neither provider
        // has one.
        try {
            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            mLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (mLocation == null) {
                mLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (mLocation != null) {
                // Index 0 is x and index 1 is y in map coordinates, scaled below with the same
                // formula and offsets as addPic.
                double[] locationArray = getGeoPointByLocation(mLocation);

                InputStream tuding = getResources().openRawResource(R.drawable.tuding);
                Bitmap tudingBitmap = BitmapFactory.decodeStream(tuding);

                // The pin is drawn onto the current domainBitmap, so it appears together with any
                // active overlays. With no current bitmap, the SD-card image is loaded first.
                if (domainBitmap == null) {
                    domainBitmap = CommonUtil.getImageFromSDCard("roadstatus");
                }
                int width = domainBitmap.getWidth();
                int height = domainBitmap.getHeight();
                float wrate = (width / 2.0f) / PICX;
                float hrate = (height / 2.0f) / PICY;
                domainBitmap = CommonUtil.addMarkToImageMap((int) ((locationArray[0] + PICX) * wrate - 3.0), (int) ((locationArray[1] + PICY) * hrate - 5.0), domainBitmap, tudingBitmap);
                mZoomView.setImage(domainBitmap);

            } else {
                showToast("无法获取当前位置！");
            }

        } catch (Exception e) {
            // Any exception, for example a SecurityException when location permission is missing,
            // is printed and shown as a toast with its text.
            e.printStackTrace();
            showToast(e.toString());
        }
    }

    /**
     * Converts latitude and longitude with LocationUtil.getXY and returns null for a null
     * location.
     */
    private double[] getGeoPointByLocation(Location location) {
        double[] xy = null;
        if (location != null) {
            double geoLat = location.getLatitude();
            double geoLgt = location.getLongitude();
            xy = LocationUtil.getXY(geoLat, geoLgt);
        }
        return xy;
    }

    /********************************************************************
     * get a LocationProvider
     *
     * @param lm
     * @return Location
     ********************************************************************/
    private Location getLocationProvider(LocationManager lm) {
        // Reads only the GPS provider's last known fix. An exception is shown as a toast and null
        // is returned, as it is when there is no fix.
        Location reLocal = null;
        try {
            reLocal = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            showToast(e.toString());
        }
        return reLocal;
    }

    /********************************************************************
     * a method for displaying the Toast
     *
     * @param mess
     ********************************************************************/
    private void showToast(String mess) {
        Toast.makeText(this, mess, Toast.LENGTH_SHORT).show();
    }

    /**
     * Decodes the eight icons and stores them in the static iconMap under keys equal to their
     * resource names. Each call decodes new bitmaps and overwrites the previous entries.
     */
    private void initIconMap() {
        InputStream c1r2_is = getResources().openRawResource(R.drawable.c1r2);
        Bitmap c1r2 = BitmapFactory.decodeStream(c1r2_is);
        InputStream c1r3_is = getResources().openRawResource(R.drawable.c1r3);
        Bitmap c1r3 = BitmapFactory.decodeStream(c1r3_is);

        InputStream c2r2_is = getResources().openRawResource(R.drawable.c2r2);
        Bitmap c2r2 = BitmapFactory.decodeStream(c2r2_is);
        InputStream c2r3_is = getResources().openRawResource(R.drawable.c2r3);
        Bitmap c2r3 = BitmapFactory.decodeStream(c2r3_is);
        InputStream c2r1_is = getResources().openRawResource(R.drawable.c2r1);
        Bitmap c2r1 = BitmapFactory.decodeStream(c2r1_is);

        InputStream c3r1_is = getResources().openRawResource(R.drawable.c3r1);
        Bitmap c3r1 = BitmapFactory.decodeStream(c3r1_is);
        InputStream c3r2_is = getResources().openRawResource(R.drawable.c3r2);
        Bitmap c3r2 = BitmapFactory.decodeStream(c3r2_is);
        InputStream c3r3_is = getResources().openRawResource(R.drawable.c3r3);
        Bitmap c3r3 = BitmapFactory.decodeStream(c3r3_is);

        if (iconMap == null) {
            iconMap = new HashMap();
        }
        iconMap.put("c1r2", c1r2);
        iconMap.put("c1r3", c1r3);
        iconMap.put("c2r2", c2r2);
        iconMap.put("c2r3", c2r3);
        iconMap.put("c2r1", c2r1);
        iconMap.put("c3r1", c3r1);
        iconMap.put("c3r2", c3r2);
        iconMap.put("c3r3", c3r3);

    }

    /**
     * For the zoom
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Detaching the touch listener and clearing the zoom state's observers drops the
        // references linking listener, state and view once the activity is destroyed.
        if (null != mZoomView) {
            mZoomView.setOnTouchListener(null);
            mZoomControl.getZoomState().deleteObservers();
        }
    }

    /**
     * Resets the zoom state
     */
    private void resetZoomState() {
        // Pan 0.5 on both axes centres the image and zoom 1 shows it unscaled. notifyObservers
        // then pushes the new values to the state's observers.
        mZoomControl.getZoomState().setPanX(0.5f);
        mZoomControl.getZoomState().setPanY(0.5f);
        mZoomControl.getZoomState().setZoom(1f);
        mZoomControl.getZoomState().notifyObservers();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (Const.imageCache == null) {
            Const.imageCache = new HashMap();
        }

        // Stores domainBitmap only when the cache has no entry, so an entry set in onCreate or
        // handler is left as is. A null domainBitmap is stored as null, which the next onCreate
        // treats the same as no entry.
        if (Const.imageCache.get("ROADSTATUS") == null) {
            Const.imageCache.put("ROADSTATUS", domainBitmap);
        }
    }
}
