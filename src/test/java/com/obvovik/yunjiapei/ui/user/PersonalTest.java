/*
 * Tests the personal page, opened from the home settings button, and the pages it leads to: change
 * password, learning progress and user info. Without a logged-in student, the password and
 * progress entries show a re-login toast and open LoginActivity. Other tests log S1002 in to see
 * its data, and one changes that student's password on the server and then logs in with the new
 * one.
 */
package com.obvovik.yunjiapei.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvovik.yunjiapei.AppTest;
import com.obvovik.yunjiapei.ui.DialogFactory;
import com.obvovik.yunjiapei.ui.MainActivity;
import com.obvovik.yunjiapei.ui.course.LearnResourceActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import www.yunjiapei.com.R;

public class PersonalTest extends AppTest {

    /**
     * Each call opens a new activity_personal, so a page opened before login is reopened
     * afterwards to show the student.
     */
    private static activity_personal personal(MainActivity main) throws Exception {
        click(main, R.id.imgbtn_showSetting);
        return next(main, activity_personal.class);
    }

    /**
     * Overloads shown for a plain View, such as a list row or a dialog's decor view.
     */
    private static String shown(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void personalPageAsksForLoginThenShowsTheStudentAndLogsOut() throws Exception {
        MainActivity main = launch();
        activity_personal page = personal(main);
        // Without login, the info line shows the error text instead of the school and card number.
        assertEquals("数据异常，请重新登录", shown(page, R.id.tv_info));
        click(page, R.id.rl_password);
        assertEquals("数据异常，请重新登录！", toast());
        next(page, LoginActivity.class);

        login(main, "S1002", "222222");
        page = personal(main);
        assertEquals("李娜", shown(page, R.id.tv_username1));
        assertEquals("李娜", shown(page, R.id.tv_username2));
        // School and card number separated by four spaces, a bar and four spaces.
        assertEquals("阳光驾校    |    学员卡卡号：S1002", shown(page, R.id.tv_info));
        click(page, R.id.bt_exit);
        DialogFactory dialog = (DialogFactory) ShadowDialog.getLatestDialog();
        assertEquals("您确定退出当前帐号？", shown(dialog.getWindow().getDecorView(), R.id.tv_content));
        dialog.findViewById(R.id.bt_right).performClick();
        // Confirming clears the student and closes the page.
        assertNull(app().DataCenter().getStudent());
        assertTrue(page.isFinishing());
    }

    @Test
    public void progressPageAsksForLoginFirst() throws Exception {
        activity_personal page = personal(launch());
        click(page, R.id.rl_progress);
        assertEquals("数据异常，请重新登录！", toast());
        next(page, LoginActivity.class);
    }

    @Test
    public void changePasswordChecksFieldsShowsRefusalAndStoresTheNewOne() throws Exception {
        MainActivity main = launch();
        login(main, "S1002", "222222");
        activity_personal page = personal(main);
        click(page, R.id.rl_password);
        activity_changepassword change = next(page, activity_changepassword.class);
        click(change, R.id.bt_changepassword);
        assertEquals("请输入旧密码！", toast());
        text(change, R.id.et_oldpsw, "wrong");
        click(change, R.id.bt_changepassword);
        assertEquals("请输入新密码！", toast());
        text(change, R.id.et_newpsw1, "654321");
        text(change, R.id.et_newpsw2, "654320");
        click(change, R.id.bt_changepassword);
        assertEquals("两次输入的密码不一致", toast());
        // A mismatch clears the first new-password field, so both are typed again below.
        assertEquals("", shown(change, R.id.et_newpsw1));

        text(change, R.id.et_newpsw1, "654321");
        text(change, R.id.et_newpsw2, "654321");
        click(change, R.id.bt_changepassword);
        // The old password is still "wrong", so the server refuses it, and the button stays
        // enabled for another try.
        waitFor(() -> toast().startsWith("修改密码失败"));
        assertEquals("修改密码失败：原密码错误(1002)", toast());
        assertTrue(change.findViewById(R.id.bt_changepassword).isEnabled());

        // Only the old password changes; the new ones typed above are kept.
        text(change, R.id.et_oldpsw, "222222");
        click(change, R.id.bt_changepassword);
        waitFor(() -> change.isFinishing());
        assertEquals("修改密码成功！", toast());
        login(main, "S1002", "654321"); // waits for LoginActivity to finish, as it does on success
    }

    @Test
    public void progressPageShowsEachSubjectAndContinuesLearning() throws Exception {
        MainActivity main = launch();
        login(main, "S1002", "222222");
        click(personal(main), R.id.rl_progress);
        UserProgressActivity progress = next(main, UserProgressActivity.class);
        ListView list = (ListView) progress.findViewById(R.id.listView);
        // populateItems adds the adapter's rows as children of the list, so getChildCount and
        // getChildAt work without a layout pass.
        shadowOf(list).populateItems();
        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0), second = list.getChildAt(1);
        assertEquals("科目一", shown(first, R.id.subject));
        // Whole hours, truncated: 25 of 50 tenths shows 2 of 5.
        assertEquals("2", shown(first, R.id.completeTime));
        assertEquals("5", shown(first, R.id.totalTime));
        assertEquals("上次学到：", shown(first, R.id.text1));
        // The last lesson shows its chapter and section on two lines.
        assertEquals("道路通行规定\n交通信号灯与交通标志", shown(first, R.id.text2));
        assertEquals("继续学习", shown(first, R.id.progress));
        assertEquals("科目三", shown(second, R.id.subject));
        assertEquals("0", shown(second, R.id.completeTime));
        assertEquals("5", shown(second, R.id.totalTime));
        // Subject three is locked: its button reads 未解锁, and clicking it, as below, starts nothing
        // and keeps the page open.
        assertEquals("未解锁", shown(second, R.id.progress));

        second.findViewById(R.id.progress).performClick();
        assertFalse(progress.isFinishing());
        first.findViewById(R.id.progress).performClick();
        // Continuing subject one starts LearnResourceActivity with continue set to true and closes
        // the progress page.
        Intent next = shadowOf(progress).getNextStartedActivity();
        assertEquals(LearnResourceActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("continue", false));
        assertTrue(progress.isFinishing());
    }

    @Test
    public void userInfoPageShowsTheStudent() throws Exception {
        MainActivity main = launch();
        login(main, "S1002", "222222");
        // No screen of the app opens UserInfoActivity (activity_personal took its place).
        UserInfoActivity info = (UserInfoActivity) open(new Intent(main, UserInfoActivity.class));
        assertEquals("李娜", shown(info, R.id.tv_userName));
        // The three values come from S1002's served record.
        assertEquals("110101199202022345", shown(info, R.id.tv_userIDCardNum));
        assertEquals("阳光驾校", shown(info, R.id.tv_userScholl));
    }
}
