/*
 * Progress holds one subject's study counters and ids as a plain bean. The four xueshi getters
 * divide the stored value by ten, but the setters store what they are given. A value that is set
 * and then read back therefore comes out a tenth as large.
 */
package com.obvovik.yunjiapei.bean;

public class Progress {
	
	private String kemu_name;
	private int itemId;
	private int taskId;
	private String completeSource;
	private float today_xueshi;
	private float todayWill_xueshi;
	private int sum_xueshi;
	private float complete_xueshi;
	private int flag;
	
	public String getKemu_name() {
		return kemu_name;
	}
	public void setKemu_name(String kemu_name) {
		this.kemu_name = kemu_name;
	}
	public int getItemId() {
		return itemId;
	}
	public void setItemId(int itemId) {
		this.itemId = itemId;
	}
	public int getTaskId() {
		return taskId;
	}
	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}
	public String getCompleteSource() {
		return completeSource;
	}
	public void setCompleteSource(String completeSource) {
		this.completeSource = completeSource;
	}
	/**
	 * Float division keeps the fraction, so a stored 25 reads as 2.5.
	 */
	public float getToday_xueshi() {
		return today_xueshi/10f;
	}
	public void setToday_xueshi(float today_xueshi) {
		this.today_xueshi = today_xueshi;
	}
	public float getTodayWill_xueshi() {
		return todayWill_xueshi/10f;
	}
	public void setTodayWill_xueshi(float todayWill_xueshi) {
		this.todayWill_xueshi = todayWill_xueshi;
	}
	/**
	 * Integer division drops the remainder, so a stored 25 reads as 2, unlike the float getters;
	 * negative values round toward zero.
	 */
	public int getSum_xueshi() {
		return sum_xueshi/10;
	}
	public void setSum_xueshi(int sum_xueshi) {
		this.sum_xueshi = sum_xueshi;
	}
	public float getComplete_xueshi() {
		return complete_xueshi/10f;
	}
	public void setComplete_xueshi(float complete_xueshi) {
		this.complete_xueshi = complete_xueshi;
	}
	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}

	
}
