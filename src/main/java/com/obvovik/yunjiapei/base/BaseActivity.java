/*
 * Common base for the app's screens. Data services report through sendMessage, possibly from
 * request threads. The Handler, created along with the activity on the main thread, hands each
 * message to the subclass's receiveMessage on that thread, so replies can touch views. The class
 * also reaches the application's DataCenter, checks login by whether a student is stored, and
 * keeps at most one progress dialog and one reused DialogFactory; cancelAllDialog dismisses and
 * releases both.
 */
package com.obvovik.yunjiapei.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvovik.net.DataServiceListener;
import com.obvovik.yunjiapei.db.DataCenter;
import com.obvovik.yunjiapei.ui.DialogFactory;
import com.obvovik.yunjiapei.ui.user.LoginActivity;
import com.obvovik.yunjiapei.util.DebugUtil;

import org.apache.http.client.methods.HttpRequestBase;

import www.yunjiapei.com.R;

/**
 * Base activity with no title bar, handler-dispatched messages, login checks and the progress and
 * two-button dialogs.
 */
public abstract class BaseActivity extends Activity implements DataServiceListener {

    private AlertDialog _progressDialog;

    private DialogFactory _dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any setContentView; subclasses call super.onCreate before setting their
        // layout, as the about screen does.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            receiveMessage(msg);
        }
    };

    @Override
    public void sendMessage(Message message) {
        // Only queues the message; receiveMessage runs later on the main looper, never on the
        // calling thread.
        handler.sendMessage(message);
    }

    @Override
    public void setHttpHeader(HttpRequestBase httpRequest) {

    }

    public CDTApp getApp() {
        // Relies on the manifest naming CDTApp as the application class; any other class makes
        // this cast throw ClassCastException.
        return (CDTApp) getApplication();
    }

    public DataCenter DataCenter() {
        return getApp().DataCenter();
    }

    public Boolean isLogin(Boolean isLoadLoginActivity, String toasthint) {
        if (DataCenter().getStudent() != null) {
            return true;
        } else {
            // The hint toast is shown whether or not the login screen is opened.
            DebugUtil.ShowToast(this, toasthint);
            if (isLoadLoginActivity) {
                Intent intent = new Intent();
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
            }
            return false;
        }
    }

    public void showProgressDialog(String message) {
        // Dismissed first so that only one progress dialog is ever held; a second call replaces
        // the first.
        if (_progressDialog != null) {
            _progressDialog.dismiss();
        }
        _progressDialog = new AlertDialog.Builder(this).create();
        // Shown before its content is set, because an AlertDialog builds its own content when
        // shown and would replace a layout set earlier.
        _progressDialog.show();
        _progressDialog.getWindow().setContentView(R.layout.dialog_progress);
        ImageView img = (ImageView) _progressDialog.getWindow().findViewById(R.id.img);
        TextView msgTt = (TextView) _progressDialog.getWindow().findViewById(R.id.message);
        img.startAnimation(AnimationUtils.loadAnimation(this, R.anim.load_animation));
        // A null or empty message leaves the layout's own text in place.
        if (message != null && message.length() > 0) {
            msgTt.setText(message);
        }
    }

    public void showDialog(String title, String content, String leftbutton, String rightbutton,
                           DialogFactory.OnDialogClickListener listener) {
        // Created on first use and reused afterwards, so every later call goes through the same
        // dialog.
        if (_dialog == null)
            _dialog = new DialogFactory(this);
        _dialog.show(title, content, leftbutton, rightbutton, listener);
    }

    public void cancelAllDialog() {
        if (_progressDialog != null && _progressDialog.isShowing()) {
            _progressDialog.dismiss();
        }
        // Cleared even when not showing, so the next show call builds a fresh dialog.
        _progressDialog = null;
        if (_dialog != null && _dialog.isShowing()) {
            _dialog.dismiss();
        }
        _dialog = null;
    }

    public abstract void receiveMessage(Message message);

}
