/*
 * Robolectric tests of the exercise tab: each launches MainActivity, switches to the tab, taps
 * rows of its list and checks which activity the tap starts and what ExercisesSet the Intent
 * carries. The static helpers tap, openTab, openWrongSet, started, set and names are also imported
 * by SubExerciseSetTest, so a change to their signatures reaches both files. The counts, names and
 * ids asserted come from the data the server side of the test serves.
 */
package com.obvovik.yunjiapei.ui.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import com.obvovik.yunjiapei.AppTest;
import com.obvovik.yunjiapei.bean.ExercisesSet;
import com.obvovik.yunjiapei.ui.MainActivity;
import com.obvovik.yunjiapei.ui.user.LoginActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import www.yunjiapei.com.R;

public class ExerciseTabTest extends AppTest {

    /** Taps a row of the exercise tab's list (0 顺序 .. 5 模拟考试). */
    static void tap(Activity main, int position) {
        ListView list = main.findViewById(R.id.listView);
        // Builds the row view straight from the adapter rather than taking a laid-out child of the
        // ListView, so no layout pass is needed; clicking its title view runs the row's click
        // handler.
        list.getAdapter().getView(position, null, list).findViewById(R.id.title).performClick();
        advance(0);
    }

    /** The exercise tab with its sets loaded from the server. */
    static void openTab(MainActivity main) throws Exception {
        tab(main, R.id.radio_button2);
        // The tab requests its sets when shown, and this toast marks the end of that request, so
        // later taps act on loaded sets.
        waitFor(() -> "数据请求成功".equals(toast()));
    }

    /** Taps 错题练习, which first loads the student's wrong set, then taps it again. */
    static void openWrongSet(Activity main) throws Exception {
        tap(main, 4);
        // The first tap only starts loading the wrong set; without this wait the second tap would
        // run before the set exists.
        waitFor(() -> app().DataCenter().getWrongSet() != null);
        tap(main, 4);
    }

    static Intent started(Activity from, Class<?> expected) {
        // getNextStartedActivity removes the intent it returns from the shadow's queue, so each
        // call checks the next start and no intent is seen twice.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static ExercisesSet set(Intent intent) {
        // An unchecked cast: a missing extra gives null, and a value of another type throws
        // ClassCastException.
        return (ExercisesSet) intent.getSerializableExtra(ExerciseActivity.EXERCISE_SET);
    }

    @SuppressWarnings("unchecked")
    static String names(Intent intent) {
        StringBuilder names = new StringBuilder();
        // Each name is followed by ';', so sets named A and B give "A;B;"; a missing extra makes
        // the loop throw NullPointerException.
        for (ExercisesSet s : (ArrayList<ExercisesSet>) intent.getSerializableExtra("EXERCISE_SETS"))
            names.append(s.getName()).append(';');
        return names.toString();
    }

    @Test
    public void loadsSetsAndStartsEachKindOfPractice() throws Exception {
        MainActivity main = launch();
        openTab(main);
        assertEquals(10, app().DataCenter().getSets().size());

        // Row 1 is random practice over subject one's 100 questions; row 0 below is the same
        // practice in order, so isRandom is false.
        tap(main, 1);
        ExercisesSet random = set(started(main, ExerciseActivity.class));
        assertEquals("科目一", random.getKemnName());
        assertEquals(100, random.getQuestionsEx().size());
        assertTrue(random.isRandom());
        tap(main, 0);
        assertFalse(set(started(main, ExerciseActivity.class)).isRandom());

        tap(main, 2);
        assertEquals("第一章 驾驶证和机动车管理规定;第二章 道路通行条件及通行规定;",
                names(started(main, SubExerciseSetActivity.class)));
        tap(main, 3);
        assertEquals("判断题专项;图片动画题专项;", names(started(main, SubExerciseSetActivity.class)));

        Spinner spinner = main.findViewById(R.id.spin_menu);
        // Selecting the second entry switches the tab to 科目三; advance(100) lets the posted
        // selection callback run before the exam row is tapped.
        spinner.setSelection(1);
        advance(100);
        tap(main, 5);
        Intent exam = started(main, ExerciseActivity.class);
        assertTrue(exam.getBooleanExtra("isSimulation", false));
        assertEquals("科目三", set(exam).getKemnName());
        assertEquals(50, set(exam).getSimulationCount());
        // The time is compared in seconds: 30 minutes gives 1800.
        assertEquals(30 * 60, set(exam).getSimulationTime());
        assertEquals(50, set(exam).getQuestionsEx().size());
    }

    @Test
    public void wrongSetAsksToLogInThenOpensTheStudentsWrongQuestions() throws Exception {
        MainActivity main = launch();
        openTab(main);
        tap(main, 4);
        // No student is logged in yet, so the tap shows this question instead of starting
        // practice; its positive button leads to LoginActivity.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您还没有登录，错题练习需要登录哦，现在登录？", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        advance(0);
        started(main, LoginActivity.class);

        // Login is done from the home tab, then the exercise tab is shown again and the same row
        // tapped.
        tab(main, R.id.radio_button0);
        login(main, "S1002", "222222");
        tab(main, R.id.radio_button2);
        tap(main, 4);
        waitFor(() -> app().DataCenter().getWrongSet() != null);
        // Student S1002's wrong question ids as the served data holds them.
        assertEquals("[1003, 1007]", app().DataCenter().getWrongIdSet().toString());
        tap(main, 4);
        assertTrue(started(main, ExerciseActivity.class)
                .getBooleanExtra(ExerciseActivity.IS_WRONG_SET, false));
    }

    @Test
    public void aStudentWithNoWrongQuestionsIsToldSo() throws Exception {
        MainActivity main = launch();
        login(main, "S1001", "111111");
        openTab(main);
        openWrongSet(main);
        assertEquals("没有错题了", toast());
        // With an empty wrong set the toast is shown and no practice screen starts.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void homeSubjectButtonsOpenTheTabOnThatSubject() throws Exception {
        MainActivity main = launch();
        // The home subject button switches to the exercise tab and loads its sets, hence the same
        // toast wait as openTab.
        click(main, R.id.btn_test_subject3);
        waitFor(() -> "数据请求成功".equals(toast()));
        advance(100);
        Spinner spinner = main.findViewById(R.id.spin_menu);
        assertEquals("科目三", spinner.getSelectedItem());
        tap(main, 0);
        ExercisesSet sequence = set(started(main, ExerciseActivity.class));
        assertEquals("科目三", sequence.getKemnName());
        assertEquals("3001", sequence.getQuestionsEx().get(0));

        tab(main, R.id.radio_button0);
        // The home exam button starts the exam directly: subject one has 100 questions and 45
        // minutes, against 50 and 30 for subject three above.
        click(main, R.id.btn_sim_subject1);
        ExercisesSet exam = set(started(main, ExerciseActivity.class));
        assertEquals("科目一", exam.getKemnName());
        assertEquals(100, exam.getSimulationCount());
        assertEquals(45 * 60, exam.getSimulationTime());
    }
}
