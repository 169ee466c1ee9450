/*
 * Lists per-subject study progress and lets the user resume the subject in progress. The list
 * comes from DataCenter's cache. Only when that cache is empty is one subjectProgress request sent
 * for the student's ID card. receiveMessage stores the parsed reply back into DataCenter and
 * re-reads it through initData. ProgressAdapter reads the outer list field directly and compares
 * each row with DataCenter's last Progress to choose one of three states. Tapping the in-progress
 * row opens LearnResourceActivity in continue mode and closes this screen.
 */
package com.obvovik.yunjiapei.ui.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.obvovik.net.JSONHelper;
import com.obvovik.net.JsonResult;
import com.obvovik.yunjiapei.base.BaseActivity;
import com.obvovik.yunjiapei.bean.LearnItem;
import com.obvovik.yunjiapei.bean.LearnTask;
import com.obvovik.yunjiapei.bean.Progress;
import com.obvovik.yunjiapei.bean.SubjectProgress;
import com.obvovik.yunjiapei.dataservice.AccountRequest;
import com.obvovik.yunjiapei.ui.course.LearnResourceActivity;

import java.util.ArrayList;
import java.util.List;

import www.yunjiapei.com.R;

public class UserProgressActivity extends BaseActivity implements View.OnClickListener {
	private ListView listView;
	/**
	 * Never null once initData has run. The adapter reads this field directly, so replacing it and
	 * calling notifyDataSetChanged is how new data reaches the list.
	 */
	private ArrayList<SubjectProgress> list;
	private ProgressAdapter adapter;
	/**
	 * The what code passed to subjectProgress and matched in receiveMessage.
	 */
	private static int Message_subjectProgress = 1000;
	private AccountRequest request;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_progress);
		// initData must run before initView so getCount has a non-null list, and requestData runs
		// last because it tests that list.
		initData();
		initNavigationBar();
		initView();
		
		requestData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "用户学习进度");
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "用户学习进度");
	}
	
	private void initData() {
		list = DataCenter().getSubjectProgress();
		if (list == null) {
			list = new ArrayList<SubjectProgress>();
		}
	}
	
	private void initNavigationBar() {
		findViewById(R.id.imgbtn_return).setOnClickListener(this);
		
		TextView title = (TextView) findViewById(R.id.tv_Title);
		title.setText("课程学习");
	}
	
	private void initView() {
		listView = (ListView) findViewById(R.id.listView);
		adapter = new ProgressAdapter();
		listView.setAdapter(adapter);
	}
	
	private void requestData() {
		// The request field also acts as a once-only guard: later calls send nothing. The student
		// must already be stored, since its ID card is read here.
		if ((list == null || list.size() <= 0) && request == null) {
			request = new AccountRequest(this);
			request.subjectProgress(Message_subjectProgress, DataCenter().getStudent().getIdCard());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_return:
			finish();
			break;
		}
	}

	@Override
	public void receiveMessage(Message msg) {
		if(Message_subjectProgress == msg.what) {
			JsonResult jr = (JsonResult) msg.obj;
			if (jr != null && jr.status == JsonResult.HTTP_OK && jr.data != null) {
				try {
					ArrayList<SubjectProgress> progressList = 
							(ArrayList) JSONHelper.parseCollection(jr.data.toString(), List.class, SubjectProgress.class);
				
					DataCenter().setSubjectProgress(progressList);
					
					// Re-reading through initData points list at the stored result, or at a new
					// empty list if that is null, before the adapter redraws.
					initData();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
				}
			}
		}
	}
	
	public class ProgressAdapter extends BaseAdapter implements View.OnClickListener {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a view is inflated and its children cached in a Model tag only
			// when no old view is passed in. The three clickable children share this adapter as
			// their listener.
			if (convertView == null) {
				convertView = View.inflate(parent.getContext(), R.layout.user_progress_item, null);
				Model model = new Model();
				model.completeTimeTt = (TextView) convertView.findViewById(R.id.completeTime);
				model.totalTimeTt = (TextView) convertView.findViewById(R.id.totalTime);
				model.subjectTt = (TextView) convertView.findViewById(R.id.subject);
				model.content1Tt = (TextView) convertView.findViewById(R.id.text1);
				model.content2Tt = (TextView) convertView.findViewById(R.id.text2);
				model.bottomLl = (LinearLayout) convertView.findViewById(R.id.bottom);
				model.iconIv = (ImageView) convertView.findViewById(R.id.icon);
				model.progressTt = (TextView) convertView.findViewById(R.id.progress);
				model.bottomLl.setOnClickListener(this);
				model.iconIv.setOnClickListener(this);
				model.progressTt.setOnClickListener(this);
				
				convertView.setTag(model);
			}
			
			// 获取上次所学的科目和ID
			Progress progress = DataCenter().getProgress();
			
			SubjectProgress subjectProgress = list.get(position);
			Model model = (Model) convertView.getTag();
			model.completeTimeTt.setText(subjectProgress.getXueshi_study()+"");
			model.totalTimeTt.setText(subjectProgress.getXueshi_sum() + "");
			model.subjectTt.setText(subjectProgress.getKemu_name());
			// Each clickable child carries the row position as its tag, refreshed on every bind so
			// a recycled view points at its new row.
			model.bottomLl.setTag(position);
			model.iconIv.setTag(position);
			model.progressTt.setTag(position);
			
			// Three states are possible. A subject is in progress if its name matches the last
			// Progress and it is unfinished; it is complete if studied hours reach the total;
			// otherwise it is locked. For example, 10 of 20 hours with a matching name reads
			// continue learning, and 20 of 20 is complete even when the name matches. 0 of 20
			// under another name is locked.
			if (progress != null 
					&& progress.getKemu_name() != null 
					&& progress.getKemu_name().equals(subjectProgress.getKemu_name())
					&& subjectProgress.getXueshi_study() < subjectProgress.getXueshi_sum()) {
				
				// 显示上次学习到了哪里
				LearnItem item = DataCenter().getItem(progress.getItemId());
				// Item or task may come back null; the second text is then cleared instead of
				// showing the last position.
				LearnTask task = DataCenter().getTask(item, progress.getTaskId());
				// Every branch sets the visibility of both content views plus the icon, label and
				// background, so a recycled row never keeps the previous row's look.
				model.content1Tt.setVisibility(View.VISIBLE);
				model.content2Tt.setVisibility(View.VISIBLE);
				
				model.content1Tt.setText("上次学到：");
				if ( item != null && task != null) {
					model.content2Tt.setText(item.getName() + "\n" + task.getName());
				} else {
					model.content2Tt.setText("");
				}
				
				model.iconIv.setBackgroundResource(R.drawable.user_progress_learning);
				model.progressTt.setText("继续学习");
				model.progressTt.setTextColor(Color.parseColor("#ffffff"));
				model.bottomLl.setBackgroundColor(Color.parseColor("#42be5e"));
			} else if(subjectProgress.getXueshi_study() >= subjectProgress.getXueshi_sum()) {
				model.content1Tt.setVisibility(View.GONE);
				model.content2Tt.setVisibility(View.VISIBLE);
				model.content2Tt.setText("你已经通过本科目，可进行下一科目的学习了。");
				model.iconIv.setBackgroundResource(R.drawable.user_progress_complete);
				model.progressTt.setText("已完成");
				model.progressTt.setTextColor(Color.parseColor("#747474"));
				model.bottomLl.setBackgroundColor(Color.parseColor("#f8f8f8"));
			} else {
				model.content1Tt.setVisibility(View.VISIBLE);
				model.content2Tt.setVisibility(View.GONE);
				model.content1Tt.setText("未开始学习，请按教学顺序学习。");
				model.iconIv.setBackgroundResource(R.drawable.user_progress_lock);
				model.progressTt.setText("未解锁");
				model.progressTt.setTextColor(Color.parseColor("#737373"));
				model.bottomLl.setBackgroundColor(Color.parseColor("#f8f8f8"));
			}
			return convertView;
		}

		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.icon:
			case R.id.bottom:
			case R.id.progress:
				// The position comes from the tag set in getView and is range-checked against the
				// current list before use.
				int position = (Integer) v.getTag();
				if (position >= 0 && position < list.size()) {
					Progress progress = DataCenter().getProgress();
					SubjectProgress subjectProgress = list.get(position);
	
					// Uses the same in-progress test as getView, so only the row labelled continue
					// learning reacts; taps on complete or locked rows do nothing.
					if (progress != null 
							&& progress.getKemu_name() != null 
							&& progress.getKemu_name().equals(subjectProgress.getKemu_name())
							&& subjectProgress.getXueshi_study() < subjectProgress.getXueshi_sum()) {
						Intent intent = new Intent(v.getContext(), LearnResourceActivity.class);
						intent.putExtra("continue", true);
						v.getContext().startActivity(intent);
						UserProgressActivity.this.finish();
					}
				}
				break;
			}
		}
		
		/**
		 * View holder kept as the row view's tag so each child is looked up only once per inflated
		 * view.
		 */
		public class Model {
			public TextView completeTimeTt;
			public TextView totalTimeTt;
			public TextView subjectTt;
			public TextView content1Tt;
			public TextView content2Tt;
			public LinearLayout bottomLl;
			public ImageView iconIv;
			public TextView progressTt;
		}
		
	}

}
