/*
 * Holds the endpoint URLs as compile-time string constants, each made by joining a server base
 * with a fixed path. Both the top-level constants and the nested Var class start from
 * VarBase.appServer, so changing that one value moves every request built here.
 */
package com.obvovik.yunjiapei.dataservice;

public class Url {
	public static class VarTestBase{
		public static final String appServer = "http://192.168.10.240";
		public static final Boolean isOutLog = true;
	}
	
	public static class VarBase{
		public static final String appServer = "https://www.appserver.example";
		public static final Boolean isOutLog = true;
	}
    
	/**
	 * Because Var extends VarBase, the bare appServer used below resolves to VarBase.appServer.
	 */
	public static class Var extends VarBase
	{
		public static final String HTTP_Login = appServer+"/studentApp/login";
		public static final String HTTP_ChangePsw = appServer+"/studentApp/changePsw";
		public static final String HTTP_Update = appServer+"/updateApp/get";
		public static final String HTTP_feedback = appServer+"/feedback/save";
		public static final String HTTP_complete = appServer+"/taskInfo/studentTask";
		public static final String HTTP_progress = appServer+"/progressApp/getProgress";
	}
	

	/**
	 * Web API 公共接口
	 */
	// 用户服务器
	public static final String userServer = VarBase.appServer;
	/**
	 * Each constant from here on is userServer plus a path; several of these paths repeat ones in
	 * Var, so an edit to one copy leaves the other pointing at the old path.
	 */
	public static final String HTTP_login = userServer + "/studentApp/login";
	public static final String HTTP_complete = userServer + "/taskInfo/studentTask";//获取已完成的任务
	public static final String HTTP_subject = userServer + "/learnitemApp/itemtasklist";//获取课
	public static final String HTTP_GetResource = userServer + "/learnitemApp/taskone";//获取子资源
	public static final String HTTP_SubmitResourceState = userServer + "/progressApp/save";
	public static final String HTTP_CheckTaskState = userServer + "/progressApp/check";
	public static final String HTTP_subjectProgress = userServer + "/progressApp/getAllProgress";//获取所有 课 进度
	public static final String HTTP_progress  = userServer + "/progressApp/getProgress";//获取单个 课 进度
	public static final String HTTP_GetExercisesSet = userServer + "/courseitemApp/typelist";
	public static final String HTTP_GetExercises = userServer + "/courseitemApp/numquestion";
	public static final String HTTP_GetWrongSet = userServer + "/errorquestionApp/errorlist";
	public static final String HTTP_AddToWrongSet = userServer + "/errorquestionApp/addMistake";
	public static final String HTTP_DelFromWrongSet = userServer + "/errorquestionApp/shanchu";
	/**
	 * Both asset prefixes end with a slash so a file name can be appended directly.
	 */
	public static final String HTTP_pic_big = userServer + "/assets/s600/";
	public static final String HTTP_exercise_pic_small = userServer + "/assets/s240/";

}
