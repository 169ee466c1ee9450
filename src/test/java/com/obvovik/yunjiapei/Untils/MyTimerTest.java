/*
 * Checks MyTimer's countdown under Robolectric; advance moves the main looper's clock, so ticks
 * run without real waiting.
 */
package com.obvovik.yunjiapei.Untils;

import static com.obvovik.yunjiapei.AppTest.advance;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyTimerTest {

    private final List<String> shown = new ArrayList<>();

    /**
     * Records each tick's text and the finish, then starts the timer; advance(0) runs the tick
     * that is due at once.
     */
    private MyTimer started(MyTimer timer) {
        timer.setOnTimerListener(new MyTimer.onTimerListener() {
            public void onTick(String time) {
                shown.add(time);
            }

            public void onFinish() {
                shown.add("finish");
            }
        });
        timer.start();
        advance(0);
        return timer;
    }

    @Test
    public void countsDownEachSecondToFinishAndResumesWhereItPaused() {
        // Starting at five seconds: 00:00:05 shows at once, 00:00:04 after one second and 00:00:03
        // after two.
        MyTimer timer = started(new MyTimer("00:00:05"));
        advance(2000);
        assertEquals("[00:00:05, 00:00:04, 00:00:03]", shown.toString());
        // Five paused seconds give no ticks; restarting shows 00:00:03 again, then reaches
        // 00:00:00 and finish within four seconds.
        timer.pause();
        advance(5000);
        timer.start();
        advance(4000);
        assertEquals("[00:00:05, 00:00:04, 00:00:03, 00:00:03, 00:00:02, 00:00:01, 00:00:00, finish]",
                shown.toString());
        // No tick follows the finish.
        advance(3000);
        assertEquals(8, shown.size());

        shown.clear();
        // 9450 ms is shown as 00:00:09, and one second later as 00:00:08.
        started(new MyTimer(9450)); // an article's reading time: whole seconds
        // "12:30" is read as minutes and seconds; stopping after the first tick leaves only
        // 00:12:30.
        started(new MyTimer("12:30")).stop();
        advance(1000);
        assertEquals("[00:00:09, 00:12:30, 00:00:08]", shown.toString());
    }
}
