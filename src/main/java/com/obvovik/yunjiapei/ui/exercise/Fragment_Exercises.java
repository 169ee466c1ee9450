/*
 * Shows the practice menu for the subject picked in a spinner and opens practice screens from it.
 * The list of question sets is requested through AccountRequest when the view is built, and again
 * on resume while it is still null. receiveMessage parses the reply into sets, and later taps
 * filter that list by subject name and course type. A tap opens either ExerciseActivity with one
 * matching set or SubExerciseSetActivity with a list of "zj" or "zx" sets. Each resume reads the
 * subject name and a pending simulation flag from MainActivity and clears that flag, so a
 * requested simulation starts only once.
 */
package com.obvovik.yunjiapei.ui.exercise;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obvovik.net.JSONHelper;
import com.obvovik.net.JsonResult;
import com.obvovik.yunjiapei.base.BaseFragment;
import com.obvovik.yunjiapei.base.CDTApp;
import com.obvovik.yunjiapei.bean.Exercise;
import com.obvovik.yunjiapei.bean.ExercisesSet;
import com.obvovik.yunjiapei.dataservice.AccountRequest;
import com.obvovik.yunjiapei.ui.MainActivity;
import com.obvovik.yunjiapei.ui.user.activity_personal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import www.yunjiapei.com.R;

public class Fragment_Exercises extends BaseFragment implements AdapterView.OnItemSelectedListener,
		View.OnClickListener
{
	private View view;
	private MainActivity main;
	private Button btn_ShowSetting;
	private Spinner spinner;
	private CDTApp appInfo;
	/**
	 * Set from MainActivity on resume and by startTest; getExerciseSet reads it to decide whether
	 * to apply count and time limits.
	 */
	private boolean isSimulation;
	private boolean isWrongSet;
	private String TAG = "Fragment_Exercises";
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SPECIAL = 1;
	private LinearLayout ll_chapter;
	private LinearLayout ll_failset;
	private LinearLayout ll_random;
	private LinearLayout ll_sequence;
	private LinearLayout ll_simulate;
	private LinearLayout ll_special;
	/**
	 * Subject label text, compared exactly with each set's getKemnName. It stays null until a
	 * resume or a spinner selection, and getSpinnerPosition turns null into "科目一".
	 */
	private String mSubjectName;
	private boolean isRandom;
	/**
	 * Request code handed to exercisesSet and compared with msg.what in receiveMessage; it must
	 * differ from Message_wrongExerciseSet so each reply lands in the right list.
	 */
	private static int Message_exerciseSet = 1040;
	private static int Message_wrongExerciseSet = 1041;
	/**
	 * Parsed from the server reply. It stays null until a reply with HTTP_OK parses, and a null
	 * value is what makes onResume, startTest and showTest request it again.
	 */
	private ArrayList<ExercisesSet> sets;
	private ArrayList<Exercise> wrongSet;
	/**
	 * Output slot of getExerciseSet, reset to null before each search; showTest reads this field,
	 * not the method's return value.
	 */
	private ExercisesSet set;
	/**
	 * onItemSelected requests data only while this is false; onResume sets it to true before its
	 * own request.
	 */
	private boolean isLoad = true;
	private static final int TYPE_FALSE_SET = 2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		appInfo = CDTApp.getInstance();
		view = inflater.inflate(R.layout.fragment_exercises, container, false);
		initView(view);
		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Must run before getSpinnerPosition, which reads mSubjectName taken from MainActivity
		// here.
		getInfoFromMainActivity();
		if (spinner != null)
		{
			//切换科目或题库
			spinner.setSelection(this.getSpinnerPosition());
		}
		// Paired with onPageEnd in onPause under the same label.
		StatService.onPageStart(getActivity(), "练习主页"); //统计计数
		// A non-null but empty list does not reload here; startTest reloads in that case.
		if (sets == null)
		{
			popupProgressDialog("正在获取题库，请稍候！");
			isLoad = true;
			requestData();
		}
		else if (isSimulation)
		{
			// MainActivity's flag was already cleared in getInfoFromMainActivity, and the local
			// flag is cleared too, so the next resume does not start a second simulation.
			main.setSimulation(false);
			isSimulation = false;
			startTest(false, false, true, "sy");//启动模拟测试
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		StatService.onPageEnd(getActivity(), "练习主页");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		// This can be called before onCreateView, when spinner is still null; onResume then
		// selects the subject.
		if (isVisibleToUser && spinner != null)
		{
			spinner.setSelection(this.getSpinnerPosition(), true);
		}
	}

	@SuppressWarnings("ResourceType")
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		// view is null when no item view is supplied, and the cast below needs one.
		if (view == null)
		{
			return;
		}
		TextView tv_subject = (TextView) view;
		tv_subject.setTextColor(Color.WHITE);
		// "科目二" has no content, so the spinner is sent back to entry 0 and the subject falls back
		// to "科目一".
		if (tv_subject.getText().toString().equals("科目二"))
		{
			Toast.makeText(getActivity(), "当前科目下没有内容！", Toast.LENGTH_SHORT).show();
			mSubjectName = "科目一";
			spinner.setSelection(0, true);
		}
		else
		{
			mSubjectName = tv_subject.getText().toString();
			// Loads only when nothing is loaded and the load flag is false, so choosing a subject
			// does not stack requests.
			if (sets == null && !isLoad)
			{
				isLoad = true;
				requestData();
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
		Log.i(TAG, "onNothingSelected");
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_ShowSetting:
			startActivity(new Intent(getActivity(), activity_personal.class));
			break;
		case R.id.ll_exer_sequence:
			startTest(false, false, false, "sy");
			break;
		case R.id.ll_exer_random:
			startTest(true, false, false, "sy");
			break;
		case R.id.ll_exer_chapter:
			showSubExampleSet(Fragment_Exercises.TYPE_ITEM);
			break;
		case R.id.ll_exer_special:
			showSubExampleSet(Fragment_Exercises.TYPE_SPECIAL);
			break;
		case R.id.ll_exer_simulate:
			startTest(false, false, true, "sy");
			break;
		case R.id.ll_exer_failset:
			// Wrong-question practice needs a logged-in student because requestDataOfWrong reads
			// that student's ID card.
			if (DataCenter().getStudent() != null)
			{
				startTest(false, true, false, null);
			}
			else
			{
				Toast.makeText(getActivity(), "此功能需要先登录，请先登录！", Toast.LENGTH_SHORT).show();
				// Turns the six practice tiles back on; the settings button is not affected by
				// setButtonEnable.
				setButtonEnable(true);
			}
			break;

		}

	}

	/**
	 * 控件初始化
	 */ 
	private void initView(View view)
	{
		if (view != null)
		{
			spinner = (Spinner) view.findViewById(R.id.spin_menu);
			btn_ShowSetting = (Button) view.findViewById(R.id.btn_ShowSetting);
			ll_chapter = (LinearLayout) view.findViewById(R.id.ll_exer_chapter);
			ll_failset = (LinearLayout) view.findViewById(R.id.ll_exer_failset);
			ll_random = (LinearLayout) view.findViewById(R.id.ll_exer_random);
			ll_sequence = (LinearLayout) view.findViewById(R.id.ll_exer_sequence);
			ll_simulate = (LinearLayout) view.findViewById(R.id.ll_exer_simulate);
			ll_special = (LinearLayout) view.findViewById(R.id.ll_exer_special);

			// This fragment is the single listener for the spinner, the six tiles and the settings
			// button; onClick tells them apart by view id.
			spinner.setOnItemSelectedListener(this);
			spinner.setSelection(0, true);

			ll_chapter.setOnClickListener(this);
			ll_failset.setOnClickListener(this);
			ll_random.setOnClickListener(this);
			ll_sequence.setOnClickListener(this);
			ll_simulate.setOnClickListener(this);
			ll_special.setOnClickListener(this);
			btn_ShowSetting.setOnClickListener(this);
		}
		else
			Log.e(TAG, "initView，不能初始化控件，找不到View");
		// Runs even when view is null. onResume may request again while sets is still null, so two
		// replies can arrive, and the later one replaces sets.
		requestData();
	}

	/**
	 * 请求获取展示数据 
	 */
	private void requestData()
	{
		// A new request object is made for each call, with this fragment passed in; receiveMessage
		// picks the reply out by comparing msg.what with Message_exerciseSet.
		AccountRequest request = new AccountRequest(this);
		//服务器接口，执行方法
		request.exercisesSet(Message_exerciseSet, 2, "sy");
	}

	/**
	 * 请求错题集
	 */
	private void requestDataOfWrong()
	{
		AccountRequest request = new AccountRequest(this);
		// onClick asks for the wrong set only with a student logged in.
		request.wrongExerciseSet(Message_wrongExerciseSet, DataCenter().getStudent().getIdCard());
	}

	//获取信息
	private void getInfoFromMainActivity()
	{
		// On the first call the host activity is cached, and the method then calls itself once to
		// read from it.
		if (main == null)
		{
			main = (MainActivity) this.getActivity();
			getInfoFromMainActivity();
		}
		else
		{
			mSubjectName = main.getSubjectName();
			isSimulation = main.isSimulation();
			main.setSimulation(false);
		}
	}

	/**
	 * Maps the subject to a spinner index: "科目三" gives 1, and "科目一" or any other name gives 0. A
	 * null name is replaced by "科目一" and gives 0.
	 */
	private int getSpinnerPosition()
	{
		int position = 0;

		if (mSubjectName == null)
		{
			mSubjectName = "科目一";
			position = 0;
		}
		else
		{
			if (mSubjectName.equals("科目三"))
			{
				position = 1;
			}
			else if (mSubjectName.equals("科目一"))
			{
				position = 0;
			}
		}
		return position;
	}

	/**
	 * 启动测试 
	 */
	private void startTest(boolean isRandom, boolean isWrongSet, boolean isSimulation, String type)
	{
		// The mode is kept in fields because showTest and getExerciseSet read these fields rather
		// than taking parameters.
		this.isRandom = isRandom;
		this.isSimulation = isSimulation;
		this.isWrongSet = isWrongSet;
		// When wrongSet is still null, only the request is sent. The test opens on a later tap,
		// after receiveMessage has filled the list.
		if (isWrongSet)
		{
			if (wrongSet == null)
			{
				requestDataOfWrong();
			}
			else
			{
				showTest();
			}
		}
		else if (sets == null || sets.isEmpty())
		{
			// As with the wrong set, only the request is sent here; a later tap opens the test.
			this.requestData();
		}
		else
		{
			showTest();
		}

	}

	/**
	 * 开始显示测试界面 
	 */
	private void showTest()
	{
		// sets must be loaded even on the wrong-set path; otherwise the full list is requested
		// instead.
		if (sets == null)
		{
			this.requestData();
		}
		else
		{
			Intent intent = new Intent(getActivity(), ExerciseActivity.class);
			if (isWrongSet)
			{
				if (wrongSet == null)
				{
					requestDataOfWrong();
				}
				else
				{
					// Only the WRONG_SET flag goes into the intent.
					intent.putExtra("WRONG_SET", true);
					getActivity().startActivity(intent);
				}
			}
			else
			{
				// Selects into the field set, which stays null when nothing matches now.
				getExerciseSet();
				if (set != null)
				{
					Bundle bundle = new Bundle();
					// "EXERCISE_SET" is the same key SubExerciseSetAdapter uses when it opens
					// ExerciseActivity.
					bundle.putSerializable("EXERCISE_SET", set);
					intent.putExtras(bundle);

					getActivity().startActivity(intent);
				}
				else
				{
					Toast.makeText(getActivity(), "没找到题库！", Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	//显示菜单下的类型题库
	private void showSubExampleSet(int type)
	{
		// Keeps the sets of the current subject whose course type is "zj" for TYPE_ITEM or "zx"
		// for TYPE_SPECIAL, ignoring case. Any other type value leaves the list empty and only
		// shows the toast.
		Intent intent = new Intent(getActivity(), SubExerciseSetActivity.class);

		Bundle bundle = new Bundle();

		ArrayList<ExercisesSet> exerciseSets = new ArrayList<ExercisesSet>();
		switch (type)
		{
		case TYPE_ITEM://章节类型题库
			if (sets != null)
			{
				for (ExercisesSet curset : sets)
				{
					if (curset.getKemnName().equals(mSubjectName) && curset.getCourseType().equalsIgnoreCase("zj"))
					{
						exerciseSets.add(curset);
					}
				}
			}
			break;
		case TYPE_SPECIAL://专项类型题库
			if (sets != null)
			{
				for (ExercisesSet curset : sets)
				{
					if (curset.getKemnName().equals(mSubjectName) && curset.getCourseType().equalsIgnoreCase("zx"))
					{
						exerciseSets.add(curset);
					}
				}
			}
			break;
		}
		if (!exerciseSets.isEmpty())
		{
			// "EXERCISE_SETS" matches SubExerciseSetActivity.TAG_EXERCISE_SET.
			bundle.putSerializable("EXERCISE_SETS", exerciseSets);
			intent.putExtras(bundle);

			getActivity().startActivity(intent);
		}
		else
		{
			Toast.makeText(getActivity(), "当前栏目没有习题!", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 提取顺序练习题库及设置随机状态
	 */
	private boolean getExerciseSet()
	{
		// Picks the first set that matches the current subject, is named "顺序练习" and has course
		// type "sy".
		boolean result = false;
		if (sets != null && !sets.isEmpty())
		{
			set = null;
			for (ExercisesSet exercisesSet : sets)
			{
				if (exercisesSet.getKemnName().equals(mSubjectName) && exercisesSet.getName().equals("顺序练习")
						&& exercisesSet.getCourseType().equalsIgnoreCase("sy"))
				{
					set = exercisesSet;
					break;
				}
			}
			if (set != null)
			{
				// The flags are written onto the element of sets itself, which is then serialized
				// into the intent.
				set.setRandom(isRandom);
				// "科目一" gets a count of 100 and a time of 45 * 60 = 2700; "科目三" gets 50 and 30 *
				// 60 = 1800. Other subjects keep whatever values the set already had.
				if (isSimulation)
				{
					if (this.mSubjectName.equals("科目一"))
					{
						set.setSimulationCount(100);
						set.setSimulationTime(45 * 60);
					}
					else if (this.mSubjectName.equals("科目三"))
					{
						set.setSimulationCount(50);
						set.setSimulationTime(30 * 60);
					}
				}
				result = true;
			}

		}
		return result;
	}

	private void setButtonEnable(boolean isEnable)
	{
		ll_chapter.setEnabled(isEnable);
		ll_failset.setEnabled(isEnable);
		ll_random.setEnabled(isEnable);
		ll_sequence.setEnabled(isEnable);
		ll_simulate.setEnabled(isEnable);
		ll_special.setEnabled(isEnable);
	}

	/**
	 * 处理消息机制 
	 */
	@Override
	public void receiveMessage(Message msg)
	{
		// Sends each reply to a list by msg.what. Only an HTTP_OK reply whose data casts to a
		// JSONArray and parses replaces the list. A null reply, another status or an exception
		// keeps the previous value.
		if (msg.what == Message_exerciseSet)
		{
			// A null obj is logged as "null" and passed over by the check below.
			Log.d("Tmarsh", "===============" + msg.obj);
			JsonResult jr = (JsonResult) msg.obj;
			if (jr != null)
			{
				if (jr.status == JsonResult.HTTP_OK)
				{
					try
					{
						JSONArray ja = (JSONArray) jr.data;
						sets = (ArrayList<ExercisesSet>) JSONHelper.parseCollection(ja, List.class, ExercisesSet.class);
					}
					catch (Exception e)
					{
					}
				}
			}

		}
		else if (msg.what == Message_wrongExerciseSet)
		{
			Log.d("Tmarsh", "===============" + msg.obj);
			JsonResult jr = (JsonResult) msg.obj;
			if (jr != null)
			{
				if (jr.status == JsonResult.HTTP_OK)
				{
					try
					{
						JSONArray ja = (JSONArray) jr.data;
						wrongSet = (ArrayList<Exercise>) JSONHelper.parseCollection(ja, List.class, Exercise.class);
					}
					catch (Exception e)
					{
					}
				}
			}
		}
	}

	/**
	 * Builds a six-row menu. getCount uses rids.length, so titles must stay the same length and in
	 * the same order as the icons.
	 */
	public class ExerciseAdapter extends BaseAdapter
	{

		private int[] rids = new int[] { R.drawable.icon_exer_sequence, R.drawable.icon_exer_random,
				R.drawable.icon_exer_chapter, R.drawable.icon_exer_special, R.drawable.icon_exer_simulate,
				R.drawable.icon_exer_failset, };

		private String[] titles = new String[] { "顺序练习", "随机练习", "章节练习", "专项练习", "模拟练习", "错题练习" };

		@Override
		public int getCount()
		{
			return rids.length;
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			Model tag = null;
			if (convertView == null)
			{
				// A new row view is inflated only when none is recycled, and its child views are
				// cached in a Model tag for reuse.
				convertView = View.inflate(parent.getContext(), R.layout.exercise_fragment_item, null);
				tag = new Model();
				tag.itemLl = (LinearLayout) convertView.findViewById(R.id.item);
				tag.titleTt = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(tag);
			}
			else
			{
				tag = (Model) convertView.getTag();
			}
			return convertView;
		}

		public class Model
		{
			public LinearLayout itemLl;
			public TextView titleTt;
		}

	}

}
