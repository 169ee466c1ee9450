/*
 * Shows a six-entry practice menu under a subject spinner and turns each tap into either the
 * launch of an exercise screen or a server request. Question sets and the wrong-answer list are
 * cached through DataCenter(). When the cache a mode needs is empty, AccountRequest is asked to
 * fetch it, and the reply comes back into receiveMessage keyed by message code. receiveMessage
 * only fills the cache and starts nothing itself. subjectName is shared state: the spinner,
 * onUpdateView and updateView all write it, and start() filters the cached sets by it.
 */
package com.obvovik.yunjiapei.ui.exercise;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obvovik.net.JSONHelper;
import com.obvovik.net.JsonResult;
import com.obvovik.yunjiapei.base.BaseFragment;
import com.obvovik.yunjiapei.bean.Exercise;
import com.obvovik.yunjiapei.bean.ExercisesSet;
import com.obvovik.yunjiapei.dataservice.AccountRequest;
import com.obvovik.yunjiapei.ui.user.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

import www.yunjiapei.com.R;

public class ExerciseFragment extends BaseFragment implements
		AdapterView.OnItemSelectedListener {
	/**
	 * Message codes handed to AccountRequest and matched against msg.what in receiveMessage, so
	 * the two values must stay distinct.
	 */
	private static int Message_exerciseSet = 1040;
	private static int Message_wrongExerciseSet = 1041;
	private Spinner spinner;
	private ListView listView;
	private ExerciseAdapter adapter;
	private String subjectName;
	private AccountRequest request;
	private ExercisesSet set;

	/**
	 * The values start() dispatches on; the adapter's onClick maps menu rows to them.
	 */
	public abstract class Type {
		public static final int type_default = 0;// 模拟考试(仿真练习)
		public static final int type_zj = 1;// 章节
		public static final int type_zx = 2;// 专项
		public static final int type_wrong = 3;// 错题
	}

	@Override
	public void receiveMessage(Message msg) {
		// Runs for every reply before any check, so a failed or unparsable reply still dismisses
		// the progress dialog shown by requestData or requestDataOfWrong.
		cancelAllDialog();
		if (msg.what == Message_exerciseSet) {
			Log.d("Jpwang", "===============" + msg.obj);
			JsonResult jr = (JsonResult) msg.obj;
			// On a null result or a non-OK status nothing is cached, so getSets() stays null and
			// the next tap on a mode requests again.
			if (jr != null && jr.status == JsonResult.HTTP_OK) {
				try {
					JSONArray ja = (JSONArray) jr.data;
					@SuppressWarnings("unchecked")
					ArrayList<ExercisesSet> sets = (ArrayList<ExercisesSet>) JSONHelper
							.parseCollection(ja, List.class,
									ExercisesSet.class);
					if (sets != null) {
						DataCenter().setSets(sets);
					}
					// Shown whenever parsing throws nothing, even if sets came back null and the
					// old cache was kept.
					Toast.makeText(getActivity(), "数据请求成功", Toast.LENGTH_LONG)
							.show();
				} catch (Exception e) {
				}
			}
		} else if (msg.what == Message_wrongExerciseSet) {
			Log.d("Jpwang", "===============" + msg.obj);
			// Cleared before parsing, so a failed reply leaves wrongSet null and the next
			// wrong-answer tap fetches again instead of saying none are left.
			DataCenter().setWrongSet(null);
			JsonResult jr = (JsonResult) msg.obj;
			if (jr != null && jr.status == JsonResult.HTTP_OK) {
				try {
					JSONArray ja = (JSONArray) jr.data;
					@SuppressWarnings("unchecked")
					ArrayList<Exercise> wrongSet = (ArrayList<Exercise>) JSONHelper
							.parseCollection(ja, List.class, Exercise.class);
					DataCenter().setWrongSet(wrongSet);
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.exercise_fragment,
				null);
		initView(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onPageStart(getActivity(), "练习主页");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(getActivity(), "练习主页");
	}

	/**
	 * The spinner is synced from subjectName before any request, and the fetch happens only when
	 * nothing is cached, so recreating the view reuses loaded sets.
	 */
	private void initView(View view) {
		spinner = (Spinner) view.findViewById(R.id.spin_menu);
		listView = (ListView) view.findViewById(R.id.listView);
		adapter = new ExerciseAdapter();
		listView.setAdapter(adapter);
		spinner.setOnItemSelectedListener(this);
		updateView();
		if (DataCenter().getSets() == null) { // 没有任何数据时，请求一次数据
			requestData();
		}
	}

	/**
	 * Only "科目三" maps to index 1. Null, "科目一" or any other value resets subjectName to "科目一" at
	 * index 0. Before onCreateView the spinner is null, so early calls only set the field.
	 * setSelection can fire onItemSelected, which overwrites subjectName from the row text.
	 */
	private void updateView() {
		int index;
		if (subjectName != null && subjectName.equals("科目三")) {
			index = 1;
		} else {
			index = 0;
			subjectName = "科目一";
		}
		if (spinner != null) {
			spinner.setSelection(index);
		}
	}

	private void requestData() {
		if (request == null) {
			request = new AccountRequest(this);
		}
		// The reply returns through receiveMessage with what equal to Message_exerciseSet.
		request.exercisesSet(Message_exerciseSet, 2, "zj");
		showProgressDialog("获取题库中...");
	}

	private void requestDataOfWrong() {
		// The request is keyed by the logged-in student's id card, so without a login the user is
		// offered the login screen instead.
		if (DataCenter().isLogin()) {
			if (request == null) {
				request = new AccountRequest(this);
			}
			showProgressDialog("获取错题集...");
			request.wrongExerciseSet(Message_wrongExerciseSet, DataCenter().getStudent().getIdCard());
		} else {
			new AlertDialog.Builder(getActivity())
					.setTitle("温馨提示！")
					.setMessage("您还没有登录，错题练习需要登录哦，现在登录？")
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							})
					.setPositiveButton("登录",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									getActivity().startActivity(
											new Intent(getActivity(),
													LoginActivity.class));
								}
							}).show();
		}
	}

	/**
	 * isRandom and isSimulation only matter for type_default. The other types pick a set list or
	 * the wrong-answer flow.
	 */
	private void start(boolean isRandom, boolean isSimulation, int type) {
		if (type == Type.type_wrong) {
			// The id set is checked first and opens ExerciseActivity in wrong-set mode. A fetched
			// wrong list without an id set means nothing is left to practise. Only when both are
			// null is a fetch made.
			if (DataCenter().getWrongIdSet() != null) {
				Intent intent = new Intent(getActivity(), ExerciseActivity.class);
				intent.putExtra("WRONG_SET", true);
				getActivity().startActivity(intent);
			} else if (DataCenter().getWrongSet() != null) {
				Toast.makeText(getActivity(), "没有错题了", Toast.LENGTH_SHORT).show();
			} else {
				requestDataOfWrong();
			}
		} else {
			if (DataCenter().getSets() == null) { // 没有任何数据时，请求一次数据
				requestData();
			} else {
				switch (type) {
				case Type.type_default:// 顺序练习、随机练习、模拟考试
					Intent intent = new Intent(getActivity(),
							ExerciseActivity.class);
					Bundle bundle = new Bundle();
					set = null;
					// In the non-simulation branches there is no break, so each matching set
					// overwrites set and the last match wins. setRandom is also applied to the
					// cached object itself.
					for (int i = 0; i < DataCenter().getSets().size(); i++) {
						ExercisesSet curSet = DataCenter().getSets().get(i);
						if (curSet.getKemnName().equals(subjectName)) {
							if (subjectName.equals("科目一")) {
								if (isSimulation) {
									if (curSet.getQuestions() != null && curSet.getQuestions().length() > 0) {
										// The first subject-one set with at least 100 ids is
										// copied, not changed in place. For example, 120 ids
										// become the first 100, joined back with commas.
										String[] ids = curSet.getQuestions()
												.split(",");
										// A subject-one set with fewer than 100 ids is skipped,
										// not trimmed; if none qualifies, set stays null and
										// that is what gets sent on.
										if (ids.length < 100)
											continue;
										set = new ExercisesSet(curSet.getName(),
												curSet.getQuestions(),
												curSet.getCourseType(),
												curSet.getKemuId(),
												curSet.getKemnName());
										String questions = ids[0];
										for (int j = 1; j < 100; j++) {
											questions += "," + ids[j];
										}
										set.setQuestions(questions);
										set.setSimulationCount(100);
										// The subject-one exam gets 100 questions and a time of 45
										// * 60 = 2700.
										set.setSimulationTime(45 * 60);
										break;
									}
								} else {
									set = curSet;
									set.setRandom(isRandom);
								}
							}
							// Subject three uses a 50-question threshold. Shorter sets fall
							// through without being copied, and the scan moves on.
							if (subjectName.equals("科目三")) {
								if (isSimulation) {
									if (curSet.getQuestions() != null && curSet.getQuestions().length() > 0) {
										String[] ids = curSet.getQuestions().split(",");
										if (ids.length >= 50) {
											set = new ExercisesSet(curSet.getName(), curSet.getQuestions(), curSet.getCourseType(),
													curSet.getKemuId(), curSet.getKemnName());
											String questions = ids[0];
											for (int j = 1; j < 50; j++) {
												questions += "," + ids[j];
											}
											set.setQuestions(questions);
											if (isSimulation) {
												set.setSimulationCount(50);
												// The subject-three exam gets 50 questions and a
												// time of 30 * 60 = 1800.
												set.setSimulationTime(30 * 60);
											}
											break;
										}
									}
								} else {
									set = curSet;
									set.setRandom(isRandom);
								}
							}
						}
					}
					// set was cleared above, so when nothing in this pass matched, no set is
					// sent.
					bundle.putSerializable("EXERCISE_SET", set);
					// ExerciseActivity reads this flag together with the set to choose exam mode.
					bundle.putBoolean("isSimulation", isSimulation);
					intent.putExtras(bundle);
					getActivity().startActivity(intent);
					break;
				case Type.type_zj:// 章节练习, 专项练习
				case Type.type_zx:
					Intent intent2 = new Intent(getActivity(),
							SubExerciseSetActivity.class);
					Bundle bundle2 = new Bundle();
					ArrayList<ExercisesSet> exerciseSets = new ArrayList<ExercisesSet>();
					for (int i = 0; i < DataCenter().getSets().size(); i++) {
						ExercisesSet curSet = DataCenter().getSets().get(i);
						// Course type is compared case-insensitively with "zj" or "zx". Every
						// match for the current subject is collected in cache order.
						if (curSet.getKemnName().equals(subjectName)
								&& curSet.getCourseType().equalsIgnoreCase(
										type == Type.type_zj ? "zj" : "zx")) {
							exerciseSets.add(curSet);
						}
					}
					if (!exerciseSets.isEmpty()) {
						bundle2.putSerializable("EXERCISE_SETS", exerciseSets);
						intent2.putExtras(bundle2);
						getActivity().startActivity(intent2);
					} else {
						Toast.makeText(getActivity(), "当前栏目没有习题!",
								Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}
		}

	}

	/**
	 * A changed subject is posted to the handler, so the spinner updates later. start() reads the
	 * field directly, though, so a mock exam launched here already uses the new subject.
	 */
	public void onUpdateView(boolean isSimulation, final String _subjectName) {
		if (this.subjectName == null || !this.subjectName.equals(_subjectName)) {
			this.subjectName = _subjectName;
			handler.sendEmptyMessage(100);
		}
		if (isSimulation) {
			start(false, isSimulation, Type.type_default);
		}
	}

	/**
	 * Built without a Looper argument, so it runs on the thread that created the fragment's fields
	 * and carries code 100 only for spinner refreshes.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) { // 通知更新view
				updateView();
			}
		}
	};

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if (view != null) {
			// The row text decides the subject. "科目二" has no content, so the selection is forced
			// back to index 0, which fires this listener again with "科目一".
			TextView tv_subject = (TextView) view;
			tv_subject.setTextColor(Color.WHITE);
			if (tv_subject.getText().toString().equals("科目二")) {
				Toast.makeText(getActivity(), "当前科目下没有内容！", Toast.LENGTH_SHORT).show();
				subjectName = "科目一";
				spinner.setSelection(0);
			} else {
				subjectName = tv_subject.getText().toString();
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	public class ExerciseAdapter extends BaseAdapter implements View.OnClickListener {
		/**
		 * Parallel to titles, and the index order is relied on by onClick: 0 in-order, 1 random, 2
		 * chapter, 3 special, 4 wrong answers, 5 mock exam.
		 */
		private int rids[] = {
				R.drawable.icon_exer_sequence,// 顺序练习
				R.drawable.icon_exer_random,// 随机练习
				R.drawable.icon_exer_chapter, R.drawable.icon_exer_special,
				R.drawable.icon_exer_failset, R.drawable.icon_exer_simulate };
		private String[] titles = { "顺序练习", "随机练习", "章节练习", "专项练习", "错题练习",
				"模拟考试" };

		@Override
		public int getCount() {
			return rids.length;
		}

		@Override
		public Object getItem(int position) {
			// A new map is built on each call, keyed "res" and "title".
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("res", rids[position]);
			map.put("title", titles[position]);
			return map;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The holder and click listeners are created only when a row is inflated. Position
			// tags are refreshed on every bind because recycled rows change position.
			if (convertView == null) {
				convertView = View.inflate(parent.getContext(),
						R.layout.exercise_fragment_item, null);
				Model model = new Model();
				model.itemLl = (LinearLayout) convertView.findViewById(R.id.item);
				model.iconIv = (ImageView) convertView.findViewById(R.id.icon);
				model.titleTt = (TextView) convertView.findViewById(R.id.title);
				model.itemLl.setOnClickListener(this);
				model.iconIv.setOnClickListener(this);
				model.titleTt.setOnClickListener(this);
				convertView.setTag(model);
			}
			Model model = (Model) convertView.getTag();
			model.itemLl.setTag(position);
			model.iconIv.setTag(position);
			model.titleTt.setTag(position);
			model.iconIv.setBackgroundResource(rids[position]);
			model.titleTt.setText(titles[position]);
			// Row 5, the mock exam, is given a blue background. Every other row is reset to white,
			// so recycled rows don't keep the highlight.
			if (position == 5) {// 模拟考试
				model.itemLl.setBackgroundColor(Color.parseColor("#54b0ff"));
			} else {
				model.itemLl.setBackgroundColor(Color.parseColor("#ffffff"));
			}
			return convertView;
		}

		@Override
		public void onClick(View v) {
			// For example, position 1 gives start(true, false, type_default) and position 5 gives
			// start(false, true, type_default). Positions 2, 3 and 4 map to type_zj, type_zx and
			// type_wrong.
			int position = (Integer) v.getTag();
			ExerciseFragment.this
					.start(position == 1, position == 5,
							position == 2 ? Type.type_zj
									: (position == 3 ? Type.type_zx
											: (position == 4 ? Type.type_wrong
													: Type.type_default)));
		}

		/**
		 * View holder stored as the row's tag so getView avoids repeated findViewById calls.
		 */
		public class Model {
			public LinearLayout itemLl;
			public ImageView iconIv;
			public TextView titleTt;
		}
	}
}
