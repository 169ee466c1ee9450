/*
 * Walks the feedback screen's checks in the order it makes them: empty content, too-short content,
 * empty phone, then a refused phone number, with nothing stored on the server until all pass. A
 * valid send is then read back from the server's JSON state, and the QQ entry is checked as a VIEW
 * intent.
 */
package com.obvovik.yunjiapei.ui.set;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obvovik.yunjiapei.AppTest;
import com.obvovik.yunjiapei.ui.MainActivity;

import org.json.JSONArray;
import org.junit.Test;

import www.yunjiapei.com.R;

public class FeedbackTest extends AppTest {

    @Test
    public void checksContentAndPhoneThenSendsAndLinksTheQQGroup() throws Exception {
        MainActivity main = launch();
        tab(main, R.id.radio_button4);
        click(main, R.id.rl_feedback);
        activity_feedback feedback = next(main, activity_feedback.class);
        click(feedback, R.id.bt_feedback);
        assertEquals("请先输入反馈内容！", toast());
        text(feedback, R.id.et_feedback, "太慢了");
        // "太慢了" is three characters and is refused as too short.
        click(feedback, R.id.bt_feedback);
        assertEquals("亲，多写几个字吧！", toast());
        text(feedback, R.id.et_feedback, "视频加载太慢了，希望改进");
        click(feedback, R.id.bt_feedback);
        assertEquals("请先输入联系电话！", toast());
        text(feedback, R.id.et_contact, "15412345678");
        click(feedback, R.id.bt_feedback);
        // 15412345678 is refused and 17712345678 accepted, both eleven digits, so the phone check
        // looks at more than length.
        assertEquals("请输入正确的联系电话！", toast());
        // The feedback array is still empty: no refused form reached the server.
        assertEquals(0, server.state().getJSONArray("feedback").length());

        text(feedback, R.id.et_contact, "17712345678");
        click(feedback, R.id.bt_feedback);
        waitFor(() -> "感谢您的反馈！".equals(toast()));
        // A successful send clears the content field.
        assertEquals("", shown(feedback, R.id.et_feedback));
        JSONArray stored = server.state().getJSONArray("feedback");
        assertEquals(1, stored.length());
        assertEquals("视频加载太慢了，希望改进", stored.getJSONObject(0).getString("content"));
        assertEquals("17712345678", stored.getJSONObject(0).getString("contact"));
        // With no student logged in, the stored idCard is 000000.
        assertEquals("000000", stored.getJSONObject(0).getString("idCard"));

        click(feedback, R.id.qq);
        Intent qq = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, qq.getAction());
        assertEquals("http://shang.qq.com/wpa/qunwpa?idkey=YOUR_QQ_GROUP_IDKEY", qq.getDataString());
    }
}
