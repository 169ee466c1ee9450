/*
 * Stand-in for the analytics SDK's StatService (not served by any registry): the app's calls
 * reach it and nothing is recorded or sent.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

	public static void setSessionTimeOut(int seconds) {
	}

	public static void setLogSenderDelayed(int seconds) {
	}

	public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int interval,
			boolean onlyWifi) {
	}

	public static void setDebugOn(boolean on) {
	}

	public static void onPageStart(Context context, String pageName) {
	}

	public static void onPageEnd(Context context, String pageName) {
	}
}
