/*
 * Provides the settings screen: exit with confirmation, a version check, about, feedback and a
 * placeholder agreement entry. Clicks are dispatched in onClick. The version check shows a
 * progress dialog and sends a request through a lazily created AccountRequest tagged with
 * MSG_CheckUpdate. The reply arrives in receiveMessage, which closes dialogs, parses a Version and
 * hands its fields to UpdateVersion, or shows an error toast. The lifecycle methods only open and
 * close a StatService page under one fixed name.
 */
package com.obvovik.yunjiapei.ui.set;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.obvovik.net.JSONHelper;
import com.obvovik.net.JsonResult;
import com.obvovik.util.DeviceUtil;
import com.obvovik.yunjiapei.base.BaseFragment;
import com.obvovik.yunjiapei.base.CDTApp;
import com.obvovik.yunjiapei.bean.Version;
import com.obvovik.yunjiapei.dataservice.AccountRequest;
import com.obvovik.yunjiapei.ui.DialogFactory;
import com.obvovik.yunjiapei.ui.UpdateVersion;
import com.obvovik.yunjiapei.util.DebugUtil;

import java.util.HashMap;

import www.yunjiapei.com.R;

/**
 * 设置界面
 */
public class Fragment_set extends BaseFragment implements View.OnClickListener {
	private final int MSG_Base = 0x400;
	/**
	 * This is 0x400 + 1, or 1025. The same value is sent with the request and matched in
	 * receiveMessage to recognise the reply.
	 */
	private final int MSG_CheckUpdate = MSG_Base + 1;
	
	private AccountRequest request = null;
	private final String tag = "Fragment_personal";

	private Intent intent;
	private JsonResult jr;
	private RelativeLayout rl_checkupdate;
	private RelativeLayout rl_about;
	private RelativeLayout rl_feedback;
	private RelativeLayout rl_agreement;
	private TextView tv_version;
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the right-hand dialog button exits, through CDTApp.exit. The left-hand button just
		// dismisses the dialogs.
		case R.id.bt_exit:
			showDialog(null, "\u60a8\u786e\u5b9a\u8981\u9000\u51fa\u5417\uff1f", "\u53d6\u6d88",
					"\u786e\u5b9a", new DialogFactory.OnDialogClickListener() {
						@Override
						public void onClickRihtButton() {
							CDTApp.getInstance().exit();
						}

						@Override
						public void onClickLeftButton() {
							cancelAllDialog();
						}
					});
			break;
		case R.id.rl_checkupdate:
			// The progress dialog stays open until receiveMessage calls cancelAllDialog when the
			// reply arrives.
			showProgressDialog("\u6b63\u5728\u83b7\u53d6\u65b0\u7248\u672c\u4fe1\u606f...");
			getRequest().getNewVersion(MSG_CheckUpdate);
			break;

		case R.id.rl_about:
			intent = new Intent();
			intent.setClass(getActivity(), activity_about.class);
			startActivity(intent);
			break;
		case R.id.rl_feedback:
			intent = new Intent();
			intent.setClass(getActivity(), activity_feedback.class);
			startActivity(intent);
			break;
		case R.id.rl_agreement:
			// The agreement entry opens nothing and shows only a toast.
			DebugUtil.ShowToast(getActivity(), "\u656c\u8bf7\u671f\u5f85\uff01");
			break;
		default:
			break;
		}
	}

	@Override
	public void receiveMessage(Message msg) {
		// Every incoming message closes the open dialogs first, including the progress dialog from
		// the update check, whether the check succeeded or not.
		cancelAllDialog();

		switch (msg.what) {
		case MSG_CheckUpdate: // 检查更新
			JsonResult jr = (JsonResult) msg.obj;
			// A reply counts as successful only when it is non-null and has HTTP_OK status.
			// Anything else falls to the error toasts below.
			if (jr != null && jr.status == JsonResult.HTTP_OK) {
				try {
					// Any exception thrown inside this try block, whether from parsing or from
					// UpdateVersion, produces the same data-parsing error toast.
					Version version = JSONHelper.parseObject(jr.data.toString(), Version.class);
					if(version != null){
						// UpdateVersion receives the version data only through these five string
						// keys.
						HashMap<String, Object> temp = new HashMap<String, Object>();
						temp.put("isforce", version.getIsForceUpdate());
						temp.put("url", version.getDownUrl());
						temp.put("intro", version.getDescription());
						temp.put("versionCode", version.getVersionCode());
						temp.put("versionName", version.getVersionName());
						
						UpdateVersion updateVersion = new UpdateVersion(
								getActivity(), temp);
						// setIsShow(true) is called before checkUpdate, so the update UI is
						// enabled for this user-started check.
						updateVersion.setIsShow(true);				
						updateVersion.checkUpdate();
						
						int newcode=Integer.valueOf(version.getVersionCode()).intValue();
						DeviceUtil devEnv=DeviceUtil.getDeviceUtil(this.getActivity());
						int oldcode=devEnv.getVersionCode();
					}
				} catch (Exception e) {
					DebugUtil.ShowToast(getActivity(), "\u83b7\u53d6\u65b0\u7248\u672c\u5931\u8d25\uff1a\u6570\u636e\u89e3\u6790\u9519\u8bef");
				}
			} else {
				// A non-null reply that failed shows the server message and code. A null reply
				// shows the generic unknown-error toast.
				if (jr != null) {
					DebugUtil.ShowToast(getActivity(), "\u83b7\u53d6\u65b0\u7248\u672c\u5931\u8d25\uff1a" + jr.message
							+ "(" + jr.code + ")");
				} else {
					DebugUtil.ShowToast(getActivity(), "\u83b7\u53d6\u65b0\u7248\u672c\u5931\u8d25\uff1a\u672a\u77e5\u9519\u8bef");
				}
			}
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_personal, null);
		initview(v);
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		StatService.onPageStart(getActivity(), "\u8bbe\u7f6e\u9875\u9762");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(getActivity(), "\u8bbe\u7f6e\u9875\u9762");
	}
	
	private void initview(View v) {
		// The back button is hidden and the title is set here because the shared header layout is
		// reused on this screen.
		v.findViewById(R.id.ib_return).setVisibility(View.GONE);
		TextView tv_title = (TextView)v.findViewById(R.id.tv_title);
		tv_title.setText("\u8bbe\u7f6e");
		
		rl_checkupdate = (RelativeLayout) v.findViewById(R.id.rl_checkupdate);
		rl_about = (RelativeLayout) v.findViewById(R.id.rl_about);
		rl_feedback = (RelativeLayout) v.findViewById(R.id.rl_feedback);
		rl_agreement = (RelativeLayout) v.findViewById(R.id.rl_agreement);
		tv_version = (TextView) v.findViewById(R.id.tv_version);
		
		rl_checkupdate.setOnClickListener(this);
		rl_about.setOnClickListener(this);
		rl_feedback.setOnClickListener(this);
		rl_agreement.setOnClickListener(this);
		v.findViewById(R.id.bt_exit).setOnClickListener(this);

		// Concatenating with "" turns whatever getVersionName returns into a String for setText.
		tv_version.setText("" + DeviceUtil.getDeviceUtil(getActivity()).getVersionName());
	}
	
	/**
	 * Builds one AccountRequest bound to this fragment on first use and reuses it for later
	 * checks.
	 */
	private AccountRequest getRequest(){
		if(request == null){
			request = new AccountRequest(this);
		}
		return request;
	}
}
