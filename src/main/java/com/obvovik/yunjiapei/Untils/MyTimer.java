/*
 * Counts down whole seconds on a Handler and reports each remaining time as a formatted string to
 * a listener. start posts START, which reports the time at once and schedules TICK messages one
 * second apart. Each TICK lowers mSecond, reports it and schedules the next. When a TICK finds
 * zero, it calls onFinish and stops rescheduling. PAUSE and STOP both just remove the pending
 * ticks.
 */
package com.obvovik.yunjiapei.Untils;

import android.os.Handler;
import android.os.Message;

public class MyTimer {
	
	private static final int START = 1;
	private static final int PAUSE = 2;
	private static final int STOP = 3;
	private static final int TICK = 4;
	// other varible
	private int mSecond;
	private boolean isStart = false;
	private onTimerListener mListener;
	
	
	
	
	
	public MyTimer(int millisecond){
		// Milliseconds are truncated to whole seconds, so 1500 becomes 1.
		mSecond = millisecond/1000;
		
		// mHandler is a field initializer, so it already exists here. The STOP message clears any
		// queued ticks.
		Message msg = mHandler.obtainMessage(STOP);
		mHandler.sendMessage(msg);
	}
	
	public MyTimer(String time){
		mSecond = convertToTime(time);
		Message msg = mHandler.obtainMessage(STOP);
		mHandler.sendMessage(msg);
	}
	
	public void setOnTimerListener(onTimerListener listener){
		if(listener!=null){
			this.mListener = listener;
		}
	}

	public void start(){
		// Only guards against queuing START twice. It does not check whether ticks are already
		// running.
		if(!isStart){
			Message msg = mHandler.obtainMessage(START);
			mHandler.sendMessage(msg);
			isStart = true;
		}
	}
	
	public void stop(){
		Message msg = mHandler.obtainMessage(STOP);
		mHandler.sendMessage(msg);
		isStart = false;
	}
	
	public void pause(){
		isStart = false;
		Message msg = mHandler.obtainMessage(PAUSE);
		mHandler.sendMessage(msg);
	}
	
	
	private int convertToTime(String time){
		String parts[] = time.split(":");
    	int hour = 0,min = 0,sec = 0;
    	if(parts!=null&&parts.length!=0){
    		switch (parts.length) {
			case 3:
				hour = Integer.parseInt(parts[0]);
				min = Integer.parseInt(parts[1]);
				sec = Integer.parseInt(parts[2]);
				break;
			case 2:
				min = Integer.parseInt(parts[0]);
				sec = Integer.parseInt(parts[1]);
				break;
			case 1:
				sec = Integer.parseInt(parts[0]);
				break;
			default:
				break;
			}
    	}
    	// Each part is read as a plain number. For example, "1:30" becomes 90 and "1:00:05"
    	// becomes 3605.
    	return hour*3600+min*60+sec;
	}
	
	private String getTime(){
		int curSecond = mSecond;
		String time = "";
		if(curSecond>=3600){
			// Hours and minutes are not zero-padded, while seconds are. For example, 3725 gives
			// "1:2:05" and 65 gives "00:1:05".
			time+=(curSecond/3600)+":";
			curSecond = curSecond%3600;
		}else{
			time+="00:";
		}
		
		if(curSecond>=60){
			time+=(curSecond/60)+":";
			curSecond = curSecond%60;
		}else{
			time+="00:";
		}
		
		if(curSecond>9){
			time+=curSecond;
		}else{
			time+="0"+curSecond;
		}
		
		return time;
	}
	
	
	/**
	 * The Handler is created without a Looper argument, so the timer must be built on a thread
	 * that has one. Its callbacks run on that same thread.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START:
				Message tickMsg = this.obtainMessage(TICK);
				if(mListener!=null) mListener.onTick(getTime());
				mHandler.sendMessageDelayed(tickMsg, 1000);
				
				break;
			case PAUSE:
				mHandler.removeMessages(TICK);
				
				break;
			case STOP:
				mHandler.removeMessages(TICK);
				
				break;
			case TICK:
				// Reaching zero takes one more tick after the last onTick. A 3-second timer calls
				// onFinish about 4 seconds after start.
				if(mSecond==0){
					if(mListener!=null) mListener.onFinish();
					break;
				}
				mSecond--;
				if(mListener!=null) mListener.onTick(getTime());
				Message tickMsg2 = this.obtainMessage(TICK);
				mHandler.sendMessageDelayed(tickMsg2, 1000);
				break;
			default:
				break;
			}
		}
	};
	
	
	public interface onTimerListener{
		void onTick(String time);
		void onFinish();
	}
}
