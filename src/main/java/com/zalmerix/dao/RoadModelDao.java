/*
 * Wraps a local SQLite database with three tables, roads with an optional parent id, tollgates
 * with coordinates, and events keyed by sid, and offers inserts, updates, counts and cursor
 * queries over them. open() must run before any other call, since it creates the helper and the
 * writable handle that every query and insert uses. Methods that return a Cursor leave closing it
 * to the caller, while the single-value lookups close their own. Schema creation and upgrade live
 * in the nested helper, and an upgrade drops and recreates every table, so stored rows are lost.
 */
package com.zalmerix.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalmerix.util.Const;
import com.zalmerix.vo.EventLocation;
import com.zalmerix.vo.RoadModel;
import com.zalmerix.vo.TollgateInfo;

public class RoadModelDao {

	private static final String TABLE_NAME_ROADINFO = Const.ROADMODEL_TABLENAME;
	private static final String TABLE_NAME_EVENTLOCATION_TOLLGATE = Const.EVENTLOCATION_TOLLGATE_TABLENAME;
	private static final String TABLE_NAME_EVENTLOCATION = Const.EVENTLOCATION_TABLENAME;
	/**
	 * Column names shared by the SQL here and by callers, such as the list screen binding
	 * ROADNAME.
	 */
	public static final String ROADID = "roadid";
	public static final String ROADNAME = "roadname";
	public static final String PICTURE = "picture";
	public static final String UPDATETIME = "updatetime";
	public static final String PID = "pid";
	//tollgate
	public static final String NAME = "name";
	/**
	 * locationx and locationy appear in both the tollgate and the event tables.
	 */
	public static final String LOCATIONX = "locationx";
	public static final String LOCATIONY = "locationy";
	//eventlocation
	public static final String SID = "sid";
	public static final String EVENTTYPE = "eventType";
	public static final String SUBJECT = "subject";
	public static final String DEAL = "deal";
	public static final String STARTSTAKE = "startstake";
	public static final String ENDSTAKE = "endstake";
	public static final String STARTTIME = "starttime";
	public static final String ENDTIME = "endtime";
	
	/**
	 * Both stay null until open(); after that, mDb is the single handle every method uses.
	 */
	private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    private Context mCtx;
    
    public RoadModelDao(Context ctx) {
        this.mCtx = ctx;
    }
    
    /**
     * Open the database. If it cannot be opened, try to create a new
     * instance of the database. If it cannot be created, throw an exception to
     * signal the failure
     * 
     * @return this (self reference, allowing this to be chained in an
     *         initialization call)
     * @throws SQLException
     *             if the database could be neither opened or created
     */
    public RoadModelDao open() throws SQLException {
        // Guarded so that repeated calls, such as each list refresh, reuse the existing helper and
        // handle.
        if (mDbHelper == null) {
        	mDbHelper = new DatabaseHelper(mCtx);
        	mDb = mDbHelper.getWritableDatabase();
        }
        return this;
    }
    
    public void close() {
    	mDbHelper.close();
    }
    
    /**
     * 加载数据到数据库中
     * @param rm
     * @return
     * @throws Exception
     */
    public long createRoadModel(RoadModel rm) throws Exception {
    	ContentValues initialValues = new ContentValues();
    	initialValues.put(ROADID, rm.getRoadid());
    	initialValues.put(ROADNAME, rm.getRoadname());
    	initialValues.put(PICTURE, rm.getPicture());
    	initialValues.put(UPDATETIME, rm.getUpdatetime());
    	initialValues.put(PID, rm.getPid());
    	
    	// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails, instead of
    	// throwing.
    	return mDb.insert(TABLE_NAME_ROADINFO, null, initialValues);
    }
    
    /**
     * 获取所有数据信息
     * @return
     */
    public Cursor getAllRoads(){
    	// roadid is aliased _id so the result can feed a CursorAdapter, and only rows whose pid is
    	// null, the roots of the parent tree, are returned.
    	String str = "select " + ROADID + " as _id," + ROADNAME + ","
    			+ PICTURE + "," + UPDATETIME + "," + PID +
    			" from " + TABLE_NAME_ROADINFO + " where " + PID + " is  null";
    	return mDb.rawQuery(str, null);
    }
    
    /**
     * 根据ROADID获取RoadModel
     * @param id
     * @return
     */
    public RoadModel findRoadByID(String id){
    	RoadModel rm = new RoadModel();
    	Cursor cursor = mDb.query(TABLE_NAME_ROADINFO, new String[] {
    			ROADID, ROADNAME,
    			PICTURE, UPDATETIME, PID },
    			ROADID  + "=?", new String[] { String.valueOf(id) }, null, null, null);
    	// On an empty result moveToFirst just returns false, and the count check then makes the
    	// method return null rather than an empty model.
    	cursor.moveToFirst();
    	if (cursor.getCount() <= 0){
    		cursor.close();
    		return null;
    	}
    	rm = rm.cursorToRoadModel(cursor);
    	cursor.close();
    	return rm;
    }
    
    /**
     * 更新时间
     * @param rm
     */
    public void updateUpdateTime(RoadModel rm){
    	// Values are bound as text through String.valueOf, so a null field is written as the
    	// string "null"; only updatetime changes, on every row with that roadid.
    	mDb.execSQL("update " + TABLE_NAME_ROADINFO + " set " + UPDATETIME + "=? where " + ROADID + "=?",
    			new Object[] { String.valueOf(rm.getUpdatetime()), String.valueOf(rm.getRoadid()) });
    }
    /**
     * 根据PID查找下级节点
     * @param String pid
     * @return
     */
	public Cursor getAllNodesByPid(String pid) {
		// Same columns and _id alias as getAllRoads but returns the children of a parent; a null
		// pid is bound as the text "null", and "=" never matches SQL NULL, so the roots are never
		// returned here.
		String sql = "select " + ROADID + " as _id," + ROADNAME + "," + PICTURE + "," + UPDATETIME + "," + PID 
				+ " from " + TABLE_NAME_ROADINFO + " where " + PID + " =?";
		return mDb.rawQuery(sql, new String[] { String.valueOf(pid) });
	}
	
	/**
	 * 更新RoadModel
	 * @param RoadModel rm
	 */
	public void updateRoadModel(RoadModel rm) {
		// Sets picture and updatetime together for every row with the roadid, with the same
		// String.valueOf text binding as updateUpdateTime.
		mDb.execSQL("update " + TABLE_NAME_ROADINFO + " set " + PICTURE + "=?," + UPDATETIME + "=? where " + ROADID + "=?",
				new Object[] { String.valueOf(rm.getPicture()), String.valueOf(rm.getUpdatetime()), String.valueOf(rm.getRoadid()) });
	}
	
	/**
	 * 增加收费站信息
	 * @param TollgateInfo ti
	 * @return
	 */
	public long addTollgateInfo(TollgateInfo ti) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(SID, ti.getSid());
		initialValues.put(NAME, ti.getName());
		initialValues.put(LOCATIONX, ti.getLocationx());
		initialValues.put(LOCATIONY, ti.getLocationy());
		
		return mDb.insert(TABLE_NAME_EVENTLOCATION_TOLLGATE, null, initialValues);
	}
	/**
	 * 得到收费站数据数量
	 * @return 收费站数量
	 */
	public int getTollgateCount() {
		// count(1) returns one row even on an empty table, so the count check passes and an empty
		// table gives 0.
		int reVal=0;
		String str = " select count(1)   from  " + TABLE_NAME_EVENTLOCATION_TOLLGATE ;
		Cursor cursor=mDb.rawQuery(str, null);

		if(cursor.getCount()>0)
		{
			cursor.moveToFirst();
			reVal=cursor.getInt(0);
		}
		cursor.close();
		return reVal;
	}
	
	public Cursor getTollgateInfo() {
		
		// Columns come back in the order sid, name, locationx, locationy, with no _id column, so
		// the cursor cannot back a CursorAdapter as it is.
		return mDb.rawQuery("select sid,name,locationx,locationy from " + TABLE_NAME_EVENTLOCATION_TOLLGATE, null);
		
	}
	
	public String getTollgateNameBySID(String sid){
		// Returns the empty string, not null, when no tollgate has this sid; if several rows share
		// the sid, the first one returned is used.
		String str = "";
		Cursor cursor = mDb.rawQuery("select name from "+TABLE_NAME_EVENTLOCATION_TOLLGATE+" where "+SID+"=?", new String[] { sid });
		if(cursor != null && cursor.getCount() > 0 ){
			cursor.moveToFirst();
			str = cursor.getString(0);
		}
		cursor.close();
		return str;
	}
	
	/**
	 * 数据库中增加事件信息
	 * @param el
	 * @return
	 * @throws Exception
	 */
	public long createEventLocation(EventLocation el) throws Exception{
		ContentValues initialValues = new ContentValues();
		initialValues.put(SID, el.getSid());
		initialValues.put(EVENTTYPE, el.getEventType());
		initialValues.put(LOCATIONX, el.getLocationx());
		initialValues.put(LOCATIONY, el.getLocationy());
		initialValues.put(SUBJECT, el.getSubject());
		initialValues.put(DEAL, el.getDeal());
		initialValues.put(STARTSTAKE, el.getStartstake());
		initialValues.put(ENDSTAKE, el.getEndstake());
		initialValues.put(STARTTIME, el.getStarttime());
		initialValues.put(ENDTIME, el.getEndtime());
		
		return mDb.insert(TABLE_NAME_EVENTLOCATION, null, initialValues);
	}
	/**
	 * 删除全部的事件信息
	 */
	public void deleteEventLocation() {		
		// Removes every event row but keeps the table itself and all tollgate rows.
		String sql = "delete from " + TABLE_NAME_EVENTLOCATION;
		mDb.execSQL(sql);
	}
	
	public Cursor getEventLocationByEventType(String eventType){
		String sql = "select " + SID + "," + EVENTTYPE + "," + LOCATIONX + "," + LOCATIONY
		+ "," + SUBJECT + "," + DEAL + "," + STARTSTAKE + "," + ENDSTAKE + "," + STARTTIME + "," + ENDTIME
		+ " from " + TABLE_NAME_EVENTLOCATION+" where "+EVENTTYPE+"=? ";
		
		// eventType is compared as text against the stored nvarchar value.
		return mDb.rawQuery(sql, new String[] { String.valueOf(eventType) });
	}
	/**
	 * 按sid连接事件信息表和收费站信息表，取出事件类型不为007001、007002的事件及其收费站坐标
	 * @return
	 */
	public Cursor getTollGateEventLocation(){
		// Inner join on sid: events with no matching tollgate are dropped, and an event that
		// matches several tollgate rows appears once per match. The coordinates come from the
		// tollgate table, not from the event's own columns.
		String sql = "select a.sid,a.eventType,b.locationx,b.locationy  from "+TABLE_NAME_EVENTLOCATION+" a ,"+TABLE_NAME_EVENTLOCATION_TOLLGATE+" b" +
				" where a.eventType!= '007001' and a.eventType != '007002' and a.sid=b.sid";
		
		return mDb.rawQuery(sql, null);
	}
	
	/**
     * This class helps open, create, and upgrade the database file.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // Name and version come from Const; a higher DATABASE_VERSION makes the next open run
            // onUpgrade.
            super(context, Const.DBNAME, null, Const.DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // nvarchar gives SQLite text affinity, so numbers and times are stored as text; with
            // no key or unique constraint, duplicate inserts are all kept.
            String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_ROADINFO + " (" + ROADID
                    + " nvarchar," + ROADNAME + " nvarchar," + PICTURE + " nvarchar," 
                    + UPDATETIME + " nvarchar," + PID + " nvarchar) ";
            String sql_eventlocation_tollgate = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_EVENTLOCATION_TOLLGATE + " (" + SID
                    + " nvarchar,"  + NAME + " nvarchar,"  + LOCATIONX + " nvarchar,"  
                    + LOCATIONY  + " nvarchar) ";
            
            String sql_eventlocation = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_EVENTLOCATION + " (" + SID
            		+ " nvarchar,"  + EVENTTYPE + " nvarchar,"  + LOCATIONX + " nvarchar,"
            		+ LOCATIONY  + " nvarchar,"  + SUBJECT  + " nvarchar, "
            		+ DEAL + " nvarchar,"  + STARTSTAKE + " nvarchar,"  + ENDSTAKE + " nvarchar,"
            		+ STARTTIME + " nvarchar,"  + ENDTIME + " nvarchar) ";
            db.execSQL(sql);
            db.execSQL(sql_eventlocation_tollgate);
            db.execSQL(sql_eventlocation);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drops all three tables whatever the old and new versions are, then onCreate
            // recreates them empty.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_ROADINFO);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_EVENTLOCATION_TOLLGATE);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_EVENTLOCATION);
            onCreate(db);
        }

    }
}
