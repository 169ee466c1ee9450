/*
 * Wraps each server call in a background request. A public method starts a new thread, builds a
 * POST for one endpoint from Url with form fields taken from its arguments, and blocks on postData
 * from BaseRequest. It then passes the JsonResult to sendMessage. The caller-chosen what code
 * travels with the result so one listener can tell replies apart. Every call runs on its own
 * thread, so replies to several calls may arrive in any order.
 */
package com.obvovik.yunjiapei.dataservice;

import android.os.Message;

import com.obvovik.net.BaseRequest;
import com.obvovik.net.DataServiceListener;
import com.obvovik.net.JsonResult;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class AccountRequest extends BaseRequest {
	
	/**
	 * The listener goes to BaseRequest, and sendMessage reads it back through
	 * getSoftDataServiceListener once each reply is ready.
	 */
	public AccountRequest(DataServiceListener dataServiceListener) {
		super(dataServiceListener);
	}
	
	/**
	 * Sends studentCard and passWord as form fields; what is returned unchanged in Message.what.
	 */
	public void login(final int what, final String id, final String pwd) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// getPostRequest and postData run here on the worker thread, so the network wait
				// never blocks the thread that called login.
				HttpPost postRequest = getPostRequest(Url.HTTP_login);
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("studentCard", id));
				params.add(new BasicNameValuePair("passWord", pwd));
				JsonResult jr =postData(postRequest, params);
				sendMessage(jr, what);
			}
		}).start();

	}
	
	/**
	 * Posts an empty parameter list, so the endpoint is chosen by its URL alone.
	 */
	public void subject(final int what){
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpPost postRequest = getPostRequest(Url.HTTP_subject);
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				JsonResult jr =postData(postRequest, params);
				sendMessage(jr, what);
			}
		}).start();
	}
	
	/**
	 * Sends only idCard.
	 */
	public void complete(final int what,final String idCard){
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpPost postRequest = getPostRequest(Url.HTTP_complete);
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("idCard", idCard));
				JsonResult jr =postData(postRequest, params);
				sendMessage(jr, what);
			}
		}).start();
	}
	
	/**
	 * Only taskId comes from the caller and itemId is the constant 1, so taskId 7 posts itemId=1
	 * and taskId=7.
	 */
	public void resource(final int what, final int taskId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpPost postRequest = getPostRequest(Url.HTTP_GetResource);
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("itemId", String.valueOf(1)));
				params.add(new BasicNameValuePair("taskId", String.valueOf(taskId)));
				JsonResult jr = postData(postRequest, params);
				sendMessage(jr, what);
			}
		}).start();
	}

	/**
	 * The form names differ from the Java ones: taskId goes out as task_id and resourceId as
	 * source_id, so renaming a field on either side breaks the request.
	 */
	public void submitSchedule(final int what, final String idCard,final int taskId,final int resourceId){
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpPost postRequest = getPostRequest(Url.HTTP_SubmitResourceState);
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("idCard", idCard));
				params.add(new BasicNameValuePair("task_id", String.valueOf(taskId)));
				params.add(new BasicNameValuePair("source_id", String.valueOf(resourceId)));
				JsonResult jr = postData(postRequest, params);
				sendMessage(jr, what);
			}
		}).start();
	}
	
	/**
	 * isCheck is always posted as 1; the caller supplies idCard, item_id and taskId, the last sent
	 * as task_id.
	 */
	public void checkTaskState(final int what, final String idCard,final int taskId, final int item_id) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpPost postRequest = getPostRequest(Url.HTTP_CheckTaskState);
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("idCard", idCard));
				params.add(new BasicNameValuePair("item_id", String.valueOf(item_id)));
				params.add(new BasicNameValuePair("task_id", String.valueOf(taskId)));
				params.add(new BasicNameValuePair("isCheck", String.valueOf(1)));
				JsonResult jr = postData(postRequest, params);
				sendMessage(jr, what);
			}
		}).start();
	}
	
	/**
	 * Sends only idCard, to the endpoint for every subject's progress.
	 */
	public void subjectProgress(final int what, final String idCard){
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpPost postRequest = getPostRequest(Url.HTTP_subjectProgress);
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("idCard", idCard));
				JsonResult jr =postData(postRequest, params);
				sendMessage(jr, what);
			}
		}).start();
	}
	
	/**
	 * Same single idCard field as subjectProgress, but posted to HTTP_progress.
	 */
	public void progress(final int what, final String idCard) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpPost postRequest = getPostRequest(Url.HTTP_progress);
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("idCard", idCard));
				JsonResult jr =postData(postRequest, params);
				sendMessage(jr, what);
			}
		}).start();

	}
	
	/**
	 * subjectId is sent under the field name kemu_id.
	 */
	public void exercisesSet(final int what, final int subjectId,final String type){
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpPost postRequest = getPostRequest(Url.HTTP_GetExercisesSet);
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("kemu_id", String.valueOf(subjectId)));
				JsonResult jr =postData(postRequest, params);
				sendMessage(jr, what);
			}
		}).start();
	}
	/**
	 * exerciseId is already a String and is posted unchanged under the field name questions.
	 */
	public void exercise(final int what, final String exerciseId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpPost postRequest = getPostRequest(Url.HTTP_GetExercises);
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("questions", exerciseId));
				JsonResult jr =postData(postRequest, params);
				sendMessage(jr, what);
			}
			
		}).start();
	}
	
	/**
	 * Sends only idCard.
	 */
	public void wrongExerciseSet(final int what, final String idCard){
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpPost postRequest = getPostRequest(Url.HTTP_GetWrongSet);
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("idCard", idCard));
				JsonResult jr =postData(postRequest, params);
				sendMessage(jr, what);
			}
		}).start();
	}
	
	/**
	 * setId goes out as course_id and subjectId as kemu_id, so the argument order and the field
	 * names do not line up.
	 */
	public void addToWrongExerciseSet(final int what, final String idCard, final int exerciseId,final int setId,final int subjectId){
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpPost postRequest = getPostRequest(Url.HTTP_AddToWrongSet);
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("idCard", idCard));
				params.add(new BasicNameValuePair("question_id", String.valueOf(exerciseId)));
				params.add(new BasicNameValuePair("kemu_id", String.valueOf(subjectId)));
				params.add(new BasicNameValuePair("course_id", String.valueOf(setId)));
				JsonResult jr =postData(postRequest, params);
				sendMessage(jr, what);
			}
		}).start();
	}
	
	/**
	 * Sends idCard and questionId, the latter as question_id.
	 */
	public void delFromWrongExerciseSet(final int what, final String idCard, final int questionId){
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpPost postRequest = getPostRequest(Url.HTTP_DelFromWrongSet);
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("idCard", idCard));
				params.add(new BasicNameValuePair("question_id", String.valueOf(questionId)));
				JsonResult jr =postData(postRequest, params);
				sendMessage(jr, what);
			}
		}).start();
	}
	
	/**
	 * Unlike most methods here, the endpoint comes from Url.Var, whose paths rest on the same
	 * VarBase.appServer as the top-level constants.
	 */
	public void submitFeedback(final int what, final String idCard, final String contact,final String content){
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpPost postRequest = getPostRequest(Url.Var.HTTP_feedback);
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("idCard", idCard));
				params.add(new BasicNameValuePair("contact", contact));
				params.add(new BasicNameValuePair("content", content));
				JsonResult jr =postData(postRequest, params);
				sendMessage(jr, what);
			}
		}).start();
	}
	
	/**
	 * This method does not compare newPswOne with newPswTwo; both are posted as given, along with
	 * userId, oldPsw and idCard.
	 */
	public void changePSW(final int what, final String userId,final String oldPsw, final String newPswOne, final String newPswTwo, final String idCard){
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpPost postRequest = getPostRequest(Url.Var.HTTP_ChangePsw);
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userId", userId));
				params.add(new BasicNameValuePair("oldPsw", oldPsw));
				params.add(new BasicNameValuePair("newPswOne", newPswOne));
				params.add(new BasicNameValuePair("newPswTwo", newPswTwo));
				params.add(new BasicNameValuePair("idCard", idCard));
				JsonResult jr =postData(postRequest, params);
				sendMessage(jr, what);
			}
		}).start();
	}
	
	/**
	 * Posts an empty parameter list to the Url.Var update endpoint.
	 */
	public void getNewVersion(final int what) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpPost postRequest = getPostRequest(Url.Var.HTTP_Update);
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				JsonResult jr = postData(postRequest, params);
				sendMessage(jr, what);
			}

		}).start();

	}
	/**
	 * Packs a reply into a new Message: what identifies the request, arg2 holds jsonResult.status,
	 * arg1 its statusOfHttp, and obj the whole result. On a null result both args stay 0 and obj
	 * is null, so handlers must check obj before use. The message is delivered only when the soft
	 * reference and its referent both exist; otherwise the reply is dropped without notice.
	 */
	private void sendMessage(JsonResult jsonResult, int what) {
		Message message = new Message();
		message.what = what;
		if (jsonResult != null) {
			message.arg2 = jsonResult.status;
			message.arg1 = jsonResult.statusOfHttp;
		}
		message.obj = jsonResult;
		if (getSoftDataServiceListener() != null&& getSoftDataServiceListener().get() != null) {
			getSoftDataServiceListener().get().sendMessage(message);
		}
	}
}
