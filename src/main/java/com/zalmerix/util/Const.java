/*
 * App-wide constants and mutable shared state. A server URL is SERVER_HOME, read from the
 * server.home system property with a default, followed by one of the endpoint paths here; the map
 * image URL reads the map.server property in the same way. The XML type codes 1 to 7 tell
 * ParsingXML which document layout to parse. SAVEFLAG and SAVEPATH choose where images are stored,
 * and allActivity, imageCache and the flags are static fields shared by the whole process.
 */
package com.zalmerix.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 公共的静态数据
 * 
 * 
 */
public class Const
{
	// 服务器地址
	public static final String SERVER_HOME = System.getProperty("server.home", "http://www.roadinfo.example");

	// 根据图片id获取图片的路径
	public static final String SERVER_GETIMAGEURL = "/iphone/getImage?imageId=";

	/**
	 * getImageUpdateTimeFromWeb appends an image id to this path and returns the first line of the
	 * response.
	 */
	public static final String SERVER_GETIMAGEUPDATETIME = "/iphone/getImageUpdateTime?imageId=";

	// 首页getRoadInfo
	public static final String SERVER_GETMAINROADLIST = "/iphone/getRoadInfo";

	public static final String SERVER_GETNODEROADLIST = "/iphone/getNodeRoadInfo?pid=";

	/**
	 * Used by findImageNameByRoadIdFromWeb, which appends the road id unencoded.
	 */
	public static final String SERVER_GETIMAGENAMEBYROADID = "/iphone/getImageNameByRoadId?roadId=";

	// 根据起点和终点的名称获取道路的id的path
	public static final String SERVER_GETROADID_BYNAME = "/iphone/GetRoadIdByName?";

	/**
	 * Already holds a query string, so callers append further parameters that begin with "&".
	 */
	public static final String SERVER_GETROADSTATUS_BYSTARTANDEND = "/iphoneTrafficStatus_new.do?method=statusByStartAndEnd";

	/**
	 * Ends at "roadId=", so findRoadStatusByRoad appends the URL-encoded id directly.
	 */
	public static final String SERVER_GETROADSTATUS_BYROAD = "/iphoneTrafficStatus_new.do?method=statusByRoad&roadId=";

	// 获取道路的事件信息的path
	public static final String SERVER_EVENTLOCATION_TOLLGATEINFO = "/iphoneGetTollGateInfo.do?method=getTollGateInfo";

	// 地图截图路径
	public static final String ROADSTATUS_IMAGE_URL = System.getProperty("map.server", "http://203.0.113.10:18080") + "/sisserver?config=WMAP&cenX=118.643640&cenY=36.289068&content=MAP&width=1300&height=1250&a_k=YOUR_MAP_API_KEY&traffic=on&showLogo=false&maplevel=9";

	// 事故类型
	final public static String SHIGONG_TYPE = "007001";

	final public static String SHIGU_TYPE = "007002";
	// 获取事故信息的path
	public static final String SERVER_GETEVENTLOCATION = "/iphoneGetTollGateInfo.do?method=getEvent";

	/**
	 * Paired with type code XMLTOLLGATESTATUS (6) in findUnOkTollGateinfo.
	 */
	public static final String SERVER_GETUNOKTOLLGATEINFO = "/iphoneGetTollGateInfo.do?method=getTollGateStatus";
	/**
	 * Paired with type code XMLTOLLGATESTATUSFORWIDGET (7) in the toll-gate lookup used by the
	 * widget service.
	 */
	public static final String SERVER_GETUNOKTOLLGATEFORWIDGET="/iphoneGetTollGateInfo.do?method=getTollGateForAndroidWidget";

	public static final String SERVER_GETLOCATIONURL = "iphoneGetTollGateInfo.do?methid=getEvent";

	// XML文档的类型(获取主道路)
	public static final int XMLROADLIST = 1;

	// XML文档的类型(获取道路状态)
	public static final int XMLROADSTATUS = 2;

	// XML文档的类型(收费站状态)
	public static final int XMLEVENTLOCATION_TOLLGATEINFO = 3;

	// XML文档的类型(根据起首位置获取 道路道路id)
	public static final int XMLROADID = 4;

	// XML文档的类型(事故的具体信息信息)
	public static final int XMLEVENTLOCATION = 5;

	public static final int XMLTOLLGATESTATUS = 6;

	public static final int XMLTOLLGATESTATUSFORWIDGET = 7;
	// SQLite
	public static final String ROADMODEL_TABLENAME = "TBL_ROADINFO";

	public static final String DBNAME = "roadstatus.db";

	public static final int DATABASE_VERSION = 1;
	public static final String EVENTLOCATION_TOLLGATE_TABLENAME = "TBL_EVENTLOCATION_TOLLGATE";
	public static final String EVENTLOCATION_TABLENAME = "TBL_EVENTLOCATION";

	public static final String SERVICE_NAME = "com.zalmerix.service.START_RS_SERVICE";

	/**
	 * Resolved once when the class loads, from the platform's external storage directory.
	 */
	public static final String PIC_SDCARD_PATH = Environment
			.getExternalStorageDirectory().toString();
	/**
	 * Default value of SAVEPATH; getAllPath adds "/data/com.zalmerix/" to it when SAVEFLAG is 0.
	 */
	public static final String PIC_MEMORY_PATH = Environment
			.getDataDirectory().toString();
	
	// 0代表内存，1代表SDCARD
	public static int SAVEFLAG = 0;
	
	/**
	 * getAllPath and getRootPath read this on each call, so a change affects only paths built
	 * afterwards.
	 */
	public static String SAVEPATH = PIC_MEMORY_PATH;

	/**
	 * Filled by CommonUtil.addActivity and emptied by exitApp after it finishes each entry.
	 */
	public static List<Activity> allActivity = new ArrayList<Activity>();
	/**
	 * exitApp clears this map and then sets it to null.
	 */
	public static HashMap<String, Bitmap> imageCache = new HashMap<String, Bitmap>();
	public static Map checkMap = new HashMap();
	
	public static boolean isServiceRunning = false;
}
