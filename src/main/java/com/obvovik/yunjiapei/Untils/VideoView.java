/*
 * A LinearLayout that inflates a video layout and plays one resource's URL through a Vitamio
 * MediaPlayer drawn on a SurfaceView. playVideo creates or resets the player and starts
 * asynchronous preparation. Playback begins only after both onPrepared and a nonzero
 * onVideoSizeChanged have arrived, in either order; two flags track this, and doCleanUp clears
 * them. Taps on the surface pause and resume, the return button stops and hides the view, and
 * replay restarts, while a countdown timer runs alongside and writes its ticks to a label. A
 * registered listener hears surface readiness, start, completion and cancel.
 */
package com.obvovik.yunjiapei.Untils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvovik.yunjiapei.bean.LearnTask;
import com.obvovik.yunjiapei.bean.Resource;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;

import java.io.IOException;

import www.yunjiapei.com.R;

public class VideoView extends LinearLayout implements View.OnClickListener, SurfaceHolder.Callback,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnVideoSizeChangedListener,
		MediaPlayer.OnPreparedListener, MyTimer.onTimerListener {
	public static final String FROM_ME = "fromVitamioInitActivity";
	private static final String TAG = "VideoView";
	private MediaPlayer mMediaPlayer;
	private SurfaceView mPreview;
	private SurfaceHolder holder;
	private Resource mVideoResource;
	private Context mContext;
	private LayoutInflater mInflater;
	private int mVideoWidth;
	private int mVideoHeight;
	/**
	 * Set by onVideoSizeChanged; together with the next flag it gates startVideoPlayback, so
	 * playback waits for whichever callback comes second.
	 */
	private boolean mIsVideoSizeKnown = false;
	private boolean mIsVideoReadyToBePlayed = false;
	private onVideoPlaybackListener mListener;
	private Button btn_Complete;
	private Button btn_Replay;
	private ImageButton btn_Return;
	private ImageButton btn_Play;
	private TextView tv_Timer;
	private MyTimer mTimer;
	/**
	 * Stays null until playVideo runs, and onClick ignores every tap while it is null.
	 */
	private LearnTask mTask;
	/**
	 * Each start and completion callback carries the id of the playing resource, and onViewReady
	 * fires once the drawing surface exists.
	 */
	public interface onVideoPlaybackListener{
		void onStart(int resID);
		void onComplete(int resID);
		void onCancelPlay();
		void onViewReady(boolean ready);
	}
	/**
	 * The context must be an Activity, since it is cast for the Vitamio check and later for
	 * setVolumeControlStream.
	 */
	public VideoView(Context context) {
		super(context);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		createView((Activity)context);
	}
	public VideoView(Context context,AttributeSet attrs) {
		super(context,attrs);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		createView((Activity)context);
	}
	private void createView(Activity activity) {
		// If the Vitamio libraries are not ready, nothing is inflated and the child views and
		// holder stay null, so playVideo's holder check prevents a player from being built.
		if (!LibsChecker.checkVitamioLibs(activity))
			return;
		removeAllViews();
		// Inflated with attachToRoot false and added by hand, so the layout's own root params are
		// kept.
		View view = mInflater.inflate(R.layout.activity_video, this,false);
		addView(view);
		initView();
	}
	/********外部接口*************/
	public void setOnVideoPlaybackListener(onVideoPlaybackListener listener){
		// A null listener is ignored and the earlier one stays registered.
		if (listener != null){
			mListener = listener;
		}
	}
	/**
	 * Same as destroy: the player and timer are dropped and the ready flags cleared, so playback
	 * can only restart through playVideo.
	 */
	public void pause(){
		releaseMediaPlayer();
		doCleanUp();
	}
	public void destroy(){
		releaseMediaPlayer();
		doCleanUp();
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A view taken off its closed screen releases its player and timer.
		destroy();
	}
	
	/**************初始化控件*******************/
	private void initView() {
		tv_Timer = (TextView) findViewById(R.id.tv_timer);
		btn_Replay = (Button) findViewById(R.id.btn_replay);
		btn_Return = (ImageButton) findViewById(R.id.btn_return);
		btn_Complete = (Button) findViewById(R.id.btn_complete);
		btn_Play = (ImageButton) findViewById(R.id.imgbtn_play);
		mPreview = (SurfaceView) findViewById(R.id.surface);
		
		// Alpha 0 makes the button backgrounds transparent, leaving only their content over the
		// video.
		btn_Replay.getBackground().setAlpha(0);
        btn_Complete.getBackground().setAlpha(0);
        btn_Play.getBackground().setAlpha(0);
        
		holder = mPreview.getHolder();
		// surfaceCreated then reports onViewReady(true) to the listener.
		holder.addCallback(this);
		holder.setFormat(PixelFormat.RGBA_8888);
		
		btn_Complete.setOnClickListener(this);
		btn_Play.setOnClickListener(this);
		btn_Replay.setOnClickListener(this);
		btn_Return.setOnClickListener(this);
		mPreview.setOnClickListener(this);
		btn_Play.setVisibility(View.GONE);
		btn_Complete.setVisibility(View.GONE);
	}

	/******************播放视频主要代码*******************/
	public void playVideo(LearnTask task,Resource video,boolean isExercise) {
		if (isExercise){
			if (tv_Timer != null){
				tv_Timer.setVisibility(GONE);
			}
		}else{
			// Only non-exercise playback gets a countdown timer. In exercise mode mTimer keeps
			// whatever it held before, which may be null. A previous timer is stopped first.
			if (mTimer != null){
				mTimer.stop();
			}
			mTimer = new MyTimer(video.getSourceTime());
			mTimer.setOnTimerListener(this);
		}
		mVideoResource = video;
		mTask = task;
		// First play, or play after a release, builds a new player; it also needs a URL, the
		// holder and a context, or the method falls through to the reuse branch.
		if (mMediaPlayer == null&&mVideoResource!=null&&mVideoResource.getUrl()!=null&&holder!=null&&mContext!=null) {
			try {
				mMediaPlayer = new MediaPlayer(mContext);
				mMediaPlayer.setScreenOnWhilePlaying(true);
				mMediaPlayer.setDataSource(mVideoResource.getUrl());
				mMediaPlayer.setDisplay(holder);
				// The listeners are attached after prepareAsync and rely on the prepare callback
				// arriving later on the main thread. On any exception here the half-set-up player
				// is released, so the next play builds a new one.
				mMediaPlayer.prepareAsync();
				mMediaPlayer.setOnBufferingUpdateListener(this);
				mMediaPlayer.setOnCompletionListener(this);
				mMediaPlayer.setOnPreparedListener(this);
				mMediaPlayer.setOnVideoSizeChangedListener(this);
				((Activity) mContext).setVolumeControlStream(AudioManager.STREAM_MUSIC);
			} catch (Exception e) {
				e.printStackTrace();
				releaseMediaPlayer();
			}
		} else {
			try {
				// An existing player is reset first, as setDataSource needs a player with no source.
				if (mMediaPlayer != null&&mVideoResource!=null&&mVideoResource.getUrl()!=null) {
					mMediaPlayer.reset();
					mMediaPlayer.setDataSource(mVideoResource.getUrl());
					mMediaPlayer.setScreenOnWhilePlaying(true);
					mMediaPlayer.prepareAsync();
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/****停止播放并且关掉界面******/
	public void stopPlay(){
		if (mMediaPlayer != null){
			if (mMediaPlayer.isPlaying()||mMediaPlayer.isBuffering()){
				stopVideoPlayback();
			}
			mVideoResource = null;
			doCleanUp();
			releaseMediaPlayer();
			this.setVisibility(GONE);
		}
	}
	public boolean isPlaying(){
		// Reports false when there is no player.
		return mMediaPlayer!=null?mMediaPlayer.isPlaying():false;
	}
	/**
	 * Reached from the second of the two prepare callbacks and from replay; it starts the timer
	 * and player and reports onStart.
	 */
	private void startVideoPlayback() {
		Log.e(TAG, "startVideoPlayback");
		if (mTimer != null){
			mTimer.start();
		}
		btn_Complete.setVisibility(View.GONE);
		btn_Replay.setVisibility(View.GONE);
		// Sizes the surface buffer to the preview width and the height that onVideoSizeChanged
		// scaled to keep the video's aspect ratio.
		holder.setFixedSize(mVideoWidth, mVideoHeight);
		if (mMediaPlayer != null)
			mMediaPlayer.start();
		if (mListener != null){
			mListener.onStart(mVideoResource.getId());
		}
	}
	/*****************停止****************/

	private void stopVideoPlayback() {
		Log.e(TAG,"stopVideoPlayback");
		if (mMediaPlayer != null)
			mMediaPlayer.stop();
		if (mTimer != null){
			mTimer.stop();
		}
	}
	
	/**********暂停播放*******************/
	private void pauseVideoPlayback() {
		Log.e(TAG, "pauseVideoPlayback");
		if (mTimer != null){
			mTimer.pause();
		}
		if (mMediaPlayer != null)
			mMediaPlayer.pause();
		btn_Play.setVisibility(View.VISIBLE);
	}

	/**********继续播放*************/
	private void resumeVideoPlayback() {
		Log.e(TAG, "resumeVideoPlayback");
		if (mTimer != null){
			mTimer.start();
		}
		btn_Complete.setVisibility(View.GONE);
		btn_Replay.setVisibility(View.GONE);
		if (mMediaPlayer != null)
			mMediaPlayer.start();
		btn_Play.setVisibility(View.GONE);
	}

	/*************清理状态**********************/
	private void doCleanUp() {
		mVideoWidth = 0;
		mVideoHeight = 0;
		mIsVideoReadyToBePlayed = false;
		mIsVideoSizeKnown = false;
	}

	/**
	 * Unlike releaseMediaPlayer, this leaves the timer running and paints the preview black.
	 */
	public void reset(){
		if (mMediaPlayer != null) {
			mPreview.setBackgroundColor(Color.BLACK);
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
	/*************释放资源******************/
	private void releaseMediaPlayer() {
		Log.e(TAG, "releaseMediaPlayer");
		// The timer is stopped and dropped only when a player existed, so with no player the timer
		// is left as it is.
		if (mMediaPlayer != null){
			mMediaPlayer.release();
			mMediaPlayer = null;
			if (mTimer != null){
				mTimer.stop();
			}
			mTimer = null;
		}
	}
	
	/******************实现接口函数*********************/
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mListener != null){
			mListener.onViewReady(true);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Only with a listener set is the player released and the completed resource's id
		// reported; mVideoResource is still set at this point.
		if (mListener != null){
			releaseMediaPlayer();
			if (mVideoResource != null){
				mListener.onComplete(mVideoResource.getId());
			}
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mIsVideoReadyToBePlayed = true;
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
			startVideoPlayback();
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		// A zero dimension is ignored, leaving the size flag false so playback keeps waiting.
		if (width == 0 || height == 0) {
			Log.e(TAG, "invalid video width(" + width + ") or height(" + height+ ")");
			return;
		}
		mIsVideoSizeKnown = true;
		// The height is scaled from the preview width: a 1280x720 video in a 1080-pixel-wide
		// preview gives 720*1080/1280 = 607.5, cut to 607.
		mVideoWidth = mPreview.getWidth();
		mVideoHeight = (int) (1.0*height*mVideoWidth/width);
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
			startVideoPlayback();
		}
	}

	@Override
	public void onClick(View v) {
		// Taps do nothing until playVideo has stored a task.
		if (mTask != null){
			switch (v.getId()) {
			case R.id.btn_return:
				stopPlay();
				if (mListener != null){
					mListener.onCancelPlay();
				}
				break;
			// A playing video is paused and the play button shown; any other state hides the
			// button again through resumeVideoPlayback and calls start on the player if one
			// exists.
			case R.id.surface:
				if (mMediaPlayer != null&&mMediaPlayer.isPlaying()) {
					btn_Play.setVisibility(View.GONE);
					pauseVideoPlayback();
				} else {
					btn_Play.setVisibility(View.VISIBLE);
					resumeVideoPlayback();
				}
				break;
			case R.id.btn_replay:
				// startVideoPlayback starts the timer and any existing player again and reports
				// onStart a second time.
				btn_Complete.setVisibility(View.GONE);
				btn_Replay.setVisibility(View.GONE);
				startVideoPlayback();
				break;
			default:
				break;
			}
		}
	}
	@Override
	public void onTick(String time) {
		// Each tick's text from the timer goes straight into the label; it is skipped when the
		// layout was never inflated.
		if (tv_Timer != null){
			tv_Timer.setText(time);
		}
	}
	@Override
	public void onFinish() {
		
	}

}
