/*
 * Tests the app's start with a remembered login stored in the "config" preferences. It launches
 * through the splash to the main screen, checks the subjects loaded from the server, and opens
 * each of the four tabs. It then follows the login screen that opens because the stored password
 * is refused, and logs in with the right one.
 */
package com.obvovik.yunjiapei.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obvovik.yunjiapei.AppTest;
import com.obvovik.yunjiapei.ui.course.LearnListFragment;
import com.obvovik.yunjiapei.ui.exercise.ExerciseFragment;
import com.obvovik.yunjiapei.ui.home.Fragment_Home;
import com.obvovik.yunjiapei.ui.set.Fragment_set;
import com.obvovik.yunjiapei.ui.user.LoginActivity;

import org.junit.Test;

import www.yunjiapei.com.R;

public class LaunchTest extends AppTest {

    @Test
    public void opensTheFourTabsWithSubjectsAndLogsInTheRememberedStudent() throws Exception {
        // commit writes the preferences synchronously, so the values are in place before launch()
        // reads them. The key is spelled "rember" as the app stores it.
        app().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("rember", true)
                .putString("username", "S1002").putString("password", "old").commit();
        MainActivity main = launch(); // the splash, then the main screen with its subjects
        assertEquals(2, app().DataCenter().getSubject("科目三").getLearnItemList().size());
        Class<?>[] tabs = {Fragment_Home.class, LearnListFragment.class, ExerciseFragment.class, Fragment_set.class};
        int[] buttons = {R.id.radio_button0, R.id.radio_button1, R.id.radio_button2, R.id.radio_button4};
        // Clicks the tabs from last to first. Tab i must be found under tag "g" + (i + 1), so
        // radio_button4 maps to "g4".
        for (int i = 3; i >= 0; i--) {
            main.findViewById(buttons[i]).performClick();
            advance(10);
            assertTrue(tabs[i].isInstance(main.getSupportFragmentManager().findFragmentByTag("g" + (i + 1))));
        }

        // the remembered password was changed since: the refusal leaves the login screen open
        LoginActivity login = next(main, LoginActivity.class);
        waitFor(() -> toast() != null && toast().startsWith("登录失败"));
        assertEquals("登录失败：密码错误(1002)", toast());
        assertEquals("S1002", shown(login, R.id.edt_userName));
        assertFalse(login.isFinishing());
        // 222222 is the password the server accepts for S1002. After it, the login screen finishes
        // and the student is loaded.
        text(login, R.id.edt_userPwd, "222222");
        click(login, R.id.btn_login);
        waitFor(() -> login.isFinishing());
        assertEquals("李娜", app().DataCenter().getStudent().getUserName());
    }
}
