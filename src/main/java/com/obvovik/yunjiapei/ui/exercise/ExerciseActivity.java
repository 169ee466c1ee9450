/*
 * Runs a quiz session over a list of question ids: a practice set, a timed simulation, or the
 * student's wrong-answer set, chosen from the launching intent. initData picks the ids and the
 * mode once in onCreate. Each onResume finds and wires the views for that mode, then renders the
 * question at position through a delayed handler message and showExercise, which requests any
 * question missing from DataCenter and renders again from receiveMessage. Ticking boxes builds a
 * sorted answer list; checkAnswer grades it, locks the boxes, updates the counters and schedules
 * an auto-advance. In simulation mode a one-second handler countdown runs until pause, submit or
 * zero, and submitting shows a score dialog that closes the activity.
 */
package com.obvovik.yunjiapei.ui.exercise;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.baidu.mobstat.StatService;
import com.obvovik.net.JSONHelper;
import com.obvovik.net.JsonResult;
import com.obvovik.yunjiapei.Untils.BitmapCache;
import com.obvovik.yunjiapei.Untils.VideoView;
import com.obvovik.yunjiapei.base.BaseActivity;
import com.obvovik.yunjiapei.base.CDTApp;
import com.obvovik.yunjiapei.bean.Exercise;
import com.obvovik.yunjiapei.bean.ExercisesSet;
import com.obvovik.yunjiapei.bean.Resource;
import com.obvovik.yunjiapei.dataservice.AccountRequest;

import java.util.ArrayList;
import java.util.List;

import www.yunjiapei.com.R;

public class ExerciseActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, VideoView.onVideoPlaybackListener {
	
	/**
	 * Question ids in session order; position indexes into this list, and initData replaces it
	 * with the ids for the chosen mode.
	 */
	private ArrayList<String> questions = new ArrayList<String>();
	private ProgressBar progressBar;
	private ImageView iv_progress;
	private TextView tv_next, tv_previous, tv_detail, tv_progress,tv_addToFailset,
	tv_content,tv_explain,
	tv_result_right, tv_result_wrong,tv_rightCount, tv_wrongCount, tv_rate,
	tv_finished, tv_total;
	
	private CheckBox chk_A, chk_B, chk_C, chk_D;
	
	private NetworkImageView iv_content,iv_content_big;	
	private LinearLayout ll_progress,ll_explain,ll_Exercise, ll_simulation;
	
	/**
	 * Letters the student has ticked for the current question, kept sorted so they can be compared
	 * index by index with rightOption; showExercise clears it on each render.
	 */
	private ArrayList<String> answers;	
	private String big_pic, url_animation, small_pic;
	
	private Exercise exercise;
	
	private ImageButton btn_setting;
	private AccountRequest  request;

	private static final String TAG = "ExerciseActivity";
	public static final int HANDLE_ADD_WRONG = 0;
	public static final int HANDLE_DEL_WRONG = 1;
	/**
	 * Request codes handed to AccountRequest and matched again in receiveMessage to tell the
	 * replies apart.
	 */
	private static int Message_exercise = 1030;
	private static int Message_add = 1031;
	private static int Message_delete = 1032;
	private boolean isLoadExercise = true;
	/**
	 * isPaused is flipped by handlePause; while it is true the countdown's pending tick messages
	 * are removed.
	 */
	private boolean isWrongSet, isPaused = false;
	public boolean notGet = true;
	private boolean isSimulation = false;
	private CDTApp appInfo;
	/**
	 * right and wrong count each question once per session; time is the simulation's remaining
	 * seconds; position is the index of the shown question in questions.
	 */
	private int right,wrong,finished, time, count,position;
	private VideoView videoView;
	private ImageLoader imageLoader;
	private RequestQueue mQueue;
	private ExercisesSet exercisesSet;
	/**
	 * rightOption holds the correct letters, e.g. "A,C" becomes ["A","C"]; options holds the
	 * option texts, each still prefixed with its letter and a dot.
	 */
	private String[] rightOption, options;
	
	
	private TextView tv_sim_time,tv_sim_pre,tv_sim_next,tv_sim_pause,tv_sim_submit;

	public static final String EXERCISE_SET = "EXERCISE_SET";
	public static final String IS_WRONG_SET ="WRONG_SET";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exercise);	
		initData();
		// position and answers are set here, not in onResume, so leaving and returning to the
		// activity keeps the current question.
		position = 0;
		answers = new ArrayList<String>();	
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// initView runs on every resume, so the views are looked up again, the progress bar goes
		// back to 0 and the listeners are set again.
		initView();
		StatService.onPageStart(this, "练习");
		 // The render waits 200 ms in the handler; showExercise places the progress marker using
		 // progressBar.getWidth(), which a view reports as zero until it has been laid out.
		 Message msg = handler.obtainMessage(1);
		 handler.sendMessageDelayed(msg, 200);	
		  // These URL prefixes are read after the message is queued, but the handler runs it on
		  // this same thread at least 200 ms later, so they are set before showExercise uses them.
		  big_pic = getString(R.string.exercise_pic_big);
		  small_pic = getString(R.string.exercise_pic_small);
		   url_animation = getString(R.string.exercise_animation);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "练习");
	}
	
	private void initData() {
		// The request queue and the image loader are built only on the first call for this
		// instance.
		if (appInfo == null) {
			appInfo = getApp();
			mQueue =Volley.newRequestQueue(this);
			imageLoader = new ImageLoader(mQueue, new BitmapCache());			
		}
		Intent intent = getIntent();
		exercisesSet = (ExercisesSet) intent
				.getSerializableExtra(EXERCISE_SET);
        isWrongSet = intent.getBooleanExtra(IS_WRONG_SET, false);		
		// The wrong-set flag wins over any set in the intent; with neither, questions stays the
		// empty list from its initializer and only a toast is shown.
		if (isWrongSet || exercisesSet == null) {
			if (isWrongSet) {
				questions = DataCenter().getWrongIdSet();
			} else {
				Toast.makeText(this, "没有题目!", Toast.LENGTH_SHORT).show();
			}
		}	else {
			// A simulation set supplies its own question list and a time in seconds, which the
			// countdown shows as minutes and seconds.
			if (exercisesSet.isSimulation()) {
				questions = exercisesSet.getSimulationQuestions();
				isSimulation = true;
				time = exercisesSet.getSimulationTime();
				count = exercisesSet.getSimulationCount();				
			}
			else {
				questions = exercisesSet.getQuestionsEx();
			}
		}
		// A session starts with its questions unanswered, whatever an earlier session left.
		for (String id : questions) {
			Exercise e = DataCenter().getExerciseById(id);
			if (e != null) {
				e.setTrained(false);
			}
		}
	}
	
	private void initView() {
		findView();
		resetView();
		setListener();
	}
	
	private void getExercise() {
		isLoadExercise = true;
		// The reply comes back to receiveMessage as Message_exercise; callers must make sure
		// questions is not empty, since get(position) would throw.
		AccountRequest request = new AccountRequest(this);
		request.exercise(Message_exercise, questions.get(position));
	}

	private void findView() {
		// Only the active mode's views are looked up, and the other mode's fields stay null, which
		// is why showProgress and the countdown tick test for null.
		if (isSimulation) {
			ll_Exercise = (LinearLayout) findViewById(R.id.ll_exercise);
			ll_simulation = (LinearLayout) findViewById(R.id.ll_Simulation);
			tv_sim_pre = (TextView)findViewById(R.id.tv_sim_pre);
			tv_sim_next = (TextView)findViewById(R.id.tv_sim_next);
			tv_sim_pause = (TextView)findViewById(R.id.tv_sim_pause);
			tv_sim_submit = (TextView)findViewById(R.id.tv_sim_submit);
			tv_sim_time = (TextView)findViewById(R.id.tv_sim_time);
		} else {
			ll_explain = (LinearLayout) findViewById(R.id.ll_explain);
			tv_previous = (TextView) findViewById(R.id.tv_previous);
			tv_next = (TextView) findViewById(R.id.tv_next);
			tv_detail = (TextView) findViewById(R.id.tv_detail);
			tv_progress = (TextView) findViewById(R.id.tv_progress);	
			tv_addToFailset = (TextView)findViewById(R.id.tv_addToFailset);
			tv_explain = (TextView)findViewById(R.id.tv_explain);
			ll_progress = (LinearLayout) findViewById(R.id.ll_progress);
			tv_rightCount = (TextView) findViewById(R.id.tv_rightCount);
			tv_wrongCount = (TextView) findViewById(R.id.tv_wrongCount);
			tv_rate = (TextView) findViewById(R.id.tv_rate);
			tv_finished = (TextView) findViewById(R.id.tv_finished);
			tv_total = (TextView) findViewById(R.id.tv_total);
			progressBar = (ProgressBar) findViewById(R.id.progressbar);
			iv_progress = (ImageView) findViewById(R.id.iv_progress);
		}
		tv_content = (TextView)findViewById(R.id.tv_content);
		tv_result_right = (TextView) findViewById(R.id.tv_resullt_right);
		tv_result_wrong = (TextView) findViewById(R.id.tv_resullt_wrong);
		iv_content = (NetworkImageView) findViewById(R.id.iv_content);
		iv_content_big = (NetworkImageView)findViewById(R.id.iv_bigPic);
		chk_A = (CheckBox) findViewById(R.id.chk_optionA);
		chk_B = (CheckBox) findViewById(R.id.chk_optionB);
		chk_C = (CheckBox) findViewById(R.id.chk_optionC);
		chk_D = (CheckBox) findViewById(R.id.chk_optionD);
		btn_setting = (ImageButton) findViewById(R.id.imgbtn_showSetting);
		videoView = (VideoView)findViewById(R.id.videoPlayer);
		videoView.setOnVideoPlaybackListener(this);
	}

	/**
	 * Keeps the screen on while an animation plays; any exception from the window is swallowed.
	 */
	private void enableKeepScreenOn() {
        try{
        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }catch (Exception e){
        }
    }
	private void playVideo(String url) {
    	Resource r =  new Resource("测试", 44, "VIDEO", "23", url, "dsffaws", 0);
		// The call is ignored while something is already playing, so a replay scheduled by
		// onComplete cannot restart a running video.
		if (!videoView.isPlaying()) {
			videoView.playVideo(null, r, true);
			videoView.setVisibility(View.VISIBLE);	
			enableKeepScreenOn();
		}
	}
	
	private void resetView(){
     // Simulation hides the practice panel and shows its own bar; practice shows the progress
     // panel sized to the question count and, for the wrong set, relabels the add button as
     // remove.
     if (isSimulation) {
    	 ll_Exercise.setVisibility(View.GONE);
    	 ll_simulation.setVisibility(View.VISIBLE);
		} else {
			ll_progress.setVisibility(View.VISIBLE);        	
        	tv_total.setText("/"+questions.size());
        	progressBar.setMax(questions == null ? 0 : questions.size());
        	progressBar.setProgress(0); 
        	if(isWrongSet){
        		tv_addToFailset.setText("移除");
        	}   	
		}
        btn_setting.setVisibility(View.INVISIBLE);     
	}
	
	private void setListener() {
		if (isSimulation) {
			 tv_sim_pause.setOnClickListener(this);
			 tv_sim_time.setOnClickListener(this);
			 tv_sim_pre.setOnClickListener(this);
			 tv_sim_next.setOnClickListener(this);
			 tv_sim_submit.setOnClickListener(this);
		} else {
		 tv_previous.setOnClickListener(this);
		 tv_next.setOnClickListener(this);
		 tv_detail.setOnClickListener(this);
		 tv_progress.setOnClickListener(this);
		 tv_addToFailset.setOnClickListener(this);
		}
		iv_content.setOnClickListener(this);
		iv_content_big.setOnClickListener(this);
		chk_A.setOnCheckedChangeListener(this);
		chk_B.setOnCheckedChangeListener(this);
		chk_C.setOnCheckedChangeListener(this);
		chk_D.setOnCheckedChangeListener(this);
	}
	
	private void showProgress(){
		if (ll_explain != null) {
			ll_explain.setVisibility(View.GONE);
		}			
		ll_progress.setVisibility(View.VISIBLE);
	}
	
	private void showExplain(){
		ll_explain.setVisibility(View.VISIBLE);
		ll_progress.setVisibility(View.GONE);
	}
	private boolean showExercise() {	
		boolean result = false;
		// When position is out of range the field keeps its previous value; the delete path in
		// onClick sets it to null first, so an emptied list falls through to the empty message.
		if (position >= 0 && position < questions.size()) {
			
			exercise = DataCenter().getExerciseById(questions.get(position));
		}
		
		if (exercise != null) {
			// answers are stored like ["A.xxx","B.xxx",...]; strip quotes and brackets
			String temp = exercise.getAnswers().replaceAll("\"", "");
			// Example: ["A.yes","B.no"] loses its quotes and then its brackets, and the split
			// gives "A.yes" and "B.no"; substring(2) further down drops "A." and leaves "yes".
			options = temp.substring(1, temp.length()-1).split(",");
			rightOption = exercise.getRightAnswer().split(",");
			// The boxes are unchecked before they are enabled again, and onCheckedChanged ignores
			// disabled boxes, so clearing a graded question does not call removeAnswer;
			// setSelected(false) clears the wrong-pick marks that handleAnswerIsWrong set.
			chk_A.setSelected(false);
			chk_B.setSelected(false);
			chk_C.setSelected(false);
			chk_D.setSelected(false);
			chk_A.setChecked(false);
			chk_B.setChecked(false);
			chk_C.setChecked(false);
			chk_D.setChecked(false);
			chk_A.setEnabled(true);
			chk_B.setEnabled(true);
			chk_C.setEnabled(true);
			chk_D.setEnabled(true);
			tv_result_right.setVisibility(View.GONE);
			tv_result_wrong.setVisibility(View.GONE);
			iv_content.setVisibility(View.GONE);
			iv_content_big.setVisibility(View.GONE);
			if (isSimulation) {
				ll_simulation.setVisibility(View.VISIBLE);
				ll_Exercise.setVisibility(View.GONE);
			}
			answers.clear();				
			
			String content = (position+1) + "." + exercise.getName();
			SpannableStringBuilder builder = new SpannableStringBuilder(content);
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.font_comm_green));
			// The span colours the first two characters, e.g. "3." in "3.Question"; from question
			// 10 on it covers only "10".
			builder.setSpan(colorSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			tv_content.setText(builder);
			if (exercise.getImageurl() != null) {	
				if (exercise.getImageurl().length() > 0) {
					// The last three characters of the image URL choose the media: "jpg" is loaded
					// as an image with the big_pic prefix, and "swf" is played from the assets
					// path. Any other ending shows neither.
					if (exercise.getImageurl().substring(exercise.getImageurl().length() - 3)
							.equalsIgnoreCase("jpg")) {
						iv_content.setVisibility(View.VISIBLE);
						videoView.setVisibility(View.GONE);
						iv_content.setImageUrl(big_pic + exercise.getImageurl(), imageLoader);
						Log.e(TAG, small_pic + exercise.getImageurl());
						iv_content.refreshDrawableState();
					} else  if (exercise.getImageurl().substring(exercise.getImageurl().length() - 3)
							.equalsIgnoreCase("swf")){						
						iv_content.setVisibility(View.GONE);
						playVideo("/assets/swf/"+exercise.getImageurl());
					}
				} 
			}
			chk_A.setText("A. " + options[0].substring(2));
			chk_B.setText("B. " + options[1].substring(2));
			chk_A.setVisibility(View.VISIBLE);
			chk_B.setVisibility(View.VISIBLE);

			
			// Answer type 1 shows only A and B, so its options list needs two entries; every other
			// type reads and shows four.
			if (1 != exercise.getAnswerType()) {
				chk_C.setText("C. " + options[2].substring(2));
				chk_D.setText("D. " + options[3].substring(2));
				chk_C.setVisibility(View.VISIBLE);
				chk_D.setVisibility(View.VISIBLE);
			} else {
				chk_C.setVisibility(View.GONE);
				chk_D.setVisibility(View.GONE);
			}
			result = true;
            if (!isSimulation) {
    			tv_result_right.setVisibility(View.GONE);
    			tv_result_wrong.setVisibility(View.GONE);
            	tv_finished.setText(""+(position+1));        			
            	tv_explain.setText(exercise.getBestanswer());
            	tv_detail.setEnabled(false);	
                tv_rightCount.setText(""+right);
                tv_wrongCount.setText(""+wrong);
                // Example: 3 right and 1 wrong gives 300/4 = 75, shown as "75%"; the guard avoids
                // dividing by zero before any question is graded.
                if(right+wrong>0){
                	tv_rate.setText(""+(right)*100/(right+wrong)+"%");
                }
                else{
                	tv_rate.setText("0%");
                }
                progressBar.setProgress((position));        	
                // Example: a bar 600 pixels wide with max 20, at position 5, gives x = 150; the
                // marker image is laid out centred on that x.
                int markerX = progressBar.getWidth()*(position)/progressBar.getMax();    	
            	iv_progress.layout(markerX-iv_progress.getWidth()/2, 0, markerX+iv_progress.getWidth()/2, iv_progress.getWidth());
            	showProgress();
			} 
           
		} else {
			// When the exercise is not in the local data, a request is sent and the options are
			// hidden. receiveMessage calls showExercise again once the reply has been stored. An
			// empty question list has nothing to request.
			tv_content.setText(questions.isEmpty() ? "没有题目!" : "正在获取试题!");
			chk_A.setVisibility(View.INVISIBLE);
			chk_B.setVisibility(View.INVISIBLE);
			chk_C.setVisibility(View.INVISIBLE);
			chk_D.setVisibility(View.INVISIBLE);
			iv_content.setVisibility(View.GONE);
			iv_content_big.setVisibility(View.GONE);
			
			if (!questions.isEmpty()) {
				getExercise();
			}

		}

		return result;
	}

	private void handleAnswer() {
		switch (exercise.getAnswerType()) {
		case 1:
			break;
		case 0:
			break;
		default:
			break;
		}
	}

	private void getUserAnswer() {

	}
	
	private void setResullt(){
		
	}
	/**
	 * Message 1 renders the current question, 2 is a delayed auto-advance whose arg1 is the
	 * position+1 at scheduling time, and 3 is one countdown tick; the handler is created with the
	 * activity, so it runs on the main thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						showExercise();
						if (isSimulation) {
							 // In simulation mode, showing a question also schedules a countdown
							 // tick one second later, in place of any tick still pending, so a
							 // resume does not start a second countdown.
							 handler.removeMessages(3);
							 handler.sendMessageDelayed(handler.obtainMessage(3), 1000);
						}
					}
				});
				break;
			case 2:{
				// only advance if the user is still on the question that scheduled this message,
				// and it is not the last one
				if(msg.arg1 == position+1 && position < questions.size()-1){
					runOnUiThread(new Runnable() {					
						@Override
						public void run() {
							if (isSimulation) {
								position++;
								videoView.setVisibility(View.GONE);
    							videoView.stopPlay();
    							videoView.reset();         	
    							showExercise();
							} else {
								// In practice mode an open explanation panel stops the
								// auto-advance, so the student stays on the question while reading
								// it.
								if(ll_explain.getVisibility()!= View.VISIBLE)
	    						{
	    							position++;
	    							videoView.setVisibility(View.GONE);
	    							videoView.stopPlay();
	    							videoView.reset();         	
	    							showExercise();
	    						}
							}
							
						}
					});					
				}
				break;
			}
			case 3:
			     // Each tick takes one second off and schedules the next, e.g. 125 becomes 124 and
			     // shows "2:4" with no zero padding; at zero the test is submitted and no further
			     // tick is sent.
			     if (tv_sim_time != null) {
					
			    	time--;
			    	tv_sim_time.setText(time/60+":"+time%60);
			    	if (time > 0) {
	                 handler.sendMessageDelayed(handler.obtainMessage(3), 1000);
					} else {
						handleSubmit();
					}
				}	
			     break;
			default:
				super.handleMessage(msg);
				break;
			}
		}

	};
	
	

	@Override
	public void onClick(View v) {
		// Simulation and practice use separate previous and next buttons; the practice ones also
		// stop and reset the video before moving.
		switch (v.getId()) {
		case R.id.tv_sim_pre:
			
			if(position==0){
				Toast.makeText(this, "已经是第一题了!", Toast.LENGTH_SHORT).show();
			}
			else{
				position--;   			
				showExercise();
			}
			break;
		case R.id.tv_sim_pause:
			handlePause();
			break;
		case R.id.tv_sim_time:
			handlePause();
			break;
		case R.id.tv_sim_submit:
			handleSubmit();
			break;
		case R.id.tv_sim_next:
			
			if(position<questions.size()-1){
				position++;   			
				showExercise();
			}
			else{
				Toast.makeText(this, "已经是最后一题了!", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_previous:
			if(position==0){
				Toast.makeText(this, "已经是第一个了!", Toast.LENGTH_SHORT).show();
			}
			else{
				videoView.setVisibility(View.GONE);
				videoView.stopPlay();
				videoView.reset();
				position--;
				showExercise();
			}
			
			break;
		case R.id.tv_next:
			if(position<questions.size()-1){
				videoView.setVisibility(View.GONE);
				videoView.stopPlay();
				videoView.reset();
				position++;
				showExercise();
			}
			else{
				Toast.makeText(this, "已经是最后一个了!", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.tv_detail:
			showExplain();
			break;
		case R.id.tv_progress:
	        showProgress();
			break;
		case R.id.tv_addToFailset:
			// Nothing to add or remove while the current question has not been fetched.
			if (exercise == null && (exercisesSet != null || !questions.isEmpty())) {
				break;
			}
			// With a set, the current question is added to the server's wrong set; in wrong-set
			// mode it is deleted from it. Both require a logged-in student.
			if(exercisesSet!=null)
			{
			 if(DataCenter().getStudent()!=null){
				 isLoadExercise = false;
				 if (request == null) {
					request = new AccountRequest(this);
				}
				request.addToWrongExerciseSet(Message_add, DataCenter().getStudent().getIdCard(), exercise.getId(),
						exercisesSet.getId(), exercisesSet.getKemuId());
			 }
			else {
				Toast.makeText(this, "你还没有登录，需要登录后才能执行此操作", Toast.LENGTH_SHORT).show();
			}				
			}
			else if(isWrongSet&&!questions.isEmpty()){
				if (DataCenter().getStudent()!=null) {
					isLoadExercise = false;
					if (request == null) {
						request = new AccountRequest(this);
					}
					request.delFromWrongExerciseSet(Message_delete, DataCenter().getStudent().getIdCard(), exercise.getId());					
					// The question is removed from the local list straight away, without waiting
					// for the server's reply. The position steps back, or stays on the first entry,
					// so the next render shows a neighbouring entry, or none once the list is empty.
					questions.remove(position);
					position = Math.max(0, position - 1);
					exercise = null;
					showExercise();
				} else {
					Toast.makeText(this, "你还没有登录，需要登录后才能执行此操作", Toast.LENGTH_SHORT).show();
				}
			}	
			else{
				Toast.makeText(this, "没有错题了", Toast.LENGTH_SHORT).show();
			}	
			break;
		// Tapping the enlarged picture hides it again.
		case R.id.iv_bigPic:
			iv_content_big.setVisibility(View.GONE);
			break;
          default:
		     break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Boxes locked by checkAnswer are marked by the grading itself, not by the student.
		if (!buttonView.isEnabled()) {
			return;
		}
		if (isChecked) {
			
			// Each box maps to its letter; a tick inserts the letter in order and grades, while an
			// untick only removes it and does not grade.
			switch (buttonView.getId()) {
			case R.id.chk_optionA:
				addAnswer("A");
				
				break;
			case R.id.chk_optionB:
				addAnswer("B");
				break;
			case R.id.chk_optionC:
				addAnswer("C");
				break;
			case R.id.chk_optionD:
				addAnswer("D");
				break;
			default:
				break;
			}
		} else {
			switch (buttonView.getId()) {
			case R.id.chk_optionA:
				removeAnswer("A");
				break;
			case R.id.chk_optionB:
				removeAnswer("B");
				break;
			case R.id.chk_optionC:
				removeAnswer("C");
				break;
			case R.id.chk_optionD:
				removeAnswer("D");
				break;
			default:
				break;
			}
		}

	}

	// keeps the selected options sorted alphabetically
	private void addAnswer(String option) {
		// Insertion by comparison: ["A","D"] plus "C" stops at "D", the first entry greater than
		// "C", and inserts at index 1, giving ["A","C","D"].
		if (answers.size() != 0) {
			boolean result = false;
			for (int i = 0; i < answers.size(); i++) {
				if (answers.get(i).compareToIgnoreCase(option) > 0) {
					answers.add(i, option);
					result = true;
					break;
				}
			}
			if (!result) {
				answers.add(option);
			}
		} else {
			answers.add(option);
		}
		checkAnswer();
	}

	private void removeAnswer(String option) {
		// The loop stops right after the removal, since carrying on with a for-each over the
		// changed list would throw ConcurrentModificationException.
		for (String curOption : answers) {
			if (curOption.equalsIgnoreCase(option)) {
				answers.remove(curOption);
				break;
			}
		}

	}

	private void checkAnswer() {
	// Grading starts only once as many letters are ticked as the right answer has. With "A,C",
	// ticking A waits, and ticking C compares ["A","C"] pair by pair. With a one-letter answer the
	// first tick is graded at once.
	if (answers.size() == rightOption.length) {
			boolean result = true;
			for (int i = 0; i < rightOption.length; i++) {
				if (result && answers.get(i).equalsIgnoreCase(rightOption[i])) {
					result = true;
				} else {
					result = false;
				}
				if (!result) {
					break;
				}
			}
			if (tv_detail != null )
			tv_detail.setEnabled(true);
			chk_A.setEnabled(false);
			chk_B.setEnabled(false);
			chk_C.setEnabled(false);
			chk_D.setEnabled(false);
			if (result == true) {
				handleAnswerIsRight();
			} else {		
				handleAnswerIsWrong();
			}
		}
	}

	/**
	 * The trained flag makes each question count towards right or wrong only once per session;
	 * initData clears it for every question at the start.
	 */
	private void handleAnswerIsRight() {	
		tv_result_right.setVisibility(View.VISIBLE);
		if (!exercise.isTrained()) {
			exercise.setTrained(true);  
			right++;
			finished++;	
			
			if (!isSimulation) {
				tv_rightCount.setText(""+right);
				tv_rate.setText(""+(right)*100/(right+wrong)+"%");
			}			
		}
		exercise.setTrained(true);  
		autoShowNextExercise();
	}

	private void handleAnswerIsWrong() {
		String szResult = getString(R.string.answer_is_wrong) +" "+exercise.getRightAnswer().toUpperCase();
		tv_result_wrong.setText(szResult);
		tv_result_wrong.setVisibility(View.VISIBLE);
		// Only sessions opened from a set with a logged-in student post the miss to the server's
		// wrong set; a wrong-set session has no set, so it sends nothing.
		if(exercisesSet != null && (DataCenter().getStudent() != null) ){			
			
				if (request == null) {
					request = new AccountRequest(this);
				}
				request.addToWrongExerciseSet(
						Message_add, DataCenter().getStudent().getIdCard(),exercise.getId(),
						exercisesSet.getId(), exercisesSet.getKemuId());	
			
		} 	
		// checkAnswer guarantees equal lengths, so the pairs line up. Example: the right answer
		// ["A","C"] and the picks ["A","B"] mark B as a wrong pick, then A and C are checked as
		// the answer.
		for (int i = 0; i < answers.size(); i++) {
			if (!answers.get(i).equalsIgnoreCase(rightOption[i])) {
				if (answers.get(i).equalsIgnoreCase("A")) {
					chk_A.setChecked(false);
					chk_A.setSelected(true);
				}
				if (answers.get(i).equalsIgnoreCase("B")) {
					chk_B.setChecked(false);
					chk_B.setSelected(true);
				}
				if (answers.get(i).equalsIgnoreCase("C")) {
					chk_C.setChecked(false);
					chk_C.setSelected(true);
				}
				if (answers.get(i).equalsIgnoreCase("D")) {
					chk_D.setChecked(false);
					chk_D.setSelected(true);
				}
			}
		}
		for (int i = 0; i < rightOption.length; i++) {
			if (rightOption[i].equalsIgnoreCase("A")) {
				chk_A.setChecked(true);
			}
			if (rightOption[i].equalsIgnoreCase("B")) {
				chk_B.setChecked(true);
			}
			if (rightOption[i].equalsIgnoreCase("C")) {
				chk_C.setChecked(true);
			}
			if (rightOption[i].equalsIgnoreCase("D")) {
				chk_D.setChecked(true);
			}
		}
		if (!exercise.isTrained()) {
			 wrong++;
			 finished++;
			 
			if (!isSimulation) {
				tv_wrongCount.setText(""+wrong);
				tv_rate.setText(""+(right)*100/(right+wrong)+"%");
			}			
		}
		exercise.setTrained(true);  
		autoShowNextExercise();
	}


	private void autoShowNextExercise(){
		// arg1 records which question scheduled the advance; if the student moves away before it
		// fires, handler case 2 drops it. Simulation waits 1 s and practice waits 3 s.
		Message msg = handler.obtainMessage(2);
		msg.arg1 = position+1;
        if (isSimulation) {
        	handler.sendMessageDelayed(msg, 1000);
		} else {
			handler.sendMessageDelayed(msg, 3000);
		}
	}
	
	private void handlePause(){
		// Resuming schedules a fresh tick and unlocks the boxes; pausing removes the pending tick
		// and locks them, so no answers can be given while the clock is stopped.
		isPaused = !isPaused;
		 if (isPaused == false) {
			   handler.sendMessageDelayed(handler.obtainMessage(3), 1000);
			   tv_sim_pause.setText(getString(R.string.sim_pause));
			    chk_A.setEnabled(true);
				chk_B.setEnabled(true);
				chk_C.setEnabled(true);
				chk_D.setEnabled(true);
		} else {
			tv_sim_pause.setText(getString(R.string.sim_continue));
			handler.removeMessages(3);
			chk_A.setEnabled(false);
			chk_B.setEnabled(false);
			chk_C.setEnabled(false);
			chk_D.setEnabled(false);
		}
	}
	
	private void handleSubmit(){
		// Pending ticks are removed first so the countdown cannot call submit again while the
		// dialog is open.
		handler.removeMessages(3);
		resultDlg();
	}
	
	private void resultDlg(){
		// Example: 45 right out of 50 gives 4500/50 = 90, the top band; the bands are below 60, 60
		// to 79, and 80 or more. Confirming the dialog closes the activity.
		int score = (right*100)/questions.size();
		String szTitle ;
		String message;
		if (60 > score) {
			szTitle ="未及格";
			message ="很遗憾，你的总分仅有"+score+"分。\r\n革命尚未成功，同志仍需努力!";
		}
		else if(60<=score&&80>score){
			 szTitle = "及格";
			 message = "恭喜你，你的总分为："+score+"分。";
		}
		else {
			szTitle = "优秀";
			message = "太厉害了！你的总分高达："+score+"分，再也没有比这更好的消息了！";
		}
		 new AlertDialog.Builder(ExerciseActivity.this).setTitle(szTitle)
			.setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			finish();
		}	
	}).show();	  
	}

	@Override
	public void receiveMessage(Message msg) {
		// A successful reply is parsed into exercises and each one is stored in DataCenter before
		// the question is re-rendered. A parse exception falls through to the failure toast, as
		// do a missing data field and a reply without the current question.
		if (msg.what == Message_exercise) {
			JsonResult jr = (JsonResult) msg.obj;
			if(jr != null&&jr.status==JsonResult.HTTP_OK){
				if(jr.data!=null){
					ArrayList<Exercise> collection = new ArrayList<Exercise>();
					try {
						collection = (ArrayList<Exercise>) JSONHelper.parseCollection(jr.data.toString(), List.class,
								Exercise.class);
						if(!collection.isEmpty()){
							for(Exercise cur:collection){
								DataCenter().addExercises(cur);
							}
						}
						// A reply without the current question fails too; rendering it would only
						// ask again.
						if (DataCenter().getExerciseById(questions.get(position)) != null) {
							showExercise();
							return;
						}
					} catch (Exception e) {
						
					}				
				}
				Toast.makeText(this, "获取习题失败,请稍候再试!", Toast.LENGTH_SHORT).show();		
			}
		} else if (msg.what == Message_add) {
		} else if (msg.what == Message_delete) {
			

		}
		
	}

	@Override
	public void onCancelPlay() {
		
	}

	@Override
	public void onComplete(int id) {
		// replay the swf animation of the current exercise after a short pause
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// The replay runs 2 s later against whichever question is current by then, and the
				// length check keeps substring from throwing on short URLs.
				if(exercise != null)
				{
					String url = exercise.getImageurl();
					  if (url != null&&url.length()>3&&url.substring(url.length()-3).equalsIgnoreCase("swf")) {
					   playVideo("/assets/swf/"+url);
					}	
				}					
			}
		}, 2000);
	}

	@Override
	public void onStart(int resourceId) {
		
	}

	@Override
	public void onViewReady(boolean result) {
		
	}

	
}
