/*
 * Describes one learning item and its tasks. Tasks sit in learntaskList and in two further lists,
 * split by whether they are required. getTaskbyId searches only learntaskListAppRequire and then
 * learntaskListAppNotRequire, so both must be set before any lookup. learntaskList is never
 * searched. LearnSubject routes its task lookups through these methods. getPlay_time reports the
 * stored value divided by ten.
 */
package com.obvovik.yunjiapei.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 学习目录
 */
public class LearnItem implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private int kemu_id;
	private int play_time = 0;
	private int isDel = 0;
	private String kemu_name;
	private String task_ids;
	private int num;
	/**
	 * Separate from the two App lists below; nothing in this class keeps them in step.
	 */
	private List<LearnTask> learntaskList;

	private ArrayList<LearnTask> learntaskListAppRequire;
	private ArrayList<LearnTask> learntaskListAppNotRequire;
	/**
	 * Defaults to true and is only stored and returned; the lookups ignore it.
	 */
	private boolean isRequire = true;
	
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

	public int getKemu_id() {
		return kemu_id;
	}

	public void setKemu_id(int kemu_id) {
		this.kemu_id = kemu_id;
	}

	public int getPlay_time() {
		// Integer division: a stored 125 reads back as 12, and because the setter stores the raw
		// value, setPlay_time(getPlay_time()) shrinks it tenfold.
		return play_time / 10;
	}

	public void setPlay_time(int play_time) {
		this.play_time = play_time;
	}

	public int getIsDel() {
		return isDel;
	}

	public void setIsDel(int isDel) {
		this.isDel = isDel;
	}

	public String getKemu_name() {
		return kemu_name;
	}

	public void setKemu_name(String kemu_name) {
		this.kemu_name = kemu_name;
	}

	public String getTask_ids() {
		return task_ids;
	}

	public void setTask_ids(String task_ids) {
		this.task_ids = task_ids;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	/**
	 * @return the learntaskList
	 */
	public List<LearnTask> getLearntaskList() {
		return learntaskList;
	}

	/**
	 * @param learntaskList
	 *            the learntaskList to set
	 */
	public void setLearntaskList(List<LearnTask> learntaskList) {
		this.learntaskList = learntaskList;
	}
	
	/**
	 * A match in the required list wins over one in the not-required list, which is searched only
	 * when the first finds nothing; null means neither holds the id.
	 */
	public LearnTask getTaskbyId(int taskId) {
		LearnTask _return = null;
		
		for (LearnTask each : learntaskListAppRequire) {
			if (each.getId() == taskId) {
				_return = each;
				break;
			}
		}
		if (_return == null) {
			for (LearnTask each : learntaskListAppNotRequire) {
				if (each.getId() == taskId) {
					_return = each;
					break;
				}
			}
		}
		
		return _return;
	}
	
	public LearnTask getTaskbyId(String taskId) {
		LearnTask _return = null;
		
		for (LearnTask each : learntaskListAppRequire) {
			// Compares against the decimal text of each id, so "7" matches id 7 but "07" or " 7"
			// do not; a null taskId throws NullPointerException once the required list has an
			// element.
			if (taskId.equals(each.getId() + "")) {
				_return = each;
				break;
			}
		}
		if (_return == null) {
			for (LearnTask each : learntaskListAppNotRequire) {
				if (taskId.equals(each.getId() + "")) {
					_return = each;
					break;
				}
			}
		}
		
		return _return;
	}
	
	/**
	 * 获得是否为必学属性
	 */
	public boolean isRequire() {
		return isRequire;
	}
	
	/**
	 * 设置是否必学属性
	 * @param isRequire
	 */
	public void setRequire(boolean isRequire) {
		this.isRequire = isRequire;
	}

	public ArrayList<LearnTask> getLearntaskListAppNotRequire() {
		return learntaskListAppNotRequire;
	}

	public void setLearntaskListAppNotRequire(ArrayList<LearnTask> learntaskListAppNotRequire) {
		this.learntaskListAppNotRequire = learntaskListAppNotRequire;
	}

	public ArrayList<LearnTask> getLearntaskListAppRequire() {
		return learntaskListAppRequire;
	}

	public void setLearntaskListAppRequire(ArrayList<LearnTask> learntaskListAppRequire) {
		this.learntaskListAppRequire = learntaskListAppRequire;
	}
}
