/*
 * Shows a confirmation dialog built from a custom layout, with a title, a message and up to two
 * buttons. show(...) fills the views and stores the click listener. Both button clicks are sent to
 * that listener. Tapping outside the dialog cancels it.
 */
package com.obvovik.yunjiapei.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvovik.yunjiapei.util.DebugUtil;
import com.obvovik.yunjiapei.util.ScreenUtil;
import com.obvovik.yunjiapei.util.StringManager;

import www.yunjiapei.com.R;

public class DialogFactory extends AlertDialog {

	private final String tag = "DialogFactory";
	private Context mContext;
	private TextView tv_title;
	private TextView tv_content;
	private Button bt_left;
	private Button bt_right;
	private LinearLayout ll_main;
	private OnDialogClickListener listener = null;

	public DialogFactory(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setCanceledOnTouchOutside(true);
		getWindow().setContentView(R.layout.dialog_custom);
		init();
	}

	private void init() {
		bt_left = (Button) findViewById(R.id.bt_left);
		bt_right = (Button) findViewById(R.id.bt_right);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_content = (TextView) findViewById(R.id.tv_content);
		ll_main = (LinearLayout) findViewById(R.id.ll_main);
		// Makes the dialog 80 narrower than the width ScreenUtil reports, so it does not fill the
		// screen edge to edge.
		ll_main.getLayoutParams().width = ScreenUtil.getScreenWidth(mContext) - 80;
		bt_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClickLeftButton();
				}
			}
		});
		bt_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClickRihtButton();
				}
			}
		});
	}

	/**
	 * An empty title or left label hides that view, an empty content shows fallback text, and the
	 * right button is always shown with a default label if none is given.
	 */
	public void show(String title, String content, String leftbutton,
			String rightbutton, OnDialogClickListener listener) {
		if (this.isShowing()) {
			this.dismiss();
		}
		// The dialog is shown before the text is set because the first show runs onCreate, which
		// finds the views; setting text before that would reach null fields.
		this.show();
		if (StringManager.isEmpty(title)) {
			tv_title.setVisibility(View.GONE);
		} else {
			tv_title.setVisibility(View.VISIBLE);
			tv_title.setText(title);
		}
		if (StringManager.isEmpty(content)) {
			DebugUtil.e(tag, "content can not null");
			tv_content.setText("操作提示");
		} else {
			tv_content.setText(content);
		}
		if (StringManager.isEmpty(leftbutton)) {
			bt_left.setVisibility(View.GONE);
		} else {
			bt_left.setVisibility(View.VISIBLE);
			bt_left.setText(leftbutton);
		}
		if (StringManager.isEmpty(rightbutton)) {
			bt_right.setVisibility(View.VISIBLE);
			bt_right.setText("确定");
		} else {
			bt_right.setVisibility(View.VISIBLE);
			bt_right.setText(rightbutton);
		}
		// The listener is stored after the dialog is on screen, so clicks go to the listener from
		// the latest show call.
		this.listener = listener;
	}

	public interface OnDialogClickListener {
		public void onClickLeftButton();

		public void onClickRihtButton();
	}

}
