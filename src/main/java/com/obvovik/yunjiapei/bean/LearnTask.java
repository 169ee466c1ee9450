/*
 * Describes one task with a status (IS_LOCKED, IS_LEARNING or IS_LEARNED) and a list of
 * ResourceSet groups. Resources can be found by set id and position, by resource id, or as the one
 * following a given resource. setStatus pushes locked or learned state down to every set in
 * sourceList. getNextResource and setStatus use sourceList without a null check, so it must be set
 * first. The separate list of Resource is only stored and returned.
 */
package com.obvovik.yunjiapei.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 学习任务(也就是知识点)
 */
public class LearnTask implements Serializable {

	public static final int IS_LOCKED = 1; // 没学习
	public static final int IS_LEARNING = 2; // 在学习中
	public static final int IS_LEARNED = 3; // 学完了

	private int id;
	private String name;
	private float xueshi;
	private String goal;
	private int itemId;
	private int isDelete = 0;
	/**
	 * Starts as IS_LOCKED through a plain field initializer, which does not pass through setStatus
	 * and so leaves the sets untouched.
	 */
	private int status = IS_LOCKED; // 1未学习，2学习中，3学习完毕
	
	private ArrayList<ResourceSet> sourceList;
	private ArrayList<Resource> list;
	
	public LearnTask() {
		
	}

	public LearnTask(String name, int xueshi, String goal) {
		this.name = name;
		this.xueshi = xueshi;
		this.goal = goal;
	}
	
	/**
	 * @return the isDelete
	 */
	public int getIsDelete() {
		return isDelete;
	}

	/**
	 * @param isDelete the isDelete to set
	 */
	public void setIsDelete(int isDelete) {
		this.isDelete = isDelete;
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

	public float getXueshi() {
		// The stored value is read back divided by ten: a constructor given 15 makes getXueshi
		// return 1.5f, while setXueshi stores its argument undivided.
		return xueshi / 10.0f;
	}

	public void setXueshi(float xueshi) {
		this.xueshi = xueshi;
	}

	public String getGoal() {
		return goal;
	}

	public void setGoal(String goal) {
		this.goal = goal;
	}

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public ArrayList<ResourceSet> getSourceList() {
		return sourceList;
	}

	public void setSourceList(ArrayList<ResourceSet> sourceList) {
		this.sourceList = sourceList;
	}
	
	/**
	 * @return the list
	 */
	public ArrayList<Resource> getList() {
		return list;
	}

	/**
	 * @param list the list to set
	 */
	public void setList(ArrayList<Resource> list) {
		this.list = list;
	}

	/**
	 * 获得该知识点下的资源
	 * @param type 资源类别
	 * @param index 获得第几个资源
	 */
	public Resource getResource(int type, int index) {
		Resource _return = null;
		
		if (sourceList != null && !sourceList.isEmpty()) {
			for (ResourceSet each : sourceList) {
				// type is matched against each set's id, and index must lie between 0 and size
				// minus 1; with 3 resources, index 2 returns the third, while index 3 moves on to
				// any later set with the same id, ending in null if none fits.
				if (type == each.getId() && each.getResources() != null && index >= 0 && each.getResources().size() - 1 >= index) {
					_return = each.getResources().get(index);
					break;
				}
			}
		}
		
		return _return;
	}
	
	/**
	 * 获得资源内容
	 * @param id
	 */
	public Resource getResource(String id) {
		Resource _return = null;
		
		if (sourceList != null && !sourceList.isEmpty()) {
			// The sets are searched in order until one holds the id.
			for (ResourceSet each : sourceList) {
				_return = each.getResourceById(id);
				if (_return != null) {
					break;
				}
			}
		}
		
		return _return;
	}

	/**
	 * 获得下一个学习资源
	 * @param id
	 */
	public Resource getNextResource(int id) {
		Resource _return = null;
		
		for (int i = 0; i < sourceList.size(); i++) {
			// Sets are asked in order, and the first non-null answer ends the loop; if no set
			// answers, the result is null.
			_return = sourceList.get(i).getNextResource(id);
			if (_return != null) {
				// If the answer has the same id as the one asked about and the following set has
				// at least one resource, that set's first resource replaces it; otherwise the
				// same-id answer is returned as is.
				if (id == _return.getId() &&
						i + 1 < sourceList.size() && sourceList.get(i + 1).getResources() != null && !sourceList.get(i + 1).getResources().isEmpty()) {
					_return = sourceList.get(i + 1).getResources().get(0);
				}
				break;
			} 
		}
		
		return _return;
	}

	/**
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(int status) {
		this.status = status;
		// IS_LEARNING leaves resource states unchanged, and any value other than 1, 2 or 3 is
		// stored with no effect on the sets.
		switch (status) {
		case IS_LOCKED:
			for (ResourceSet each : sourceList) {
				each.setResourceStatus(false);
			}
			break;
		case IS_LEARNING:
			
			break;
		case IS_LEARNED:
			for (ResourceSet each : sourceList) {
				each.setResourceStatus(true);
			}
			break;
		}
	}
}
