/*
 * Carries the traffic state of one road section as plain strings: entry and exit status, plus
 * start and end values for section id, status, road-condition flag, accident flag, speed and flow.
 * Every field is a String, so callers must convert or compare the values themselves. No equals or
 * hashCode is defined, so two instances are equal only when they are the same object.
 */
package com.zalmerix.vo;

import java.io.Serializable;

public class RoadStatusModel implements Serializable{

	/**
	 * Fixed serialization version: when fields are added, streams written before the change can
	 * still be read, and the added fields are left null.
	 */
	private static final long serialVersionUID = 1L;

	private String roadname;
	private String stake;
	private String pile;
	private String entryStatus;	//入口状态
	private String exitStatus;	// 出口状态
	/**
	 * Fields come in _start/_end pairs, and nothing keeps a pair in step, so setting one value
	 * leaves its partner unchanged.
	 */
	private String sectionEndId;//断面id
	private String status_end;//状态
	private String sectionStartId;//断面id
	private String status_start;//状态
	private String hasCon_end;//是否有路面状况
	private String hasCon_start;//是否有路面状况
	private String hasAcc_end;//是否有事故
	private String hasAcc_start;//是否有事故
	private String sudu_end;//速度
	private String sudu_start;//速度
	private String liuliang_end;//流量
	private String liuliang_start;//流量
	
	public String getRoadname() {
		return roadname;
	}
	public void setRoadname(String roadname) {
		this.roadname = roadname;
	}
	public String getStake() {
		return stake;
	}
	public void setStake(String stake) {
		this.stake = stake;
	}
	public String getPile() {
		return pile;
	}
	public void setPile(String pile) {
		this.pile = pile;
	}
	public String getEntryStatus() {
		return entryStatus;
	}
	public void setEntryStatus(String entryStatus) {
		this.entryStatus = entryStatus;
	}
	public String getExitStatus() {
		return exitStatus;
	}
	public void setExitStatus(String exitStatus) {
		this.exitStatus = exitStatus;
	}
	public String getSectionEndId() {
		return sectionEndId;
	}
	public void setSectionEndId(String sectionEndId) {
		this.sectionEndId = sectionEndId;
	}
	public String getStatus_end() {
		return status_end;
	}
	/**
	 * These underscore setters take camelCase parameters and assign the field without this; if a
	 * parameter were renamed to match its field, the line would assign the parameter to itself and
	 * the field would never change.
	 */
	public void setStatus_end(String statusEnd) {
		status_end = statusEnd;
	}
	public String getSectionStartId() {
		return sectionStartId;
	}
	public void setSectionStartId(String sectionStartId) {
		this.sectionStartId = sectionStartId;
	}
	public String getStatus_start() {
		return status_start;
	}
	public void setStatus_start(String statusStart) {
		status_start = statusStart;
	}
	public String getHasCon_end() {
		return hasCon_end;
	}
	public void setHasCon_end(String hasConEnd) {
		hasCon_end = hasConEnd;
	}
	public String getHasCon_start() {
		return hasCon_start;
	}
	public void setHasCon_start(String hasConStart) {
		hasCon_start = hasConStart;
	}
	public String getHasAcc_end() {
		return hasAcc_end;
	}
	public void setHasAcc_end(String hasAccEnd) {
		hasAcc_end = hasAccEnd;
	}
	public String getHasAcc_start() {
		return hasAcc_start;
	}
	public void setHasAcc_start(String hasAccStart) {
		hasAcc_start = hasAccStart;
	}
	public String getSudu_end() {
		return sudu_end;
	}
	public void setSudu_end(String suduEnd) {
		sudu_end = suduEnd;
	}
	public String getSudu_start() {
		return sudu_start;
	}
	public void setSudu_start(String suduStart) {
		sudu_start = suduStart;
	}
	public String getLiuliang_end() {
		return liuliang_end;
	}
	public void setLiuliang_end(String liuliangEnd) {
		liuliang_end = liuliangEnd;
	}
	public String getLiuliang_start() {
		return liuliang_start;
	}
	public void setLiuliang_start(String liuliangStart) {
		liuliang_start = liuliangStart;
	}
	
}
