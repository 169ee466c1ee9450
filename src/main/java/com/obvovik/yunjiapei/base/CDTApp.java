/*
 * Application subclass that keeps a static instance, sets up Baidu Mobstat statistics at start,
 * and lazily creates one DataCenter and one NotificationCenter shared by every caller. Activities
 * passed to addActivity are held weakly so exit can finish those still alive before ending the
 * process.
 */
package com.obvovik.yunjiapei.base;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.obvovik.notification.NotificationCenter;
import com.obvovik.yunjiapei.bean.Exercise;
import com.obvovik.yunjiapei.bean.LearnSubject;
import com.obvovik.yunjiapei.bean.Schedule;
import com.obvovik.yunjiapei.bean.Student;
import com.obvovik.yunjiapei.db.DataCenter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class CDTApp extends Application {
    private static final String TAG = "CDTApp";
    private static CDTApp instance;
    private Student student;
    private HashMap<String, LearnSubject> subjects;
    private HashMap<String, Schedule> schedules;
    private HashMap<String, Exercise> exercises;
    private ArrayList<String> wrongSet;
    private DataCenter dataCenter;
    private NotificationCenter notificationCenter = null;
    private List<WeakReference<Activity>> activityList = new LinkedList<WeakReference<Activity>>();


    @Override
    public void onCreate() {
        super.onCreate();
        // Until onCreate runs, getInstance returns null.
        instance = this;

        // The statistics service is configured before any tracking call, with debug logging off.
        StatService.setSessionTimeOut(2);
        StatService.setLogSenderDelayed(10);
        StatService.setSendLogStrategy(this, SendStrategyEnum.APP_START, 1, false);
        StatService.setDebugOn(false);
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated processes, so this cleanup and the exit it
        // triggers do not run on real devices.
        if (subjects != null) {
            subjects.clear();
        }
        if (schedules != null) {
            schedules.clear();
        }
        if (exercises != null) {
            exercises.clear();
        }
        student = null;
        subjects = null;
        schedules = null;
        exercises = null;
        exit();
        super.onTerminate();

    }

    @Override
    public void onLowMemory() {
        Log.e(TAG, "内存不足!!");
    }

    public static CDTApp getInstance() {
        return instance;
    }

    public void addActivity(Activity act) {
        // Activities are held weakly, so finished ones are released before exit.
        activityList.add(new WeakReference<Activity>(act));
    }

    public void exit() {
        // References whose activity was collected return null and are skipped; any exception from
        // finish is swallowed so the remaining activities still get finished.
        for (WeakReference<Activity> ref : activityList) {
            try {
                Activity act = ref.get();
                if (act != null)
                    act.finish();
            } catch (Exception e) {
            }
        }
        // Ends the process, so this method never returns to its caller.
        System.exit(0);
    }


    public DataCenter DataCenter() {
        // Created on first call and reused, so every screen reads the same DataCenter.
        if (dataCenter == null)
            dataCenter = new DataCenter();
        return dataCenter;
    }


    public NotificationCenter getNotificationCenter() {
        if (notificationCenter == null)
            notificationCenter = new NotificationCenter();
        return notificationCenter;
    }


}
