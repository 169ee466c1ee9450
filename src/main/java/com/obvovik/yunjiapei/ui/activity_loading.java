package com.obvovik.yunjiapei.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.obvovik.yunjiapei.base.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

import www.yunjiapei.com.R;

/**
 * Splash screen that moves on to MainActivity after 1.5 seconds.
 */
public class activity_loading extends BaseActivity{

    private Timer tm;

    @Override
    public void receiveMessage(Message msg) {
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        tm = new Timer();
        // run() executes on the Timer's own thread. Cancelling there stops the timer thread once
        // its single task has launched MainActivity; leaving the splash before cancels it too.
        tm.schedule(new TimerTask() {
            
            @Override
            public void run() {
                Intent it = new Intent(activity_loading.this,MainActivity.class);
                activity_loading.this.startActivity(it);
                tm.cancel();
                activity_loading.this.finish();
            }
        }, 1500);
    }

    @Override
    protected void onDestroy() {
        tm.cancel();
        super.onDestroy();
    }
}
