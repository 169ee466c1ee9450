package com.obvovik.net;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonResult {
	
	/**
	 * Values below 10000 are HTTP status codes. Values from 10001 up are client-side failure codes
	 * that are stored in status.
	 */
	public static final int INVALID = -1;
	
	public static final int HTTP_NONE = 0;

	public static final int HTTP_OK = 200; // HTTP 200监测正常
	
	public static final int HTTP_MOVED_PERMANENTLY = 301;
	
	public static final int HTTP_FOUND = 302;
	
	public static final int HTTP_BAD_REQUEST = 400;  // HTTP 400错误请求

	public static final int HTTP_UNAUTHORIZED = 401;  // HTTP 401未授权
	
	public static final int HTTP_FORBIDDEN = 403;  // HTTP 403含义就是你的服务器解析了你的请求，但是拒绝执行
	
	public static final int HTTP_NOT_FOUND = 404; // HTTP 404客户端所访问的c页面或文件不存在
	
	public static final int HTTP_INTERNAL_SERVER_ERROR = 500;

	/** An error occurred in the client jsonstring. */
	public static final int JSONException = 10001;

	/** An error occurred while parsing the response entity. */
	public static final int ParseException = 10002;
	
	/** An I/O error occurred. */
	public static final int IOException = 10003;
	
	/** Any other error. */
	public static final int Exception = 10004;

	/** An error occurred in the client protocol. */
	public static final int ClientProtocolException = 10005;

	/** An error occurred while resolving the hostname. */
	public static final int UnknownHostException = 10006;

	/** Thrown to indicate that there was an error in connecting to a host. */
	public static final int HttpHostConnectException = 10007;
	
	/** Thrown to indicate that a connect operation has timed out. */
	public static final int ConnectTimeoutException = 10008;
	
	/** Thrown to indicate that a read operation has timed out. */
	public static final int SocketTimeoutException = 10009;

	/**
	 * Thrown when there was an error connecting a socket to an address.
	 * a broken, reset, broken, or time out indication
	 * */
	public static final int SocketException = 10010;
	
	public Object data = null;
	public boolean success = false;
	public int status;
	public int code;
	public String message = null;
	public String sKey = null;
	public String sIv = null;
	public int statusOfHttp;  	//Http请求状态

	/**
	 * Returns null if reading fails. When the body is gzip-encoded the lines are joined without
	 * their line breaks.
	 */
	public static String loadStringResult(HttpEntity entity){
		String strResult=null;
		try {
			if (entity.getContentEncoding() != null
					&& entity.getContentEncoding().getValue() != null
					&& entity.getContentEncoding().getValue().contains("gzip")) {  
				InputStream is = entity.getContent(); 
				InputStream is1=new GZIPInputStream(is); 
				BufferedReader in = new BufferedReader(new InputStreamReader(  
					is1));  
				StringBuffer buffer = new StringBuffer();  
				String line = "";  
				while ((line = in.readLine()) != null) {  
					buffer.append(line);  
				}  
				in.close();
				strResult = buffer.toString(); 
			}else{
				strResult = EntityUtils.toString(entity);  
			}
			
			Log.d("","=======================");
			Log.d("JsonResult", strResult);
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return strResult;
	}
	
	/**
	 * A body that parses to nothing, such as an empty or blank one, goes to
	 * loadJsonResult(String), which can return null, so callers may get null here.
	 */
	public static JsonResult loadJsonResult(HttpEntity entity){
		JsonResult result=new JsonResult();
		String strResult=null;
		try {
			if (entity.getContentEncoding() != null
					&& entity.getContentEncoding().getValue() != null
					&& entity.getContentEncoding().getValue().contains("gzip")) {  
				InputStream is = entity.getContent(); 
				InputStream is1=new GZIPInputStream(is); 
				BufferedReader in = new BufferedReader(new InputStreamReader(  
					is1));  
				StringBuffer buffer = new StringBuffer();  
				String line = "";  
				while ((line = in.readLine()) != null) {  
					buffer.append(line);  
				}  
				in.close();
				strResult = buffer.toString(); 
			}else{
				strResult = EntityUtils.toString(entity);  
			}
			
			Log.d("JsonResult", strResult);
			result=loadJsonResult(strResult);
			
		} catch (ParseException e) {
			result.status=ParseException;
			result.message=e.getMessage();
			e.printStackTrace();
		} catch (IOException e) {
			result.status=IOException;
			result.message=e.getMessage();
			e.printStackTrace();
		}
		return result;
	}

	public static JsonResult loadJsonResult(String strResult){
		JSONObject j;
		JsonResult result=null;
		// != compares references, so a blank body is not caught here. It reaches the JSONObject
		// parser and comes back with the JSONException status and the raw text as its message.
		if(strResult!=null&&strResult.trim()!=""){
			result=new JsonResult();
			try {
				j = new JSONObject(strResult);
			
			// For each field the capitalised key wins when both spellings are present. A missing
			// key leaves the default: null, 0 or false.
			if (j.has("Data")) result.data=j.get("Data");
			else if (j.has("data")) result.data=j.get("data");

			if (j.has("Status")) result.status=j.getInt("Status");
			else if (j.has("status")) result.status=j.getInt("status");

			if (j.has("Message")) result.message=j.getString("Message");
			else if (j.has("message")) result.message=j.getString("message");

			if (j.has("Success")) result.success=j.getBoolean("Success");
			else if (j.has("success")) result.success=j.getBoolean("success");

			if (j.has("Code")) result.code=j.getInt("Code");
			else if (j.has("code")) result.code=j.getInt("code");
			} catch (JSONException e) {
				// On a parse error, fields read before the failure stay set, and the message holds
				// the raw response text.
				result.status=JSONException;
				result.message=strResult;
				e.printStackTrace();
			}

		}
		return result;
	}
}
