/*
 * Tests DataCenter on beans parsed by JSONHelper from JSON text written with single quotes, which
 * each helper swaps for double quotes before parsing. subjects() loads the subject tree once per
 * test, then progress, the student, completed tasks and subject progress are set on the same
 * DataCenter. The tests read back task statuses through marks(), resource statuses through
 * states(), and check completion and the wrong-question ids. Calling setStudent(null) is the
 * logout case: every status falls back and progress is dropped.
 */
package com.obvovik.yunjiapei.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obvovik.net.JSONHelper;
import com.obvovik.yunjiapei.bean.AllSubject;
import com.obvovik.yunjiapei.bean.CompleteTask;
import com.obvovik.yunjiapei.bean.Exercise;
import com.obvovik.yunjiapei.bean.LearnItem;
import com.obvovik.yunjiapei.bean.LearnTask;
import com.obvovik.yunjiapei.bean.Progress;
import com.obvovik.yunjiapei.bean.Resource;
import com.obvovik.yunjiapei.bean.Student;
import com.obvovik.yunjiapei.bean.SubjectProgress;

import java.util.ArrayList;

import org.junit.Test;

/** DataCenter's rules on beans built by JSONHelper from JSON shaped as the server sends it. */
public class DataCenterTest {

    /**
     * JUnit builds a new test instance for each test method, so every test starts from an empty
     * DataCenter.
     */
    private final DataCenter data = new DataCenter();

    /**
     * Parses a JSON array into beans of the given class. The result is cast to ArrayList, so any
     * other List type from the parser would fail here with a ClassCastException.
     */
    private static <T> ArrayList<T> list(String json, Class<T> bean) throws Exception {
        return (ArrayList<T>) JSONHelper.parseCollection(json, java.util.List.class, bean);
    }

    /**
     * Builds one task in single-quote form with a numeric id, a name made of "t" and the id, 10
     * hours and no sources. For example, task("111") gives
     * {'id':111,'name':'t111','xueshi':10,'sourceList':[]}.
     */
    private static String task(String id) {
        return "{'id':" + id + ",'name':'t" + id + "','xueshi':10,'sourceList':[]}";
    }

    /** 科目一: item 11 (111, 112 required; 113 not), item 12 (121, 122 required). */
    private void subjects() throws Exception {
        // Closes item 12 with an empty not-required list, so only item 11 has the extra task 113.
        String empty = ",'learntaskListAppNotRequire':[]}";
        // The replace runs over the whole text at once. 科目二 and 科目三 are given with empty item
        // lists.
        data.setAllSubject(JSONHelper.parseObject(("{'kemu_1':{'id':1,'name':'科目一','learnItemList':["
                + "{'id':11,'kemu_name':'科目一','learntaskListAppRequire':[" + task("111") + "," + task("112")
                + "],'learntaskListAppNotRequire':[" + task("113") + "]},"
                + "{'id':12,'kemu_name':'科目一','learntaskListAppRequire':[" + task("121") + "," + task("122") + "]"
                + empty + "]},'kemu_2':{'id':2,'name':'科目二','learnItemList':[]},"
                + "'kemu_3':{'id':3,'name':'科目三','learnItemList':[]}}").replace('\'', '"'), AllSubject.class));
    }

    private void progress(String json) throws Exception {
        data.setProgress(JSONHelper.parseObject(json.replace('\'', '"'), Progress.class));
    }

    /**
     * Lists the required tasks of every 科目一 item in order as "id:status ", then ends with the
     * not-required task 113 of item 11, which getTask still finds through that item.
     */
    private String marks() {
        StringBuilder s = new StringBuilder();
        for (LearnItem item : data.getSubject("科目一").getLearnItemList())
            for (LearnTask t : item.getLearntaskListAppRequire())
                s.append(t.getId()).append(':').append(t.getStatus()).append(' ');
        LearnItem item = data.getItem(11);
        return s.append(data.getTask(item, 113).getId()).append(':').append(data.getTask(item, 113).getStatus()).toString();
    }

    /**
     * Builds VIDEO resources with the given ids and hands them to setResouce for one task. It
     * returns their statuses joined into one string, for example "2120".
     */
    private String states(String ids, int taskId, boolean theory) throws Exception {
        StringBuilder json = new StringBuilder("[");
        for (String id : ids.split(","))
            json.append(json.length() > 1 ? "," : "").append("{\"id\":").append(id).append(",\"type\":\"VIDEO\"}");
        ArrayList<Resource> list = list(json + "]", Resource.class);
        // The item id is the task id divided by ten. For example, 121 / 10 = 12 finds item 12.
        LearnTask task = data.getTask(data.getItem(taskId / 10), taskId);
        data.setResouce(list, task, theory);
        // setResouce must attach this same list object to the task, not a copy.
        assertSame(list, task.getList());
        StringBuilder s = new StringBuilder();
        for (Resource r : list)
            s.append(r.getStatus());
        return s.toString();
    }

    @Test
    public void marksTasksFromCompletedTasksAndProgressAndClearsThemOnLogout() throws Exception {
        subjects();
        progress("{'itemId':12,'taskId':121}"); // logged out: kept, marks nothing
        assertEquals("111:1 112:1 121:1 122:1 113:1", marks());
        data.setStudent(JSONHelper.parseObject("{\"userName\":\"李娜\"}", Student.class));
        data.setCompleteTask(list("[{'itemid':11,'taskid':'111,112'}]".replace('\'', '"'), CompleteTask.class));
        // Once logged in, the completed tasks 111 and 112 read 3 and the progress task 121 reads
        // 2. Every other task stays at 1.
        assertEquals("111:3 112:3 121:2 122:1 113:1", marks());

        data.setSubjectProgress(list("[{'kemu_name':'科目一','xueshi_sum':50}]".replace('\'', '"'), SubjectProgress.class));
        // Logging out clears the subject progress set just before, along with the overall
        // progress.
        data.setStudent(null);
        assertEquals("111:1 112:1 121:1 122:1 113:1", marks());
        assertNull(data.getProgress());
        assertNull(data.getSubjectProgress());
    }

    @Test
    public void setsResourceStatesFromTheProgressOfTheCurrentTask() throws Exception {
        subjects();
        data.setStudent(new Student());
        progress("{'itemId':12,'taskId':121,'completeSource':'5,7'}");
        // With 121 current and sources 5 and 7 done, those read 2, the first unfinished one (6)
        // reads 1 and the later one (8) reads 0.
        assertEquals("2120", states("5,6,7,8", 121, true));
        assertEquals("2222", states("5,6,7,8", 122, true)); // not the current task: learnt
        assertEquals("0000", states("5,6,7,8", 122, false)); // practice: left as sent
        progress("{'itemId':12,'taskId':121,'completeSource':''}");
        // With nothing done, only the first resource is open (1) and the rest read 0.
        assertEquals("100", states("5,6,7", 121, true));
        data.setStudent(null);
        // Logged out, no resource is marked, even on the current task.
        assertEquals("00", states("5,6", 121, true));
    }

    @Test
    public void tellsCompletionAndTheWrongSetIds() throws Exception {
        // With no progress set, the course is not complete.
        assertFalse(data.isComplete());
        progress("{'complete_xueshi':100,'sum_xueshi':100}");
        assertTrue(data.isComplete());
        // 95 of 100 hours is still not complete.
        progress("{'complete_xueshi':95,'sum_xueshi':100}");
        assertFalse(data.isComplete());
        String subjects = "[{'kemu_name':'科目一','xueshi_sum':50,'xueshi_study':50},"
                + "{'kemu_name':'科目三','xueshi_sum':50,'xueshi_study':%d}]";
        // %d fills in 科目三's studied hours. At 40 of 50 that subject is unfinished, so the whole
        // course is unfinished.
        data.setSubjectProgress(list(String.format(subjects, 40).replace('\'', '"'), SubjectProgress.class));
        assertFalse(data.isComplete());
        data.setSubjectProgress(list(String.format(subjects, 50).replace('\'', '"'), SubjectProgress.class));
        assertTrue(data.isComplete()); // the subjects decide, not the overall progress

        assertNull(data.getWrongIdSet());
        // An empty wrong set gives null, the same as no wrong set at all.
        data.setWrongSet(new ArrayList<Exercise>());
        assertNull(data.getWrongIdSet());
        data.setWrongSet(list("[{\"id\":1003},{\"id\":1007}]", Exercise.class));
        // The ids come out in the order the exercises were given.
        assertEquals("[1003, 1007]", data.getWrongIdSet().toString());
    }
}
