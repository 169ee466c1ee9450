/*
 * Plays one learning resource of a task, either a video or an article, and, when recording is on,
 * reports its completion to the server and then moves the learner on to the next resource, task or
 * subject. The intent extras pick the item, task and resource, and initData decides whether
 * progress is recorded. Completion from either view goes through the handler to submitProgress.
 * Server replies come back through receiveMessage: a submit leads to a progress fetch, a progress
 * reply updates DataCenter and calls learnNext, and accepting the next-task dialog swaps item and
 * task and can start a resource fetch.
 */
package com.obvovik.yunjiapei.ui.course;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obvovik.net.JSONHelper;
import com.obvovik.net.JsonResult;
import com.obvovik.yunjiapei.Untils.ArticleView;
import com.obvovik.yunjiapei.Untils.VideoView;
import com.obvovik.yunjiapei.base.BaseActivity;
import com.obvovik.yunjiapei.bean.LearnItem;
import com.obvovik.yunjiapei.bean.LearnTask;
import com.obvovik.yunjiapei.bean.Progress;
import com.obvovik.yunjiapei.bean.Resource;
import com.obvovik.yunjiapei.dataservice.AccountRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import www.yunjiapei.com.R;

public class LearnActivity extends BaseActivity implements
		VideoView.onVideoPlaybackListener, ArticleView.onArticlePlaybackListener {
	private int itemId;
	private int taskId;
	private LearnItem item;
	private LearnTask task;
	private boolean isTheory;
	private boolean isRecord;// 是否记录学习进度 ，默认不记录，在做理论学习，且没有学过课程时，才记录

	private VideoView mVideoView;
	private ArticleView mArticleView;
	private Resource resource;
	private Resource nextResource;
	private AccountRequest request;
	/**
	 * Request codes passed to AccountRequest; receiveMessage tells the replies apart by msg.what.
	 */
	private static int Message_submit = 1022;
	private static int Message_progress = 1023;
	private static int Message_check = 1024;
	private static int Message_resource = 1025;

	/**
	 * onComplete posts WHAT here, so submitProgress runs from this handler's message queue rather
	 * than inside the view callback.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == WHAT) {
				submitProgress();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.learn_activity);
		// initData must run before initView, because start() in initView reads resource, task and
		// isRecord.
		initData();
		initView();
	}

	@Override
	public void receiveMessage(Message msg) {
		if (msg.what == Message_submit) {
			JsonResult jr = (JsonResult) msg.obj;
			if (jr != null && jr.status == JsonResult.HTTP_OK) {
				if (request == null)
					request = new AccountRequest(this);
				// Only a successful submit (status 200) triggers a progress refresh; on failure
				// the chain stops here, the dialog is closed and the reason shown.
				request.progress(Message_progress, DataCenter().getStudent()
						.getIdCard());
			} else {
				cancelAllDialog();
				Toast.makeText(LearnActivity.this, "提交学习状态失败，原因："
						+ (jr != null ? jr.message + "(" + jr.code + ")" : "未知错误"),
						Toast.LENGTH_SHORT).show();
			}
		} else if (msg.what == Message_progress) {
			JsonResult jr = (JsonResult) msg.obj;
			// If the progress reply fails or cannot be parsed, the error is swallowed, and the
			// notification and learnNext still run on the progress DataCenter already holds.
			if (jr != null && jr.status == JsonResult.HTTP_OK && jr.data != null) {
				try {
					Progress progress = JSONHelper.parseObject(
							jr.data.toString(), Progress.class);
					DataCenter().setProgress(progress);
				} catch (Exception e) {
				}
			}
			getApp().getNotificationCenter().sendNotification("notification_schedule", null);
			learnNext();
		} else if (msg.what == Message_check) {
			// When the task check fails, the dialog is closed and nothing follows, so the learner
			// stays on the current screen.
			cancelAllDialog();
			JsonResult jr = (JsonResult) msg.obj;
			if (jr != null && jr.status == JsonResult.HTTP_OK) {
				if (request == null)
					request = new AccountRequest(this);
				request.progress(Message_progress, DataCenter().getStudent()
						.getIdCard());
			}
		} else if (msg.what == Message_resource) {
			JsonResult jr = (JsonResult) msg.obj;
			if (jr != null && jr.status == JsonResult.HTTP_OK) {
				try {
					JSONObject jo = (JSONObject) jr.data;
					// taskId comes from the reply's learnTask. A missing key throws JSONException
					// and shows the toast in the catch below. Lists are appended in the key order
					// video, article, other.
					taskId = jo.getJSONObject("learnTask").getInt("id");
					JSONObject object = jo.getJSONObject("taskSource");
					ArrayList<Resource> list = new ArrayList<Resource>();
					if (object != null) {
						String[] key = { "video", "article", "other" };
						for (int i = 0; i < key.length; i++) {
							ArrayList<Resource> temp = (ArrayList<Resource>) com.obvovik.net.JSONHelper
									.parseCollection(object.getJSONArray(key[i]),
											List.class, Resource.class);
							if (temp != null && temp.size() > 0) {
								list.addAll(temp);
							}
						}
					}
					getApp().DataCenter().setResouce(list, task, isTheory);
					// getResource searches task.getList() for the first status 1 resource. If it
					// finds none, nothing starts and no message is shown.
					getResource();
				} catch (Exception e) {
					Toast.makeText(LearnActivity.this,
							"获取资源失败，原因：" + jr.message, Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				if (jr != null) {
					Toast.makeText(
							LearnActivity.this,
							"获取资源失败，原因：" + jr.message + "(" + jr.code + ")",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(LearnActivity.this, "获取资源失败，原因：未知错误",
							Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "学习页面");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "学习页面");
	}

	private void initData() {
		Intent intent = getIntent();
		isTheory = intent.getBooleanExtra("isTheory", false);
		// -1 marks a missing extra. If either id is missing, task and resource stay null and
		// start() shows the invalid-selection toast.
		itemId = intent.getIntExtra("itemId", -1);
		taskId = intent.getIntExtra("taskId", -1);
		if (itemId != -1) {
			item = DataCenter().getItem(itemId);
			if (item != null && taskId != -1) {
				task = DataCenter().getTask(item, taskId);
				if (task != null) {
					int position = intent.getIntExtra("position", 0);
					// position must be a valid index into task.getList(). An out-of-range value
					// throws here.
					resource = task.getList().get(position);
				}
			}
		}
		isRecord();
	}

	private void initView() {
		mVideoView = (VideoView) findViewById(R.id.videoPlayer);
		mArticleView = (ArticleView) findViewById(R.id.articlePlayer);
		mVideoView.setOnVideoPlaybackListener(this);
		mArticleView.setOnArticlePlaybackListener(this);
		start();
	}

	/**
	 * Recording needs theory mode, a login, a task in IS_LEARNING and a resource with status 1. If
	 * the progress flag is 0 it turns on; any other flag shows the daily-limit dialog and playback
	 * goes on unrecorded.
	 */
	private void isRecord() {
		if (isTheory && DataCenter().isLogin() && task != null && resource != null
				&& task.getStatus() == LearnTask.IS_LEARNING && resource.getStatus() == 1) {
			if (DataCenter().getProgress().getFlag() == 0)
				isRecord = true;
			else {
				createDialog();
				isRecord = false;
			}
		} else {
			isRecord = false;
		}
	}

	/**
	 * When the server's current task is still this task, the first status 1 resource is offered
	 * next. If some resource is neither 1 nor 2, the method stops quietly. If all resources are 2,
	 * checkTaskState is called, and its reply fetches progress and comes back here. For example,
	 * statuses [2,1,0] offer the second resource, [2,0] stop, and [2,2] run the check.
	 */
	private void learnNext() {
		if (task != null && DataCenter().getProgress() != null) {
			if (isRecord) {
				// Only the daily limit is checked again, as the resource just submitted is no longer
				// status 1: the limit may have been reached by the task just completed.
				if (DataCenter().getProgress().getFlag() != 0) {
					createDialog();
					isRecord = false;
					cancelAllDialog();
					return;
				}
			}
			// A taskId that differs from the current task means the server has moved on, so the
			// else branch picks a next task or the exam prompt.
			if (DataCenter().getProgress().getTaskId() == task.getId()) {
				DataCenter().setResouce(task.getList(), task, isTheory);
				if (task.getList() != null && task.getList().size() > 0) {
					for (int i = 0; i < task.getList().size(); i++) {
						Resource r = task.getList().get(i);
						if (r.getStatus() == 1) {
							nextResource = r;
							createDialogOfNextResource();
							cancelAllDialog();
							return;
						}
					}
					for (int i = 0; i < task.getList().size(); i++) {
						Resource r = task.getList().get(i);
						if (r.getStatus() != 2) {
							cancelAllDialog();
							return;
						}
					}
					if (request == null)
						request = new AccountRequest(LearnActivity.this);
					request.checkTaskState(Message_check, DataCenter()
							.getStudent().getIdCard(), task.getId(),
							item.getId());
				}
			} else {
				cancelAllDialog();
				Progress progress = DataCenter().getProgress();
				if (progress.getKemu_name() == null) {// 表示所有理论课程已学完
					createDialogOfSubject(item.getKemu_name());
				} else {
					LearnItem tempItem = DataCenter().getItem(
							progress.getItemId());
					// If the progress item or task is not found in DataCenter, no dialog is shown
					// and the screen stays as it is.
					if (tempItem != null) {
						LearnTask tempTask = DataCenter().getTask(tempItem,
								progress.getTaskId());
						if (tempTask != null) {
							// A next task in the same subject is offered directly. One in another
							// subject counts as finishing this subject.
							if (item.getKemu_name().equals(
									tempItem.getKemu_name())) {
								createDialogOfNextTask(tempItem, tempTask);
							} else {
								createDialogOfSubject(item.getKemu_name());
							}
						}
					}
				}
			}
		} else
			cancelAllDialog();
	}

	/**
	 * Returns true only when a status 1 resource was found and started. Afterwards resource and
	 * nextResource both refer to it.
	 */
	private boolean getResource() {
		if (task.getList() != null && task.getList().size() > 0) {
			for (int i = 0; i < task.getList().size(); i++) {
				Resource r = task.getList().get(i);
				if (r.getStatus() == 1) {
					nextResource = r;
					resource = nextResource;
					start();
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The type is matched case-insensitively. The last view argument is !isRecord. The screen is
	 * kept on only while a supported resource is shown.
	 */
	private void start() {
		if (resource != null) {
			if (resource.getType().equalsIgnoreCase("VIDEO")) {
				resource.setLearning(true);// 正在学习，则设置为true
				mVideoView.playVideo(task, resource, isRecord ? false : true);
				mVideoView.setVisibility(View.VISIBLE);
				mArticleView.setVisibility(View.GONE);
				enableKeepScreenOn();
			} else if (resource.getType().equalsIgnoreCase("ARTICLE")) {
				resource.setLearning(true);// 正在学习，则设置为true
				mArticleView.showData(task.getItemId() + "", task.getName(),
						resource, isRecord ? false : true);
				mVideoView.setVisibility(View.GONE);
				mArticleView.setVisibility(View.VISIBLE);
				enableKeepScreenOn();
			} else {
				Toast.makeText(LearnActivity.this, "不支持的资源类型！",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(LearnActivity.this, "选择的项目无效，请重新选择！",
					Toast.LENGTH_SHORT).show();
			// The screen-on flag is cleared only when resource is null. An unsupported type leaves
			// it as it was.
			disableKeepScreenOn();
		}
	}

	/**
	 * Handler-only code, separate from the server request codes 1022 to 1025.
	 */
	private final static int WHAT = 100;

	/**
	 * Runs only when recording is on. The dialog opened here stays up until a later
	 * cancelAllDialog, which happens on a failed submit or on the learnNext or check paths.
	 */
	private void submitProgress() {
		// task and resource are non-null here, because only isRecord() sets isRecord to true, it
		// requires both, and later code only assigns non-null values to them.
		if (isRecord) {
			if (request == null) {
				request = new AccountRequest(this);
			}
			request.submitSchedule(Message_submit, getApp().DataCenter()
					.getStudent().getIdCard(), task.getId(), resource.getId());
			showProgressDialog("提交学习状态中...");
		}
	}

	private void enableKeepScreenOn() {
		try {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} catch (Exception e) {

		}
	}

	private void disableKeepScreenOn() {
		try {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} catch (Exception e) {

		}
	}

	/**
	 * 弹出对话框,进入学习时，未记录学时，且已学满四学时，不记录任何学时
	 */
	private void createDialog() {
		String message = "今日学时已完成（每日学时不超过四学时），休息一下吧！";
		// Confirm closes the screen. Cancel only dismisses the dialog, and the caller then sets
		// isRecord to false, so learning goes on without being recorded.
		new AlertDialog.Builder(this).setTitle("温馨提示").setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
	}

	/**
	 * 弹出对话框，学习下一项目
	 */
	private void createDialogOfNextResource() {
		String message = "当前内容已学完，\n即将学习" + nextResource.getName();
		new AlertDialog.Builder(this).setTitle("温馨提示").setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// nextResource was set by learnNext before this dialog opened, so
						// confirming plays that resource.
						resource = nextResource;
						start();
						dialog.cancel();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
	}

	private void createDialogOfNextTask(final LearnItem _item,
			final LearnTask _task) {
		// task is still the finished task here, so the hours shown are those just earned, and
		// _task is the one offered next.
		String message = "已学完此节课，获得" + task.getXueshi()
				+ "学时，今天还可以获得"
				+ DataCenter().getProgress().getTodayWill_xueshi()
				+ "学时。即将学习下节课程：" + _task.getName();
		new AlertDialog.Builder(this).setTitle("温馨提示").setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Confirming swaps item and task but keeps isRecord. A task with no cached
						// resources asks the server for them, and the reply comes back as
						// Message_resource.
						item = _item;
						task = _task;
						if (task.getList() != null && task.getList().size() > 0) {
							DataCenter().setResouce(task.getList(), task,
									isTheory);
							getResource();
						} else {
							if (request == null)
								request = new AccountRequest(LearnActivity.this);
							request.resource(Message_resource, task.getId());
						}
						dialog.cancel();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
	}

	private void createDialogOfSubject(String subjectName) {
		String message = "已学完" + subjectName + "可以参加考试了";
		new AlertDialog.Builder(this).setTitle("温馨提示").setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						finish();
					}
				}).show();
	}

	/**
	 * 弹出对话框，提示退出学习
	 * 
	 * @param tag
	 *            0 表示为VideoView的返回，1表示为ArticleView的返回
	 */
	private void createDialog(final int tag) {
		String message = "您正在计时学习，如果退出，则此部分学习内容需要重新进行学习，是否退出？";
		new AlertDialog.Builder(this).setTitle("温馨提示").setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only a video needs stopping. An article (tag 1) just closes.
						if (tag == 0)
							mVideoView.stopPlay();
						// Recording is turned off before finish, so no submit follows from this
						// exit.
						isRecord = false;
						dialog.cancel();
						finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
	}

	/**
	 * With no resource or one of another type, back simply closes the screen.
	 */
	private void backToPrevious() {
		if (resource != null && resource.getType().equalsIgnoreCase("VIDEO")) {
			if (isRecord) {
				createDialog(0);
			} else {
				mVideoView.stopPlay();
				finish();
			}
		} else if (resource != null
				&& resource.getType().equalsIgnoreCase("ARTICLE")) {
			if (isRecord) {
				createDialog(1);
			} else {
				finish();
			}
		} else {
			finish();
		}
	}

	/**
	 * These listener callbacks are not used by this screen and do nothing.
	 */
	@Override
	public void playThePrevious(int id) {

	}

	@Override
	public void playTheNext(int id) {

	}

	/**
	 * The id is ignored. Completion always submits progress for the current resource and task.
	 */
	@Override
	public void onComplete(int id) {
		Message message = new Message();
		message.what = WHAT;
		handler.sendMessage(message);
	}

	@Override
	public void onCancelPlay() {
		backToPrevious();
	}

	@Override
	public void onStart(int id) {
	}

	@Override
	public void onViewReady(boolean ready) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed and routed through backToPrevious, so exiting during
		// recorded learning asks for confirmation first.
		boolean flag = false;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			backToPrevious();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

}
