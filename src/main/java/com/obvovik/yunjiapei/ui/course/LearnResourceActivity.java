/*
 * Shows one learning task's name, hours and goal above a list of its resources, and opens a
 * resource in LearnActivity when its row is tapped. onCreate takes the item and task ids from the
 * intent or from saved progress, loads what DataCenter already holds, then asks the server for the
 * task's resources. The reply in receiveMessage is merged into one list, stored through
 * DataCenter, and read back by updateData, which feeds the adapter and runs isComplete. isComplete
 * sends a task-state check and a progress notification once every resource of a learning task
 * shows status 2.
 */
package com.obvovik.yunjiapei.ui.course;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.obvovik.net.JSONHelper;
import com.obvovik.net.JsonResult;
import com.obvovik.yunjiapei.base.BaseActivity;
import com.obvovik.yunjiapei.bean.LearnItem;
import com.obvovik.yunjiapei.bean.LearnTask;
import com.obvovik.yunjiapei.bean.Resource;
import com.obvovik.yunjiapei.dataservice.AccountRequest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

import www.yunjiapei.com.R;

public class LearnResourceActivity extends BaseActivity implements View.OnClickListener
{
	private TextView titleTt,timeTt,contentTt;
	private ListView listView;
	private LearnAdapter adapter;
	/**
	 * isContinue is true when the screen resumes saved progress; isTheory switches on the hours
	 * row, the per-resource status display and the completion check.
	 */
	private boolean isContinue,isTheory;
	private LearnTask task;
	private ArrayList<Resource> list=new ArrayList<Resource>();
	/**
	 * Both ids use -1 as the intent default, and updateData does nothing while either is -1.
	 */
	private int itemId,taskId;
	
	/**
	 * Request codes passed to AccountRequest so receiveMessage can tell which reply arrived; only
	 * the resource reply is handled here.
	 */
	private static int Message_resource=1021;
	private static int Message_check=1023;
	
	@Override
	public void receiveMessage(Message msg) 
	{
		if(msg.what==Message_resource)
		{
			JsonResult jr=(JsonResult)msg.obj;
			if(jr!=null&&jr.status==JsonResult.HTTP_OK)
			{
				try
				{
					JSONObject jo=(JSONObject)jr.data;
					// The server's learnTask id replaces the taskId taken from the intent or from
					// saved progress.
					taskId=jo.getJSONObject("learnTask").getInt("id");
					JSONObject object=jo.getJSONObject("taskSource");
					// Clearing first keeps a repeated reply from appending the same resources
					// twice.
					if(list!=null)
					    list.clear();
					if(object!=null)
					{
						// Resources are appended group by group, so videos come first, then
						// articles, then other types; an empty or null group adds nothing.
						String[] key=new String[]{"video","article","other"};
						for(int i=0;i<key.length;i++)
						{
							ArrayList<Resource> temp=(ArrayList)JSONHelper.parseCollection(object.getJSONArray(key[i]), List.class, Resource.class);
							if(temp!=null&&temp.size()>0)
							{
								list.addAll(temp);
							}
						}
						
					}
					// The merged list is stored in DataCenter first, and updateData then reads the
					// task back from there.
					getApp().DataCenter().setResouce(list, task,isTheory);
					updateData();
				}
				catch(Exception e)
				{
					// Any parse failure, such as a missing learnTask or taskSource key, ends here,
					// and the server message is shown even though the status was OK.
					Toast.makeText(this, "获取资源失败，原因："+jr.message, Toast.LENGTH_SHORT).show();
				}
			}
			else if(jr!=null)
			{
				Toast.makeText(this, "获取资源失败，原因："+jr.message+"("+jr.code+")", Toast.LENGTH_SHORT).show();
			}
			else 
			{
				Toast.makeText(this, "获取资源失败，原因：未知错误", Toast.LENGTH_SHORT).show();
				
			}
		}
	
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.learn_resource_activity);
		
		// initData runs before initView, so its updateData call finds no adapter yet; the rows are
		// filled by the later updateData calls from onResume or the server reply.
		initData();
		initNavigationBar();
		initView();
		requestData();
		
		
	}
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Stores the current list again and reloads, so the rows and the completion check follow
		// whatever DataCenter holds when the screen comes back into view.
		if(task!=null&&list!=null)
		{
			getApp().DataCenter().setResouce(list, task,isTheory);
			updateData();
		}
		StatService.onPageStart(this, "学习资源");
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "学习资源");
	}
	/**
	 * Without the continue flag the ids come from the intent; with it they come from DataCenter's
	 * saved progress and the screen is always treated as theory.
	 */
	private void initData()
	{
		Intent intent = getIntent();
		isContinue = intent.getBooleanExtra("continue", false);
		if(!isContinue)
		{
		   itemId = intent.getIntExtra("itemId", -1);
		   taskId = intent.getIntExtra("taskId", -1);	
		   isTheory=intent.getBooleanExtra("isTheory", false);
		}
		else
		{
			itemId=DataCenter().getProgress().getItemId();
			taskId=DataCenter().getProgress().getTaskId();
			isTheory=true;
		}
		
		updateData();
	}
	private void initNavigationBar() 
	{
		findViewById(R.id.imgbtn_return).setOnClickListener(this);
		
		TextView tvTitle = (TextView) findViewById(R.id.tv_Title);
		tvTitle.setText("课程学习");
	}

	private void initView()
	{
	    titleTt = (TextView)findViewById(R.id.title);
	    timeTt = (TextView)findViewById(R.id.time);
	    contentTt = (TextView)findViewById(R.id.content);
	    
	    listView = (ListView)findViewById(R.id.listView);
	    adapter = new LearnAdapter();
	    listView.setAdapter(adapter);
	    
	    updateView();
	}
	
	private void updateView()
	{
		if(task!=null)
		{
			titleTt.setText(task.getName());
			if(isTheory)
			{
				// The pattern keeps at most one decimal place, so hours of 2.25 show as 2.2 under
				// DecimalFormat's default half-even rounding, and 3.0 shows as 3.
				DecimalFormat format = new DecimalFormat("###.#");
		        timeTt.setText(format.format(task.getXueshi()));
			}		
			else
			{
				 // Non-theory tasks have no hours, so the whole hours row is removed instead of
				 // left blank.
				 findViewById(R.id.timeItem).setVisibility(View.GONE);
			}
			 contentTt.setText(task.getGoal());
		}    
	}
	
	/**
	 * Looks up the item, then the task inside it, and takes the task's own resource list when it
	 * has one; otherwise the list field is kept as it was.
	 */
	private void updateData()
	{
		if(itemId==-1||taskId==-1)return;	
		LearnItem item=getApp().DataCenter().getItem(itemId);
		if(item!=null)
		{
			task=getApp().DataCenter().getTask(item, taskId);
			if(task!=null&&task.getList()!=null)
			{
				list=task.getList();
			}
			if(adapter!=null)
			{
				adapter.setData(list, isTheory);
			}
			isComplete();
		}
	}
	
	private void isComplete()
	{    
		if(!this.isTheory||!DataCenter().isLogin())return;
		// The completion check runs only when the item holds the task, the task has status 2 and
		// every resource in it also has status 2; an empty list never counts as complete.
		if(task==null||task.getStatus()!=LearnTask.IS_LEARNING||list==null||list.size()<=0)return;
		for(int i=0;i<list.size();i++)
		{
			Resource resource=list.get(i);
			if(resource.getStatus()!=2)
				return;
		}
		AccountRequest request=new AccountRequest(this);
		// Sent with the student's id card, the task id and the item id under Message_check.
		request.checkTaskState(Message_check, getApp().DataCenter().getStudent().getIdCard(), task.getId(), task.getItemId());
		getApp().getNotificationCenter().sendNotification("notification_update_progress", null);
	}
	
	private void requestData()
	{
		AccountRequest request=new AccountRequest(this);
		// Uses taskId as it stands after initData, either the intent's value or the saved-progress
		// value.
		request.resource(Message_resource, taskId);
	}
	
	@Override
	public void onClick(View v)
	{
        if(v.getId()==R.id.imgbtn_return)
        	finish();
	}

	public class LearnAdapter extends BaseAdapter implements View.OnClickListener
	{
		private ArrayList<Resource> list;
		private boolean isTheory;
		/**
		 * Called from updateData; notifyDataSetChanged makes the ListView call getView again for
		 * the visible rows.
		 */
		public void setData(ArrayList<Resource> _list,boolean isTheory)
		{
			this.list=_list;
			this.isTheory=isTheory;
			notifyDataSetChanged();
		}
		@Override
		public int getCount() 
		{

			// Zero rows until setData has supplied a list.
			return list!=null?list.size():0;
		}

		@Override
		public Object getItem(int position) 
		{
			return list.get(position);
		}

		@Override
		public long getItemId(int position)
		{

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// Views are found once per newly inflated row and kept in a Model set as the row's
			// tag; recycled rows reuse it.
			if(convertView==null)
			{
				convertView=View.inflate(parent.getContext(), R.layout.learn_resource_item, null);
				Model model=new Model();
				model.itemLl=(LinearLayout)convertView.findViewById(R.id.item);
				model.imageIv=(ImageView)convertView.findViewById(R.id.image);
				model.typeIv=(ImageView)convertView.findViewById(R.id.type);
				model.playIv=(ImageView)convertView.findViewById(R.id.play);
				model.sortTt=(TextView)convertView.findViewById(R.id.sort);
				model.titleTt=(TextView)convertView.findViewById(R.id.title);
				model.timeTt=(TextView)convertView.findViewById(R.id.time);
				model.operateBt=(Button)convertView.findViewById(R.id.operate);
				model.itemLl.setOnClickListener(this);
				model.imageIv.setOnClickListener(this);
				model.typeIv.setOnClickListener(this);
				model.playIv.setOnClickListener(this);
				model.sortTt.setOnClickListener(this);
				model.titleTt.setOnClickListener(this);
				model.timeTt.setOnClickListener(this);
				model.operateBt.setOnClickListener(this);
				convertView.setTag(model);
			}
			Resource resource=this.list.get(position);
			
			Model model=(Model)convertView.getTag();
			if(resource.getType().equals("VIDEO"))
			{
				model.typeIv.setBackgroundResource(R.drawable.learn_ico_video);
				model.timeTt.setText(getTime(resource.getSourceTime()));
	        }
			else
			{
				model.typeIv.setBackgroundResource(R.drawable.learn_ico_graphic);
				// Articles have no stored duration, so one is estimated at 150 ms per character:
				// 100 characters give 15000 ms, which the long overload turns into "00:00:15" and
				// the String overload into "0分15秒".
				model.timeTt.setText(getTime(getTime(resource.getContent().length()*150)));
			 }	
			 model.sortTt.setText(String.valueOf(position+1));
			 model.titleTt.setText(list.get(position).getName());
			 // Every child view gets the current position on each bind, because a recycled row may
			 // now stand for a different resource and onClick reads this tag.
			 model.itemLl.setTag(position);
			 model.imageIv.setTag(position);
			 model.typeIv.setTag(position);
			 model.playIv.setTag(position);
			 model.sortTt.setTag(position);
			 model.titleTt.setTag(position);
			 model.timeTt.setTag(position);
			 model.operateBt.setTag(position);
			 
			 // The status display applies only to a logged-in theory session: 2 means completed, 1
			 // means continue learning, anything else is locked; otherwise every row simply offers
			 // to watch.
			 if(getApp().DataCenter().isLogin()&&isTheory)
			 {
				 if(resource.getStatus()==2)
				 {
		            model.operateBt.setBackgroundColor(Color.parseColor("#e7e7e7"));
		            model.operateBt.setTextColor(Color.parseColor("#42be5e"));
		            model.operateBt.setText("已完成");
		            if(resource.getType().equals("VIDEO"))
					{
						model.playIv.setBackgroundResource(R.drawable.learn_ico_play);
					}
					else
					{
						model.playIv.setBackgroundResource(R.drawable.learn_ico_text);
					}
				 }
				 else if(resource.getStatus()==1)
				 {
					model.operateBt.setBackgroundColor(Color.parseColor("#42be5e"));
			        model.operateBt.setTextColor(Color.parseColor("#ffffff"));
			        model.operateBt.setText("继续学习");
			        if(resource.getType().equals("VIDEO"))
					{
						model.playIv.setBackgroundResource(R.drawable.learn_ico_play);
					}
					else
					{
						model.playIv.setBackgroundResource(R.drawable.learn_ico_text);
					}
				 }
				 else
				 {
					model.operateBt.setBackgroundColor(Color.parseColor("#e7e7e7"));
				    model.operateBt.setTextColor(Color.parseColor("#42be5e"));
				    model.operateBt.setText("未解锁");
				    model.playIv.setBackgroundResource(R.drawable.learn_ico_lock);
				 }
			 }
			 else
			 {
				model.operateBt.setBackgroundColor(Color.parseColor("#42be5e"));
				model.operateBt.setTextColor(Color.parseColor("#ffffff"));
				model.operateBt.setText("观看");
				if(resource.getType().equals("VIDEO"))
				{
					model.playIv.setBackgroundResource(R.drawable.learn_ico_play);
				}
				else
				{
					model.playIv.setBackgroundResource(R.drawable.learn_ico_text);
				}
			 }
			return convertView;
		}
		/**
		 * Reads the milliseconds as a time of day, so only spans under 24 hours come out whole;
		 * 90061000 ms, one day plus 1:01:01, shows as "01:01:01".
		 */
		private String getTime(long time)
		{
			Date date=new Date(time);
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		    cal.setTime(date);
		    // HOUR_OF_DAY is the 24-hour field, so a span of 13 hours shows as 13; the GMT calendar
		    // keeps the millisecond count from being shifted by the device time zone.
		    int hour=cal.get(Calendar.HOUR_OF_DAY);
			int min=cal.get(Calendar.MINUTE);
			int second=cal.get(Calendar.SECOND);
		    return  (hour<10?"0"+hour:""+hour)+":"+(min<10?"0"+min:""+min)+":"+(second<10?"0"+second:""+second);
		}
		/**
		 * Turns "hh:mm:ss" into total minutes and seconds, so "01:05:30" becomes "65分30秒"; null or
		 * any text without exactly three parts is returned unchanged, and non-numeric hour or
		 * minute parts make Integer.valueOf throw.
		 */
		private String getTime(String time)
		{
			if(time!=null)
			{
				String[] subs=time.split(":");
				if(subs!=null&&subs.length==3)
				{
					int hour=Integer.valueOf(subs[0]);
					int minute=Integer.valueOf(subs[1]);
					int minu=hour*60+minute;
					return minu+"分"+subs[2]+"秒";
				}
			}
			return time;
		}
		@Override
		public void onClick(View v) 
		{
			// The position tag indexes the task's own list, not the adapter's copy of the list.
			int position=(Integer)v.getTag();
			Resource resource=task.getList().get(position);
			// A locked resource (status 0) in a logged-in theory session only shows a toast; every
			// other case opens LearnActivity with the item id, task id and row position.
			if(resource!=null&&isTheory&&getApp().DataCenter().isLogin()&&resource.getStatus()==0)
			{
				Toast.makeText(v.getContext(), "该任务还没有解锁", Toast.LENGTH_LONG).show();
				
			}
			else
			{
				Intent intent=new Intent(v.getContext(),LearnActivity.class);
				intent.putExtra("isTheory", isTheory);
				intent.putExtra("itemId", itemId);
				intent.putExtra("position", position);
				intent.putExtra("taskId", task.getId());
				v.getContext().startActivity(intent);
			}
			
			
		}
		
		/**
		 * Holds the row's child views so getView can bind without repeated findViewById calls.
		 */
		class Model
		{
			public LinearLayout itemLl;
			public ImageView imageIv,typeIv,playIv;
			public TextView sortTt,titleTt,timeTt;
			public Button operateBt;
		}
		
	}

}
