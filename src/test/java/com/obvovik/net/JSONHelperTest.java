/*
 * Checks JSONHelper on data shaped like server replies. A nested subject document goes through
 * parseObject, and an exercise array goes through parseCollection. Together they cover nested
 * beans, typed lists, skipped unknown keys and nulls, and fields left at their defaults.
 */
package com.obvovik.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obvovik.yunjiapei.bean.AllSubject;
import com.obvovik.yunjiapei.bean.Exercise;
import com.obvovik.yunjiapei.bean.LearnItem;
import com.obvovik.yunjiapei.bean.LearnTask;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class JSONHelperTest {

    /**
     * Builds one task object; extra is inserted before the closing brace, so task(112,
     * ",\"status\":null") adds a null status.
     */
    private static String task(int id, String extra) {
        return "{\"id\":" + id + ",\"name\":\"任务" + id + "\",\"xueshi\":15,\"goal\":\"g\",\"itemId\":11,"
                + "\"sourceList\":[]" + extra + "}";
    }

    @Test
    public void fillsNestedBeansAndTypedListsSkippingUnknownKeysAndNulls() throws Exception {
        // "unknown" has no matching field and kemu_2 is null; both must be skipped without
        // failing.
        AllSubject all = JSONHelper.parseObject("{\"kemu_1\":{\"id\":1,\"name\":\"科目一\",\"learnItemList\":["
                + "{\"id\":11,\"name\":\"驾驶证\",\"kemu_id\":1,\"kemu_name\":\"科目一\",\"unknown\":true,"
                + "\"learntaskListAppRequire\":[" + task(111, "") + "," + task(112, ",\"status\":null") + "],"
                + "\"learntaskListAppNotRequire\":[" + task(113, "") + "]}]},\"kemu_2\":null}", AllSubject.class);
        assertNull(all.getKemu_2());
        assertEquals("科目一", all.getKemu_1().getName());
        LearnItem item = all.getKemu_1().getLearnItemList().get(0);
        assertEquals("驾驶证", item.getName());
        assertEquals(1, item.getKemu_id());
        LearnTask second = item.getLearntaskListAppRequire().get(1);
        assertEquals(112, second.getId());
        // The JSON value 15 is expected back as 1.5 from the bean's getter.
        assertEquals(1.5f, second.getXueshi(), 0f);
        // The null status is skipped, so the task keeps its default status, expected to be
        // IS_LOCKED.
        assertEquals(LearnTask.IS_LOCKED, second.getStatus());
        assertTrue(second.getSourceList().isEmpty());
        assertEquals(113, item.getLearntaskListAppNotRequire().get(0).getId());

        // answers holds JSON array text inside a string and stays a String, because its field type
        // is String.
        List<Exercise> exercises = JSONHelper.parseCollection("[{\"id\":1001,\"name\":\"q1\","
                + "\"answers\":\"[\\\"A.对\\\",\\\"B.错\\\"]\",\"rightAnswer\":\"A\",\"answerType\":1,"
                + "\"imageurl\":\"\",\"bestanswer\":\"b\"},{\"id\":1002,\"rightAnswer\":\"A,C\"}]",
                List.class, Exercise.class);
        // List.class is passed as the collection class, but an ArrayList is what comes back.
        assertTrue(exercises instanceof ArrayList);
        assertEquals(2, exercises.size());
        assertEquals("[\"A.对\",\"B.错\"]", exercises.get(0).getAnswers());
        assertEquals(1, exercises.get(0).getAnswerType());
        assertEquals("A,C", exercises.get(1).getRightAnswer());
        // The second exercise lacks most keys, so trained keeps its default false.
        assertFalse(exercises.get(1).isTrained());
    }
}
