/*
 * Learning resource, built either by reflection through the no-argument constructor or directly
 * through the seven-argument one. That constructor sets every field except learned and learning.
 * Status is the one value with both a getter and a setter, so it can be moved through its three
 * states after loading.
 */
package com.obvovik.yunjiapei.bean;

import java.io.Serializable;

/**
 * 学习资源(视频或图文)
 */
public class Resource implements Serializable {
	private int id;
	private String name;
	// VIDEO 或 ARTICLE
	private String type;
	// 时长 hh:mm:ss
	private String sourceTime;
	private String url;
	// 图文内容(HTML)
	private String content;
	// 0锁定，1待学习，2已学完
	private int status;
	/**
	 * learned and learning can be set here but have no getters in this class.
	 */
	private boolean learned;
	private boolean learning;

	/**
	 * Needed for reflective filling, which instantiates through a no-argument constructor.
	 */
	public Resource() {
	}

	/**
	 * Name comes before id in the argument order, unlike the field order.
	 */
	public Resource(String name, int id, String type, String sourceTime,
			String url, String content, int status) {
		this.name = name;
		this.id = id;
		this.type = type;
		this.sourceTime = sourceTime;
		this.url = url;
		this.content = content;
		this.status = status;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getSourceTime() {
		return sourceTime;
	}

	public String getUrl() {
		return url;
	}

	public String getContent() {
		return content;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setLearned(boolean learned) {
		this.learned = learned;
	}

	public void setLearning(boolean learning) {
		this.learning = learning;
	}
}
