/*
 * Holds one toll gate's ID, name and map coordinates as strings, with a getter and setter per
 * field and no checks or conversion.
 */
package com.zalmerix.vo;

/**
 * 收费站信息
 */
public class TollgateInfo {

	private String sid;	//收费站ID
	private String name;	//收费站名称
	private String locationx;	//地图上的横坐标
	private String locationy;	//地图上的纵坐标

	public String getSid() {
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Coordinates stay as text, so callers parse them before use.
	 */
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
}
