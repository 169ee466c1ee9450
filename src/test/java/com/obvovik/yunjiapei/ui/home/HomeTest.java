/*
 * Tests the home tab's student card before and after login, and the home buttons that lead to
 * other screens. The two private helpers read a view's visibility and the spinner's selected
 * subject. Each expected value follows a served student: S1002 is part way through subject one,
 * while S1004 has every task done.
 */
package com.obvovik.yunjiapei.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.Spinner;

import com.obvovik.yunjiapei.AppTest;
import com.obvovik.yunjiapei.ui.MainActivity;
import com.obvovik.yunjiapei.ui.set.activity_feedback;
import com.obvovik.yunjiapei.ui.user.activity_personal;

import org.junit.Test;

import www.yunjiapei.com.R;

public class HomeTest extends AppTest {

    private static boolean visible(MainActivity main, int id) {
        return main.findViewById(id).isShown();
    }

    private static Object subject(MainActivity main) {
        return ((Spinner) main.findViewById(R.id.spin_menu)).getSelectedItem();
    }

    @Test
    public void cardShowsProgressAndButtonsOpenCoursesPersonalPageAndFeedback() throws Exception {
        MainActivity main = launch();
        assertTrue(visible(main, R.id.btn_Call_Login));
        assertFalse(visible(main, R.id.tv_LearnTime));
        login(main, "S1002", "222222");
        assertFalse(visible(main, R.id.btn_Call_Login));
        assertEquals("李娜", shown(main, R.id.tv_UserName));
        // The five fields are joined so one assertion reports them all when any differs.
        assertEquals("科目一 10 2.5 2.5 1.5", shown(main, R.id.tv_Subject_Name) + " "
                + shown(main, R.id.tv_Subject_Time) + " " + shown(main, R.id.tv_LearnTime) + " "
                + shown(main, R.id.tv_Today_LearnedTime) + " " + shown(main, R.id.tv_Today_UnLearnedTime));

        click(main, R.id.btn_subject3);
        // radio_button1 is the courses tab, and the subject button also sets the spinner to 科目三.
        assertTrue(((RadioButton) main.findViewById(R.id.radio_button1)).isChecked()); // courses
        assertEquals("科目三", subject(main));

        // the exercise buttons: ExerciseTabTest.homeSubjectButtonsOpenTheTabOnThatSubject
        tab(main, R.id.radio_button0);
        click(main, R.id.imgbtn_showSetting);
        next(main, activity_personal.class);
        advance(5000); // the guide gives way to the banner
        // The banner is clicked only after this check, since before the advance the guide is in
        // its place.
        assertTrue(visible(main, R.id.banner));
        click(main, R.id.banner);
        next(main, activity_feedback.class);
    }

    @Test
    public void cardShowsTheCompletedTextOnceEveryTaskIsDone() throws Exception {
        MainActivity main = launch();
        login(main, "S1004", "444444");
        assertEquals("赵敏", shown(main, R.id.tv_UserName));
        // For a student with everything done, the completed text takes the place of both the
        // continue and the login button.
        assertTrue(visible(main, R.id.complete));
        assertEquals("恭喜，理论学习已全部完成", shown(main, R.id.complete));
        assertFalse(visible(main, R.id.btn_Continue_To_Learn));
        assertFalse(visible(main, R.id.btn_Call_Login));
    }
}
