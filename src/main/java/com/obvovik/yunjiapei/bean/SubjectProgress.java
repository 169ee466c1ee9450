/*
 * SubjectProgress is a plain bean for one subject's progress record. It holds ids, the subject
 * name, previous item and task markers, a last-time string and three xueshi counts. Only the three
 * xueshi getters transform data, and every other accessor passes its field through unchanged.
 */
package com.obvovik.yunjiapei.bean;

public class SubjectProgress {

	// 学时字段按十分之一学时保存，getter 返回整学时
	
	private int id;
	private int jiaxiao_id;
	private int userid;
	private int item_id;
	private int task_id;
	private int kemu_id;
	private int jiazhao_id;
	private String kemu_name;
	private int xueshi_sum;
	/**
	 * pre_study_task and pre_study_item are plain strings, unlike the int item_id and task_id, and
	 * no format is checked here.
	 */
	private String pre_study_task;
	private String pre_study_item;
	private int xueshi_study;
	/**
	 * Kept as text, and nothing here parses or checks its format.
	 */
	private String lasttime;
	private int xueshi_today;
	
	/**
	 * Integer division truncates, so a stored 35 reads as 3 and anything below 10 reads as 0;
	 * passing a getter's result back to its setter shrinks it tenfold.
	 */
	public int getXueshi_study() {
		return xueshi_study/10;
	}
	public void setXueshi_study(int xueshi_study) {
		this.xueshi_study = xueshi_study;
	}
	public int getXueshi_today() {
		return xueshi_today/10;
	}
	public void setXueshi_today(int xueshi_today) {
		this.xueshi_today = xueshi_today;
	}
	public int getUserid() {
		return userid;
	}
	public void setUserid(int userid) {
		this.userid = userid;
	}
	public int getTask_id() {
		return task_id;
	}
	public void setTask_id(int task_id) {
		this.task_id = task_id;
	}
	public int getXueshi_sum() {
		return xueshi_sum/10;
	}
	public void setXueshi_sum(int xueshi_sum) {
		this.xueshi_sum = xueshi_sum;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getJiaxiao_id() {
		return jiaxiao_id;
	}
	public void setJiaxiao_id(int jiaxiao_id) {
		this.jiaxiao_id = jiaxiao_id;
	}
	public int getItem_id() {
		return item_id;
	}
	public void setItem_id(int item_id) {
		this.item_id = item_id;
	}
	public int getKemu_id() {
		return kemu_id;
	}
	public void setKemu_id(int kemu_id) {
		this.kemu_id = kemu_id;
	}
	public int getJiazhao_id() {
		return jiazhao_id;
	}
	public void setJiazhao_id(int jiazhao_id) {
		this.jiazhao_id = jiazhao_id;
	}
	public String getKemu_name() {
		return kemu_name;
	}
	public void setKemu_name(String kemu_name) {
		this.kemu_name = kemu_name;
	}
	public String getPre_study_task() {
		return pre_study_task;
	}
	public void setPre_study_task(String pre_study_task) {
		this.pre_study_task = pre_study_task;
	}
	public String getLasttime() {
		return lasttime;
	}
	public void setLasttime(String lasttime) {
		this.lasttime = lasttime;
	}
	public String getPre_study_item() {
		return pre_study_item;
	}
	public void setPre_study_item(String pre_study_item) {
		this.pre_study_item = pre_study_item;
	}
	
}
