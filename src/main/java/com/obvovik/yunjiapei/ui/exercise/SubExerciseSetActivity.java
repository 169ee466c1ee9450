/*
 * Lists the chapter or special question sets that Fragment_Exercises passes under "EXERCISE_SETS".
 * onCreate reads that list, and onResume builds the title, subtitle and list adapter the first
 * time the list is non-empty.
 */
package com.obvovik.yunjiapei.ui.exercise;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.obvovik.yunjiapei.bean.ExercisesSet;

import java.util.ArrayList;

import www.yunjiapei.com.R;

public class SubExerciseSetActivity extends Activity
{
	private ListView list;
	private TextView tv_title;
	private TextView tv_subTitle;
	private ImageButton imgbtn_showSetting;
	private int type;
	private String subject;
	private ArrayList<ExercisesSet> exercisesSets;
	private static final String TAG = "SubExampleSetActivity";
	private SubExerciseSetAdapter adapter;
	/**
	 * Must match the key Fragment_Exercises uses when it puts the list into the intent.
	 */
	public static final String TAG_EXERCISE_SET = "EXERCISE_SETS";

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subexerciseset);
		// Null when the extra is missing; initView then leaves the screen unfilled.
		exercisesSets = (ArrayList<ExercisesSet>) getIntent().getSerializableExtra(TAG_EXERCISE_SET);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		initView();
		StatService.onPageStart(this, "模拟考试"); //统计计数 

	}

	@Override
	protected void onPause()
	{
		super.onPause();
		StatService.onPageEnd(this, "模拟考试");
	}

	/**
	 *界面初始化
	 */
	private void initView()
	{
		// The adapter check lets later resumes skip rebuilding, and a null or empty list leaves
		// every view unbound.
		if (adapter == null && exercisesSets != null && !exercisesSets.isEmpty())
		{
			list = (ListView) findViewById(R.id.lv_contextList);
			tv_subTitle = (TextView) findViewById(R.id.tv_subTitle);
			tv_title = (TextView) findViewById(R.id.tv_title);
			imgbtn_showSetting = (ImageButton) findViewById(R.id.imgbtn_showSetting);

			tv_title.setText(exercisesSets.get(0).getKemnName());
			imgbtn_showSetting.setVisibility(View.INVISIBLE);
			// Fragment_Exercises fills each list with a single course type, so the first entry
			// sets the subtitle for all of them. Anything other than "zx" counts as chapter
			// practice.
			if (exercisesSets.get(0).getCourseType().equalsIgnoreCase("zx"))
			{
				tv_subTitle.setText("-专项练习");

			}
			else
			{
				tv_subTitle.setText("-章节练习");
			}
			tv_subTitle.setVisibility(View.VISIBLE);

			adapter = new SubExerciseSetAdapter(this, R.layout.item_subexample, exercisesSets);
			list.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

}
