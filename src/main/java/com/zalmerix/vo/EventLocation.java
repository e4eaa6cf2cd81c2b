/*
 * Holds one traffic or toll gate event as plain strings, filled either by setters or from a
 * database cursor row. Two readers share the first four columns. The short one fills ID, type and
 * coordinates, and the full one calls it and then reads subject, handling, stakes and times from
 * columns 4 to 9. Both leave the cursor's position and lifetime to the caller.
 */
package com.zalmerix.vo;

import android.database.Cursor;

/**
 * 交通事件(施工、事故)及收费站事件
 */
public class EventLocation {

	private String sid;	//事件ID或收费站ID
	private String eventType;	//事件类型
	private String locationx;	//地图上的横坐标
	private String locationy;	//地图上的纵坐标
	private String subject;	//标题
	private String deal;	//处理情况
	private String startstake;	//开始桩号
	private String endstake;	//结束桩号
	private String starttime;	//开始时间
	private String endtime;	//结束时间

	public String getSid() {
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	public String getEventType() {
		return eventType;
	}
	public void setEventType(String eventType) {
		this.eventType = eventType;
	}
	public String getLocationx() {
		return locationx;
	}
	public void setLocationx(String locationx) {
		this.locationx = locationx;
	}
	public String getLocationy() {
		return locationy;
	}
	public void setLocationy(String locationy) {
		this.locationy = locationy;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getDeal() {
		return deal;
	}
	public void setDeal(String deal) {
		this.deal = deal;
	}
	public String getStartstake() {
		return startstake;
	}
	public void setStartstake(String startstake) {
		this.startstake = startstake;
	}
	public String getEndstake() {
		return endstake;
	}
	public void setEndstake(String endstake) {
		this.endstake = endstake;
	}
	public String getStarttime() {
		return starttime;
	}
	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}
	public String getEndtime() {
		return endtime;
	}
	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
	// 读取RoadModelDao.getEventLocationByEventType当前行，游标不关闭
	public EventLocation cursorToEventLocation(Cursor cursor){
		// Returns a new object built from the cursor's current row and leaves the instance it is
		// called on unchanged, so any instance works as a reader.
		final EventLocation el = cursorToEventLocation_UnOkTollGate(cursor);
		// Column indexes are fixed, so the query's column order must match this sequence exactly.
		el.setSubject(cursor.getString(4));
		el.setDeal(cursor.getString(5));
		el.setStartstake(cursor.getString(6));
		el.setEndstake(cursor.getString(7));
		el.setStarttime(cursor.getString(8));
		el.setEndtime(cursor.getString(9));
		return el;
	}
	// 读取RoadModelDao.getTollGateEventLocation当前行，游标不关闭
	public EventLocation cursorToEventLocation_UnOkTollGate(Cursor cursor){
		final EventLocation el = new EventLocation();
		// The cursor must already be on a valid row; nothing here moves it.
		el.setSid(cursor.getString(0));
		el.setEventType(cursor.getString(1));
		el.setLocationx(cursor.getString(2));
		el.setLocationy(cursor.getString(3));
		return el;
	}
}
