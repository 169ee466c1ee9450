/*
 * Builds GET and POST requests carrying a gzip Accept-Encoding header plus any headers the
 * listener adds, runs each on a fresh HttpClient with 10-second connect and read timeouts, and
 * turns the outcome into a JsonResult. Subclasses get a request from getGetRequest or
 * getPostRequest and pass it to getData or postData, since building it through those methods is
 * what applies the headers. The listener is held only softly, so once it has been collected,
 * requests still go out without its headers. Every exception from a call is caught and mapped to a
 * JsonResult status code.
 */
package com.obvovik.net;

import android.util.Log;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;

public class BaseRequest{
	/**
	 * Soft so a pending request does not keep the listener alive, which means get() may later
	 * return null.
	 */
	private SoftReference<DataServiceListener> softDataServiceListener = null;
	
	public BaseRequest(DataServiceListener listener) {
		softDataServiceListener = new SoftReference<DataServiceListener>(listener);
	}
	
	public SoftReference<DataServiceListener> getSoftDataServiceListener() {
		return softDataServiceListener;
	}
	
	
	/**
	 * Asks for gzip, which JsonResult unzips when the response declares that encoding. It then
	 * lets the listener add its own headers if the listener is still reachable.
	 */
	private void setAuthorization(HttpRequestBase httpRequest){
		httpRequest.addHeader("Accept-Encoding","gzip");
		if (softDataServiceListener!=null) {
			DataServiceListener listener = softDataServiceListener.get();
			if (listener!=null)
				listener.setHttpHeader(httpRequest);
		}
	}
	
	/**
	 * Requests built directly with new HttpGet do not get these headers.
	 */
	protected HttpGet getGetRequest(String url) {
		HttpGet httpRequest =new HttpGet(url);
		setAuthorization(httpRequest);
		return httpRequest;
	}
	
	protected HttpPost getPostRequest(String url) {
		HttpPost httpRequest =new HttpPost(url);
		setAuthorization(httpRequest);
		return httpRequest;
	}
	

	/**
	 * Never returns null for a completed request. Every failure becomes a JsonResult whose status
	 * holds an error code. A new client is built per call and shut down once its answer is read,
	 * so no connection state is shared between calls.
	 */
	protected JsonResult getData(HttpGet httpGet) {
		JsonResult jr;
		// Stays 10000 in statusOfHttp when a failure comes before any status line, as with an
		// unknown host. A failure while reading the body keeps the real HTTP code instead.
		int statushttp=10000;
		try {
			HttpClient client=new DefaultHttpClient();
			// Both values are in milliseconds, so connecting and each socket read may wait up to
			// 10 s before surfacing as ConnectTimeoutException or SocketTimeoutException below.
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);  
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
			Log.d("Get","Url---"+httpGet.getURI().getPath()+"---begin");
			Log.d("BaseRequest","http:request begin........");
			HttpResponse httpResponse=client.execute(httpGet);
			statushttp=httpResponse.getStatusLine().getStatusCode();
			// Only a 200 response is parsed as JSON, and its status comes from the body's Status
			// or status field. A 404, for example, yields status 404 with the raw body as message.
			if (statushttp==JsonResult.HTTP_OK) {
				jr=JsonResult.loadJsonResult(httpResponse.getEntity());
			}else{
				jr=new JsonResult();
				jr.status=statushttp;
				jr.message=JsonResult.loadStringResult(httpResponse.getEntity());
			}
			// Set after both branches so the raw HTTP code is kept even though status may hold the
			// JSON body's own value.
			jr.statusOfHttp=statushttp;
			client.getConnectionManager().shutdown();
			Log.d("Get","Url---"+httpGet.getURI().getPath()+"---end");
		} catch (ClientProtocolException e) {
			//客户端协议异常
			jr=new JsonResult();
			jr.statusOfHttp=statushttp;
			jr.status=JsonResult.ClientProtocolException;
			e.printStackTrace();
		} catch (UnknownHostException e) {
			//不知道服务器地址异常
			jr=new JsonResult();
			jr.statusOfHttp=statushttp;
			jr.status=JsonResult.UnknownHostException;
			jr.message="网络无法访问";
			e.printStackTrace();
		} catch (HttpHostConnectException e) {
			//连接服务器失败
			jr=new JsonResult();
			// HttpHostConnectException is a SocketException subtype, so this catch must stay above
			// the SocketException one or this message would never be set.
			jr.statusOfHttp=statushttp;
			jr.status=JsonResult.HttpHostConnectException;
			jr.message="连接服务器失败";
			e.printStackTrace();
		} catch (ConnectTimeoutException e) {
			//连接服务器超时
			jr=new JsonResult();
			jr.statusOfHttp=statushttp;
			jr.status=JsonResult.ConnectTimeoutException;
			jr.message="连接服务器超时";
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			//服务超访问超时
			jr=new JsonResult();
			jr.statusOfHttp=statushttp;
			jr.status=JsonResult.SocketTimeoutException;
			jr.message="服务超访问超时";
			e.printStackTrace();
		} catch (SocketException e) {
			//网络不稳定，访问异常
			jr=new JsonResult();
			jr.statusOfHttp=statushttp;
			jr.status=JsonResult.SocketException;
			jr.message="网络不稳定，访问异常";
			e.printStackTrace();
		} catch (IOException e) {
			//其它io异常
			jr=new JsonResult();
			jr.statusOfHttp=statushttp;
			jr.status=JsonResult.IOException;
			e.printStackTrace();
		} catch (Exception e) {
			//其它异常
			jr=new JsonResult();
			// Also catches runtime exceptions, such as a NullPointerException if loadJsonResult
			// returned null, so a JsonResult still comes back.
			jr.statusOfHttp=statushttp;
			jr.status=JsonResult.Exception;
			e.printStackTrace();
		}  
		return jr;
	}
	
	/**
	 * Follows the same flow and error mapping as getData, except the form parameters are first
	 * encoded into the body as UTF-8.
	 */
	protected JsonResult postData(HttpPost httpPost, List<NameValuePair> params) {
		JsonResult jr;
		int statushttp=10000;
		try {
			// Inside the try so an encoding failure is reported as JsonResult.IOException rather
			// than thrown. It replaces any entity already set on httpPost.
			httpPost.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
			HttpClient client=new DefaultHttpClient();
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);  
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
			Log.d("Post","Url---"+httpPost.getURI().getPath()+"---begin");
			HttpResponse httpResponse=client.execute(httpPost);
			statushttp=httpResponse.getStatusLine().getStatusCode();
			if (statushttp==JsonResult.HTTP_OK) {
				jr=JsonResult.loadJsonResult(httpResponse.getEntity());
			}else{
				jr=new JsonResult();
				jr.status=statushttp;
				jr.message=JsonResult.loadStringResult(httpResponse.getEntity());
			}
			jr.statusOfHttp=statushttp;
			client.getConnectionManager().shutdown();
			Log.d("Post","Url---"+httpPost.getURI().getPath()+"---end");
		} catch (ClientProtocolException e) {
			//客户端协议异常
			jr=new JsonResult();
			jr.statusOfHttp=statushttp;
			jr.status=JsonResult.ClientProtocolException;
			e.printStackTrace();
		} catch (UnknownHostException e) {
			//不知道服务器地址异常
			jr=new JsonResult();
			jr.statusOfHttp=statushttp;
			jr.status=JsonResult.UnknownHostException;
			jr.message="网络无法访问";
			e.printStackTrace();
		} catch (HttpHostConnectException e) {
			//连接服务器失败
			jr=new JsonResult();
			jr.statusOfHttp=statushttp;
			jr.status=JsonResult.HttpHostConnectException;
			jr.message="连接服务器失败";
			e.printStackTrace();
		} catch (ConnectTimeoutException e) {
			//连接服务器超时
			jr=new JsonResult();
			jr.statusOfHttp=statushttp;
			jr.status=JsonResult.ConnectTimeoutException;
			jr.message="连接服务器超时";
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			//服务超访问超时
			jr=new JsonResult();
			jr.statusOfHttp=statushttp;
			jr.status=JsonResult.SocketTimeoutException;
			jr.message="服务超访问超时";
			e.printStackTrace();
		} catch (SocketException e) {
			//网络不稳定，访问异常
			jr=new JsonResult();
			// Broken or reset connections land here, because timeouts and refused connections were
			// matched by the earlier, more specific catches.
			jr.statusOfHttp=statushttp;
			jr.status=JsonResult.SocketException;
			jr.message="网络不稳定，访问异常";
			e.printStackTrace();
		} catch (IOException e) {
			//其它io异常
			jr=new JsonResult();
			jr.statusOfHttp=statushttp;
			jr.status=JsonResult.IOException;
			e.printStackTrace();
		} catch (Exception e) {
			//其它异常
			jr=new JsonResult();
			jr.statusOfHttp=statushttp;
			jr.status=JsonResult.Exception;
			e.printStackTrace();
		}  
		// jr is assigned on every path, so a JsonResult is always returned.
		return jr;
	}
	
}
