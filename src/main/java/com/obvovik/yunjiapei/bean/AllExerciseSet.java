/*
 * Serializable holder for a list of ExercisesSet objects; the setter keeps the given list
 * reference as is, and the list is null until set.
 */
package com.obvovik.yunjiapei.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class AllExerciseSet implements Serializable{

	ArrayList<ExercisesSet> courseitemList;

	public ArrayList<ExercisesSet> getCourseitemList() {
		return courseitemList;
	}

	public void setCourseitemList(ArrayList<ExercisesSet> courseitemList) {
		this.courseitemList = courseitemList;
	}
}
