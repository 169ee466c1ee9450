/*
 * Pairs an int itemid with a String taskid, both plain fields read and written through accessors.
 */
package com.obvovik.yunjiapei.bean;

public class CompleteTask {
	private int itemid;
	private String taskid;
	public int getItemid() {
		return itemid;
	}
	public void setItemid(int itemid) {
		this.itemid = itemid;
	}
	public String getTaskid() {
		return taskid;
	}
	public void setTaskid(String taskid) {
		this.taskid = taskid;
	}
}
