/*
 * Keeps the subject tree (subject, item, task) and derives each required task's status from the
 * logged-in student's data. Status work runs in a fixed order inside handleData: first required
 * tasks whose ids appear in the completed-task list are marked learned, then setProgress marks the
 * current task as learning. setAllSubject, setCompleteTask and getSubject(String) each rerun this
 * pass, so the order in which they are called does not matter. setStudent(null) locks every
 * required task and drops the per-student progress data. Exercise sets, an exercise lookup by id
 * and a wrong-answer list are held beside this tree but do not touch it.
 */
package com.obvovik.yunjiapei.db;

import com.obvovik.yunjiapei.bean.AllSubject;
import com.obvovik.yunjiapei.bean.CompleteTask;
import com.obvovik.yunjiapei.bean.Exercise;
import com.obvovik.yunjiapei.bean.ExercisesSet;
import com.obvovik.yunjiapei.bean.LearnItem;
import com.obvovik.yunjiapei.bean.LearnSubject;
import com.obvovik.yunjiapei.bean.LearnTask;
import com.obvovik.yunjiapei.bean.Progress;
import com.obvovik.yunjiapei.bean.Resource;
import com.obvovik.yunjiapei.bean.Student;
import com.obvovik.yunjiapei.bean.SubjectProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataCenter {
	/**
	 * Each setAllSubject call appends three subjects, so the list holds them in kemu_1, kemu_2,
	 * kemu_3 order.
	 */
	private List<LearnSubject> allSubjects;
	private Student student;
	private Progress progress;
	private ArrayList<SubjectProgress> subjectProgressList;
	private List<CompleteTask> completeTaskList;
	/**
	 * Keyed by the exercise id turned into a string, so lookups must pass the same decimal text.
	 */
	private HashMap<String, Exercise> exerciseList;
	private ArrayList<ExercisesSet> exerciseSetList;
	private ArrayList<Exercise> wrongSet;

	public void setAllSubject(AllSubject allSubject) {
		if (allSubject != null) {
			if (allSubjects == null) {
				allSubjects = new ArrayList<LearnSubject>();
			}
			allSubjects.add(allSubject.getKemu_1());
			allSubjects.add(allSubject.getKemu_2());
			allSubjects.add( allSubject.getKemu_3());
		}
		// Reapplies task statuses to the newly added subjects; with no student, only the
		// setProgress step runs.
		handleData(isLogin());
	}

	public LearnSubject getSubject(int subjectId) {
		if (allSubjects != null) {
			for (int i = 0; i < allSubjects.size(); i++) {
				LearnSubject subject = allSubjects.get(i);
				if (subject.getId() == subjectId) {
					return subject;
				}
			}
		}
		return null;
	}

	public LearnSubject getSubject(String subjectName) {
		if (getStudent() != null) {
			// Lookups by name reapply completed and current-task statuses first, so a logged-in
			// caller always gets up-to-date statuses.
			handleData(true);
		}
		if (allSubjects != null && allSubjects.size() > 0) {
			for (int i = 0; i < allSubjects.size(); i++) {
				LearnSubject subject = allSubjects.get(i);
				if (subject.getName().equals(subjectName)) {
					return subject;
				}
			}
		}
		return null;
	}

	/**
	 * Searches subjects in list order and returns the first item with a matching id; null or empty
	 * subjects and item lists are skipped.
	 */
	public LearnItem getItem(int itemId) {
		if (allSubjects != null && allSubjects.size() > 0) {
			for (int i = 0; i < allSubjects.size(); i++) {
				LearnSubject subject = allSubjects.get(i);
				if (subject != null && subject.getLearnItemList() != null
						&& subject.getLearnItemList().size() > 0) {
					for (int j = 0; j < subject.getLearnItemList().size(); j++) {
						LearnItem item = subject.getLearnItemList().get(j);
						if (item != null&&item.getId()==itemId) {
							return item;
						}
					}
				}
			}
		}else {
			return null;
		}
		return null;
	}

	public LearnItem getItem(LearnSubject subject, int itemId) {

		if (subject != null) {
			for (int j = 0; j < subject.getLearnItemList().size(); j++) {
				LearnItem item = subject.getLearnItemList().get(j);
				if (item != null&&item.getId()==itemId) {
					return item;
				}
			}
		}else {
			return null;
		}
		return null;

	}

	/**
	 * Required tasks are searched before the others, so if both lists hold the same id, the
	 * required one is returned.
	 */
	public LearnTask getTask(LearnItem item, int taskId) {
		for (LearnTask task : item.getLearntaskListAppRequire()) {
			if (task.getId() == taskId) {
				return task;
			}
		}
		for (LearnTask task : item.getLearntaskListAppNotRequire()) {
			if (task.getId() == taskId) {
				return task;
			}
		}
		return null;
	}

	public void setStudent(Student student) {
		this.student = student;
		// On logout only required tasks are reset to locked; tasks in the not-required list keep
		// their status.
		if (student == null) {
			for (int i = 0; i < allSubjects.size(); i++) {
				LearnSubject subject = allSubjects.get(i);
				if (subject != null) {
					ArrayList<LearnItem> itemlist = subject.getLearnItemList();
					if (itemlist != null && itemlist.size() > 0) {
						for (int j = 0; j < itemlist.size(); j++) {
							LearnItem item = itemlist.get(j);
							if (item != null) {
								ArrayList<LearnTask> taskList = item
										.getLearntaskListAppRequire();
								if (taskList != null && taskList.size() > 0) {
									for (int k = 0; k < taskList.size(); k++) {
										LearnTask task = taskList.get(k);
										task.setStatus(LearnTask.IS_LOCKED);
									}
								}
							}
						}
					}
				}
			}
			progress = null;
			completeTaskList=null;
			subjectProgressList=null;
		}
	}

	public Student getStudent() {
		return student;
	}

	public void setProgress(Progress progress) {
		this.progress = progress;
		// Only the task named by the progress is changed; tasks that earlier calls marked as
		// learning are left as they are.
		if (progress != null && isLogin()) {
			LearnItem item = getItem(progress.getItemId());
			if (item != null) {
				LearnTask task = getTask(item, progress.getTaskId());
				if (task != null) {
					task.setStatus(LearnTask.IS_LEARNING);
				}
			}
		}
	}

	public Progress getProgress() {
		return progress;
	}
	public void setSubjectProgress(ArrayList<SubjectProgress> list) {
		subjectProgressList=list;
	}

	public ArrayList<SubjectProgress> getSubjectProgress() {
		return subjectProgressList;
	}

	/**
	 * Returns the first entry whose kemu_name equals the given name, or null if the list is unset,
	 * empty or has no match.
	 */
	public SubjectProgress getSubjectProgress(String subjectName) {
		if (subjectProgressList!=null&&subjectProgressList.size()>0) {
			for (int i = 0; i < subjectProgressList.size(); i++) {
				SubjectProgress subjectProgress = subjectProgressList.get(i);
				if (subjectProgress.getKemu_name().equals(subjectName)) {
					return subjectProgress;
				}
			}
		}
		return null;
	}

	public void setResouce(ArrayList<Resource> list, LearnTask task,
			boolean isTheory) {
		if (list != null && list.size() > 0) {
			if (!isTheory) {// 非理论学习资源时，不需要设置status
				task.setList(list);
			} else {
				// Statuses are set only when a logged-in student's current task is this task;
				// otherwise every resource is set to 2, or left untouched when logged out or
				// without progress.
				if (isLogin() && progress != null) {
					if (progress.getTaskId() == task.getId()) {
						for (int i = 0; i < list.size(); i++) {
							Resource resource = list.get(i);
							resource.setStatus(0);
						}
						// Example: completeSource "3,5" with resource ids 3,4,5,6 gives statuses
						// 2,1,2,0, because ids in the list get 2 and then the first remaining 0
						// becomes 1.
						String complete = progress.getCompleteSource();
						if (complete != null && complete.length() > 0) {
							String[] ids = complete.split(",");
							for (int i = 0; i < ids.length; i++) {
								for (int j = 0; j < list.size(); j++) {
									Resource resource = list.get(j);
									if (ids[i].equals(resource.getId() + "")) {
										list.get(j).setStatus(
												2);
									}
								}
							}
							// Only the first resource still at 0 is raised to 1, so at most one
							// resource gets status 1.
							for (int i = 0; i < list.size(); i++) {
								Resource resource = list.get(i);
								if (resource.getStatus() == 0) {
									list.get(i).setStatus(
											1);
									break;
								}
							}
						} else {
							for (int i = 0; i < list.size(); i++) {
								Resource resource = list.get(i);
								if (resource.getStatus() == 0) {
									list.get(i).setStatus(
											1);
									break;
								}
							}
						}

						task.setList(list);
					} else {
						for (int i = 0; i < list.size(); i++) {
							Resource resource = list.get(i);
							resource.setStatus(2);
						}
						task.setList(list);
					}
				} else {
					task.setList(list);
				}

			}
		}
	}
	public void setCompleteTask(List<CompleteTask> list){
		completeTaskList=list;
		handleData(true);
	}

	public boolean isLogin() {
		return getStudent() != null;
	}

	/**
	 * Complete only when every subject's xueshi_study reaches its xueshi_sum; for example 40 of 40
	 * and 30 of 32 gives false.
	 */
	public boolean isComplete() {
		if (subjectProgressList != null && subjectProgressList.size() > 0) {
			for (int i = 0; i < subjectProgressList.size(); i++) {
				SubjectProgress progress=subjectProgressList.get(i);
				if (progress.getXueshi_study()<progress.getXueshi_sum()) {
					return false;
				}
			}
		}else {
			// With no subject progress, falls back to the overall progress totals, and returns
			// false when that progress is null too.
			return this.progress != null ? (this.progress.getComplete_xueshi() < this.progress
					.getSum_xueshi() ? false : true) : false;
		}
		return true;
	}
	/**
	 * When isLogin is true, statuses are only raised to learned, never reset, so tasks marked
	 * earlier stay learned even if they leave the list.
	 */
	private void handleData(boolean isLogin){
		if(isLogin){
			if(completeTaskList!=null&&completeTaskList.size()>0&&allSubjects!=null&&allSubjects.size()>0){
				for(int i=0;i<allSubjects.size();i++){
					LearnSubject subject=allSubjects.get(i);
					if(subject!=null){
						ArrayList<LearnItem> itemlist= subject.getLearnItemList();
						if(itemlist!=null&&itemlist.size()>0){
							for(int j=0;j<itemlist.size();j++){
								LearnItem item=itemlist.get(j);
								for (int k = 0; k < completeTaskList.size(); k++) {
									CompleteTask completeTask=completeTaskList.get(k);
									if (item.getId()==completeTask.getItemid()) {
										// An empty taskid string is skipped; otherwise it is split
										// on commas and each piece is matched against the task
										// id's decimal text.
										if (completeTask.getTaskid().length()>0) {
											String[] taskId=completeTask.getTaskid().split(",");
											for (int l = 0; l < taskId.length; l++) {
												ArrayList<LearnTask> taskList=item.getLearntaskListAppRequire();
												if (taskList!=null&&taskList.size()>0) {
													for (int m = 0; m < taskList.size(); m++) {
														LearnTask task=taskList.get(m);
														if (taskId[l].equals(task.getId()+"")) {
															task.setStatus(LearnTask.IS_LEARNED);
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
					
				}
			}
		}
		// Runs even when not logged in, but setProgress itself does nothing without a student.
		setProgress(progress);
	}
	/**
	 * The stored list becomes the argument itself, so a null argument leaves the field null.
	 */
	public void setSets(ArrayList<ExercisesSet> _exerciseSetList) {
		if (exerciseSetList == null) {
			exerciseSetList = new ArrayList<ExercisesSet>();
		}
		this.exerciseSetList = _exerciseSetList;
	}

	public ArrayList<ExercisesSet> getSets() {
		return exerciseSetList;
	}

	public Exercise getExerciseById(String id) {
		return exerciseList != null
				&& exerciseList.containsKey(id) ? exerciseList.get(id) : null;
	}

	public void addExercises(Exercise _exercise) {
		if (exerciseList == null) {
			exerciseList = new HashMap<String, Exercise>();
		}
		// A later exercise with the same id replaces the earlier one.
		exerciseList.put(_exercise.getId() + "", _exercise);
	}

	/**
	 * Returns null rather than an empty list when there are no wrong exercises.
	 */
	public ArrayList<String> getWrongIdSet() {
		if (wrongSet != null && wrongSet.size() > 0) {
			ArrayList<String> list = new ArrayList<String>();
			for (int i = 0; i < wrongSet.size(); i++) {
				list.add(wrongSet.get(i).getId() + "");
			}
			return list;
		}
		return null;
	}

	public ArrayList<Exercise> getWrongSet() {
		return wrongSet;
	}

	public void setWrongSet(ArrayList<Exercise> wrongSet) {
		this.wrongSet = wrongSet;
	}

}
