/*
 * Describes one subject with an ordered list of LearnItem and resolves items and tasks by id. Task
 * lookups walk learnItemList in order and defer to each item's getTaskbyId, so the first item
 * holding a matching task decides the result. Every lookup returns null when the list is null or
 * empty or when nothing matches.
 */
package com.obvovik.yunjiapei.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 学习科目
 */
public class LearnSubject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private int is_bishi;
	private int jiazhao_id;
	/**
	 * Returned exactly as stored, unlike LearnItem, whose play time getter divides by ten.
	 */
	private int play_time;
	private int play_num;
	private int isDel = 0;
	private String jiazhao_name;
	private String kemudesc;

	private String goal;
	private ArrayList<LearnItem> learnItemList;

	public LearnSubject() {
	}

	/**
	 * The value passed as desc is stored in kemudesc; id stays 0 and learnItemList stays null
	 * until their setters are called.
	 */
	public LearnSubject(String name, int jiazhao_id, String jiazhao_name,
			int is_bishi, int play_time, int play_num, int isDel, String desc) {
		this.name = name;
		this.jiazhao_id = jiazhao_id;
		this.jiazhao_name = jiazhao_name;
		this.is_bishi = is_bishi;
		this.play_time = play_time;
		this.play_num = play_num;
		this.isDel = isDel;
		this.kemudesc = desc;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIs_bishi() {
		return is_bishi;
	}

	public void setIs_bishi(int is_bishi) {
		this.is_bishi = is_bishi;
	}

	public int getJiazhao_id() {
		return jiazhao_id;
	}

	public void setJiazhao_id(int jiazhao_id) {
		this.jiazhao_id = jiazhao_id;
	}

	public int getPlay_time() {
		return play_time;
	}

	public void setPlay_time(int play_time) {
		this.play_time = play_time;
	}

	public int getPlay_num() {
		return play_num;
	}

	public void setPlay_num(int play_num) {
		this.play_num = play_num;
	}

	public int getIsDel() {
		return isDel;
	}

	public void setIsDel(int isDel) {
		this.isDel = isDel;
	}

	public String getJiazhao_name() {
		return jiazhao_name;
	}

	public void setJiazhao_name(String jiazhao_name) {
		this.jiazhao_name = jiazhao_name;
	}

	public String getKemudesc() {
		return kemudesc;
	}

	public void setKemudesc(String kemudesc) {
		this.kemudesc = kemudesc;
	}

	public ArrayList<LearnItem> getLearnItemList() {
		return learnItemList;
	}

	public void setLearnItemList(ArrayList<LearnItem> learnItemList) {
		this.learnItemList = learnItemList;
	}

	/**
	 * Compares ids only, ignoring names and other fields; it does not override Object.equals, so
	 * collections do not use it, and a null argument throws.
	 */
	public boolean equal(LearnSubject obj) {
		return id == obj.getId();
	}

	/**
	 * Linear scan returning the first item with the id, so with duplicate ids the earlier item
	 * wins.
	 */
	public LearnItem getItemById(int id) {
		LearnItem _return = null;
		if (learnItemList != null && !learnItemList.isEmpty()) {
			for (LearnItem each : learnItemList) {
				if (each.getId() == id) {
					_return = each;
					break;
				}
			}
		}
		return _return;
	}

	public LearnTask getTaskById(int id) {
		LearnTask _return = null;
		if (learnItemList != null && !learnItemList.isEmpty()) {
			for (LearnItem each : learnItemList) {
				// Stops at the first item whose lists hold the id; later items are not examined
				// even if they hold a task with the same id.
				_return = each.getTaskbyId(id);
				if (_return != null) {
					break;
				}
			}
		}
		return _return;
	}
	
	/**
	 * Matches on the decimal text of task ids, as in LearnItem, so "9" finds task 9 but "09" finds
	 * nothing.
	 */
	public LearnTask getTaskById(String id) {
		LearnTask _return = null;
		if (learnItemList != null && !learnItemList.isEmpty()) {
			for (LearnItem each : learnItemList) {
				_return = each.getTaskbyId(id);
				if (_return != null) {
					break;
				}
			}
		}
		return _return;
	}

	/**
	 * Limits the search to one item: if item 3 lacks task 9 the result is null, even when another
	 * item holds task 9.
	 */
	public LearnTask getTaskById(int itemid, int id) {
		LearnTask _return = null;
		LearnItem item = getItemById(itemid);
		if (item != null) {
			_return = item.getTaskbyId(id);
		}
		return _return;
	}
}
