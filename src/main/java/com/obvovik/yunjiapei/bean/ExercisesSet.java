/*
 * Holds one set of questions as a comma-separated string and hands them out as lists. On first
 * use, getQuestionsEx and getSimulationQuestions split questions into the cached myQuestions list.
 * isRandom then decides whether a shuffled copy or the cached list itself is returned.
 * SimulationCount caps how many questions getSimulationQuestions gives. When isRandom is false,
 * the simulation path sets it to true for its inner call and restores false afterwards.
 */
package com.obvovik.yunjiapei.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/**
 * 试卷集合
 *
 */
public class ExercisesSet implements Serializable {

	private int id;
	private String name;
	
	//是否随机顺序
	private boolean isRandom = false;
	// 模拟考试时间
	private int SimulationTime = 0;
	// 模拟考试，共该count道题目
	private int SimulationCount = 0;

	private String questions;
	/**
	 * Built from questions only while null, so after the first getter call setQuestions no longer
	 * changes what the getters return.
	 */
	public ArrayList<String> myQuestions;
	private String courseType;
	private int kemuId;
	private String kemnName;

	public ExercisesSet() {
	}

	public ExercisesSet(String questions) {
		this.questions = questions;
	}

	public ExercisesSet(String name, String questions,
			String courseType, int kemuId, String kemnName) {
		this.name = name;
		this.questions = questions;
		this.courseType = courseType;
		this.kemuId = kemuId;
		this.kemnName = kemnName;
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

	public String getQuestions() {
		return questions;
	}

	public void setQuestions(String questions) {
		this.questions = questions;
	}

	public String getCourseType() {
		return courseType;
	}

	public void setCourseType(String courseType) {
		this.courseType = courseType;
	}

	public int getKemuId() {
		return kemuId;
	}

	public void setKemuId(int kemuId) {
		this.kemuId = kemuId;
	}

	public String getKemnName() {
		return kemnName;
	}

	public void setKemnName(String kemnName) {
		this.kemnName = kemnName;
	}

	/**
	 * With isRandom off this returns the cached myQuestions itself, so a caller's changes to that
	 * list carry into later calls.
	 */
	public ArrayList<String> getQuestionsEx() {
		ArrayList<String> _return = null;
		if (myQuestions == null)
			setMyQueStrings();

		if (isRandom) { // 随机出题
			ArrayList<String> tempList = (ArrayList<String>) myQuestions.clone();
			_return = new ArrayList<String>(myQuestions.size());
			Random random = new Random();
			// Draws a random position from a shrinking copy; for [a,b,c], picking 1 then 0 then 0
			// gives [b,a,c], and each call uses a fresh Random, so the order differs between
			// calls.
			while (!tempList.isEmpty()) {
				int index = random.nextInt(tempList.size());
				_return.add(tempList.get(index));
				tempList.remove(index);
			}
		} else {
			_return = myQuestions;
		}

		return _return;
	}

	private void setMyQueStrings() {
		// Splitting "3,8,12" gives ["3","8","12"]; spaces around the commas stay inside the
		// pieces.
		myQuestions = new ArrayList<String>(Arrays.asList(questions.split(",")));
	}

	public boolean isRandom() {
		return isRandom;
	}

	public void setRandom(boolean isRandom) {
		this.isRandom = isRandom;
	}

	public int getSimulationTime() {
		return SimulationTime;
	}

	public void setSimulationTime(int simulationTime) {
		SimulationTime = simulationTime;
	}

	public int getSimulationCount() {
		return SimulationCount;
	}

	public void setSimulationCount(int simulationCount) {
		SimulationCount = simulationCount;
	}
	
	/**
	 * SimulationTime plays no part; only a positive SimulationCount marks the set as a simulation.
	 */
	public boolean isSimulation() {
		return SimulationCount > 0;
	}

	/**
	 * 模拟考试专用
	 */
	public ArrayList<String> getSimulationQuestions() {
		ArrayList<String> _return = null;
		if (myQuestions == null)
			setMyQueStrings();
		
		// An empty cached list leaves _return null, so callers get null rather than an empty list.
		if (!myQuestions.isEmpty()) {
			// For example, 20 questions with SimulationCount 5 yield the first 5 of a shuffled
			// copy; a count of 0 yields an empty list.
			if (myQuestions.size() > SimulationCount) {
				_return = new ArrayList<String>(SimulationCount);
				ArrayList<String> tempList = null;
				if (isRandom) {
					tempList = getQuestionsEx();
				} else {
					isRandom = true;
					tempList = getQuestionsEx();
					isRandom = false;
				}
				for (int i = 0; i < SimulationCount; i++) {
					_return.add(tempList.get(i));
				}
			} else {
				// When there are no more questions than the count, for example 4 against 10, the
				// whole list comes back shuffled, so the result can be shorter than
				// SimulationCount.
				if (isRandom) {
					_return = getQuestionsEx();
				} else {
					isRandom = true;
					_return = new ArrayList<String>(SimulationCount);
					_return = getQuestionsEx();
					isRandom = false;
				}
			}
		}
		
		return _return;
	}
}
