/*
 * Serializable holder for a list of Exercise objects; the list is stored and returned as the same
 * reference and is null until set.
 */
package com.obvovik.yunjiapei.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class AllExercise implements Serializable{
	ArrayList<Exercise> questionList;

	public ArrayList<Exercise> getQuestionList() {
		return questionList;
	}

	public void setQuestionList(ArrayList<Exercise> questionList) {
		this.questionList = questionList;
	}
}
