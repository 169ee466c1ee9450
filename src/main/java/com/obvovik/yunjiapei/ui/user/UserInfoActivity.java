/*
 * Shows the signed-in student's profile and offers return and change-password actions. initView
 * binds the views and listeners once. onResume refills the name, ID card and school texts from
 * DataCenter, so they reflect whatever student is stored at that moment. The change-password entry
 * only shows a not-supported toast, and incoming messages are ignored.
 */
package com.obvovik.yunjiapei.ui.user;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obvovik.yunjiapei.base.BaseActivity;
import com.obvovik.yunjiapei.base.CDTApp;
import com.obvovik.yunjiapei.bean.Student;

import www.yunjiapei.com.R;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton btn_return;
	private ImageView iv_userFace;
	private TextView tv_userName;
	private TextView tv_userZone;
	private TextView tv_userScholl;
	private TextView tv_userIdNum;
	private TextView tv_userEmail;
	private TextView tv_userMobile;
	private TextView tv_changePwd;
	private CDTApp appInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		initView();
		// Registers with the app-wide CDTApp instance before keeping a reference to it.
		CDTApp.getInstance().addActivity(this);
		appInfo = CDTApp.getInstance();
	}
	
	private void initView(){
		btn_return = (ImageButton) findViewById(R.id.imgbtn_return);
		iv_userFace = (ImageView) findViewById(R.id.iv_userFace);
		tv_userName = (TextView) findViewById(R.id.tv_userName);
		tv_userZone = (TextView) findViewById(R.id.tv_userZone);
		tv_userScholl = (TextView) findViewById(R.id.tv_userScholl);
		tv_userIdNum = (TextView) findViewById(R.id.tv_userIDCardNum);
		tv_userEmail = (TextView) findViewById(R.id.tv_userEmail);
		tv_userMobile = (TextView) findViewById(R.id.tv_userMobilePhone);
		tv_changePwd = (TextView) findViewById(R.id.tv_changePwd);
		
		btn_return.setOnClickListener(this);
		tv_changePwd.setOnClickListener(this);
	}
	protected void onResume() {
		super.onResume();
		Student student = DataCenter().getStudent();
		// With no stored student the texts keep their previous content. Appending "" turns a null
		// getter result into the text "null" rather than a blank.
		if(student != null){
			tv_userName.setText(student.getUserName() + "");
			tv_userIdNum.setText(student.getIdCard()+"");
			tv_userScholl.setText(student.getSchoolName()+"");
		}
		StatService.onPageStart(this, "用户信息");
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "用户信息");
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.tv_changePwd:
			// No password change is started from here; the toast says it is not supported yet.
			Toast.makeText(this, "暂不支持修改密码！", Toast.LENGTH_SHORT).show();
			break;
		case R.id.imgbtn_return:
			finish();
		default:
			break;
		}
		
	}
	@Override
	public void receiveMessage(Message msg) {

	}
}
