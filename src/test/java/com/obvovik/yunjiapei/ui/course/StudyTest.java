/*
 * Tests studying against the test server, whose JSON state the tests both change beforehand and
 * read afterwards. continueLearning logs in, opens the current task from the home card and waits
 * until its two resources are loaded and laid out. Rows and dialog messages are read back as text.
 * The tests cover timers, saving, offers of the next resource and task, leaving early, refused
 * submits, the activity being destroyed, and the daily hour limit.
 */
package com.obvovik.yunjiapei.ui.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvovik.yunjiapei.AppTest;
import com.obvovik.yunjiapei.Untils.VideoView;
import com.obvovik.yunjiapei.ui.MainActivity;

import io.vov.vitamio.MediaPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import www.yunjiapei.com.R;

public class StudyTest extends AppTest {

    private JSONObject student(int index) throws Exception {
        // The tests use index 1 for S1002 and index 2 for S1003.
        return server.state().getJSONArray("students").getJSONObject(index);
    }

    /** Logs in and opens the task being learnt from the home card's 继续学习, as loaded. */
    private LearnResourceActivity continueLearning(String card, String password) throws Exception {
        MainActivity main = launch();
        login(main, card, password);
        click(main, R.id.btn_Continue_To_Learn);
        LearnResourceActivity resources = next(main, LearnResourceActivity.class);
        ListView list = resources.findViewById(R.id.listView);
        // The resources load asynchronously. The rows are laid out only once both are in the
        // adapter.
        waitFor(() -> list.getAdapter().getCount() == 2);
        shadowOf(list).populateItems();
        return resources;
    }

    private static View row(LearnResourceActivity resources, int position) {
        return ((ListView) resources.findViewById(R.id.listView)).getChildAt(position);
    }

    /**
     * Joins a row's order number, title, time and button text with spaces.
     */
    private static String rowText(View row) {
        StringBuilder s = new StringBuilder();
        for (int id : new int[] {R.id.sort, R.id.title, R.id.time, R.id.operate})
            s.append(((TextView) row.findViewById(id)).getText()).append(' ');
        return s.toString().trim();
    }

    private static String message() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns "" when there is no dialog or no message, so callers can use startsWith without
        // a null check.
        CharSequence m = d == null ? null : shadowOf(d).getMessage();
        return m == null ? "" : m.toString();
    }

    private static void press(int button) {
        // Clicks a button of the newest dialog, then advances 10 ms so the click's handlers run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        advance(10);
    }

    private static void back(LearnActivity learn) {
        // Delivers the back key straight to onKeyDown, which is where the study screen asks for
        // confirmation.
        learn.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        advance(10);
    }

    @Test
    public void listsTheTaskResourcesWithTimesAndStatesAndOpensOne() throws Exception {
        LearnResourceActivity resources = continueLearning("S1001", "111111");
        assertEquals("驾驶证申领与使用", shown(resources, R.id.title));
        assertEquals("1", shown(resources, R.id.time));
        // video: its sourceTime 00:00:05; article: 32 characters at 150 ms each, 4.8 s
        assertEquals("1 视频：驾驶证申领流程 0分05秒 继续学习", rowText(row(resources, 0)));
        // The article's 4.8 s is shown as 04 seconds, with the fraction dropped.
        assertEquals("2 图文：申领条件 0分04秒 未解锁", rowText(row(resources, 1)));

        // The second resource is locked, so its button only shows a toast.
        row(resources, 1).findViewById(R.id.operate).performClick();
        assertEquals("该任务还没有解锁", toast());
        row(resources, 0).findViewById(R.id.title).performClick();
        LearnActivity learn = next(resources, LearnActivity.class);
        advance(10);
        assertEquals("00:00:05", shown(learn, R.id.tv_timer));
    }

    @Test
    public void studiesTheTaskOfferingTheNextResourceTheNextTaskAndTheExam() throws Exception {
        student(1).put("today", 0); // S1002 on a new day
        LearnResourceActivity resources = continueLearning("S1002", "222222");
        assertEquals("2 图文：交通标志 0分04秒 继续学习", rowText(row(resources, 1)));
        row(resources, 1).findViewById(R.id.item).performClick();
        LearnActivity learn = next(resources, LearnActivity.class);
        assertEquals("图文：交通标志", shown(learn, R.id.tv_Title));
        assertEquals("00:00:04", shown(learn, R.id.tv_Timer));
        back(learn);
        assertEquals("您正在计时学习，如果退出，则此部分学习内容需要重新进行学习，是否退出？", message());
        // The negative button stays on the screen, and the timer keeps running.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(learn.isFinishing());

        advance(5000); // read: saved, the task checked, the next task offered
        waitFor(() -> message().startsWith("已学完此节课"));
        // The read article finished task 121, so the server now lists it as done.
        assertEquals("[111,112,121]", student(1).getJSONArray("done").toString());
        // the hours still open today (4 - 1.5), not those gained
        assertEquals("已学完此节课，获得1.5学时，今天还可以获得2.5学时。即将学习下节课程：通行原则与让行规定",
                message());
        press(AlertDialog.BUTTON_POSITIVE);
        // The positive button moves on to the next task, whose first resource, a video, has a
        // 6-second timer.
        waitFor(() -> "00:00:06".equals(shown(learn, R.id.tv_timer)));

        advance(MediaPlayer.PLAY_MILLIS); // the video of 122 ends
        waitFor(() -> message().startsWith("当前内容已学完"));
        assertEquals("当前内容已学完，\n即将学习图文：让行规定", message());
        // Finishing the video records one learnt resource on the server before the next resource
        // is offered.
        assertEquals("[1221]", student(1).getJSONArray("learnt").toString());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("图文：让行规定", shown(learn, R.id.tv_Title));

        // The last article's time runs out, which finishes 122 and with it 科目一.
        advance(5000);
        waitFor(() -> message().startsWith("已学完科目一"));
        assertEquals("已学完科目一可以参加考试了", message());
        assertEquals("[111,112,121,122]", student(1).getJSONArray("done").toString());
        int offers = 0; // the check's progress request went once: one next-task dialog
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) d).getMessage())
                    .startsWith("已学完此节课"))
                offers++;
        assertEquals(1, offers);
        press(AlertDialog.BUTTON_POSITIVE);
        // Accepting the exam offer closes the study screen.
        assertTrue(learn.isFinishing());
    }

    @Test
    public void leavingATimedArticleRecordsNothing() throws Exception {
        student(1).put("today", 0);
        LearnResourceActivity resources = continueLearning("S1002", "222222");
        row(resources, 1).findViewById(R.id.item).performClick();
        LearnActivity learn = next(resources, LearnActivity.class);
        back(learn);
        // Positive confirms leaving while the timer runs.
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(learn.isFinishing());
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        advance(5000); // the article's time runs out: nothing is submitted
        // The same dialog is still the newest, so running the timer out opened nothing new.
        assertSame(exit, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("[111,112]", student(1).getJSONArray("done").toString());
    }

    @Test
    public void aRefusedSubmitClosesItsDialogAndSaysWhy() throws Exception {
        student(1).put("today", 0);
        LearnResourceActivity resources = continueLearning("S1002", "222222");
        row(resources, 1).findViewById(R.id.item).performClick();
        next(resources, LearnActivity.class);
        student(1).getJSONArray("done").put(121); // meanwhile finished on another phone
        // 6 s is longer than the article's 4.8 s, so the submit is sent.
        advance(6000);
        waitFor(() -> "提交学习状态失败，原因：该任务不是当前学习的任务(2002)".equals(toast()));
        // The saving dialog is closed even though the submit failed.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void aStudyScreenClosedByTheSystemStopsItsVideoAndTimer() throws Exception {
        student(1).put("today", 0);
        LearnResourceActivity resources = continueLearning("S1002", "222222");
        row(resources, 0).findViewById(R.id.item).performClick();
        // The screen is built with a controller from the started intent so the test can drive its
        // pause, stop and destroy calls.
        ActivityController<LearnActivity> video = Robolectric.buildActivity(LearnActivity.class,
                shadowOf(resources).getNextStartedActivity()).setup();
        VideoView player = video.get().findViewById(R.id.videoPlayer);
        advance(10);
        assertTrue(player.isPlaying());
        // Going through pause, stop and destroy must stop the video.
        video.pause().stop().destroy();
        assertFalse(player.isPlaying());

        // Keeps the newest dialog so the test can show that no save dialog follows.
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        row(resources, 1).findViewById(R.id.item).performClick(); // the timed article
        Robolectric.buildActivity(LearnActivity.class, shadowOf(resources).getNextStartedActivity())
                .setup().pause().stop().destroy();
        advance(6000); // its time would run out: nothing is submitted
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void atTheDailyLimitStudyIsNotRecorded() throws Exception {
        // S1003 has already reached the day's hours on the server.
        LearnResourceActivity resources = continueLearning("S1003", "333333");
        row(resources, 0).findViewById(R.id.item).performClick();
        LearnActivity learn = next(resources, LearnActivity.class);
        AlertDialog limit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("今日学时已完成（每日学时不超过四学时），休息一下吧！", message());
        press(AlertDialog.BUTTON_NEGATIVE);
        // Once the limit dialog is dismissed, no timer is shown.
        assertEquals(View.GONE, learn.findViewById(R.id.tv_timer).getVisibility());
        advance(MediaPlayer.PLAY_MILLIS + 100); // the video ends: nothing is submitted
        assertSame(limit, ShadowAlertDialog.getLatestAlertDialog());
        // Back closes the screen without the leave-while-timing question.
        back(learn);
        assertSame(limit, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(learn.isFinishing());
        assertEquals(0, student(2).getJSONArray("learnt").length());
    }
}
