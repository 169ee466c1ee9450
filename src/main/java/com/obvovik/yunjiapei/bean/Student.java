/*
 * Student is a Serializable bean describing one learner: their school and subject, their xueshi
 * counters, the current task and their completed work. Completed tasks and resources are kept as
 * comma-separated id strings, which isTaskLearned and isResourceLearned split and search.
 * isTaskLearning checks only the single current taskId. The xueshi getters scale stored values
 * down by ten, as in Progress.
 */
package com.obvovik.yunjiapei.bean;

import java.io.Serializable;

public class Student implements Serializable{

	private String userId;
	private String idCard;
	private String userName;
	private String kemu_name;
	private String schoolName;
	private String studentCard;
	private float complete_xueshi;
	private int sum_xueshi;
	private float todayWill_xueshi;
	private float today_xueshi;
	private int taskId;
	/**
	 * Read as comma-separated ids, and each token must match the id text exactly, so spaces around
	 * the commas prevent a match.
	 */
	private String taskComplete_ids;
	private String sourceComplete_ids;
	
	public String getStudentCard() {
		return studentCard;
	}
	public void setStudentCard(String studentCard) {
		this.studentCard = studentCard;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getIdCard() {
		return idCard;
	}
	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getKemu_name() {
		return kemu_name;
	}
	public void setKemu_name(String kemu_name) {
		this.kemu_name = kemu_name;
	}
	public String getSchoolName() {
		return schoolName;
	}
	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}
	public float getComplete_xueshi() {
		return complete_xueshi/10f;
	}
	public void setComplete_xueshi(float complete_xueshi) {
		this.complete_xueshi = complete_xueshi;
	}
	public int getSum_xueshi() {
		// Integer division means a stored 45 reads as 4, where the float getters would give 4.5.
		return sum_xueshi/10;
	}
	public void setSum_xueshi(int sum_xueshi) {
		this.sum_xueshi = sum_xueshi;
	}
	public float getTodayWill_xueshi() {
		return todayWill_xueshi/10f;
	}
	public void setTodayWill_xueshi(float todayWill_xueshi) {
		this.todayWill_xueshi = todayWill_xueshi;
	}
	public float getToday_xueshi() {
		return today_xueshi/10f;
	}
	public void setToday_xueshi(float today_xueshi) {
		this.today_xueshi = today_xueshi;
	}
	public int getTaskId() {
		return taskId;
	}
	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}
	public String getTaskComplete_ids() {
		return taskComplete_ids;
	}
	public void setTaskComplete_ids(String taskComplete_ids) {
		this.taskComplete_ids = taskComplete_ids;
	}
	public String getSourceComplete_ids() {
		return sourceComplete_ids;
	}
	public void setSourceComplete_ids(String sourceComplete_ids) {
		this.sourceComplete_ids = sourceComplete_ids;
	}
	
	/** 判断指定的任务是否学完 */
	public boolean isTaskLearned(int taskId) {
		if(taskComplete_ids== null ||taskComplete_ids.equals("")) {
			return false;
		}else {
			// Each token is compared whole: with "3,12", id 12 is found but id 1 is not, because
			// no substring matching is done.
			String[] res=taskComplete_ids.split(",");
			for(int i=0; i<res.length; i++) {
				if(res[i].equals(taskId+"")) {
					return true;
				}
			}
			return false;
		}
		
	}
	
	/** 判断指定的资源是否学完 */
	public boolean isResourceLearned(int resourceId) {
		// The same rules as isTaskLearned apply here to sourceComplete_ids, and null or empty
		// means nothing is learned yet.
		if(sourceComplete_ids== null ||sourceComplete_ids.equals("")) {
			return false;
		}else {
			String[] res=sourceComplete_ids.split(",");
			for(int i=0; i<res.length; i++) {
				if(res[i].equals(resourceId+"")) {
					return true;
				}
			}
			return false;
		}
		
	}
	
	/** 判断指定的任务是否正在学习 */
	public boolean isTaskLearning(int taskId) {
		// Only the one task stored in taskId counts as in progress; taskComplete_ids is not
		// consulted, so a task can be both learning and learned.
		if(taskId == this.taskId) {
			return true;
		}else {
			
			return false;
		}
		
	}
	
}
