/*
 * Base for support-library fragments that get DataServiceListener messages and share dialog and
 * login helpers. Messages posted through sendMessage are handled by a Handler, which first
 * dismisses the shared wait dialog and then passes any message whose what is nonzero to the
 * subclass's receiveMessage. A message with what 0 only dismisses the dialog, and both
 * cancelProgressDialog and run post one. run, used as a Runnable on a worker thread, sleeps six
 * seconds before posting it, so it ends the wait dialog after a delay. Login checks read the
 * student from the app-wide DataCenter.
 */
package com.obvovik.yunjiapei.base;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.animation.Animation;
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

public abstract class BaseFragment extends Fragment implements Runnable,
        DataServiceListener {

    /**
     * The wait dialog is static, so it is shared by every BaseFragment instance, and a later popup
     * dismisses an earlier one before it replaces it.
     */
    private static ProgressDialog waitDialog;

    private String mTitle;

    private int index;


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (waitDialog != null) {
                waitDialog.dismiss();
                waitDialog = null;
            }
            // A what of 0 is reserved for dismissing the wait dialog, so subclasses never see it.
            if (msg.what != 0) {
                receiveMessage(msg);
            }

        }
    };

    private Thread thread;

    private AlertDialog mAlertDialog;

    private AlertDialog _progressDialog;

    private DialogFactory _dialog;


    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }


    /**
     * Gets every posted message whose what is nonzero, after the wait dialog is gone.
     */
    public abstract void receiveMessage(Message message);

    public void popupProgressDialog(String popMsg) {
        createProgressDialog(popMsg);
    }

    public void cancelProgressDialog() {
        // Posts rather than dismissing directly, so it can be called from any thread.
        handler.sendEmptyMessage(0);
    }

    private void createProgressDialog(String msg) {
        if (waitDialog != null)
            waitDialog.dismiss();
        waitDialog = new ProgressDialog(getActivity());
        waitDialog.setMessage(msg);
        waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        waitDialog.show();

    }

    @Override
    public void run() {
        try {
            // An interrupt only cuts the wait short; the dismiss message is still posted.
            Thread.sleep(6 * 1000);
        } catch (InterruptedException e) {
        }
        handler.sendEmptyMessage(0);
    }

    protected AlertDialog showAlertDialog(String Title, String Message) {
        mAlertDialog = new AlertDialog.Builder(getActivity()).setTitle(Title).setMessage(Message).show();
        return mAlertDialog;
    }


    @Override
    public void sendMessage(Message message) {
        if (handler != null)
            handler.sendMessage(message);
    }

    @Override
    public void setHttpHeader(HttpRequestBase httpRequest) {

    }


    public DataCenter DataCenter() {
        return getApp().DataCenter();
    }

    public CDTApp getApp() {
        // Needs the fragment to be attached and the application to be a CDTApp, or the call fails.
        return (CDTApp) getActivity().getApplication();
    }

    public Boolean isLogin() {
        if (DataCenter().getStudent() != null)
            return true;
        else
            return false;
    }

    /**
     * When not logged in and the flag is true, it shows a fixed toast and opens LoginActivity; it
     * returns false either way.
     */
    public Boolean isLogin(Boolean isLoadLoginActivity) {
        if (DataCenter().getStudent() != null) {
            return true;
        } else {
            if (isLoadLoginActivity) {
                DebugUtil.ShowToast(getActivity(), "您还没有登录哦！");
                Intent intent = new Intent();
                intent.setClass(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
            return false;
        }
    }

    public Boolean isLogin(Boolean isLoadLoginActivity, String toasthint) {
        if (DataCenter().getStudent() != null) {
            return true;
        } else {
            // Here the toast is shown whenever the user is not logged in, and only the screen
            // change depends on the flag.
            DebugUtil.ShowToast(getActivity(), toasthint);
            if (isLoadLoginActivity) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
            return false;
        }
    }

    public void showProgressDialog(String title, String message,
                                   final DialogInterface.OnCancelListener cancelListener) {

        // Any earlier progress dialog is dismissed, so at most one shows per fragment.
        if (_progressDialog != null) {
            _progressDialog.dismiss();
            _progressDialog = null;
        }

        if (_progressDialog == null) {
            _progressDialog = new AlertDialog.Builder(getActivity()).create();
            _progressDialog.show();
        }

        // The window's content is replaced after show(), so the custom layout with its animated
        // image and message is used in place of the dialog's own views.
        _progressDialog.getWindow().setContentView(R.layout.dialog_progress);
        ImageView spaceshipImage = (ImageView) _progressDialog.getWindow()
                .findViewById(R.id.img);
        TextView msgTt = (TextView) _progressDialog.getWindow().findViewById(
                R.id.message);

        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this.getActivity(), R.anim.load_animation);
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);

        // A null or empty message keeps the layout's default text.
        if (message != null && message.length() > 0) {
            msgTt.setText(message);
        }

        _progressDialog.setOnCancelListener(cancelListener);

    }


    public void showDialog(String title,
                           String content,
                           String leftbutton,
                           String rightbutton,
                           final DialogFactory.OnDialogClickListener listener) {

        // Built on first use and reused for later dialogs until cancelAllDialog drops it.
        if (_dialog == null)
            _dialog = new DialogFactory(getActivity());
        _dialog.show(title, content, leftbutton, rightbutton, listener);
    }

    public void showDialog(String content) {
        showDialog(null, content, null, null, null);
    }

    public void cancelAllDialog() {
        if (_progressDialog != null) {
            if (_progressDialog.isShowing()) {
                _progressDialog.dismiss();
            }
        }
        // Both references are cleared, so the next show builds new dialogs; the static wait dialog
        // is not touched here.
        _progressDialog = null;
        if (_dialog != null) {
            if (_dialog.isShowing()) {
                _dialog.dismiss();
            }
        }
        _dialog = null;
    }

    public void showProgressDialog(String title, String message) {
        showProgressDialog(title, message, null);
    }

    public void showProgressDialog(String message) {
        showProgressDialog("", message, null);
    }


}
