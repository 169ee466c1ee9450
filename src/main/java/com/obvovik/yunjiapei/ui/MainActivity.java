/*
 * Main screen that hosts four tab fragments in a FragmentTabHost, switched by a bottom RadioGroup.
 * On creation it registers with the app singleton and its notification center, builds the tabs,
 * requests the subject list and may open the login screen. Network replies come back through
 * receiveMessage, keyed by the message codes below. Parsed results go into the shared data center,
 * then notifications go out and the visible tab is refreshed. Other screens call showCourseList or
 * showExercise to store the subject, ids and mode and switch tabs, and the getters expose that
 * state; each resume may trigger an hourly version check.
 */
package com.obvovik.yunjiapei.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.obvovik.net.JSONHelper;
import com.obvovik.net.JsonResult;
import com.obvovik.yunjiapei.base.BaseFragment;
import com.obvovik.yunjiapei.base.BaseFragmentActivity;
import com.obvovik.yunjiapei.base.CDTApp;
import com.obvovik.yunjiapei.bean.AllSubject;
import com.obvovik.yunjiapei.bean.CompleteTask;
import com.obvovik.yunjiapei.bean.Progress;
import com.obvovik.yunjiapei.bean.SubjectProgress;
import com.obvovik.yunjiapei.bean.Version;
import com.obvovik.yunjiapei.dataservice.AccountRequest;
import com.obvovik.yunjiapei.ui.course.LearnListFragment;
import com.obvovik.yunjiapei.ui.exercise.ExerciseFragment;
import com.obvovik.yunjiapei.ui.home.Fragment_Home;
import com.obvovik.yunjiapei.ui.set.Fragment_set;
import com.obvovik.yunjiapei.ui.user.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

import www.yunjiapei.com.R;

/**
 * 主页
 */
public class MainActivity extends BaseFragmentActivity implements
		RadioGroup.OnCheckedChangeListener {
	private static final String tag = "MainActivity";
	private RadioGroup mRadioGroup;
	private RadioButton mHomeButton;
	private RadioButton mCourseButton;
	private RadioButton mExerciseButton;
	private BaseFragment fragment;
	private CDTApp appInfo;
	/**
	 * Seconds since the epoch of the last version check; it starts at 0, so the first check()
	 * after launch always sends a request.
	 */
	private long updateCheckTime;
	/**
	 * Volatile because the Timer thread resets it while the UI thread increments it in onKeyDown.
	 */
	private volatile int keyBackClickCount = 0;
	private int itemId = 0;
	private int taskId = 0;
	private int exerciseId = 0;

	private String subjectName;
	private boolean isSimulation = false;
	private FragmentTabHost mTabHost;
	private static final int LOAD_SUBJECT = 1; // 获取科目
	private static final int LOAD_EXERCISE = 2; // 获取练习题
	private int loadType;
	/**
	 * Each request passes one of these codes, and receiveMessage dispatches on msg.what against
	 * them, so the values must stay distinct.
	 */
	private static int Message_subject = 1003;
	private static int Message_complete = 1005; // 已完成视频
	private static int Message_progress = 1006; // 总进度
	private static int Message_subjectprogress = 1007; // 科目的完成度
	private static int Message_version = 1008; // 当前版本信息
	private AccountRequest request;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initData();
		initView();
		// This first request also creates the shared AccountRequest, so request is non-null by the
		// time onResume runs check().
		requestDataOfSubject();
		autoLogin();
	}

	@Override
	protected void onResume() {
		super.onResume();
		check();
	}

	/**
	 * Fires only if more than 3600 seconds have passed; e.g. last check at 1000 and now 4601 gives
	 * 3601 and sends a request, while 4600 does not.
	 */
	private void check() {
		long newTime = System.currentTimeMillis() / 1000;
		if ((newTime - updateCheckTime) > 3600) {
			updateCheckTime = newTime;
			if (request != null) {
				request.getNewVersion(Message_version);
			}
		}
	}

	private void initView() {
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		// 动态添加fragment
		mTabHost.addTab(mTabHost.newTabSpec("g1").setIndicator("1"),
				Fragment_Home.class, null); // 首页
		mTabHost.addTab(mTabHost.newTabSpec("g2").setIndicator("2"),
				LearnListFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("g3").setIndicator("3"),
				ExerciseFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("g4").setIndicator("4"),
				Fragment_set.class, null);
		mTabHost.setCurrentTab(0);

		// 底部导航条

		mRadioGroup = (RadioGroup) findViewById(R.id.rg_main);
		mRadioGroup.setOnCheckedChangeListener(this);
		mHomeButton = (RadioButton) findViewById(R.id.radio_button0);
		mCourseButton = (RadioButton) findViewById(R.id.radio_button1);
		mExerciseButton = (RadioButton) findViewById(R.id.radio_button2);
	}

	private void initData() {
		appInfo = CDTApp.getInstance();
		appInfo.addActivity(this);
		// Removing first keeps a re-created activity from being registered twice; the callback is
		// looked up by the string name, so renaming onUpdateProgress breaks it.
		appInfo.getNotificationCenter().removeObserver(this);
		appInfo.getNotificationCenter().addObserver(this,
				"notification_update_progress", "onUpdateProgress");
	}

	/**
	 * Refreshes only the home or course tab, and only when it is the current tab and its fragment
	 * has already been created; the other tabs are left alone.
	 */
	private void updateView() {
		FragmentManager manager = this.getSupportFragmentManager();
		if (mTabHost.getCurrentTab() == 0
				&& manager.findFragmentByTag("g1") != null) {
			Fragment_Home home = (Fragment_Home) manager
					.findFragmentByTag("g1");
			home.onUpdateData(null);
		}
		if (mTabHost.getCurrentTab() == 1
				&& manager.findFragmentByTag("g2") != null) {
			LearnListFragment listFragment = (LearnListFragment) manager
					.findFragmentByTag("g2");
			listFragment.onUpdateData(null);
		}
	}

	private void autoLogin() {
		SharedPreferences preferences = getSharedPreferences("config",
				Context.MODE_PRIVATE);
		// The key is read exactly as spelled; when it is true, the login screen is opened on top
		// of this one at every creation.
		boolean isRemember = preferences.getBoolean("rember", false);
		if (isRemember) {
			Intent login = new Intent(MainActivity.this, LoginActivity.class);
			startActivity(login);
		}
	}

	/**
	 * 网络服务
	 * 
	 * @return
	 */
	private AccountRequest AccountRequest() {
		// Lazily creates one AccountRequest and reuses it for every request made by this activity.
		if (request == null)
			request = new AccountRequest(this);
		return request;
	}

	/**
	 * 获取科目信息
	 */
	private void requestDataOfSubject() {
		AccountRequest().subject(Message_subject);
	}

	/**
	 * 获取已完成视频
	 */
	private void requestDataOfComplete() {
		// Needs a logged-in student in the data center; onUpdateProgress checks isLogin before
		// calling this and the other two student requests.
		AccountRequest().complete(Message_complete,
				DataCenter().getStudent().getIdCard());
	}

	/**
	 * 获取总进度
	 */
	private void requestDataOfProgress() {
		AccountRequest().progress(Message_progress,
				DataCenter().getStudent().getIdCard());
	}

	/**
	 * 获取每个科目的进度
	 */
	private void requestDataOfSubjectProgress() {
		AccountRequest().subjectProgress(Message_subjectprogress,
				DataCenter().getStudent().getIdCard());
	}

	/**
	 * Called by the notification center when "notification_update_progress" is sent; it does
	 * nothing while logged out.
	 */
	public void onUpdateProgress(Object object) {
		if (DataCenter().isLogin()) {
			requestDataOfProgress();
			requestDataOfComplete();
			requestDataOfSubjectProgress();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radio_button0:
			mTabHost.setCurrentTab(0);
			break;
		case R.id.radio_button1:
			mTabHost.setCurrentTab(1);
			break;
		case R.id.radio_button2:
			mTabHost.setCurrentTab(2);
			break;
		// The fourth tab is bound to radio_button4, not a radio_button3.
		case R.id.radio_button4:
			mTabHost.setCurrentTab(3);
			break;
		}

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			result = true;
			// The post-increment makes the first press show the toast and schedule a reset after
			// 3000 ms, and a second press within that window sees 1 and exits the process; presses
			// after that fall to default.
			switch (keyBackClickCount++) {
			case 0:
				Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						keyBackClickCount = 0;
						timer.cancel();
					}
				}, 3000);
				break;
			case 1:
				System.exit(0);
				break;
			default:
				break;
			}

		}
		// Back presses are always consumed, so the default finish never happens; any other key
		// returns false.
		return result;
	}

	/**
	 * 获取当前科目的名称
	 * 
	 * @return
	 */
	public String getSubjectName() {
		return subjectName;
	}

	/**
	 * 获取Item的id
	 * 
	 * @return
	 */
	public int getItemId() {
		return itemId;
	}

	/**
	 * 获取task的id
	 * 
	 * @return
	 */
	public int getTaskId() {
		return taskId;
	}

	public boolean getSimulation() {
		return isSimulation;
	}

	/**
	 * 显示课程目录
	 * 
	 * @param subjectName
	 * @param itemId
	 * @param taskId
	 */
	public void showCourseList(String subjectName, int itemId, int taskId) {
		// The fields are set before checking the button, because the check triggers the tab
		// switch.
		this.subjectName = subjectName;
		this.itemId = itemId;
		this.taskId = taskId;
		mCourseButton.setChecked(true);
	}

	/**
	 * 显示习题列表
	 * 
	 * @param subjectName
	 * @param isSim
	 */
	public void showExercise(String subjectName, boolean isSim) {
		this.subjectName = subjectName;
		isSimulation = isSim;
		// Checking the button switches to tab 2 through onCheckedChanged.
		mExerciseButton.setChecked(true);

		FragmentManager manager = this.getSupportFragmentManager();
		// The tab change above only queues the transaction that creates the exercise fragment on
		// its first show; running it lets the fragment be told of the new mode and subject.
		manager.executePendingTransactions();
		// The fragment is told directly about the new mode and subject, since it may already exist
		// from an earlier visit.
		if (manager.findFragmentByTag("g3") != null) {
			ExerciseFragment fragment = (ExerciseFragment) manager
					.findFragmentByTag("g3");
			fragment.onUpdateView(isSim, subjectName);
		}
	}

	public boolean isSimulation() {
		return isSimulation;
	}

	public void setSimulation(boolean isSimulation) {
		this.isSimulation = isSimulation;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public void receiveMessage(Message msg) {
		if (msg.what == Message_subject) {
			JsonResult jr = (JsonResult) msg.obj;
			// Parse errors are swallowed and leave the earlier data in place.
			if (jr != null && jr.status == JsonResult.HTTP_OK && jr.data != null) {
				try {
					AllSubject subject = JSONHelper.parseObject(
							jr.data.toString(), AllSubject.class);
					appInfo.DataCenter().setAllSubject(subject);
				} catch (Exception e) {
				}
			}

			// Sent whether or not parsing succeeded, so observers hear of every subject reply.
			appInfo.getNotificationCenter().sendNotification(
					"notification_subject", null);
		} else if (msg.what == Message_complete) {
			JsonResult jr = (JsonResult) msg.obj;
			if (jr != null && jr.status == JsonResult.HTTP_OK && jr.data != null) {
				try {
					// The cast requires the data to be a JSON array; any other shape throws and is
					// swallowed by the catch.
					JSONArray ja = (JSONArray) jr.data;
					List<CompleteTask> list = JSONHelper.parseCollection(
							ja.toString(), List.class, CompleteTask.class);
					appInfo.DataCenter().setCompleteTask(list);
				} catch (Exception e) {
				}
			}
		} else if (msg.what == Message_progress) {
			JsonResult jr = (JsonResult) msg.obj;
			if (jr != null && jr.status == JsonResult.HTTP_OK && jr.data != null) {
				try {
					Progress progress = JSONHelper.parseObject(
							jr.data.toString(), Progress.class);
					appInfo.DataCenter().setProgress(progress);
				} catch (Exception e) {
				}
			}
			// Both progress replies send the same notification and refresh the current tab, even
			// when the reply failed.
			appInfo.getNotificationCenter().sendNotification(
					"notification_schedule", null);
			updateView();
		} else if (msg.what == Message_subjectprogress) {
			JsonResult jr = (JsonResult) msg.obj;
			if (jr != null && jr.status == JsonResult.HTTP_OK && jr.data != null) {
				try {
					ArrayList<SubjectProgress> list = (ArrayList) JSONHelper
							.parseCollection(jr.data.toString(), List.class,
									SubjectProgress.class);
					DataCenter().setSubjectProgress(list);
				} catch (Exception e) {
				}
			}

			appInfo.getNotificationCenter().sendNotification(
					"notification_schedule", null);
			updateView();
		} else if (msg.what == Message_version) {
			JsonResult jr = (JsonResult) msg.obj;
			if (jr != null && jr.status == JsonResult.HTTP_OK) {
				try {
					Version version = JSONHelper.parseObject(
							jr.data.toString(), Version.class);
					if (version != null) {
						// The map keys are the names UpdateVersion reads its fields from, so they
						// must match what it expects.
						HashMap<String, Object> temp = new HashMap<String, Object>();
						temp.put("isforce", version.getIsForceUpdate());
						temp.put("url", version.getDownUrl());
						temp.put("intro", version.getDescription());
						temp.put("versionCode", version.getVersionCode());
						temp.put("versionName", version.getVersionName());
						UpdateVersion updateVersion = new UpdateVersion(this,
								temp);
						updateVersion.setIsShow(false);
						updateVersion.checkUpdate();
					}
				} catch (Exception e) {
				}
			}
		}

	}
}
