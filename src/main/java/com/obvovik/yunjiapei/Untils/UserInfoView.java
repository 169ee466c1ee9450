/*
 * A header panel for the learner, filled from the app's data centre. It starts hidden. showData
 * picks a layout by state: the login panel when there is no student, a completion note when the
 * course is complete, and otherwise the study figures. Those figures come from the subject
 * progress when it exists, or else from the student record. Clicks on the login button, the
 * continue button and the user-info row go to an OnButtonClickListener.
 */
package com.obvovik.yunjiapei.Untils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.obvovik.yunjiapei.base.CDTApp;
import com.obvovik.yunjiapei.bean.LearnItem;
import com.obvovik.yunjiapei.bean.Progress;
import com.obvovik.yunjiapei.bean.Student;

import java.text.DecimalFormat;

import www.yunjiapei.com.R;

public class UserInfoView extends LinearLayout implements View.OnClickListener {

	private Context mContext;
	private LayoutInflater mInflater;
	private OnButtonClickListener mListener;
	
	// data
	private LearnItem mItem;
	/**
	 * The app-wide instance is fetched once, when the view is constructed.
	 */
	private int mTaskId;
	@SuppressWarnings("unused")
	private AlertDialog mAlertDialog;
	private TextView tv_UserName;
	
	private RelativeLayout rl_OnLine;
	private RelativeLayout rl_OffLine;
	private TextView completeTt;
	private LinearLayout ll_UserInfo;
	private NetworkImageView img_UserFace;
	
	// TextView
	private TextView tv_LearnTime;			//已学：
	private TextView tv_Subject_Name;		//科目:
	private TextView tv_Subject_Time;		//科目要学课时
	private TextView tv_Today_Got;			//今日已获得课时
	private TextView tv_Today_Residue;		//今日剩余课时
	// Button
	private Button btn_Call_Login;			//登录
	private Button btn_Continue;			//继续学习

	// app singleton
	private CDTApp appInfo = CDTApp.getInstance(); 

	
	@SuppressLint("NewApi")
	public UserInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		initView();
	}
	
	public UserInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		initView();
	}
	
	public UserInfoView(Context context){
		super(context);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		initView();
	}
	
	
	public void setOnClickUserInfoViewListener(OnButtonClickListener l){
		mListener = l; 
	}
	
	private String getXueShi(int xueshi){
		// Turns a count of tenths into a decimal string: 15 gives "1.5" and 10 gives "1".
		DecimalFormat format = new DecimalFormat("##.#");
		return format.format(xueshi*0.1);
	}

	public void showData(boolean isAtHome) {
		Student student = appInfo.DataCenter().getStudent(); 		// 用户
		Progress progress =appInfo.DataCenter().getProgress(); 		// 科目进度
    	if(student!=null){
    		
    		// A false flag does not hide the user-info row; it only leaves the row's current
    		// visibility unchanged.
    		if(isAtHome){ // 个人首页
    			ll_UserInfo.setVisibility(View.VISIBLE);
    		}
    		
    		tv_UserName.setText(student.getUserName()+"");
    		// 根据是否完成设定View的显示
    		if(appInfo.DataCenter().isComplete()){
    			rl_OnLine.setVisibility(View.GONE);
    			rl_OffLine.setVisibility(View.GONE);
    			completeTt.setVisibility(View.VISIBLE);
    		}else{
    			rl_OnLine.setVisibility(View.VISIBLE);
    			rl_OffLine.setVisibility(View.GONE);
    			completeTt.setVisibility(View.GONE);
    			// Figures from the subject progress take priority; the student record is the
    			// fallback. The +"" turns numbers or nulls into text.
    			if(progress!=null){
	    			tv_LearnTime.setText(progress.getComplete_xueshi()+"");
	    			tv_Subject_Name.setText(progress.getKemu_name()+"");
	    			tv_Subject_Time.setText(progress.getSum_xueshi()+"");
	    			tv_Today_Got.setText(progress.getToday_xueshi()+"");
	    			tv_Today_Residue.setText(progress.getTodayWill_xueshi()+"");
    			}else{
    				tv_LearnTime.setText(student.getComplete_xueshi()+"");
	    			tv_Subject_Name.setText(student.getKemu_name()+"");
	    			tv_Subject_Time.setText(student.getSum_xueshi()+"");
	    			tv_Today_Got.setText(student.getToday_xueshi()+"");
	    			tv_Today_Residue.setText(student.getTodayWill_xueshi()+"");
    			}
    		}
    	}else{
    		rl_OnLine.setVisibility(View.GONE);
			ll_UserInfo.setVisibility(View.GONE);
			completeTt.setVisibility(View.GONE);
			rl_OffLine.setVisibility(View.VISIBLE);
    	}
    	// The view stays hidden from initView until this first call.
    	this.setVisibility(View.VISIBLE);
    	
	}
	
	private void initView(){
		this.removeAllViews();
		// The layout is inflated with no parent, so its root layout params are dropped. For that
		// reason this view sets its own width and height params below.
		View view = mInflater.inflate(R.layout.layout_userinfo, null, false);
		btn_Call_Login = (Button) view.findViewById(R.id.btn_Call_Login); //登录
		btn_Continue = (Button) view.findViewById(R.id.btn_Continue_To_Learn); // 继续学习
		tv_LearnTime = (TextView) view.findViewById(R.id.tv_LearnTime);
		tv_Subject_Name = (TextView) view.findViewById(R.id.tv_Subject_Name);
		tv_Subject_Time = (TextView) view.findViewById(R.id.tv_Subject_Time);
		tv_Today_Got = (TextView) view.findViewById(R.id.tv_Today_LearnedTime);
		tv_Today_Residue = (TextView) view.findViewById(R.id.tv_Today_UnLearnedTime);
		tv_UserName = (TextView) view.findViewById(R.id.tv_UserName);
		
		img_UserFace = (NetworkImageView) view.findViewById(R.id.img_UserFace);
		
		ll_UserInfo = (LinearLayout) view.findViewById(R.id.ll_UserInfo);
		
		rl_OffLine = (RelativeLayout) view.findViewById(R.id.rl_OffLine);
		rl_OnLine = (RelativeLayout) view.findViewById(R.id.rl_OnLine);
		
		completeTt = (TextView) view.findViewById(R.id.complete);
		
		btn_Call_Login.setOnClickListener(this);
		btn_Continue.setOnClickListener(this);
		ll_UserInfo.setOnClickListener(this);
		 LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(params);
		this.addView(view);
		// The panel stays hidden until showData decides which sections to show.
		this.setVisibility(View.GONE);
	}
	
	public interface OnButtonClickListener{
		void onContinueLearn(); // 点击继续学习
		void onLoginClick();	// 登录按钮
		void onShowUserInfoClick();
	}

	@Override
	public void onClick(View v) {
		// If no listener has been set, every click just shows a toast.
		if(mListener!=null){
			switch (v.getId()) {
			case R.id.ll_UserInfo:
				mListener.onShowUserInfoClick();
				break;
			case R.id.btn_Continue_To_Learn:
				mListener.onContinueLearn();
				break;
			case R.id.btn_Call_Login:
				mListener.onLoginClick();
				break;
			default:
				break;
			}
		}else{
			Toast.makeText(mContext, "未设置OnButtonClickListener!", Toast.LENGTH_SHORT).show();
		}
		
	}


}
