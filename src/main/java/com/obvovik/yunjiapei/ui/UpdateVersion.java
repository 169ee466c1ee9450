/*
 * Checks a server-supplied version map against the installed app and either installs an already
 * downloaded APK or downloads it on a background HandlerThread. The download thread reports start,
 * progress, completion and errors as messages to `handler`, which does all dialog, toast and
 * listener work. Forced updates, or any update once isShow is set, show blocking dialogs and
 * finish the activity after install starts. Otherwise the download is silent and the install
 * prompt for a ready file appears at most once per calendar day. `isDownloaded()` must run before
 * `start()` because it sets `savePath`, and `currentSize`/`totalSize` are shared between the
 * download thread and the handler so a retry can resume. `mContext` must be an Activity, since
 * several paths cast it to call finish().
 */
package com.obvovik.yunjiapei.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obvovik.util.DeviceUtil;
import com.obvovik.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

import www.yunjiapei.com.R;

public class UpdateVersion {
	/**
	 * Optional; every callback is null-checked in the handler before use.
	 */
	UpdateVersionListener listener;
	private Context mContext;
	/**
	 * Replaced by the constructor's map, whose keys read here are versionCode, versionName,
	 * isforce, url and intro.
	 */
	private Map<String, Object> mMap = new HashMap<String, Object>();
	private static final int Message_prompt=1;    //提示
	private static final int Message_start=2;     //开始
	private static final int Message_process=3;   //执行中
	private static final int Message_complete=4;  //完成
	private static final int Message_error=5;	  //错误
	/**
	 * Together with isShow, decides whether the handler shows dialogs; when both are false,
	 * download progress reaches only the listener.
	 */
	private boolean isForce=false;
	/**
	 * Null until `isDownloaded()` runs; `download()` writes to this path and `installApp()`
	 * refuses a null path.
	 */
	private String savePath=null;
	/**
	 * Progress dialog, reused across retries; the local dialogs in other methods shadow this name
	 * and are separate objects.
	 */
	private AlertDialog dialog;
	private String intro=null;
	private boolean isShow=false;//是否一直弹对话框
	
	/**
	 * Full size from Content-Length, set only on the first attempt; -1 when the server sends no
	 * length.
	 */
	private long totalSize=0;
	/**
	 * Bytes already written; a nonzero value makes the next download request only the remaining
	 * range.
	 */
	private long currentSize=0;
	/**
	 * Created once on the first `start()` and reused, so retries run on the same looper in order.
	 */
	private HandlerThread thread;
	
	public interface UpdateVersionListener{  
		
		public void taskStart();
		
        public void taskProcess(long currentSize,long totalSize) ;
        
        public void taskComplete() ;
        
        
    }  
	
	
	public UpdateVersion(Context context,Map<String, Object> map) {
		mContext=context;
		mMap=map;
		String curversionName=DeviceUtil.getDeviceUtil(mContext).getVersionName();	
		String str="当前版本:"+curversionName+"\n最新版本:"+ mMap.get("versionName")+"\n";
		intro=str+mMap.get("intro");
		// Parses the string form, so a Boolean true or "TRUE" gives true, while "1" or a missing
		// key ("null") gives false.
		isForce=Boolean.valueOf(""+mMap.get("isforce"));
		
		Log.d("","isforce====================" +mMap.get("isforce"));
		Log.d("","url====================" +mMap.get("url"));
		Log.d("","intro====================" +mMap.get("intro"));
		Log.d("","versionCode====================" +mMap.get("versionCode"));
		Log.d("","versionName====================" +mMap.get("versionName"));
	}
	
	
	public void setUpdateVersionListener(UpdateVersionListener updateListener) {
		listener=updateListener;
	}

	//是否一直弹对话框
	public void setIsShow(Boolean isShow) {
		this.isShow = isShow;
	}

	/**
	 * Does nothing when versionCode is absent; a non-numeric value throws NumberFormatException
	 * from Integer.valueOf.
	 */
	public void checkUpdate() {
		if(mMap.get("versionCode")!=null)
		{
			// Example: server "12" against installed 11 takes the update path; 11 against 11 shows
			// the up-to-date toast.
			int version=Integer.valueOf(""+mMap.get("versionCode"));
			if(version>DeviceUtil.getDeviceUtil(mContext).getVersionCode())
			{
				//需要更新			
				if(isForce==true)
				{
					//强制更新，前台下载
					final AlertDialog dialog = new AlertDialog.Builder(mContext).create();	
					dialog.setCancelable(false);
					dialog.show();			
					Window window = dialog.getWindow();
					window.setContentView(R.layout.version_download_upgrade);
					TextView text = (TextView) window.findViewById(R.id.intro);
					text.setText(intro);
					Button upgrade= (Button) window.findViewById(R.id.upgrade);			
					upgrade.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {				
							dialog.cancel();
							if(isDownloaded()) {
								Log.d("","安装新版本＝＝＝＝＝＝＝＝UpdateVersion");
								installApp();
								((Activity)mContext).finish();
							} else {
								Log.d("","前台下载新版＝＝＝＝＝＝＝＝UpdateVersion");
								start();
							}		
						}
					});
				}
				else
				{
					
	            	// Optional update: a ready file is offered for install, otherwise it is
	            	// fetched quietly.
	            	if(isDownloaded())
	            	{
	            		if(isShow){
	            			showInstallDialog();
	            		}else{
	            			//不是强制更新，已下载的新版本按天提示安装
							Log.d("","弹出安装新版本对话框＝＝＝＝＝＝＝＝UpdateVersion");
							SharedPreferences share = mContext.getSharedPreferences("version_setting", Context.MODE_PRIVATE);
							// Zero means the prompt has never been shown, so it is shown now and
							// the time recorded.
							long oldtime=share.getLong("time", 0);
							long currentTime=System.currentTimeMillis();
							
							if(oldtime==0)
							{
								SharedPreferences.Editor editor=share.edit();
								editor.remove("time");
								editor.putLong("time", currentTime);
								editor.commit();
								showInstallDialog();
							}
							else
							{
								Date preDate=new Date(oldtime);
								Date currentDate=new Date(currentTime);
								// The calendar dates are compared, so a stored time from any
								// earlier day shows the dialog again.
								String preDay=DateFormat.format("yyyyMMdd", preDate).toString();
								String currentDay=DateFormat.format("yyyyMMdd", currentDate).toString();
								
								if(!preDay.equals(currentDay))
								{
									SharedPreferences.Editor editor=share.edit();
									editor.remove("time");
									editor.putLong("time", currentTime);
									editor.commit();
									showInstallDialog();
								}
							}	            			
	            		}
	            	}
	            	else
	            	{
						//不是强制更新，后台下载
						Log.d("","后台下载新版＝＝＝＝＝＝＝＝UpdateVersion");
						// Shows the progress dialog only when isShow is set.
						start();
					}
				}
			}
			else
			{
				Toast.makeText(mContext, "已经是最新版本了", Toast.LENGTH_LONG).show();
			}
		}	
	}
	
	/**
	 * Builds the path from versionName, so each version has its own file, e.g. "2.1" gives
	 * .../yunjiapei/云驾培v2.1.apk. A file that fails validation, including a partial one that cannot
	 * be parsed, is deleted and currentSize reset so the next download starts from byte 0 and
	 * rereads Content-Length.
	 */
	private boolean isDownloaded() {
		FileUtils fileUtils=new FileUtils();
        String saveDir = "yunjiapei/";
        if(!fileUtils.isFileExist(saveDir)){
        	fileUtils.createSDDir(saveDir);
        }
        savePath = Environment.getExternalStorageDirectory().getPath()+"/"+saveDir+"云驾培v"+ mMap.get("versionName")+".apk";
        Log.d("savePath", "The absolutely savepath is "+ savePath);
        File file=new File(savePath);
        if(file.exists())
        {
            if(isPackageValid(savePath))
            {
                 return true;
            }
            else
            {
            	file.delete();
            	currentSize = 0;
            }
        }
        return false;
	}
	
	/**
	 * True only when the archive parses, has this app's package name, and carries a non-empty
	 * signature array equal element by element to the installed app's.
	 */
	private boolean isPackageValid(String path) {
		PackageManager pm = mContext.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
		if (archive == null || !mContext.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			return archive.signatures != null && archive.signatures.length > 0
					&& installed.signatures != null
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * Each call posts a fresh task to the same looper, so a second call queues behind a running
	 * download instead of running in parallel.
	 */
	private void start() {
		if (thread == null) {
			
            
            thread=new HandlerThread("MyHandlerThread");  
            thread.start();  
        } 
		Handler mHandler =new Handler(thread.getLooper()); 
		
		mHandler.post(new Runnable() {
			@Override
			public void run() {				
				// Sent before connecting so the progress dialog appears at once; on the first run
				// totalSize is still 0, and `download()` sends the real total again.
				sendMessage(Message_start,""+totalSize);	
				download();
			}
		});
		
	}

	
	
	
	/**
	 * The bar counts bytes: its max is the total and the handler sets progress to currentSize.
	 */
	private void showProgressDialog(int total) {
		if(dialog==null) {
			dialog = new AlertDialog.Builder(mContext).create();	
		}
		dialog.setCancelable(false);
		dialog.show();			
		Window window = dialog.getWindow();
		window.setContentView(R.layout.version_download_progress);
		TextView text = (TextView) window.findViewById(R.id.intro);
		text.setText(intro);			
		ProgressBar progressBar= (ProgressBar) window.findViewById(R.id.progressbar);
		progressBar.setMax(total);
		progressBar.setProgress(100);	
	}



	/**
	 * Installs without finishing the activity; cancel just closes, and the prompt returns on a
	 * later day via checkUpdate.
	 */
	private void showInstallDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(mContext).create();	
		dialog.setCancelable(false);
		dialog.show();			
		Window window = dialog.getWindow();
		window.setContentView(R.layout.version_download_install);
		TextView text = (TextView) window.findViewById(R.id.intro);
		text.setText(intro);
						
		Button upgrade= (Button) window.findViewById(R.id.upgrade);			
		upgrade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				dialog.cancel();
				installApp();					
			}
		});
						
		Button cancel= (Button) window.findViewById(R.id.cancel);			
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();									
			}
		});		
	}
	
	//提示对话框
	private void showPromptDialog(String sMsg,boolean ishide) {
		final AlertDialog dialog = new AlertDialog.Builder(mContext).create();	
		dialog.setCancelable(false);
		dialog.show();			
		Window window = dialog.getWindow();
		window.setContentView(R.layout.version_download_install);
		
		TextView title = (TextView) window.findViewById(R.id.title);		
		title.setText("温馨提示！");
		
		
		TextView text = (TextView) window.findViewById(R.id.intro);
		text.setText(sMsg);
						
		Button upgrade= (Button) window.findViewById(R.id.upgrade);	
		if(ishide){
			upgrade.setVisibility(View.GONE);
		}else{
			upgrade.setVisibility(View.VISIBLE);
			upgrade.setText("重试");
			upgrade.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {				
					dialog.cancel();
					start();	
				}
			});	
		}		
		
		Button cancel= (Button) window.findViewById(R.id.cancel);			
		if(ishide){
			cancel.setText("确定");
		}else{
			cancel.setText("取消");
		}	
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				if(isForce){
					((Activity)mContext).finish();
				}
			}
		});		
	}
	
	
	private void installApp() {
    	// Re-validates, so a file changed or removed since the check is never launched.
    	if (savePath == null || !isPackageValid(savePath)) {
    		return;
    	}
    	Intent i = new Intent(Intent.ACTION_VIEW);
    	// Needed for starting an activity from a context that may not be an activity's task.
    	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	i.setDataAndType(Uri.parse("file://" + savePath),
    	"application/vnd.android.package-archive");
    	mContext.startActivity(i);
    }
	
	  /**
	   * The no-argument Handler binds to the looper of the thread that builds this object, which
	   * must have one; UI work happens there while `download()` runs on the HandlerThread.
	   */
	  Handler handler = new Handler(){
		  public void handleMessage(Message msg) {   
		         // Prompts for no SD card or low space stay silent unless forced or isShow.
		         if (msg.what==Message_prompt){
		        	if(isForce||isShow) {
		        		if(dialog!=null) {
		        			dialog.cancel();
		        		}
		        		showPromptDialog(""+msg.obj,true);
		        	}
		         }
		         else if (msg.what==Message_start){
		        	 if(listener!=null){
		        		 listener.taskStart();
		        	 }
		        	 if(isForce||isShow) {
		        		 showProgressDialog(Integer.valueOf(""+msg.obj));
		        	 }
		         }
		         else if (msg.what==Message_process){
		        	 if((isForce||isShow) && dialog!=null){
		        		 // msg.obj is currentSize in bytes; e.g. 5242880 of 10485760 shows
		        		 // "50.0%". The product currentSize*100 is computed as a long before
		        		 // dividing by the double total.
		        		 int progress = Integer.valueOf(""+msg.obj);
		        		 DecimalFormat df1 = new DecimalFormat("0.0");//保留一位小数位数
		        		 Window window = dialog.getWindow();
		        		 TextView textView = (TextView) window.findViewById(R.id.progresstxt);
			        	 textView.setText("正在下载安装包"+df1.format(currentSize*100/(double)totalSize) +"%");
			        	
			        	 ProgressBar progressbar = (ProgressBar) window.findViewById(R.id.progressbar);	        	
			        	 progressbar.setProgress(progress);		        	 
		        	 }
		        	 if(listener!=null) {
		        		 listener.taskProcess(currentSize, totalSize);
		        	 }		        	
		         }
		         else if (msg.what==Message_complete){
		        	// Forced or shown downloads install and close the activity only when the file
		        	// validates, and otherwise offer a retry; silent ones just offer install when
		        	// valid.
		        	if(isForce||isShow) {
		        		if(dialog!=null)
		        		{
		        			dialog.cancel();					
		        		}
		        		if (isDownloaded()) {
		        			installApp();
		        			((Activity) mContext).finish();// 启动安装后关闭当前界面
		        		} else {
		        			showPromptDialog("下载失败,请重试", false);
		        		}
					} else {
						if (isDownloaded()) {
							showInstallDialog();
						} 
					}        	        	 
		        	 if(listener!=null){
		        		 listener.taskComplete();
		        	 }
		         }
		         else if (msg.what==Message_error){
		        	 // The retry prompt needs an existing progress dialog; a silent download only
		        	 // sees the error via the listener never being told of completion.
		        	 if(isForce||isShow){
			        	 Toast.makeText(mContext,""+msg.obj, Toast.LENGTH_SHORT).show();	
			        	 if(dialog!=null)
			        	 {			        		
			        		dialog.cancel();
			        		showPromptDialog("网络已断开，请连接网络后继续下载！",false);
			        	 }	
		        	 }
		         }
		}};
	
	/**
	 * obj is always a string; numbers are stringified here and parsed back in the handler.
	 */
	private void sendMessage(int what,String obj) {
		 	Message msg = new Message();
		 	msg.what=what;
	    	msg.obj=obj;
	        handler.sendMessage(msg);
	}
	
	private void download() {
		 try {  
	            URL url = new URL(""+mMap.get("url"));  
	            HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
	            //设置连接超时时间为30秒  
	            conn.setConnectTimeout(30000);  
	            //设置请求类型为Get类型  
	            conn.setRequestMethod("GET");  
	            //设置读取时间  
	            conn.setReadTimeout(30000);
	            // Later attempts keep the original totalSize and ask only for the bytes after
	            // currentSize.
	            if(currentSize==0) {
	    			 totalSize=conn.getContentLength();
	    		}
	            else {  
	    			conn.setRequestProperty("RANGE", "bytes=" + currentSize + "-");
				}  
	            if(!FileUtils.externalMemoryAvailable()){
	            	sendMessage(Message_prompt,"插入SD卡后才能下载新版本");
	            }
	            else
	            {
	            	// With an unknown length (-1) the difference is negative, so this check always
	            	// passes.
	            	if((totalSize-currentSize)<FileUtils.getAvailableExternalMemorySize()) {
	    				sendMessage(Message_start,""+totalSize);	
	    				// "rwd" writes file content synchronously to storage; seeking to
	    				// currentSize appends after bytes from an earlier attempt.
	    				RandomAccessFile threadfile = new RandomAccessFile(savePath,"rwd");
	    				threadfile.seek(currentSize);
	    				InputStream is = conn.getInputStream();
	    				int len = 0;
	    				// 200 KB per read, with one progress message per read.
	    				byte[] buffer = new byte[1024*200];
	    				do {
	    					len = is.read(buffer);
	    					// 数据流提前结束时直接返回，不发送完成消息
	    					if (len == -1) {
	    						// With no length given (-1) the end of the stream is the end of the
	    						// download. When the stream ends early, the method closes the file and
	    						// returns without sending complete. currentSize keeps its value, so
	    						// the next start() resumes from there.
	    						if (totalSize <= 0)
	    							break;
	    						threadfile.close();
	    						is.close();
	    						return;
	    					}
	    					threadfile.write(buffer, 0, len);
	    					currentSize = currentSize + len;
	    					 DecimalFormat df1 = new DecimalFormat("0.0");//保留一位小数位数
	    					 Log.d("download", " currentSize=="+currentSize+",totalSize=="+totalSize+",下载进度=="+df1.format(currentSize*100/(double)totalSize)+"%");
	    					sendMessage(Message_process,""+currentSize);
	    				} while (currentSize < totalSize || totalSize <= 0);
	    				threadfile.close();
	    				is.close();
	    				sendMessage(Message_complete,"");
	    			} else {						
	    				sendMessage(Message_prompt,"SD卡空间不足！");
	    			}
	            }
	        } catch (UnknownHostException e) {
	        	sendMessage(Message_error,"网络无法访问！");
            }  catch(HttpHostConnectException e ){
            	sendMessage(Message_error,"连接服务器失败！");
            }catch(ConnectTimeoutException e){
            	sendMessage(Message_error,"连接服务器超时！");
			 }catch (SocketTimeoutException e) {
				sendMessage(Message_error,"网络无法访问！");
			}catch (FileNotFoundException e) {
				sendMessage(Message_error,"无法找到该文件！");
			}catch (Exception e) {
				sendMessage(Message_error,"下载失败,请重试");
			}
	}
	
	
	
}
