/*
 * Shows the signed-in student's personal page and sends taps to progress, password change, logout
 * or back. onCreate sets the layout, then init registers this activity as click listener for the
 * return button, both rows and the exit button, and fills the name and info text from the
 * DataCenter student. onClick dispatches on the view id, and logout takes effect only after the
 * dialog's right button. onResume and onPause bracket a Baidu statistics page span.
 */
package com.obvovik.yunjiapei.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.obvovik.yunjiapei.base.BaseActivity;
import com.obvovik.yunjiapei.base.CDTApp;
import com.obvovik.yunjiapei.bean.Student;
import com.obvovik.yunjiapei.ui.DialogFactory;

import www.yunjiapei.com.R;

 public class activity_personal extends BaseActivity implements View.OnClickListener{
	 private RelativeLayout rl_password;
	 private RelativeLayout rl_progress;
	 private Button bt_exit;
	 private TextView tv_username1,tv_username2,tv_info;
	 private CDTApp appdata;
	 private Intent intent;
	@Override
	public void receiveMessage(Message msg) { 
	}
 
   
    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.rl_progress:
			// The progress page opens only when isLogin(true, ...) passes; otherwise no intent is
			// started from this case.
			if(isLogin(true, "数据异常，请重新登录！")){
			  // The intent field is shared by both navigation cases and is replaced on each tap.
			  intent = new Intent();
			  intent.setClass(this, UserProgressActivity.class);
			  startActivity(intent);
			}
			break;
		case R.id.rl_password:
			// Password change, like the progress page above, opens only when isLogin passes.
			if(isLogin(true, "数据异常，请重新登录！")){
				  intent = new Intent();
				  intent.setClass(this, activity_changepassword.class);
				  startActivity(intent);
			}
			break;
		case R.id.bt_exit:
		    showDialog(null, "您确定退出当前帐号？", "取消", "确定", new DialogFactory.OnDialogClickListener() {
		        
		        @Override
		        public void onClickRihtButton() {
		            // Clearing the shared student is the logout itself; finish() then closes this
		            // page.
		            DataCenter().setStudent(null);
		            finish();
		        }
		        
		        @Override
		        public void onClickLeftButton() {
		            // Cancelling only dismisses the dialog, so the stored student stays in place.
		            cancelAllDialog();
		        }
		    });
			break;
		case R.id.ib_return:
			finish();
			break;
		default:
			break;
		}
    
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_personal);
    	init();
    }
    

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the same page name as onPause so the start and end calls pair into one span.
        StatService.onPageStart(this, "个人页面");
    }
    

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "个人页面");
    }


    /**
     * 初始化组件
     */
	private void init() {
		appdata = getApp();
		findViewById(R.id.iv_logo).setVisibility(View.GONE);
		((TextView)findViewById(R.id.tv_title)).setText("个人中心");
		// Without this listener the ib_return case in onClick would never be reached.
		findViewById(R.id.ib_return).setOnClickListener(this);
		tv_username1 = (TextView) findViewById(R.id.tv_username1);
		tv_username2 = (TextView) findViewById(R.id.tv_username2);
		tv_info = (TextView) findViewById(R.id.tv_info);
		rl_password = (RelativeLayout) findViewById(R.id.rl_password);
		rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
		bt_exit = (Button) findViewById(R.id.bt_exit);
		rl_password.setOnClickListener(this);
		rl_progress.setOnClickListener(this);
		bt_exit.setOnClickListener(this);
		
		// With no student, the names are blanked and a re-login notice is shown instead of reading
		// fields from null.
		Student s = DataCenter().getStudent();
		if(s != null){
			tv_username1.setText(s.getUserName());
			tv_username2.setText(s.getUserName());
			// School name, four spaces, a bar and four spaces, then the card label and number.
			tv_info.setText(s.getSchoolName()+"    |    "+"学员卡卡号："+s.getStudentCard());
		}else{
			tv_username1.setText("");
			tv_username2.setText("");
			tv_info.setText("数据异常，请重新登录");
		}
		
	}

}
