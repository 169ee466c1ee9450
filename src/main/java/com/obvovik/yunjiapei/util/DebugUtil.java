/*
 * Wraps android.util.Log and Toast behind one switch, isOutDebug, which is a constant true here,
 * so every call logs or toasts. Each log method prepends t to the caller's tag, so tag "Net" is
 * logged as "devtag---->>Net".
 */
package com.obvovik.yunjiapei.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * 调试工具类
 *
 */
public class DebugUtil {
	/** log日志的前缀标识 */
	public static final String t     = "devtag---->>";
	/** 是否开启调试模式 */
	public static final boolean isOutDebug = true;

	public static void v(String LOG_TAG,String msg){
		if(isOutDebug)
			Log.v(t + LOG_TAG,msg);
	}
	
	public static void d(String LOG_TAG,String msg){
		if(isOutDebug)
			Log.d(t + LOG_TAG,msg);
	}
	
	public static void i(String LOG_TAG,String msg){
		if(isOutDebug)
			Log.i(t + LOG_TAG,msg);
	}
	
	public static void w(String LOG_TAG,String msg){
		if(isOutDebug)
			Log.w(t + LOG_TAG,msg);
	}
	
	public static void e(String LOG_TAG,String msg){
		if(isOutDebug)
			Log.e(t + LOG_TAG,msg);
	}
	
	/**
	 * 显示吐司
	 */
	public static void ShowToast(Context context,String text){
		// The toast uses the short duration and is shown only while the switch is on.
		if(isOutDebug)
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
	
}
