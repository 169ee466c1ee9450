/*
 * Groups resources into video, article and other lists and sets the learning flags on all of them
 * at once, visiting the three lists in that order.
 */
package com.obvovik.yunjiapei.bean;

import java.util.ArrayList;

public class MyResource {

	ArrayList<Resource> video;
	ArrayList<Resource> article;
	ArrayList<Resource> other;

	public ArrayList<Resource> getArticle() {
		return article;
	}

	public void setArticle(ArrayList<Resource> article) {
		this.article = article;
	}

	public ArrayList<Resource> getVideo() {
		return video;
	}

	public void setVideo(ArrayList<Resource> video) {
		this.video = video;
	}

	public ArrayList<Resource> getOther() {
		return other;
	}

	public void setOther(ArrayList<Resource> other) {
		this.other = other;
	}



	/**
	 * 设置状态
	 * @param status 1设置资源为未学习，2设置资源为正在学习，3设置资源为已学
	 */
	public void setStatus(int status) {
		setStatus(video, status);
		setStatus(article, status);
		setStatus(other, status);
	}

	/**
	 * Null or empty lists are skipped. Status 1 clears both flags, 2 sets learning only and 3 sets
	 * learned only; these numbers equal the LearnTask status constants. Any other value leaves
	 * every resource as it was.
	 */
	private void setStatus(ArrayList<Resource> list, int status) {
		if (list != null && !list.isEmpty()) {
			for (Resource each : list) {
				switch (status) {
				case 1:
					each.setLearned(false);
					each.setLearning(false);
					break;
				case 2:
					each.setLearned(false);
					each.setLearning(true);
					break;
				case 3:
					each.setLearned(true);
					each.setLearning(false);
					break;
				}
			}
		}
	}
}
