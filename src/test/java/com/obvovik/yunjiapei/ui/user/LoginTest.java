/*
 * Checks the login screen's field checks, a refused password, and a successful login that finishes
 * the screen, stores the remember flag and loads the student and then the progress. The refusal
 * text carries the server's reason and code in the form 登录失败：reason(code).
 */
package com.obvovik.yunjiapei.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obvovik.yunjiapei.AppTest;
import com.obvovik.yunjiapei.ui.MainActivity;

import org.junit.Test;

import www.yunjiapei.com.R;

public class LoginTest extends AppTest {

    @Test
    public void checksFieldsShowsRefusalAndKeepsTheStudent() throws Exception {
        MainActivity main = launch();
        click(main, R.id.btn_Call_Login);
        LoginActivity login = next(main, LoginActivity.class);
        click(login, R.id.btn_login);
        assertEquals("账号不能为空", toast());
        text(login, R.id.edt_userName, "S1002");
        click(login, R.id.btn_login);
        assertEquals("密码不能为空", toast());
        text(login, R.id.edt_userPwd, "wrong");
        click(login, R.id.btn_login);
        // Waiting on the prefix and then checking the exact text keeps a timeout apart from a
        // wrong message.
        waitFor(() -> toast().startsWith("登录失败"));
        assertEquals("登录失败：密码错误(1002)", toast());
        assertFalse(login.isFinishing());

        text(login, R.id.edt_userPwd, "222222");
        ((android.widget.CheckBox) login.findViewById(R.id.chb_remberPwd)).setChecked(true);
        click(login, R.id.btn_login);
        waitFor(() -> login.isFinishing());
        assertEquals("李娜", app().DataCenter().getStudent().getUserName());
        assertTrue(login.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("rember", false));
        // Progress is loaded after the screen finishes, hence its own wait.
        waitFor(() -> app().DataCenter().getProgress() != null);
        assertEquals(121, app().DataCenter().getProgress().getTaskId());
    }
}
