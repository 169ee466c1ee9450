/*
 * Changes the signed-in student's password on the server. A click disables the button, then
 * changepsd checks the three fields locally and sends AccountRequest.changePSW tagged
 * MSG_CHANGEPSW. receiveMessage closes the screen on success, or re-enables the button with an
 * error toast. Every local check failure also re-enables the button.
 */
package com.obvovik.yunjiapei.ui.user;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obvovik.net.JsonResult;
import com.obvovik.yunjiapei.base.BaseActivity;
import com.obvovik.yunjiapei.base.CDTApp;
import com.obvovik.yunjiapei.dataservice.AccountRequest;
import com.obvovik.yunjiapei.util.DebugUtil;

import www.yunjiapei.com.R;

public class activity_changepassword extends BaseActivity implements View.OnClickListener {

	private CDTApp appdata;
	private EditText et_oldpsd;
	private EditText et_newpsd1;
	private EditText et_newpsd2;
	private TextView tv_title;
	private Button bt_changepassword;
	private ImageButton imgbtn_return;
	/**
	 * Holds the last reply object, overwritten by every incoming message.
	 */
	private JsonResult jr;
	
	/*消息值*/
	private final int MSG_BASE = 250;
	/**
	 * 250 + 2 = 252, the what code sent with changePSW and matched in receiveMessage.
	 */
	private final int MSG_CHANGEPSW = MSG_BASE + 2;
	private final String tag = "activity_changepassword";
	
	private AccountRequest request = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepassword);
		init();
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "修改密码");
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "修改密码");
	}
	private void init() {
		et_oldpsd = (EditText) findViewById(R.id.et_oldpsw);
		et_newpsd1 = (EditText) findViewById(R.id.et_newpsw1);
		et_newpsd2 = (EditText) findViewById(R.id.et_newpsw2);
		bt_changepassword = (Button) findViewById(R.id.bt_changepassword);
		tv_title = (TextView) findViewById(R.id.tv_Title);
		imgbtn_return = (ImageButton)findViewById(R.id.imgbtn_return);
		tv_title.setText("修改密码");
		bt_changepassword.setOnClickListener(this);
		imgbtn_return.setOnClickListener(this);
		appdata = (CDTApp)getApplication();
	}
	
	@Override
	public void receiveMessage(Message msg) {
		jr = (JsonResult) msg.obj;
		switch(msg.what) {
		case MSG_CHANGEPSW:
			// Only a result with the HTTP OK status counts as success; the screen then closes and
			// the button stays disabled.
			if (jr != null && jr.status == JsonResult.HTTP_OK) {
				DebugUtil.d(tag, "" + jr.data);
				DebugUtil.ShowToast(activity_changepassword.this, "修改密码成功！");
				activity_changepassword.this.finish();
			} else {
				if(jr != null) {
					Toast.makeText(this, "修改密码失败：" + jr.message + "(" + jr.code + ")", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "修改密码失败：未知错误", Toast.LENGTH_SHORT).show();
				}
				
				// Re-enabling lets the user retry after a failed server attempt.
				bt_changepassword.setEnabled(true);
			}
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.bt_changepassword:
			// Disabled before validation so repeated taps cannot send several requests; changepsd
			// re-enables it on each path that sends nothing.
			bt_changepassword.setEnabled(false);
			changepsd();
			break;
		case R.id.imgbtn_return:
			finish();
			break;
		}
	}
	private void changepsd(){
		// The request object is created on first use and reused for later attempts.
		if (request == null) {
			request = new AccountRequest(this);
		}
		String oldpsd = et_oldpsd.getEditableText().toString();
		// Checks run in order: old password, new password, confirmation, then match. The first
		// failure shows its toast and returns.
		if(oldpsd == null || oldpsd.equals("")){
			DebugUtil.ShowToast(activity_changepassword.this, "请输入旧密码！");
			bt_changepassword.setEnabled(true);
			return;
		}
		String newpsd1 = et_newpsd1.getEditableText().toString();
		if(newpsd1 == null || newpsd1.equals("")){
			DebugUtil.ShowToast(activity_changepassword.this, "请输入新密码！");
			bt_changepassword.setEnabled(true);
			return;
		}
		String newpsd2 = et_newpsd2.getEditableText().toString();
		if(newpsd2 == null || newpsd2.equals("")){
			DebugUtil.ShowToast(activity_changepassword.this, "请再次输入新密码！");
			bt_changepassword.setEnabled(true);
			return;
		}
		// On mismatch, both new-password fields are cleared so they are typed again, while the old
		// password is kept.
		if(!newpsd1.equals(newpsd2)){
			DebugUtil.ShowToast(activity_changepassword.this, "两次输入的密码不一致");
			et_newpsd1.setText("");
			et_newpsd2.setText("");
			bt_changepassword.setEnabled(true);
			return;
		}
		
		DebugUtil.w(tag, "appdata.getStudent().getUserId():" + DataCenter().getStudent().getUserId());
		DebugUtil.w(tag, "appdata.getStudent().getIdCard():" + DataCenter().getStudent().getIdCard());
		// Sends the new password twice along with the stored student's user ID and ID card, so a
		// student must already be in DataCenter.
		request.changePSW(MSG_CHANGEPSW, 
				DataCenter().getStudent().getUserId(), oldpsd, newpsd1, newpsd2, DataCenter().getStudent().getIdCard());
	}
}
