/*
 * Runs the feedback screen, which lets a user send a message with a contact phone number or open
 * an external group link. submitFeedback checks the inputs in order and stops at the first failure
 * with a toast. It then sends the text, the phone number and the student's id card through
 * AccountRequest, tagged with MSG_FEEDBACK. receiveMessage handles that reply by showing a
 * thank-you or the server message and clearing the text box, or by showing a failure toast.
 * onResume and onPause open and close one StatService page.
 */
package com.obvovik.yunjiapei.ui.set;

import android.content.Intent;
import android.net.Uri;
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
import com.obvovik.yunjiapei.dataservice.AccountRequest;
import com.obvovik.yunjiapei.util.DebugUtil;
import com.obvovik.yunjiapei.util.StringManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import www.yunjiapei.com.R;

public class activity_feedback extends BaseActivity implements
		View.OnClickListener {
	private final int MSG_BASE = 250;

		

	/**
	 * This is 250 + 1, or 251, the tag that links the submit request to its reply in
	 * receiveMessage.
	 */
	private final int MSG_FEEDBACK = MSG_BASE + 1;

	private TextView tv_title;
	private ImageButton imgbtn_return;
	private Button bt_feedback;
	private EditText et_feedback;
	private EditText et_contact;
	private AccountRequest request = null;

	private JSONObject jo;
	private JsonResult jr;
	private final String tag = "activity_feedback";

	@Override
	public void receiveMessage(Message msg) {
		jr = (JsonResult) msg.obj;

		switch (msg.what) {
		case MSG_FEEDBACK:
			if (jr != null && jr.status == JsonResult.HTTP_OK) {
				DebugUtil.d(tag, "" + jr.data);
				// An HTTP-level success can still carry a non-zero code. In that case the server's
				// message is shown instead of the thank-you.
				if (jr.code == 0) {
					DebugUtil.ShowToast(this, "\u611f\u8c22\u60a8\u7684\u53cd\u9988\uff01");
				} else {
					DebugUtil.ShowToast(this, jr.message);
				}
				// Only the feedback text is cleared, so the contact number stays filled in for
				// another message.
				et_feedback.setText("");
			} else {
				if (jr != null) {
					Toast.makeText(
							this,
							"\u53cd\u9988\u5931\u8d25\uff1a" + jr.message + "("
									+ jr.code + ")",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "\u53cd\u9988\u5931\u8d25\uff1a\u672a\u77e5\u9519\u8bef",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "\u610f\u89c1\u53cd\u9988");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "\u610f\u89c1\u53cd\u9988");
	}

	private void init() {
		tv_title = (TextView) findViewById(R.id.tv_Title);
		imgbtn_return = (ImageButton) findViewById(R.id.imgbtn_return);
		bt_feedback = (Button) findViewById(R.id.bt_feedback);
		et_feedback = (EditText) findViewById(R.id.et_feedback);
		et_contact = (EditText) findViewById(R.id.et_contact);

		bt_feedback.setOnClickListener(this);

		tv_title.setText("\u610f\u89c1\u53cd\u9988");
		imgbtn_return.setOnClickListener(this);
		
		findViewById(R.id.qq).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qq:
			// ACTION_VIEW with a web Uri lets the system choose which app opens the link.
			Intent intent = new Intent();   
			intent.setAction(Intent.ACTION_VIEW);   
			Uri content_url = Uri.parse("http://shang.qq.com/wpa/qunwpa?idkey=YOUR_QQ_GROUP_IDKEY");   
			intent.setData(content_url); 
			startActivity(intent);
			break;
		case R.id.bt_feedback:
			submitFeedback();
			break;
		case R.id.imgbtn_return:
			finish();
			break;
		}
	}

	/**
	 * Creates the AccountRequest on first use. Checks run in order and return at the first
	 * failure, so at most one toast appears and nothing is sent.
	 */
	private void submitFeedback() {
		if (request == null) {
			request = new AccountRequest(this);
		}
		String feedback = et_feedback.getText().toString();
		if (StringManager.isEmpty(feedback)) {
			DebugUtil.ShowToast(this, "\u8bf7\u5148\u8f93\u5165\u53cd\u9988\u5185\u5bb9\uff01");
			return;
		}
		// The text must have at least 8 chars, counted as UTF-16 units: a 7-char text is rejected
		// and an 8-char text passes.
		if (feedback.length() < 8) {
			DebugUtil.ShowToast(this, "\u4eb2\uff0c\u591a\u5199\u51e0\u4e2a\u5b57\u5427\uff01");
			return;
		}

		String contact = et_contact.getText().toString();
		if (StringManager.isEmpty(contact)) {
			DebugUtil.ShowToast(this, "\u8bf7\u5148\u8f93\u5165\u8054\u7cfb\u7535\u8bdd\uff01");
			return;
		}
		if (!isMobileNO(contact)) {
			DebugUtil.ShowToast(this, "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u8054\u7cfb\u7535\u8bdd\uff01");
			return;
		}
		// When DataCenter holds no student, this fixed id is sent instead of a real id card.
		String idcard = "000000";
		if (DataCenter().getStudent() != null) {
			idcard = DataCenter().getStudent().getIdCard();
		}

		// The reply is delivered to receiveMessage with what set to MSG_FEEDBACK.
		request.submitFeedback(MSG_FEEDBACK, idcard, contact, feedback);
	}

	/**
	 * The contact text arrives untrimmed, and matches() must cover the whole input, so a leading
	 * or trailing space makes the check fail.
	 */
	public boolean isMobileNO(String mobiles) {
		// The pattern accepts 11 digits starting with 13, 14 or 16 to 19, or 15 followed by any
		// digit but 4. For example 13812345678 and 17712345678 match, while 15412345678 and
		// 12812345678 do not.
		Pattern p = Pattern
				.compile("^((1[346-9][0-9])|(15[^4\\D]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

}
