/*
 * Tests the course tab's task list. rows() flattens the visible list into item headers and
 * "task:button" pairs, and open() clicks a task's button by its title. The test checks the list
 * while logged out and its preview path, switches between the theory and practice kinds and
 * between subjects, then logs in and checks the per-task states and the lock on unfinished tasks.
 */
package com.obvovik.yunjiapei.ui.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obvovik.widget.jp.JpCategoryView;
import com.obvovik.yunjiapei.AppTest;
import com.obvovik.yunjiapei.ui.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import www.yunjiapei.com.R;

public class CourseListTest extends AppTest {

    /** The rows shown: [item] and task:button. */
    private static String rows(MainActivity main) {
        ListView list = main.findViewById(R.id.listView);
        // Robolectric does not lay out ListView rows on its own. populateItems creates the child
        // views that the loop reads.
        shadowOf(list).populateItems();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView item = row.findViewById(R.id.tv_ItemName);
            // Only item header rows contain tv_ItemName. Every other row is a task row with a
            // title and an operate button.
            if (item != null)
                s.append('[').append(item.getText()).append(']');
            else
                s.append(((TextView) row.findViewById(R.id.title)).getText()).append(':')
                        .append(((TextView) row.findViewById(R.id.operate)).getText()).append(' ');
        }
        // trim drops the space left after the last task row.
        return s.toString().trim();
    }

    private static void open(MainActivity main, String task) {
        ListView list = main.findViewById(R.id.listView);
        // Searches only the rows already created as children, so rows() must have populated the
        // list first. If no title matches, it throws an AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.title);
            if (title != null && title.getText().toString().equals(task)) {
                list.getChildAt(i).findViewById(R.id.operate).performClick();
                advance(10);
                return;
            }
        }
        throw new AssertionError("no task " + task);
    }

    @Test
    public void listsTasksBySubjectAndKindWithTheStudentsStatesAndOpensThem() throws Exception {
        MainActivity main = launch();
        tab(main, R.id.radio_button1);
        assertEquals("[驾驶证和机动车管理规定]驾驶证申领与使用:观看 机动车登记与检验:观看 "
                + "[道路通行规定]交通信号灯与交通标志:观看 通行原则与让行规定:观看", rows(main));
        open(main, "交通信号灯与交通标志"); // logged out: log in, or preview
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您还没有登录，理论学习需要必须登录学习才能获得学时，现在登录？", shadowOf(ask).getMessage());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 先看看
        advance(10);
        LearnResourceActivity preview = next(main, LearnResourceActivity.class);
        assertEquals("交通信号灯与交通标志", shown(preview, R.id.title));

        JpCategoryView kinds = main.findViewById(R.id.catogrey); // touch 实际操作
        // A single ACTION_DOWN three quarters across the view and 5 pixels down.
        kinds.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, kinds.getWidth() * 0.75f, 5, 0));
        assertEquals("[驾驶证和机动车管理规定]驾驶证记分制度拓展:观看 [道路通行规定]高速公路通行拓展:观看", rows(main));
        assertTrue(main.findViewById(R.id.prompt).isShown());
        ((Spinner) main.findViewById(R.id.spin_menu)).setSelection(1);
        advance(10);
        assertEquals("[场地驾驶技能]倒车入库:观看 侧方停车:观看", rows(main));
        // A move to a negative x, left of the view itself.
        kinds.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, -kinds.getWidth(), 5, 0));
        assertFalse(main.findViewById(R.id.prompt).isShown()); // dragged past the left edge: theory

        tab(main, R.id.radio_button0);
        login(main, "S1002", "222222");
        click(main, R.id.btn_subject1);
        assertEquals("[驾驶证和机动车管理规定]驾驶证申领与使用:已完成 机动车登记与检验:已完成 "
                + "[道路通行规定]交通信号灯与交通标志:继续学习 通行原则与让行规定:未解锁", rows(main));
        open(main, "通行原则与让行规定");
        // A locked task only shows a toast and opens no screen.
        assertEquals("该任务还没有解锁", toast());
        open(main, "交通信号灯与交通标志");
        LearnResourceActivity resources = next(main, LearnResourceActivity.class);
        assertEquals("交通信号灯与交通标志", shown(resources, R.id.title));
    }
}
