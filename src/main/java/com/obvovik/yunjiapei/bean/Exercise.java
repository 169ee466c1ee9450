/*
 * Serializable exercise data with no setters apart from the one for trained, so every other field
 * is written by reflection, as JSONHelper does. trained is the only value the app changes after
 * loading.
 */
package com.obvovik.yunjiapei.bean;

import java.io.Serializable;

/**
 * 习题
 */
public class Exercise implements Serializable {
	private int id;
	// 题目
	private String name;
	// 选项，如 ["A.xx","B.xx"]
	private String answers;
	// 正确答案，如 "A" 或 "A,C"
	private String rightAnswer;
	// 1 表示只有两个选项
	private int answerType;
	// 图片(.jpg)或动画(.swf)，可为空
	private String imageurl;
	// 解析
	private String bestanswer;
	// 本次练习是否已作答
	private boolean trained;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAnswers() {
		return answers;
	}

	public String getRightAnswer() {
		return rightAnswer;
	}

	public int getAnswerType() {
		return answerType;
	}

	public String getImageurl() {
		return imageurl;
	}

	public String getBestanswer() {
		return bestanswer;
	}

	public boolean isTrained() {
		return trained;
	}

	/**
	 * Records that the question was answered in the current practice; a freshly parsed exercise
	 * starts false.
	 */
	public void setTrained(boolean trained) {
		this.trained = trained;
	}
}
