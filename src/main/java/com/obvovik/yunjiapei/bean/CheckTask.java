/*
 * Plain holder of ids, counters and text values for one user's check, with no logic beyond getters
 * and setters; unlike most beans beside it, it does not implement Serializable.
 */
package com.obvovik.yunjiapei.bean;

public class CheckTask {
	/**
	 * All seven ids are ints that read 0 until set, and nothing here checks them or links them to
	 * each other.
	 */
	int id;
	int userid;
	int kemu_id;
	int item_id;
	int task_id;
	int jiaxiao_id;
	int jiazhao_id;

	/**
	 * The three xueshi counters are independent ints: no setter keeps any relation between them,
	 * such as one never exceeding another.
	 */
	int xueshi_study;
	int xueshi_sum;
	int xueshi_today;
	/**
	 * The String fields stay null until set, so callers that format them must handle null.
	 */
	String kemu_name;
	/**
	 * lasttime is held as raw text and never parsed here, so its format is whatever the producer
	 * supplied.
	 */
	String lasttime;
	/**
	 * pre_study_item and pre_study_task are Strings while item_id and task_id are ints, so
	 * comparing a previous value with a current id needs a conversion, for example "12" against
	 * 12.
	 */
	String pre_study_item;
	String pre_study_task;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getKemu_id() {
		return kemu_id;
	}

	public void setKemu_id(int kemu_id) {
		this.kemu_id = kemu_id;
	}

	public int getItem_id() {
		return item_id;
	}

	public void setItem_id(int item_id) {
		this.item_id = item_id;
	}

	public int getTask_id() {
		return task_id;
	}

	public void setTask_id(int task_id) {
		this.task_id = task_id;
	}

	public int getJiaxiao_id() {
		return jiaxiao_id;
	}

	public void setJiaxiao_id(int jiaxiao_id) {
		this.jiaxiao_id = jiaxiao_id;
	}

	public int getJiazhao_id() {
		return jiazhao_id;
	}

	public void setJiazhao_id(int jiazhao_id) {
		this.jiazhao_id = jiazhao_id;
	}

	public int getXueshi_study() {
		return xueshi_study;
	}

	public void setXueshi_study(int xueshi_study) {
		this.xueshi_study = xueshi_study;
	}

	public int getXueshi_sum() {
		return xueshi_sum;
	}

	public void setXueshi_sum(int xueshi_sum) {
		this.xueshi_sum = xueshi_sum;
	}

	public int getXueshi_today() {
		return xueshi_today;
	}

	public void setXueshi_today(int xueshi_today) {
		this.xueshi_today = xueshi_today;
	}

	public String getKemu_name() {
		return kemu_name;
	}

	public void setKemu_name(String kemu_name) {
		this.kemu_name = kemu_name;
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

	public String getPre_study_task() {
		return pre_study_task;
	}

	public void setPre_study_task(String pre_study_task) {
		this.pre_study_task = pre_study_task;
	}
}
