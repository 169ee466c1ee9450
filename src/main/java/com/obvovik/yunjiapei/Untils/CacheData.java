/*
 * Keeps one JSON string in a private SharedPreferences file. The string is reached through a
 * lazily built shared instance, which holds the application context so that no Activity is held.
 */
package com.obvovik.yunjiapei.Untils;

import android.content.Context;
import android.content.SharedPreferences;

public class CacheData {

	private Context mContext = null;
	private static final String CACHEDATA = "cdt_cache_data";
	
	
	private static final String JSON_DATA_CACHE ="json_data_cache";
	
	private SharedPreferences cache;
	private SharedPreferences.Editor editor;
	private static CacheData mCacheData;
	
	public CacheData(Context context){
		this.mContext = context;
		cache = this.mContext.getSharedPreferences(CACHEDATA,Context.MODE_PRIVATE);
		editor = cache.edit();
	}
	
	public static CacheData getCacheSingle(Context mContext){
		if(mCacheData == null){
			mCacheData = new CacheData(mContext.getApplicationContext());
		}
		return mCacheData;
	}
	
	
	public String getJsonCache(){
		// Returns an empty string when nothing has been stored.
		return cache.getString(JSON_DATA_CACHE, "");
	}
	
	public void setJsonCache(String json){
		editor.remove(JSON_DATA_CACHE);
		editor.putString(JSON_DATA_CACHE, json);
		// commit writes synchronously on the calling thread before it returns.
		editor.commit();
	}
	
	
	
}
