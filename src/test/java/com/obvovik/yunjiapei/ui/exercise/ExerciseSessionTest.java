/*
 * Tests exercise sessions opened from the exercise tab: free practice, sessions side by side, the
 * 专项 sets, the wrong-question set, sets the question bank cannot fill, and the timed mock exam.
 * Answers are given by letters, and the questions are read from the "n." prefix on the content.
 * The server's JSON state is read to check each student's wrong list and to know the exam's right
 * answers. Several helpers are static and shared with other tests.
 */
package com.obvovik.yunjiapei.ui.exercise;

import static com.obvovik.yunjiapei.ui.exercise.ExerciseTabTest.openTab;
import static com.obvovik.yunjiapei.ui.exercise.ExerciseTabTest.openWrongSet;
import static com.obvovik.yunjiapei.ui.exercise.ExerciseTabTest.started;
import static com.obvovik.yunjiapei.ui.exercise.ExerciseTabTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.obvovik.yunjiapei.AppTest;
import com.obvovik.yunjiapei.ui.MainActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import www.yunjiapei.com.R;

public class ExerciseSessionTest extends AppTest {

    /**
     * Option views in letter order, so the index of a letter in "ABCD" picks its box.
     */
    static final int[] OPTIONS = {R.id.chk_optionA, R.id.chk_optionB, R.id.chk_optionC, R.id.chk_optionD};

    /** Ticks the options of an answer such as "A,C", last letter first. */
    static void answer(Activity session, String letters) {
        // Steps by 2 to skip the commas. "A,B,C" ticks index 4 (C), then 2 (B), then 0 (A). A
        // letter outside A to D gives -1, and the array access throws.
        for (int i = letters.length() - 1; i >= 0; i -= 2)
            session.findViewById(OPTIONS["ABCD".indexOf(letters.charAt(i))]).performClick();
        // Runs the tasks already due, so the graded state is shown before the caller asserts.
        advance(0);
    }

    /** Waits for the question of the given number (shown as "n.question"). */
    static String question(Activity session, int n) throws Exception {
        advance(200);
        // Waits until the content shows the wanted number. The prefix is then stripped, for
        // example "12." for question 12.
        waitFor(() -> shown(session, R.id.tv_content).startsWith(n + "."));
        return shown(session, R.id.tv_content).substring((n + ".").length());
    }

    static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Returns the wrong list of the student with this card, or null if no student has it.
     */
    JSONArray wrong(String card) throws Exception {
        JSONArray students = server.state().getJSONArray("students");
        for (int i = 0; i < students.length(); i++)
            if (students.getJSONObject(i).getString("studentCard").equals(card))
                return students.getJSONObject(i).getJSONArray("wrong");
        return null;
    }

    @Test
    public void practiceGradesCountsExplainsAndKeepsWrongQuestions() throws Exception {
        MainActivity main = launch();
        login(main, "S1001", "111111");
        openTab(main);
        tap(main, 0);
        ExerciseActivity session = next(main, ExerciseActivity.class);
        advance(200);
        // Shown until the questions arrive.
        assertEquals("正在获取试题!", shown(session, R.id.tv_content));
        click(session, R.id.tv_addToFailset); // nothing to add yet
        assertEquals("驾驶机动车在道路上行驶时，应当随身携带机动车驾驶证。", question(session, 1));
        // The total reads "/100": practice draws 100 questions.
        assertEquals("/100", shown(session, R.id.tv_total));
        // A true-or-false question hides the C option.
        assertFalse(visible(session, R.id.chk_optionC));
        click(session, R.id.tv_previous);
        assertEquals("已经是第一个了!", toast());

        answer(session, "A");
        assertTrue(visible(session, R.id.tv_resullt_right));
        assertEquals("1", shown(session, R.id.tv_rightCount));
        assertEquals("100%", shown(session, R.id.tv_rate));
        // 3 s after a right answer, the next question is shown.
        advance(3000);
        assertEquals("初次申领的机动车驾驶证的有效期为多少年？", question(session, 2));
        answer(session, "A");
        assertEquals("回答错误，正确答案： C", shown(session, R.id.tv_resullt_wrong));
        assertTrue(visible(session, R.id.tv_resullt_wrong));
        assertFalse(visible(session, R.id.tv_resullt_right));
        assertEquals("1", shown(session, R.id.tv_wrongCount));
        assertEquals("1", shown(session, R.id.tv_rightCount));
        assertEquals("50%", shown(session, R.id.tv_rate));
        // The wrongly answered question is added to the student's wrong list on the server.
        waitFor(() -> wrong("S1001").toString().equals("[1002]"));

        click(session, R.id.tv_detail);
        assertTrue(visible(session, R.id.ll_explain));
        assertEquals("初次申领的机动车驾驶证有效期为6年。", shown(session, R.id.tv_explain));
        // With the explanation open, the session stays on question 2 after the same 3 s.
        advance(3000);
        assertEquals("初次申领的机动车驾驶证的有效期为多少年？", question(session, 2));

        click(session, R.id.tv_next);
        question(session, 3);
        click(session, R.id.tv_addToFailset);
        waitFor(() -> wrong("S1001").toString().equals("[1002,1003]"));
        click(session, R.id.tv_previous);
        question(session, 2);
        answer(session, "C");
        assertTrue(visible(session, R.id.tv_resullt_right));
        // Answering question 2 again, rightly, leaves the right count at 1.
        assertEquals("1", shown(session, R.id.tv_rightCount));
    }

    @Test
    public void aSecondSessionCountsItsOwnAnswers() throws Exception {
        MainActivity main = launch();
        openTab(main);
        tap(main, 0);
        ExerciseActivity first = next(main, ExerciseActivity.class);
        question(first, 1);
        answer(first, "A");
        // Opens a second session from the same tab while the first one stays open.
        tap(main, 0);
        ExerciseActivity second = next(main, ExerciseActivity.class);
        question(second, 1);
        answer(second, "A");
        assertEquals("1", shown(second, R.id.tv_rightCount));
        assertEquals("100%", shown(second, R.id.tv_rate));
    }

    /**
     * The second 专项 set of a subject (0 科目一's 图片动画题专项, 1 科目三's 多选题专项: A,B; A,B,D;
     * A,B,C; A,B,C), practised in order.
     */
    static ExerciseActivity secondSpecialSet(int subject) throws Exception {
        MainActivity main = launch();
        openTab(main);
        ((Spinner) main.findViewById(R.id.spin_menu)).setSelection(subject);
        advance(100);
        // Position 3 on the tab opens the list of 专项 sets.
        tap(main, 3);
        SubExerciseSetActivity sets = next(main, SubExerciseSetActivity.class);
        ListView list = sets.findViewById(R.id.lv_contextList);
        // getView builds the second row directly, with no layout, and its 顺序 button starts the
        // session.
        list.getAdapter().getView(1, null, list).findViewById(R.id.btn_sequence).performClick();
        ExerciseActivity session = next(sets, ExerciseActivity.class);
        question(session, 1);
        return session;
    }

    @Test
    public void aWrongMultiAnswerShowsTheRightOptionsAndCountsWrong() throws Exception {
        ExerciseActivity session = secondSpecialSet(1);
        click(session, R.id.tv_next);
        question(session, 2);
        answer(session, "A,B,C"); // ticks C, B, A
        assertEquals("回答错误，正确答案： A,B,D", shown(session, R.id.tv_resullt_wrong));
        // The right options are shown ticked: D is added and C is cleared.
        assertTrue(((CheckBox) session.findViewById(R.id.chk_optionD)).isChecked());
        assertFalse(((CheckBox) session.findViewById(R.id.chk_optionC)).isChecked());
        click(session, R.id.tv_next);
        question(session, 3);
        answer(session, "A,B,D");
        // Question 3's answer is A,B,C, so A,B,D is wrong, leaving 0 right and 2 wrong.
        assertFalse(visible(session, R.id.tv_resullt_right));
        assertEquals("0", shown(session, R.id.tv_rightCount));
        assertEquals("2", shown(session, R.id.tv_wrongCount));
    }

    @Test
    public void answeringTheLastQuestionStaysOnIt() throws Exception {
        ExerciseActivity session = secondSpecialSet(1);
        for (int n = 2; n <= 4; n++) {
            click(session, R.id.tv_next);
            question(session, n);
        }
        answer(session, "A,B,C");
        advance(3000);
        assertTrue(shown(session, R.id.tv_content).startsWith("4."));
        // After the last question is answered, the options are disabled and the session does not
        // move on.
        assertFalse(session.findViewById(R.id.chk_optionA).isEnabled());
    }

    @Test
    public void wrongSetSessionMovesAndRemovesQuestions() throws Exception {
        MainActivity main = launch();
        login(main, "S1002", "222222");
        openTab(main);
        openWrongSet(main);
        ExerciseActivity session = next(main, ExerciseActivity.class);
        // In the wrong set, the add button becomes a remove button.
        assertEquals("移除", shown(session, R.id.tv_addToFailset));
        assertEquals("一个记分周期内累积记分达到多少分的，公安机关交通管理部门将扣留其驾驶证？", question(session, 1));
        click(session, R.id.tv_next);
        assertEquals("如图所示，这个标志是何含义？", question(session, 2));
        assertTrue(visible(session, R.id.iv_content));
        click(session, R.id.tv_next);
        assertEquals("已经是最后一个了!", toast());

        click(session, R.id.tv_previous);
        question(session, 1);
        click(session, R.id.tv_addToFailset);
        waitFor(() -> wrong("S1002").toString().equals("[1007]"));
        // Removing question 1 moves the other question up to number 1.
        assertTrue(shown(session, R.id.tv_content).startsWith("1.如图所示"));
        click(session, R.id.tv_addToFailset);
        waitFor(() -> wrong("S1002").length() == 0);
        // After the last question is removed, the session shows that there are no questions.
        assertEquals("没有题目!", shown(session, R.id.tv_content));
    }

    @Test
    public void animationQuestionPlaysInTheVideoViewAndAddingNeedsLogin() throws Exception {
        ExerciseActivity session = secondSpecialSet(0);
        assertTrue(visible(session, R.id.iv_content));
        assertFalse(visible(session, R.id.videoPlayer));
        click(session, R.id.tv_addToFailset);
        // Adding to the wrong set while logged out shows this toast instead.
        assertEquals("你还没有登录，需要登录后才能执行此操作", toast());
        click(session, R.id.tv_next);
        question(session, 2);
        click(session, R.id.tv_next);
        assertEquals("如动画所示，前方车辆停车排队时，借对向车道超越排队车辆的做法是否正确？", question(session, 3));
        // Question 3 is an animation, so it plays in the video view and the image view is hidden.
        assertTrue(visible(session, R.id.videoPlayer));
        assertFalse(visible(session, R.id.iv_content));
    }

    /** 科目一's 顺序练习 with no question yet, and a 科目三 bank too small for the exam. */
    @Test
    public void setsTheBankCannotFillAreToldOnce() throws Exception {
        server.state().getJSONArray("sets").getJSONObject(4).put("questions", "");
        server.state().getJSONArray("sets").getJSONObject(9).put("questions", "3001,3002");
        MainActivity main = launch();
        openTab(main);
        tap(main, 0);
        next(main, ExerciseActivity.class);
        advance(200);
        waitFor(() -> "获取习题失败,请稍候再试!".equals(toast()));
        ((Spinner) main.findViewById(R.id.spin_menu)).setSelection(1);
        advance(100);
        // Position 5 on the tab is the mock exam, here the exam of 科目三.
        tap(main, 5);
        ExerciseActivity exam = next(main, ExerciseActivity.class);
        advance(200);
        assertEquals("没有题目!", shown(exam, R.id.tv_content));
    }

    @Test
    public void theExamClockKeepsItsPaceAfterTheScreenResumes() throws Exception {
        MainActivity main = launch();
        openTab(main);
        tap(main, 5);
        // Built with a controller so the test can drive pause and resume.
        ActivityController<ExerciseActivity> exam = Robolectric.buildActivity(ExerciseActivity.class,
                started(main, ExerciseActivity.class)).setup();
        question(exam.get(), 1);
        exam.pause().resume();
        advance(5500);
        // After the pause and resume, 5.5 s more moves the clock only as far as one tick a second
        // would.
        assertEquals("44:55", shown(exam.get(), R.id.tv_sim_time));
    }

    @Test
    public void mockExamCountsDownPausesAndScoresOnSubmit() throws Exception {
        Map<String, String> right = new HashMap<>();
        // Each template row holds the question text at index 0 and its right answer at index 2.
        // The map is keyed by the text the session shows.
        JSONArray templates = server.state().getJSONObject("bank").getJSONObject("3").getJSONArray("templates");
        for (int i = 0; i < templates.length(); i++)
            right.put(templates.getJSONArray(i).getString(0), templates.getJSONArray(i).getString(2));
        MainActivity main = launch();
        openTab(main);
        ((Spinner) main.findViewById(R.id.spin_menu)).setSelection(1);
        advance(100);
        tap(main, 5);
        ExerciseActivity exam = next(main, ExerciseActivity.class);
        String first = question(exam, 1);
        advance(1000);
        // One second into the 科目三 exam's 30 minutes.
        assertEquals("29:59", shown(exam, R.id.tv_sim_time));
        click(exam, R.id.tv_sim_pause);
        assertEquals("继续", shown(exam, R.id.tv_sim_pause));
        assertFalse(exam.findViewById(R.id.chk_optionA).isEnabled());
        advance(5000);
        // While paused, the clock stays put through 5 s.
        assertEquals("29:59", shown(exam, R.id.tv_sim_time));
        click(exam, R.id.tv_sim_pause);
        assertEquals("暂停", shown(exam, R.id.tv_sim_pause));
        advance(1000);
        assertEquals("29:58", shown(exam, R.id.tv_sim_time));

        answer(exam, right.get(first));
        // Answers questions 2 to 30 with their right answers, one second apart.
        for (int n = 2; n <= 30; n++) {
            advance(1000);
            answer(exam, right.get(question(exam, n)));
        }
        click(exam, R.id.tv_sim_submit);
        AlertDialog score = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("及格", shadowOf(score).getTitle().toString());
        // Thirty right answers score 60 and count as a pass.
        assertEquals("恭喜你，你的总分为：60分。", shadowOf(score).getMessage().toString());
        score.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        advance(0);
        assertTrue(exam.isFinishing());
    }
}
