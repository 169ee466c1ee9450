/*
 * Checks the chapter list that row 2 of the exercise tab opens: its title and subtitle, one row
 * per chapter with a numbered name and question count, and the buttons on each row. The random and
 * sequence buttons start ExerciseActivity with that chapter's set, and the sequence session is
 * followed until its first question shows. The helpers come from ExerciseTabTest.
 */
package com.obvovik.yunjiapei.ui.exercise;

import static com.obvovik.yunjiapei.ui.exercise.ExerciseTabTest.openTab;
import static com.obvovik.yunjiapei.ui.exercise.ExerciseTabTest.set;
import static com.obvovik.yunjiapei.ui.exercise.ExerciseTabTest.started;
import static com.obvovik.yunjiapei.ui.exercise.ExerciseTabTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvovik.yunjiapei.AppTest;
import com.obvovik.yunjiapei.bean.ExercisesSet;
import com.obvovik.yunjiapei.ui.MainActivity;

import org.junit.Test;

import www.yunjiapei.com.R;

public class SubExerciseSetTest extends AppTest {

    @Test
    public void listsChaptersWithCountsAndStartsSequenceOrRandomPractice() throws Exception {
        MainActivity main = launch();
        openTab(main);
        tap(main, 2);
        SubExerciseSetActivity sets = next(main, SubExerciseSetActivity.class);
        assertEquals("科目一", shown(sets, R.id.tv_title));
        assertEquals("-章节练习", shown(sets, R.id.tv_subTitle));
        ListView list = sets.findViewById(R.id.lv_contextList);
        // Rows are built from the adapter; position 0 is numbered 1 in its text.
        View first = list.getAdapter().getView(0, null, list), second = list.getAdapter().getView(1, null, list);
        assertEquals("1.第一章 驾驶证和机动车管理规定（8题）",
                ((TextView) first.findViewById(R.id.tv_subName)).getText().toString());
        assertEquals("2.第二章 道路通行条件及通行规定（10题）",
                ((TextView) second.findViewById(R.id.tv_subName)).getText().toString());

        // No student is logged in in this test, and btn_falseset must then start no activity.
        first.findViewById(R.id.btn_falseset).performClick();
        assertNull(shadowOf(sets).getNextStartedActivity());
        first.findViewById(R.id.btn_random).performClick();
        ExercisesSet random = set(started(sets, ExerciseActivity.class));
        // 101 is the id the served data gives the first chapter.
        assertEquals(101, random.getId());
        assertTrue(random.isRandom());

        second.findViewById(R.id.btn_sequence).performClick();
        ExerciseActivity session = next(sets, ExerciseActivity.class);
        assertFalse(set(session.getIntent()).isRandom());
        // The session loads its questions after it starts; the wait ends once the content shows a
        // numbered question, so the total below is read from a loaded set.
        advance(200);
        waitFor(() -> shown(session, R.id.tv_content).startsWith("1."));
        assertEquals("1.如图所示，这个标志是何含义？", shown(session, R.id.tv_content));
        // The total shows "/" and the count, 10 for the second chapter, matching its row's (10题).
        assertEquals("/10", shown(session, R.id.tv_total));
    }
}
