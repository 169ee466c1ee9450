/*
 * Schedule is a bean for one user's progress in one subject, plus two derived checks. getState
 * turns pre_study_item, xueshi_study and xueshi_sum into one of the three STATE constants, and
 * isTimeFull compares xueshi_today against STUDY_TIME. Both checks read the raw stored fields,
 * whereas getXueshi_sum returns the stored sum divided by ten.
 */
package com.obvovik.yunjiapei.bean;

public class Schedule {
	
	/** 锁定状态 */
	public static final int STATE_LOCKED = 0;
	
	/** 学习中 */
	public static final int STATE_LEARNING = 1;

	/** 完成 */
	public static final int STATE_LEARNED = 2;
	
	/**
	 * Compared directly with the raw xueshi_today value in isTimeFull, with no division by ten.
	 */
	private static final int STUDY_TIME = 4;
	
	private int id;
	private int userid;
	private int jiazhao_id;
	private int kemu_id;
	private String kemu_name;
	private int item_id;
	private int task_id;
	private int xueshi_sum;
	private int xueshi_study;
	private int xueshi_today;
	private String pre_study_item;
	private String pre_study_task;
	private int jiaxiao_id;


	public Schedule() {
		super();
	}

	/**
	 * id is not a parameter here and stays 0 until setId is called.
	 */
	public Schedule(int userid, int jiazhao_id, int kemu_id, String kemu_name, int item_id, int task_id, int xueshi_sum, int xueshi_study, int xueshi_today, String pre_study_item, String pre_study_task, int jiaxiao_id) {
		super();
		this.userid = userid;
		this.jiazhao_id = jiazhao_id;
		this.kemu_id = kemu_id;
		this.kemu_name = kemu_name;
		this.item_id = item_id;
		this.task_id = task_id;
		this.xueshi_sum = xueshi_sum;
		this.xueshi_study = xueshi_study;
		this.xueshi_today = xueshi_today;
		this.pre_study_item = pre_study_item;
		this.pre_study_task = pre_study_task;
		this.jiaxiao_id = jiaxiao_id;
	}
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
	public int getJiazhao_id() {
		return jiazhao_id;
	}
	public void setJiazhao_id(int jiazhao_id) {
		this.jiazhao_id = jiazhao_id;
	}
	public int getKemu_id() {
		return kemu_id;
	}
	public void setKemu_id(int kemu_id) {
		this.kemu_id = kemu_id;
	}
	public String getKemu_name() {
		return kemu_name;
	}
	public void setKemu_name(String kemu_name) {
		this.kemu_name = kemu_name;
	}
	public int getXueshi_sum() {
		// Integer division means a stored 305 reads as 30, while getXueshi_study and
		// getXueshi_today return their values unscaled.
		return xueshi_sum/10;
	}
	public void setXueshi_sum(int xueshi_sum) {
		this.xueshi_sum = xueshi_sum;
	}
	public int getXueshi_study() {
		return xueshi_study;
	}
	public void setXueshi_study(int xueshi_study) {
		this.xueshi_study = xueshi_study;
	}
	public int getXueshi_today() {
		return xueshi_today;
	}
	public void setXueshi_today(int xueshi_today) {
		this.xueshi_today = xueshi_today;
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

	/** 今日学习时长是否已满 */
	public boolean isTimeFull() {
		// True once the limit is reached or passed.
		return xueshi_today >= STUDY_TIME;
	}

	/** 得到当前的学习状态，科目一在未开始时也不锁定 */
	public int getState() {
		int state = STATE_LEARNING;
		// An empty item marker counts null, the empty string and the literal text "null" alike.
		if (pre_study_item == null || pre_study_item.isEmpty() || pre_study_item.equals("null")) {
			// Only a kemu_name exactly equal to "科目一" escapes the lock and keeps STATE_LEARNING;
			// kemu_name must not be null on this path.
			if(!kemu_name.equals("科目一")) {
				state = STATE_LOCKED;
			}
		} else {
			// Raw values are compared: with xueshi_sum 300, an xueshi_study of 299 gives
			// STATE_LEARNING, and 300 or more gives STATE_LEARNED.
			if (xueshi_study < xueshi_sum) {
				state = STATE_LEARNING;
			} else {
				state = STATE_LEARNED;
			}
		}
		return state;
	}
	
	
}
