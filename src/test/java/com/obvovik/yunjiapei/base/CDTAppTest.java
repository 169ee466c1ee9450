package com.obvovik.yunjiapei.base;

import com.obvovik.yunjiapei.bean.Student;
import com.obvovik.yunjiapei.ui.set.SettingsTest;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CDTAppTest {

    @Test
    public void terminatingALoggedInAppReachesItsExit() throws Exception {
        CDTApp app = new CDTApp();
        Field student = CDTApp.class.getDeclaredField("student");
        student.setAccessible(true);
        student.set(app, new Student());
        // No NullPointerException from the cleared maps: the trapped exit is the end.
        SettingsTest.exits(app::onTerminate);
    }
}
