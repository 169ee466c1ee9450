/*
 * Static about screen. It shows its layout, reports page start and end to Baidu Mobile Statistics
 * on resume and pause under the same page name, and closes from its return button.
 */
package com.obvovik.yunjiapei.ui.set;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.obvovik.yunjiapei.base.BaseActivity;

import www.yunjiapei.com.R;

/**
 * 关于我们
 */
public class activity_about extends BaseActivity implements View.OnClickListener {

	/**
	 * Every message is ignored.
	 */
	@Override
	public void receiveMessage(Message msg) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		findViewById(R.id.imgbtn_return).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPageEnd in onPause must use this same name for the two calls to pair up as one visit.
		StatService.onPageStart(this, "关于我们");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "关于我们");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imgbtn_return)
			finish();
	}
}
