/*
 * Checks two lifecycle rules of CDTApp: terminating with a logged-in student reaches the exit
 * call, and a destroyed screen can be collected.
 */
package com.obvovik.yunjiapei.base;

import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.obvovik.yunjiapei.bean.Student;
import com.obvovik.yunjiapei.ui.set.SettingsTest;
import com.obvovik.yunjiapei.ui.user.LoginActivity;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CDTAppTest {

    @Test
    public void terminatingALoggedInAppReachesItsExit() throws Exception {
        CDTApp app = new CDTApp();
        // Sets the student directly, which counts as logged in without a server.
        Field student = CDTApp.class.getDeclaredField("student");
        student.setAccessible(true);
        student.set(app, new Student());
        // No NullPointerException from the cleared maps: the trapped exit is the end.
        SettingsTest.exits(app::onTerminate);
    }

    @Test
    public void aClosedScreenIsReleased() throws Exception {
        // Takes LoginActivity through the full lifecycle from creation to resume.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        WeakReference<Activity> closed = new WeakReference<>(login.get());
        login.pause().stop().destroy();
        // Drops the controller so that only the weak reference points at the activity.
        login = null;
        // Up to 20 collections 50 ms apart, about one second, before the screen must be gone.
        for (int i = 0; i < 20 && closed.get() != null; i++) {
            System.gc();
            Thread.sleep(50);
        }
        assertNull(closed.get());
    }
}
