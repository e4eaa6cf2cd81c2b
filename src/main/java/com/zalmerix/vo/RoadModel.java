/*
 * Holds one road section's id, name, picture reference, update time and database id, plus an
 * optional decoded diagram Bitmap. Models compare and hash by roadid alone, so two with the same
 * roadid but different names count as equal in sets and map keys. cursorToRoadModel fills a fresh
 * model from a query row by column position.
 */
package com.zalmerix.vo;

import android.database.Cursor;
import android.graphics.Bitmap;

import java.io.Serializable;

public class RoadModel implements Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * keyId is never filled by cursorToRoadModel and stays null there.
	 */
	private String keyId;
	private String roadid;	//路段ID
	private String roadname;	//路段名称
	private String picture;	//路段示意图
	private String updatetime;	//路段图片更新时间
	private String pid;	//路段对应的数据库的id
	private Bitmap bm;	//路段示意图
	
	public String getKeyId() {
		return keyId;
	}
	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}
	public String getRoadid() {
		return roadid;
	}
	public void setRoadid(String roadid) {
		this.roadid = roadid;
	}
	public String getRoadname() {
		return roadname;
	}
	public void setRoadname(String roadname) {
		this.roadname = roadname;
	}
	/**
	 * Uses roadid only, to match equals; a null roadid hashes to 31*1+0 = 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((roadid == null) ? 0 : roadid.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final RoadModel other = (RoadModel) obj;
		if (roadid == null) {
			if (other.roadid != null)
				return false;
		} else if (!roadid.equals(other.roadid))
			return false;
		return true;
	}
	public String getPicture() {
		return picture;
	}
	public void setPicture(String picture) {
		this.picture = picture;
	}
	public String getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public Bitmap getBm() {
		return bm;
	}
	public void setBm(Bitmap bm) {
		this.bm = bm;
	}
	/**
	 * Returns a new model and leaves this one unchanged. Columns 0 to 4 are read as roadid,
	 * roadname, picture, updatetime and pid, so the query must select them in that order. A null
	 * cursor yields a model whose fields are all null.
	 */
	public RoadModel cursorToRoadModel(Cursor cursor){
		final RoadModel rm = new RoadModel();
		if(cursor != null && cursor.getCount() >= 0){
			rm.setRoadid(cursor.getString(0));
			rm.setRoadname(cursor.getString(1));
			rm.setPicture(cursor.getString(2));
			rm.setUpdatetime(cursor.getString(3));
			rm.setPid(cursor.getString(4));
		}
		return rm;
	}
	
	
	
}
