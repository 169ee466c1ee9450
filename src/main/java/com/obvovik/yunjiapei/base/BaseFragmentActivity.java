/*
 * Base activity that hides the title bar and passes every message posted through sendMessage to
 * the subclass's receiveMessage on its Handler. It also plays a slide-out animation on finish,
 * with defaultFinish skipping it, and adds alert dialog, keep-screen-on and login-check helpers
 * built on the application's DataCenter.
 */
package com.obvovik.yunjiapei.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.obvovik.net.DataServiceListener;
import com.obvovik.yunjiapei.db.DataCenter;
import com.obvovik.yunjiapei.ui.user.LoginActivity;
import com.obvovik.yunjiapei.util.DebugUtil;

import org.apache.http.client.methods.HttpRequestBase;

import www.yunjiapei.com.R;

public abstract class BaseFragmentActivity extends FragmentActivity
        implements DataServiceListener {

    private AlertDialog mAlertDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before any setContentView, so subclasses set their content after
        // calling super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Unlike the fragment base, every message is forwarded, including those with what 0.
            receiveMessage(msg);
        }
    };

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default exit transition with the right-push animations.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Finishes with the system's default transition.
     */
    public void defaultFinish() {
        super.finish();
    }

    protected AlertDialog showAlertDialog(String Title, String Message) {
        mAlertDialog = new AlertDialog.Builder(this).setTitle(Title).setMessage(Message).show();
        return mAlertDialog;
    }

    protected AlertDialog showAlertDialog(String pTitle, String pMessage, DialogInterface.OnClickListener pOkClickListener, DialogInterface.OnClickListener pCancelClickListener, DialogInterface.OnDismissListener pDismissListener) {
        mAlertDialog = new AlertDialog.Builder(this).setTitle(pTitle).setMessage(pMessage).setPositiveButton(android.R.string.ok, pOkClickListener).setNegativeButton(android.R.string.cancel, pCancelClickListener).show();
        // The dismiss listener is attached only when one is given.
        if (pDismissListener != null)
            mAlertDialog.setOnDismissListener(pDismissListener);

        return mAlertDialog;
    }

    public void enableKeepScreenOn() {
        try {
            // Any exception from the window call is swallowed, so the call is a no-op when it
            // fails.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {

        }
    }

    public void disableKeepScreenOn() {
        try {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {

        }
    }


    @Override
    public void sendMessage(Message message) {
        handler.sendMessage(message);
    }

    @Override
    public void setHttpHeader(HttpRequestBase httpRequest) {

    }


    public CDTApp getApp() {
        return (CDTApp) getApplication();
    }

    public DataCenter DataCenter() {
        return getApp().DataCenter();
    }

    public Boolean isLogin() {
        // Logged in means the DataCenter currently holds a student.
        if (DataCenter().getStudent()!= null)
            return true;
        else
            return false;
    }

    public Boolean isLogin(Boolean isLoadLoginActivity) {
        if (DataCenter().getStudent() != null) {
            return true;
        } else {
            if (isLoadLoginActivity) {
                DebugUtil.ShowToast(this, "您还没有登录哦！");
                Intent intent = new Intent();
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
            }
            return false;
        }
    }

    public Boolean isLogin(Boolean isLoadLoginActivity, String toasthint) {
        if (DataCenter().getStudent() != null) {
            return true;
        } else {
            // The toast is shown whenever the user is not logged in; opening LoginActivity depends
            // on the flag.
            DebugUtil.ShowToast(this, toasthint);
            if (isLoadLoginActivity) {
                Intent intent = new Intent();
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
            }
            return false;
        }
    }


    public abstract void receiveMessage(Message message);

}
