/*
 * Turns each question set into a numbered row with sequence, random and wrong-set buttons. Each
 * button carries its row's set as a tag, so the adapter alone can serve as the shared click
 * listener. onClick routes by button id to startTest, which opens ExerciseActivity with the set
 * under "EXERCISE_SET".
 */
package com.obvovik.yunjiapei.ui.exercise;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.obvovik.yunjiapei.bean.ExercisesSet;

import java.util.List;

import www.yunjiapei.com.R;

public class SubExerciseSetAdapter extends ArrayAdapter<ExercisesSet> implements View.OnClickListener
{

	private View view;
	private Context mContext;

	public SubExerciseSetAdapter(Context context, int resource, List<ExercisesSet> objects)
	{
		super(context, resource, objects);
		mContext = context;
	}

	/**
	 * 填充ListView
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A fresh holder is created on every call and is replaced by the cached tag when the row
		// is recycled.
		ViewHolder vHolder = new ViewHolder();
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_subexample, parent, false);
			vHolder.tv_subName = (TextView) convertView.findViewById(R.id.tv_subName);
			vHolder.btn_sequence = (Button) convertView.findViewById(R.id.btn_sequence);
			vHolder.btn_random = (Button) convertView.findViewById(R.id.btn_random);
			vHolder.btn_falseset = (Button) convertView.findViewById(R.id.btn_falseset);
			convertView.setTag(vHolder);
		}
		else
		{
			vHolder = (ViewHolder) convertView.getTag();
		}

		String name = getItem(position).getName();
		// The question count is added unless the name already contains "题）". It is the number of
		// comma-separated ids: "4,7,9" gives "（3题）", and an empty string still splits into one
		// element, giving "（1题）".
		if (!name.contains("题）"))
		{
			String[] ids = getItem(position).getQuestions().split(",");
			name += "（" + ids.length + "题）";
		}
		// Row 0 named "第一章" becomes "1.第一章（3题）".
		name = (position + 1) + "." + name;
		SpannableStringBuilder style = new SpannableStringBuilder(name);
		// Colors the first two characters, which is "1." for rows 1 to 9 but only "10" from row 10
		// on. The prefix guarantees at least two characters.
		style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.font_comm_green)), 0, 2,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		vHolder.tv_subName.setText(style);

		// The tags carry the row's set to onClick, because convertView and its buttons are reused
		// for other positions.
		vHolder.btn_falseset.setTag(getItem(position));
		vHolder.btn_random.setTag(getItem(position));
		vHolder.btn_sequence.setTag(getItem(position));

		vHolder.btn_falseset.setOnClickListener(this);
		vHolder.btn_random.setOnClickListener(this);
		vHolder.btn_sequence.setOnClickListener(this);
		return convertView;
	}

	/**
	 * ListItem子类别按钮触发函数
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_sequence:
			startTest((ExercisesSet) v.getTag(), false, false);
			break;
		case R.id.btn_random:
			startTest((ExercisesSet) v.getTag(), true, false);
			break;
		case R.id.btn_falseset:
			startTest((ExercisesSet) v.getTag(), false, true);
			break;

		}
	}

	/**
	 * 调用练习activity的界面 
	 */
	private void startTest(ExercisesSet set, boolean isRandom, boolean isWrongSet)
	{

		Intent intent = new Intent(mContext, ExerciseActivity.class);
		if (!isWrongSet)
		{
			// Sets the random flag on the list's own set object before it is serialized into the
			// intent.
			set.setRandom(isRandom);
			Bundle bundle = new Bundle();
			bundle.putSerializable("EXERCISE_SET", set);
			intent.putExtras(bundle);

			mContext.startActivity(intent);
		}
	}

	/**
	 * ListItem实体类
	 *
	 */
	class ViewHolder
	{
		Button btn_sequence;
		Button btn_random;
		Button btn_falseset;
		TextView tv_subName;
	}
}
