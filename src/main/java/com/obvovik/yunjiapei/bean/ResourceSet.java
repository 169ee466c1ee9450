/*
 * ResourceSet groups an id and a name with an ordered, Serializable list of Resource objects.
 * Lookups walk that list in order by resource id, and setResourceStatus writes one learned flag to
 * every entry.
 */
package com.obvovik.yunjiapei.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ResourceSet implements Serializable{
	private int id;
	private String name;
	private ArrayList<Resource> resources;
	
	public ResourceSet(int id, String name, ArrayList<Resource> resources) {
		super();
		this.id = id;
		this.name = name;
		// The list is kept by reference, so changes made through the caller's list show up here
		// too.
		this.resources = resources;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public ArrayList<Resource> getResources() {
		return resources;
	}
	public void setResources(ArrayList<Resource> resources) {
		this.resources = resources;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

	/** 从当前资源集中得到指定id的资源 */
	public Resource getResourceById(String resourceId) {
		if(resources== null || resources.isEmpty())
			return null;
		
		for(Resource curResource: resources) {
			// Ids are compared as decimal text, so "5" matches id 5 but "05" and " 5" do not;
			// resourceId must not be null.
			if(resourceId.equals(curResource.getId()+"")) {
				return curResource;
			}
		}
		return null;
	}

	/** 得到指定id的下一个资源,若已经是本资源集的最后一个，则返回自己 */
	public Resource getNextResource(int resourceId) {
		Resource nextRes = null;
		// With ids 3, 5 and 8, asking for 5 gives 8, asking for 8 gives 8 itself, and asking for 4
		// gives null; resources must not be null here or in setResourceStatus.
		for(int i=0; i<resources.size(); i++) {
			if(resourceId==resources.get(i).getId()) {
				if((i+1) < resources.size()) {
					nextRes = resources.get(i+1);
				}else {
					nextRes = resources.get(i);
				}
				break;
			}
		}
		return nextRes;
	}

	public void setResourceStatus(boolean isLearned) {
		for (Resource curResource : resources) {
			curResource.setLearned(isLearned);
		}
	}
}
