/*
 * Shows a list of learning items and their tasks for one subject, chosen in a spinner and split
 * into two category tabs, where tab 0 is the theory list. Subject data is read from the app
 * DataCenter; if it is missing, AccountRequest fetches it, and receiveMessage parses the reply,
 * stores it and refreshes the adapter. LearnAdapter flattens the data into one list in which each
 * item header is followed by its tasks. Tapping a task opens LearnResourceActivity with the item
 * and task ids, depending on login state and lock status. The current subject name is kept in sync
 * with MainActivity.
 */
package com.obvovik.yunjiapei.ui.course;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obvovik.net.JSONHelper;
import com.obvovik.net.JsonResult;
import com.obvovik.widget.jp.JpCategoryView;
import com.obvovik.yunjiapei.Untils.UserInfoView;
import com.obvovik.yunjiapei.base.BaseFragment;
import com.obvovik.yunjiapei.bean.AllSubject;
import com.obvovik.yunjiapei.bean.LearnItem;
import com.obvovik.yunjiapei.bean.LearnSubject;
import com.obvovik.yunjiapei.bean.LearnTask;
import com.obvovik.yunjiapei.dataservice.AccountRequest;
import com.obvovik.yunjiapei.ui.MainActivity;
import com.obvovik.yunjiapei.ui.user.LoginActivity;
import com.obvovik.yunjiapei.ui.user.activity_personal;

import java.util.ArrayList;
import java.util.List;

import www.yunjiapei.com.R;

/**
 * The fragment is the single listener for the subject spinner, the category tabs, the settings
 * button and the user-info panel buttons.
 */
@SuppressLint("HandlerLeak")
public class LearnListFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemSelectedListener,
		JpCategoryView.onClickJpCategoryViewSelectListener,
		com.obvovik.yunjiapei.Untils.UserInfoView.OnButtonClickListener {


	private Spinner spinner;
	private UserInfoView userInfoView;
	private TextView promptTt;
	private JpCategoryView categoryView;
	private ListView listView;
	private LearnAdapter adapter;
	private String subjectName;

	private AccountRequest request;

	/**
	 * Request code passed to AccountRequest and matched against msg.what, so receiveMessage can
	 * tell the subject reply from other messages.
	 */
	private static int Message_subject = 1020;

	@Override
	public void receiveMessage(Message msg) {
		// The progress dialog opened by requestData is dismissed on any message, before the reply
		// is checked.
		cancelProgressDialog();
		if (msg.what == Message_subject) {
			JsonResult jr = (JsonResult) msg.obj;
			// Only a successful reply with data is applied. A parse failure is swallowed, so
			// DataCenter and the list stay as they were.
			if (jr != null && jr.status == JsonResult.HTTP_OK && jr.data != null) {
				try {
					AllSubject subject = JSONHelper.parseObject(
							jr.data.toString(), AllSubject.class);
					// Stored before the refresh, because updateData reads the subject back from
					// DataCenter rather than from this object.
					getApp().DataCenter().setAllSubject(subject);
					if (adapter != null) {
						adapter.updateData();
					}
				} catch (Exception e) {
				}
				return;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering in onCreate rather than onCreateView ties the observer to the fragment
		// instance instead of to each view rebuild.
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.learn_fragment, container, false);
		initView(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name, so page time is measured per
		// visible session.
		StatService.onPageStart(getActivity(), "学习列表");
		// Runs on every resume so a subject changed elsewhere through MainActivity is picked up
		// and pushed to the spinner and adapter.
		updateView();
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(getActivity(), "学习列表");
	}

	// -------------------------------------------------------------------------
	// private method

	private void initData() {
		// Drops any earlier registration for this fragment before adding the one that calls
		// onUpdateData on notification_schedule.
		getApp().getNotificationCenter().removeObserver(this);
		getApp().getNotificationCenter().addObserver(this,
				"notification_schedule", "onUpdateData");
	}

	/**
	 * 界面初始化
	 * 
	 * @param v
	 */
	private void initView(View v) {

		spinner = (Spinner) v.findViewById(R.id.spin_menu);
		userInfoView = (UserInfoView) v.findViewById(R.id.layout_userInfo);
		promptTt = (TextView) v.findViewById(R.id.prompt);
		categoryView = (JpCategoryView) v.findViewById(R.id.catogrey);
		listView = (ListView) v.findViewById(R.id.listView);

		spinner.setOnItemSelectedListener(this);
		categoryView.setOnClickJpCategoryViewSelectListener(this);
		v.findViewById(R.id.btn_ShowSetting).setOnClickListener(this);
		userInfoView.showData(false);
		userInfoView.setOnClickUserInfoViewListener(this);

		List<String> list = new ArrayList<String>();
		list.add("理论知识");
		list.add("实际操作");
		// The tab at index 0 is treated as theory by selectItem, and the other tab as the
		// practical list.
		categoryView.setTitleDataSource(list);

		adapter = new LearnAdapter();
		listView.setAdapter(adapter);
		// On first creation subjectName has not yet been set by updateView, so this lookup runs
		// before the subject from MainActivity is known.
		if (getApp().DataCenter().getSubject(subjectName) == null) {
			requestData();
		} else {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

		// Called after the adapter exists so the resolved subject name reaches it.
		updateView();
	}

	private void updateView() {

		// Unknown names fall back to the first subject. For example, a name outside the three
		// handled ones reaches the else branch, becomes 科目一 and selects position 0.
		subjectName = ((MainActivity) getActivity()).getSubjectName();
		if (subjectName == null) {
			subjectName = "科目一";
		}
		int position = 0;
		if (subjectName.equals("科目一")) {
			position = 0;
		} else if (subjectName.equals("科目二")) {
			position = 1;
		} else if (subjectName.equals("科目三")) {
			position = 2;
		} else {
			subjectName = "科目一";
		}
		if (spinner != null) {
			// Changing the selection can fire onItemSelected, which writes the name back to
			// MainActivity.
			spinner.setSelection(position);
		}
		if (adapter != null) {
			adapter.setSubjectName(subjectName);
		}
		if (userInfoView != null) {
			userInfoView.showData(false);
		}

	}

	private void requestData() {
		// One AccountRequest is reused across reloads. The progress dialog stays up until
		// receiveMessage cancels it.
		if (request == null) {
			request = new AccountRequest(this);
		}
		request.subject(Message_subject);
		popupProgressDialog("加载中...");
	}

	/**
	 * Invoked through the notification center by the name registered in initData. The method name
	 * and its single Object parameter must stay matched with that registration.
	 */
	public void onUpdateData(Object object) {
		if (userInfoView != null) {
			userInfoView.showData(false);
		}
	}

	// -------------------------------------------------------------------------
	// implements onClickJpCategoryViewSelectListener

	@Override
	public void selectItem(int tag) {
		// Tag 0 switches the adapter to theory tasks and hides the prompt. Any other tag shows
		// practical tasks and the prompt.
		if (adapter != null) {
			adapter.setTheory((tag == 0));
		}
		if (promptTt != null) {
			promptTt.setVisibility((tag == 0) ? View.GONE : View.VISIBLE);
		}
	}

	// -------------------------------------------------------------------------
	// implements onItemSelectedListener
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Assumes spinner rows are TextViews. The view can be null, so nothing changes then. The
		// row text becomes the subject name, so spinner entries must match names DataCenter can
		// look up.
		TextView textView = (TextView) view;
		if (textView != null) {
			textView.setTextColor(android.graphics.Color.WHITE);
			subjectName = textView.getText().toString();
			((MainActivity) getActivity()).setSubjectName(subjectName);
			if (adapter != null) {
				adapter.setSubjectName(subjectName);
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	// -------------------------------------------------------------------------
	// implements View.OnClickListener
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The settings button is the only view registered with this listener in the shown code.
		case R.id.btn_ShowSetting:
			startActivity(new Intent(getActivity(), activity_personal.class));
			break;
		}
	}

	@Override
	public void onLoginClick() {
		Intent intent = new Intent(getActivity(), LoginActivity.class);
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
		intent.putExtra("continue", true);
		getActivity().startActivity(intent);
	}

	// -------------------------------------------------------------------------
	// LearnAdapter

	class Model {
		/**
		 * View holder stored in a task row's tag so recycled rows skip findViewById.
		 */
		public LinearLayout itemLl;
		public TextView titleTt;
		public TextView periodTt;
		public Button operateBt;
	}

	/**
	 * Flattens the data into rows: each kept item is one header row, followed by one row per task
	 * for the current mode. For example, item A with 2 tasks and item B with 1 task give 5 rows:
	 * 0=A, 1=A task0, 2=A task1, 3=B, 4=B task0.
	 */
	public class LearnAdapter extends BaseAdapter implements
			View.OnClickListener {

		/**
		 * Holds only items whose task list for the current mode is non-empty, so no header appears
		 * without tasks under it.
		 */
		private ArrayList<LearnItem> list;
		private LearnSubject subject;

		private String subjectName = "科目一";
		private boolean isTheory = true;

		public LearnAdapter() {
			list = new ArrayList<LearnItem>();
			updateData();
		}

		public void setSubjectName(String subjectName) {
			this.subjectName = subjectName;
			updateData();
		}

		public void setTheory(boolean isTheory) {
			this.isTheory = isTheory;
			updateData();
		}

		@SuppressWarnings("unchecked")
		private void updateData() {
			subject = DataCenter().getSubject(subjectName);
			// The list is rebuilt only when the subject is found. notifyDataSetChanged is still
			// called either way.
			if (subject != null) {
				list.clear();
				for (int i = 0; i < subject.getLearnItemList().size(); i++) {
					LearnItem item = subject.getLearnItemList().get(i);
					if (item != null) {
						if (isTheory) {
							if (item.getLearntaskListAppRequire().size() > 0) {
								list.add(item);
							}
						} else {
							if (item.getLearntaskListAppNotRequire().size() > 0) {
								list.add(item);
							}
						}
					}
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Starts with one row per header, then adds each item's task count. With the example
			// above this gives 2 + 2 + 1 = 5.
			int count = 0;
			count += list.size();
			for (int i = 0; i < list.size(); i++) {
				LearnItem item = list.get(i);
				if (item != null) {
					if (isTheory) {
						if (item.getLearntaskListAppRequire().size() > 0) {
							count += item.getLearntaskListAppRequire().size();
						}
					} else {
						if (item.getLearntaskListAppNotRequire().size() > 0) {
							count += item.getLearntaskListAppNotRequire()
									.size();
						}
					}
				}
			}
			return count;
		}

		@Override
		public Object getItem(int position) {

			// Walks the headers while keeping a running row total. For position 2, i=0 gives
			// count=1, which is not 3. temp=1, count becomes 3, 3<=3 holds, so the result is task
			// index 2-1=1 of item A. The result is null when subject is null or the position is
			// past the end.
			int count = 0;
			if (subject != null) {
				for (int i = 0; i < list.size(); i++) {
					count++;
					if (position + 1 == count) {
						return list.get(i);
					}
					int temp = count;
					LearnItem item = list.get(i);
					if (isTheory) {
						count += item.getLearntaskListAppRequire().size();
						if (position + 1 <= count) {
							LearnTask task = item.getLearntaskListAppRequire()
									.get(position - temp);
							// Records the owning item's id on the task, so onClick can put it in
							// the intent without searching again.
							task.setItemId(item.getId());
							return task;
						}
					} else {
						count += item.getLearntaskListAppNotRequire().size();
						if (position + 1 <= count) {
							LearnTask task = item
									.getLearntaskListAppNotRequire().get(
											position - temp);
							task.setItemId(item.getId());
							return task;
						}
					}
				}
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// No row view is produced when the list is empty.
			if (getCount() <= 0) {
				return null;
			}

			if (getItem(position) instanceof LearnItem) {
				LearnItem item = (LearnItem) getItem(position);
				// Header rows reuse only a TitleView. Any other recycled view is replaced, because
				// task rows have a different layout.
				TitleView v = (TitleView) ((convertView == null || !(convertView instanceof TitleView)) ? new TitleView(
						parent.getContext()) : convertView);
				v.setTitle(item.getName());
				return v;
			}

			// A task row needs the inflated layout with a Model tag. A null view or a recycled
			// header is replaced with a fresh inflation.
			if (convertView == null || convertView instanceof TitleView) {
				convertView = View.inflate(parent.getContext(),
						R.layout.learn_fragment_item, null);
				Model model = new Model();
				model.itemLl = (LinearLayout) convertView.findViewById(R.id.item);
				model.titleTt = (TextView) convertView.findViewById(R.id.title);
				model.periodTt = (TextView) convertView.findViewById(R.id.period);
				model.operateBt = (Button) convertView.findViewById(R.id.operate);
				model.itemLl.setOnClickListener(this);
				model.operateBt.setOnClickListener(this);
				convertView.setTag(model);
			}

			Model model = (Model) convertView.getTag();
			LearnTask task = (LearnTask) getItem(position);
			// The row position is stored on both clickable views so the shared onClick can resolve
			// the task through getItem.
			model.itemLl.setTag(position);
			model.operateBt.setTag(position);
			model.titleTt.setText(task.getName());
			model.periodTt.setText("学时：" + task.getXueshi());

			Context context = parent.getContext();
			// Status-based labels apply only to theory tasks when logged in. Every other case
			// shows the fixed viewing label, and the hours field is hidden in practical mode.
			if (isTheory && DataCenter().isLogin()) {
				switch (task.getStatus()) {
				case LearnTask.IS_LOCKED:
					model.operateBt.setText("未解锁");
					model.operateBt.setTextColor(context.getResources()
							.getColor(R.color.font_comm_white));
					model.operateBt
							.setBackgroundResource(R.drawable.background_task_locked);
					break;
				case LearnTask.IS_LEARNING:
					model.operateBt.setText("继续学习");
					model.operateBt.setTextColor(context.getResources()
							.getColor(R.color.font_comm_red));
					model.operateBt
							.setBackgroundResource(R.drawable.background_task_other);
					break;
				case LearnTask.IS_LEARNED:
					model.operateBt.setText("已完成");
					model.operateBt.setTextColor(context.getResources()
							.getColor(R.color.font_comm_black));
					model.operateBt
							.setBackgroundResource(R.drawable.background_task_other);
					break;
				}
				model.periodTt.setVisibility(View.VISIBLE);
			} else {
				model.operateBt.setText("观看");
				model.operateBt.setTextColor(context.getResources().getColor(
						R.color.font_comm_white));
				model.operateBt
						.setBackgroundResource(R.drawable.background_task_locked);
				if (isTheory) {
					model.periodTt.setVisibility(View.VISIBLE);
				} else {
					model.periodTt.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.operate || v.getId() == R.id.item) {

				// The tag is the Integer position set in getView, read back through its string
				// form.
				int position = Integer.valueOf(v.getTag().toString());
				Object result = getItem(position);
				if (result != null && result instanceof LearnTask) {
					final LearnTask task = ((LearnTask) result);
					// Branch order matters: a logged-in user is blocked only on a locked theory
					// task. A guest on a theory task is asked to log in first. Everything else
					// opens the resource directly.
					if (DataCenter().isLogin() && task.getStatus() == LearnTask.IS_LOCKED
							&& isTheory) {
						Toast.makeText(getActivity(), "该任务还没有解锁",
								Toast.LENGTH_LONG).show();
					} else if (isTheory && !DataCenter().isLogin()) {
						// The negative button still opens the task with the same extras as the
						// direct path, and the positive button goes to login.
						new AlertDialog.Builder(v.getContext())
								.setTitle("温馨提示！")
								.setMessage("您还没有登录，理论学习需要必须登录学习才能获得学时，现在登录？")
								.setNegativeButton("先看看",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												Intent intent = new Intent(
														getActivity(),
														LearnResourceActivity.class);
												intent.putExtra("continue",
														false);
												intent.putExtra("itemId",
														task.getItemId());
												intent.putExtra("taskId",
														task.getId());
												intent.putExtra("isTheory",
														isTheory);
												getActivity().startActivity(
														intent);
											}
										})
								.setPositiveButton("登录",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												onLoginClick();
											}
										}).show();
					} else {
						Intent intent = new Intent(getActivity(),
								LearnResourceActivity.class);
						intent.putExtra("continue", false);
						intent.putExtra("itemId", task.getItemId());
						intent.putExtra("taskId", task.getId());
						intent.putExtra("isTheory", isTheory);
						getActivity().startActivity(intent);
					}
				}
			}
		}
	}

	/**
	 * Header row for one learning item. It wraps the inflated item_learn_item layout so getView
	 * can recognise it with instanceof.
	 */
	public class TitleView extends LinearLayout {
		private TextView txtTitle = null;

		@SuppressLint("NewApi")
		public TitleView(Context context) {
			super(context);
			setOrientation(LinearLayout.VERTICAL);
			View convertView = View.inflate(context,
					R.layout.item_learn_item, null);
			txtTitle = (TextView) convertView.findViewById(R.id.tv_ItemName);
			addView(convertView);
		}

		/**
		 * Returns the title view so a caller can style it further. The text is set only if the
		 * view was found in the inflated layout.
		 */
		public TextView setTitle(String title) {
			if (txtTitle != null) {
				txtTitle.setText(title);
			}
			return txtTitle;
		}
	}
}
