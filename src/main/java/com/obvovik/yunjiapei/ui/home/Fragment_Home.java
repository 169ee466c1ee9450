/*
 * Drives the home screen: it routes the subject and exercise buttons to MainActivity, opens the
 * personal, feedback, login and learning screens, and keeps a user-info panel current. onCreate
 * takes the host MainActivity and its CDTApp and registers with the app's notification center
 * under "notification_schedule", so posted notifications call onUpdateData, which redraws the
 * UserInfoView. onCreateView inflates the layout, wires every click to this fragment, sizes the
 * banner to the screen and decides whether the guide or the banner shows. The static isStart flag
 * and lastClickTime are shared by all instances in the process.
 */
package com.obvovik.yunjiapei.ui.home;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;
import com.obvovik.yunjiapei.Untils.UserInfoView;
import com.obvovik.yunjiapei.base.BaseFragment;
import com.obvovik.yunjiapei.base.CDTApp;
import com.obvovik.yunjiapei.ui.MainActivity;
import com.obvovik.yunjiapei.ui.course.LearnResourceActivity;
import com.obvovik.yunjiapei.ui.set.activity_feedback;
import com.obvovik.yunjiapei.ui.user.LoginActivity;
import com.obvovik.yunjiapei.ui.user.activity_personal;
import com.obvovik.yunjiapei.util.ScreenUtil;

import www.yunjiapei.com.R;

public class Fragment_Home extends BaseFragment implements View.OnClickListener, UserInfoView.OnButtonClickListener {
	private CDTApp appdata;
	private MainActivity main;
	private UserInfoView mUserInfoView;
	private ImageView bannerIv;
	private LinearLayout guideLl;
	
	@Override
	public void receiveMessage(Message msg) {
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_home, null);
		initView(v);
		return v;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the user view on every resume, covering updates missed while the observer was
		// removed, and registers the observer again.
		onUpdateData(null);
		appdata.getNotificationCenter().addObserver(this,
				"notification_schedule", "onUpdateData");
		StatService.onPageStart(getActivity(), "\u9996\u9875");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(getActivity(), "\u9996\u9875");
		// The observer is dropped on pause and added again in onResume.
		appdata.getNotificationCenter().removeObserver(this);
	}

	/**
	 * The cast means the fragment must be attached to a MainActivity. Removing this observer
	 * before adding it keeps a single registration if this runs again for the same instance.
	 */
	private void initData() {
		main = (MainActivity) getActivity();
		appdata = (CDTApp) main.getApplication();
		appdata.getNotificationCenter().removeObserver(this);
		appdata.getNotificationCenter().addObserver(this,
				"notification_schedule", "onUpdateData");
	}

	private void initView(View view) {
		view.findViewById(R.id.btn_subject1).setOnClickListener(this);
		view.findViewById(R.id.btn_subject2).setOnClickListener(this);
		view.findViewById(R.id.btn_subject3).setOnClickListener(this);
		view.findViewById(R.id.btn_sim_subject1).setOnClickListener(this);
		view.findViewById(R.id.btn_sim_subject3).setOnClickListener(this);
		view.findViewById(R.id.btn_test_subject1).setOnClickListener(this);
		view.findViewById(R.id.btn_test_subject3).setOnClickListener(this);
		view.findViewById(R.id.imgbtn_showSetting).setOnClickListener(this);
		//banner设置
		guideLl = (LinearLayout) view.findViewById(R.id.guide);
		bannerIv = (ImageView) view.findViewById(R.id.banner);
		Drawable drawable = getResources().getDrawable(R.drawable.home_banner);
		// Width divided by height keeps the image's aspect ratio. For a 700x300 drawable the scale
		// is about 2.333.
		float scale = drawable.getIntrinsicWidth() * 1.0f / drawable.getIntrinsicHeight();
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bannerIv.getLayoutParams();
		// The banner fills the screen width less 20dp. On a 1080 px screen where dip2px returns
		// 60, the width is 1020 and the height is 1020 / 2.333, truncated to 437.
		params.width = ScreenUtil.getScreenWidth(getActivity()) - ScreenUtil.dip2px(getActivity(), 20.0f);
		params.height = (int) (params.width / scale);
		bannerIv.setLayoutParams(params);
		bannerIv.setOnClickListener(this);
		showBanner();
		//personal view
		mUserInfoView = (UserInfoView) view.findViewById(R.id.layout_userInfo);
		mUserInfoView.setOnClickUserInfoViewListener(this);
	}
	/**
	 * 根据isStart判断是显示guide还是banner
	 */
	private static boolean isStart = false;
	/**
	 * Because isStart is static, only the first home view built in the process waits before
	 * showing the banner. Every later view hides the guide at once.
	 */
	private void showBanner() {
		if (!isStart) {
			// The Handler binds to the looper of the calling thread, which is the UI thread here
			// because onCreateView runs on it. That lets the runnable change view visibility.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					guideLl.setVisibility(View.GONE);
					bannerIv.setVisibility(View.VISIBLE);
				}
			}, 5 * 1000);
			// The flag is set when the task is posted, not when it runs. A view built during those
			// 5 seconds therefore shows the banner at once.
			isStart = true;
		}else {
			guideLl.setVisibility(View.GONE);
			bannerIv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The argument is ignored. onResume calls this directly, and the notification center calls it
	 * by the method name given to addObserver, so that string must change if this method is
	 * renamed.
	 */
	public void onUpdateData(Object object) {
		mUserInfoView.showData(true);
	}

	@Override
	public void onClick(View v) {

		// Re-reads the host if main was not set, so the MainActivity calls below have a target.
		if (main == null) {
			main = (MainActivity) getActivity();
		}
		switch (v.getId()) {
		// The three subject buttons call showCourseList with the escaped subject name and two
		// zeros. The exercise buttons exist only for subjects one and three, and they pass false
		// for btn_test and true for btn_sim.
		case R.id.btn_subject1:
			main.showCourseList("\u79d1\u76ee\u4e00", 0, 0);
			break;
		case R.id.btn_subject2:
			main.showCourseList("\u79d1\u76ee\u4e8c", 0, 0);
			break;
		case R.id.btn_subject3:
			main.showCourseList("\u79d1\u76ee\u4e09", 0, 0);
			break;
		case R.id.btn_test_subject1:
			main.showExercise("\u79d1\u76ee\u4e00", false);
			break;
		case R.id.btn_sim_subject1:
			main.showExercise("\u79d1\u76ee\u4e00", true);
			break;
		case R.id.btn_test_subject3:
			main.showExercise("\u79d1\u76ee\u4e09", false);
			break;
		case R.id.btn_sim_subject3:
			main.showExercise("\u79d1\u76ee\u4e09", true);
			break;
		case R.id.imgbtn_showSetting:
			startActivity(new Intent(getActivity(), activity_personal.class));
			break;
		// A tap on the banner opens the feedback screen rather than a course.
		case R.id.banner:
			startActivity(new Intent(getActivity(), activity_feedback.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onLoginClick() {
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		// The isAuto extra is false because this login was started by the user from the panel.
		intent.putExtra("isAuto", false);
		getActivity().startActivity(intent);
	}

	@Override
	public void onShowUserInfoClick() {
		startActivity(new Intent(getActivity(), activity_personal.class));
	}

	@Override
	public void onContinueLearn() {
		Intent intent = new Intent(getActivity(), LearnResourceActivity.class);
		// The continue extra set to true is what LearnResourceActivity receives for a resumed
		// session.
		intent.putExtra("continue", true);
		getActivity().startActivity(intent);
	}
	
	//防止连续点击引起BUG
	private static long lastClickTime = 0;
	/**
	 * Returns true and records the time when at least 5000 ms have passed since the last accepted
	 * call. Rejected calls leave lastClickTime unchanged, so the window counts from the last true
	 * result. For example, true at 1000, false at 3000 and true at 6500. The first call always
	 * passes because lastClickTime starts at 0.
	 */
	public static boolean isLongTime() {
		long time = System.currentTimeMillis(); 
		long timeD = time - lastClickTime;
		// When timeD is zero or negative, as with two calls in the same millisecond or a clock
		// moved back, the call is accepted and the time is reset.
		if ( 0 < timeD && timeD < 5000) { 
			return false;
		}     
		lastClickTime = time; 
		return true;
	} 
}
