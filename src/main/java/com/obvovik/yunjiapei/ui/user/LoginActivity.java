/*
 * Signs a user in, either automatically or from the button, and keeps or clears the saved
 * credentials. initData loads the remember flag from the private "config" preferences, plus the
 * account and password when that flag is set, and reads an isAuto intent extra. initView fills the
 * form and calls login at once when both flags are true. login checks for empty input before
 * AccountRequest sends a request tagged Message_login. receiveMessage then parses the Student,
 * saves or clears the preferences, stores the student and sends a progress-update notification,
 * then finishes.
 */
package com.obvovik.yunjiapei.ui.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obvovik.net.JSONHelper;
import com.obvovik.net.JsonResult;
import com.obvovik.yunjiapei.base.BaseActivity;
import com.obvovik.yunjiapei.base.CDTApp;
import com.obvovik.yunjiapei.bean.Student;
import com.obvovik.yunjiapei.dataservice.AccountRequest;
import com.obvovik.yunjiapei.util.DebugUtil;

import www.yunjiapei.com.R;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private static int MSG_BASE = 250;
	/**
	 * Works out to 250 + 750 = 1000, the what code given to AccountRequest.login and the only code
	 * receiveMessage acts on.
	 */
	private static int Message_login = MSG_BASE + 750;
	private static int MSG_FEEDBACK = MSG_BASE + 1;
	//登录信息
	private String userName;
	/**
	 * Hold the credentials of the current attempt. initData or onClick sets them, and
	 * receiveMessage saves these values rather than whatever the fields contain when the reply
	 * arrives.
	 */
	private String userPwd;
	private boolean isRemember;
	
	private CDTApp appinfo;
	
	private EditText edt_userName;//用户名
	private EditText edt_userPwd;
	private EditText edt_verPwd;//验证码
	private CheckBox chb_remberPwd;//记住密码复选框
	private ImageView top;
	/**
	 * Defaults to true and is overwritten from the intent extra; auto login needs both this and
	 * isRemember to be true.
	 */
	private boolean isAuto = true;
	
	private AccountRequest request = null;
	
	private final String tag = "LoginActivity";
	
	public LoginActivity() {

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		initData();
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "登录页面");
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "登录页面");
	}
	
	
	/**
	 * 初始化数据，获取sharedpreferences中存储的信息
	 */
	private void initData() {
		appinfo = CDTApp.getInstance();
		appinfo.addActivity(this);
		
		request = new AccountRequest(this);
		
		SharedPreferences sharedPre = getSharedPreferences("config", Context.MODE_PRIVATE);
		isRemember = sharedPre.getBoolean("rember", false);
		// Account and password are only read when the stored flag is true; otherwise both stay
		// null.
		if(isRemember){
			userName = sharedPre.getString("username", "");
			userPwd = sharedPre.getString("password", "");
		}
		isAuto = getIntent().getBooleanExtra("isAuto", true);
	}
	
	/**
	 * 初始化loginview，并根据得到的信息显示
	 */
	private void initView() {
		edt_userName = (EditText) findViewById(R.id.edt_userName);
		edt_userPwd = (EditText) findViewById(R.id.edt_userPwd);
		edt_verPwd = (EditText) findViewById(R.id.edt_verPwd);
		chb_remberPwd = (CheckBox) findViewById(R.id.chb_remberPwd);
		findViewById(R.id.btn_login).setOnClickListener(this);
		top = (ImageView)findViewById(R.id.view_top);
		// Sizes the header image to the full screen width while keeping the drawable's aspect
		// ratio: a 720x360 drawable gives scale 2.0, so on a 1080-pixel-wide screen the height
		// becomes 540.
		Drawable d = getResources().getDrawable(R.drawable.background_login);
		WindowManager wm = getWindowManager();
		if(wm!=null){
			float scale = d.getIntrinsicWidth() * 1.0f / d.getIntrinsicHeight();
			int width = wm.getDefaultDisplay().getWidth();
			float height = width/scale;
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width,(int)height);
			top.setLayoutParams(layoutParams);
		}
		edt_userName.setText(userName);
		edt_userPwd.setText(userPwd);
		chb_remberPwd.setChecked(isRemember);
		if(isAuto && isRemember){
			// Auto login reuses the remembered values directly, without waiting for the button.
			login(userName, userPwd);
		}
		
	}
	
	private void login(String id, String pwd) {
		// The account is checked before the password, so with both empty only the account toast
		// appears. No dialog opens and nothing is sent unless both are non-empty.
		if (id != null && id.length() > 0) {
			if (pwd != null && pwd.length() > 0) {
				showProgressDialog("正在登录...");
				request.login(Message_login, id, pwd);
			} else {
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "账号不能为空", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			userName = edt_userName.getText().toString();
			userPwd = edt_userPwd.getText().toString();

			login(userName, userPwd);
			
			break;
		}
	}
	
	/**
	 * 以跟顶的用户名密码创建登录sharedPreferences
	 * @param context 界面的context
	 * @param username 需要存储的用户名
	 * @param password 需要存储的密码
	 */
	public static void saveLoginInfo(Context context, String username, String password) {
		// File name and keys must match those initData reads. The flag is written as true so the
		// next start restores the pair, and commit writes synchronously.
		SharedPreferences sharedPre =
				context.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPre.edit();
        editor.putString("username", username);
        editor.putString("password", password);
        editor.putBoolean("rember", true);
        editor.commit();
	}
	
	@Override
	public void receiveMessage(Message msg) {
		// Dismisses the progress dialog opened by login before any other handling, whatever
		// message arrived.
		cancelAllDialog();
		if(msg.what == Message_login) {
			JsonResult jr = (JsonResult)msg.obj;
			if (jr != null && jr.status == JsonResult.HTTP_OK) {
				DebugUtil.w(tag, "" + jr.data);
				try {
					// Parsing comes first, so if it throws, nothing is saved, cleared or stored
					// and the activity stays open with a parse-failure toast.
					Student student = JSONHelper.parseObject(jr.data.toString(), Student.class);
					if(chb_remberPwd.isChecked()){
						saveLoginInfo(this, userName, userPwd);
					} else {
						// clear removes every key in the config file, including the remember flag,
						// so the next start shows empty fields and skips auto login.
						getSharedPreferences("config", Context.MODE_PRIVATE).edit().clear().commit();
					}
					getApp().DataCenter().setStudent(student);
					getApp().getNotificationCenter().sendNotification("notification_update_progress", null);
					finish();
				}catch (Exception e) {
					Toast.makeText(this, "登录失败：数据解析失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				if(jr != null) {
					// A failed server result shows its message and code; a null result gets a
					// generic unknown-error toast.
					Toast.makeText(this, "登录失败：" + jr.message + "(" + jr.code + ")", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "登录失败：未知错误", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
}
