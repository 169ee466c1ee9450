/*
 * Shows one article in an inflated layout, both as HTML-styled text and in a WebView. It can also
 * run a MyTimer countdown of the article's reading time. Timer ticks update the on-screen clock,
 * and when the countdown ends, onFinish reports the article as complete to the playback listener.
 * The Return and Next buttons forward to the same listener.
 */
package com.obvovik.yunjiapei.Untils;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvovik.yunjiapei.bean.Resource;

import www.yunjiapei.com.R;

public class ArticleView extends LinearLayout implements View.OnClickListener,MyTimer.onTimerListener{

	private LayoutInflater mInflater;
	private TextView tv_TaskName;
	private TextView tv_SubjectName;
	private TextView tv_Title;
	private TextView tv_Context;
	private TextView tv_ResourceTime;
	private TextView tv_Time;
	private TextView tv_Timer;
	// two button
	private ImageButton btn_Next;
	private ImageButton btn_Previous;
	
	private WebView webView;
	
	private String mItemName;
	private String mSubjectName;
	private Resource mResource;
	/**
	 * Set once the reading countdown has run out.
	 */
	private boolean isTimeEnough = false;
	private boolean isEOF = false;
	// Timer
	private MyTimer mTimer;

	private Context mContext;
	private onArticlePlaybackListener mListener;

	public ArticleView(Context context) {
		super(context);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		createView();
	}
	
	public ArticleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		createView();
	}
	
	/**
	 * A null listener is ignored, so the previous listener stays in place.
	 */
	public void setOnArticlePlaybackListener(onArticlePlaybackListener listener){
		if(listener!=null){
			mListener = listener;
		}
	}
	
	
	private void createView() {
        removeAllViews();
        // The layout is inflated without attaching it, then added by hand, so this view ends up
        // holding exactly that one child.
        View view = mInflater.inflate(R.layout.activity_article, this, false);
        addView(view);
        initView();
    }


	private void initView(){
    	tv_Time = (TextView) findViewById(R.id.tv_time);
    	tv_Timer = (TextView) findViewById(R.id.tv_Timer);
    	
    	tv_Context = (TextView) findViewById(R.id.tv_Context);
    	
    	tv_ResourceTime = (TextView) findViewById(R.id.tv_time);
    	tv_SubjectName = (TextView) findViewById(R.id.tv_SubjectName);
    	tv_TaskName = (TextView) findViewById(R.id.tv_TaskName);
    	tv_Title = (TextView) findViewById(R.id.tv_Title);
    	btn_Next = (ImageButton) findViewById(R.id.btn_Next);
    	btn_Previous = (ImageButton) findViewById(R.id.btn_Return);
    	
    	btn_Next.setOnClickListener(this);
    	btn_Previous.setOnClickListener(this);
    	
    	webView = (WebView) this.findViewById(R.id.webview);
    	WebSettings webSettings = webView.getSettings();
    	// SINGLE_COLUMN makes the WebView fit the HTML to the screen width.
    	webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    }

    public void showData(String subject,String itemName,Resource article,boolean hidetimer){
    	this.mSubjectName = subject;
    	// mResource is assigned before the timer is built, so getReadTime measures the new
    	// article.
    	this.mResource = article;
    	// Any countdown left from a previous article is stopped so it cannot report that article
    	// as complete.
    	if(mTimer!=null){
    		mTimer.stop();
    	}
    	if(hidetimer){
    		tv_Timer.setVisibility(View.GONE);
    	}else{
    		tv_Timer.setVisibility(View.VISIBLE);
    		mTimer = new MyTimer(getReadTime());
    		mTimer.setOnTimerListener(this);
    		mTimer.start();
    	}
    	// The text fields are filled only when subject, item name and article are all non-null.
    	// Otherwise they keep their old contents.
    	if(mSubjectName!=null&&mResource!=null&&itemName!=null){
    		tv_Title.setText(mResource.getName());
    		tv_SubjectName.setText(mSubjectName);
    		tv_TaskName.setText(itemName);
    		tv_ResourceTime.setText(mResource.getSourceTime());
    		Spanned htmlSpan = Html.fromHtml(mResource.getContent());
    		tv_Context.setText(htmlSpan);
    		
    		//webview
    		webView.getSettings().setDefaultTextEncodingName("UTF -8");
			webView.loadDataWithBaseURL(null, mResource.getContent(), "text/html", "UTF-8", null);
	
    	}
    }
    
    private int getReadTime(){
		// The read time is 150 ms per character of raw content, markup included. For example, 400
		// characters give 60000 ms, which MyTimer turns into 60 seconds.
		return mResource.getContent().length()*150;
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_Return:
			if(mListener!=null){
				mListener.onCancelPlay();
			}
			break;
		case R.id.btn_Next:
			if(mResource!=null&&mListener!=null){
				mListener.playTheNext(mResource.getId());
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A view taken off its closed screen stops its countdown, which would else tick on and
		// report completion later.
		if(mTimer!=null){
			mTimer.stop();
		}
	}

	@Override
	public void onTick(String time) {
		tv_Timer.setText(time);
	}

	@Override
	public void onFinish() {
		isTimeEnough = true;
		if(mListener!=null){
			// Uses the id of the resource shown when the countdown ends.
			mListener.onComplete(mResource.getId());
		}
	}
	
	public interface onArticlePlaybackListener{
		void playThePrevious(int cureItemID);
		void playTheNext(int cureItemID);
		void onCancelPlay();
		void onComplete(int videoId);
	}
	
	

}
