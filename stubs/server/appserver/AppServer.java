package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in replacement for the app's backend (https://www.appserver.example), used by the tests and
 * the start. It answers the app's form POSTs and file GETs from data/seed.json (on the classpath
 * under /appserver/) and keeps every student's learning state in memory.
 */
public final class AppServer {
    static final String HOST = "https://www.appserver.example";
    static final int DAILY_LIMIT = 40;

    private final JSONObject state;
    private final Map<Integer, JSONObject> tasks = new HashMap<>(), itemOf = new HashMap<>(),
            subjectOf = new HashMap<>(), questions = new LinkedHashMap<>();
    private final List<JSONObject> order = new ArrayList<>(); // required theory tasks, in learning order
    private final Set<String> pictures = new HashSet<>(), animations = new HashSet<>();
    private final HttpsServer http;
    private LocalDate day = LocalDate.now();
    /** Set by a test: answers are sent chunked, with no Content-Length. */
    public boolean chunked;

    @SuppressWarnings("serial")
    static final class Refusal extends RuntimeException {
        final int status, code;

        Refusal(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    /** Binds 127.0.0.1:443 with fresh state from seed.json and the certificate in appserver.p12. */
    public static AppServer start() {
        try {
            return new AppServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Releases the port at once. */
    public void stop() {
        http.stop(0);
    }

    /**
     * The live state: version, subjects (items, tasks, sources), bank, sets, feedback and students,
     * each student with password, done (task ids), learnt (resource ids of the current task), today
     * (tenths) and wrong (question ids). The current task is the first required task not done.
     */
    public JSONObject state() {
        return state;
    }

    private AppServer() throws IOException, JSONException, GeneralSecurityException {
        state = new JSONObject(new String(resource("seed.json"), UTF_8));
        for (JSONObject subject : each(state.getJSONArray("subjects")))
            for (JSONObject item : each(subject.getJSONArray("items")))
                for (JSONObject task : each(item.getJSONArray("tasks"))) {
                    tasks.put(id(task), task);
                    itemOf.put(id(task), item);
                    subjectOf.put(id(task), subject);
                    if (task.getBoolean("required")) order.add(task);
                }
        // Each bank holds [text, "option|option..", right answer, explanation, optional image]
        // templates, repeated in turn over count numbered questions from first.
        Map<Integer, StringJoiner> bankIds = new HashMap<>();
        JSONObject bank = state.getJSONObject("bank");
        for (Iterator<String> kemus = bank.keys(); kemus.hasNext(); ) {
            String kemu = kemus.next();
            JSONObject b = bank.getJSONObject(kemu);
            JSONArray templates = b.getJSONArray("templates");
            StringJoiner ids = new StringJoiner(",");
            for (int i = 0; i < b.getInt("count"); i++) {
                JSONArray q = templates.getJSONArray(i % templates.length());
                String[] options = q.getString(1).split("\\|");
                JSONArray answers = new JSONArray();
                for (int j = 0; j < options.length; j++) answers.put((char) ('A' + j) + "." + options[j]);
                String image = q.optString(4, "");
                if (!image.isEmpty()) (image.endsWith(".swf") ? animations : pictures).add(image);
                int id = b.getInt("first") + i;
                questions.put(id, new JSONObject().put("id", id).put("name", q.getString(0))
                        .put("answers", answers.toString()).put("rightAnswer", q.getString(2))
                        .put("answerType", options.length == 2 ? 1 : 0).put("imageurl", image)
                        .put("bestanswer", q.getString(3)));
                ids.add(String.valueOf(id));
            }
            bankIds.put(Integer.valueOf(kemu), ids);
        }
        // A set without its own questions (the 顺序练习 ones) takes its subject's whole bank.
        for (JSONObject set : each(state.getJSONArray("sets")))
            if (!set.has("questions")) set.put("questions", bankIds.get(set.getInt("kemuId")).toString());

        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(AppServer.class.getResourceAsStream("/appserver/appserver.p12"), "appserver".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "appserver".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        http = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(tls));
        http.createContext("/", this::handle);
        http.start();
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            if (!LocalDate.now().equals(day)) { // a new day: today's hours start from 0
                day = LocalDate.now();
                for (JSONObject s : each(state.getJSONArray("students"))) s.put("today", 0);
            }
            String path = ex.getRequestURI().getPath();
            String file = "GET".equals(ex.getRequestMethod()) ? file(path) : null;
            if (file != null) {
                String type = file.endsWith(".png") ? "image/png" : file.endsWith(".swf")
                        ? "application/x-shockwave-flash" : "application/vnd.android.package-archive";
                send(ex, 200, type, resource(file));
                return;
            }
            JSONObject reply;
            try {
                reply = api(path, form(ex));
            } catch (Refusal r) {
                reply = new JSONObject().put("status", r.status).put("code", r.code).put("message", r.getMessage());
            }
            int status = reply == null ? 404 : 200;
            if (reply == null) reply = new JSONObject().put("status", 404).put("code", 404).put("message", "没有这个接口：" + path);
            send(ex, status, "application/json; charset=UTF-8", reply.toString().getBytes(UTF_8));
        } catch (JSONException e) {
            send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private JSONObject api(String path, Map<String, String> f) throws JSONException {
        switch (path) {
            case "/studentApp/login": return ok(login(f.get("studentCard"), f.get("passWord")));
            case "/studentApp/changePsw": return ok(changePassword(f));
            case "/learnitemApp/itemtasklist": return ok(subjects());
            case "/learnitemApp/taskone": return ok(taskOne(task(num(f, "taskId"))));
            case "/progressApp/getProgress": return ok(progress(student(f)));
            case "/progressApp/getAllProgress": return ok(subjectProgress(student(f)));
            case "/taskInfo/studentTask": return ok(completedTasks(student(f)));
            case "/progressApp/save": return ok(save(student(f), num(f, "task_id"), num(f, "source_id")));
            case "/progressApp/check": return ok(check(student(f), num(f, "task_id")));
            case "/courseitemApp/typelist": return ok(sets());
            case "/courseitemApp/numquestion": return ok(exercises(f.get("questions")));
            case "/errorquestionApp/errorlist": return ok(exercises(join(student(f).getJSONArray("wrong"))));
            case "/errorquestionApp/addMistake": return ok(addMistake(student(f), question(num(f, "question_id"))));
            case "/errorquestionApp/shanchu": return ok(removeMistake(student(f), question(num(f, "question_id"))));
            case "/feedback/save":
                state.getJSONArray("feedback").put(new JSONObject().put("idCard", f.get("idCard"))
                        .put("contact", f.get("contact")).put("content", f.get("content"))
                        .put("time", LocalDateTime.now().toString()));
                return new JSONObject().put("status", 200).put("code", 0);
            case "/updateApp/get": return ok(state.getJSONObject("version"));
            default: return null;
        }
    }

    private JSONObject login(String card, String password) throws JSONException {
        JSONObject s = find("studentCard", card, "学员卡号不存在");
        if (!s.getString("password").equals(password)) throw new Refusal(401, 1002, "密码错误");
        JSONObject p = progress(s), student = new JSONObject();
        for (String k : new String[] {"userId", "idCard", "userName", "schoolName", "studentCard"}) student.put(k, s.get(k));
        for (String k : new String[] {"kemu_name", "complete_xueshi", "sum_xueshi", "today_xueshi", "todayWill_xueshi", "taskId"})
            student.put(k, p.get(k));
        return student.put("taskComplete_ids", join(s.getJSONArray("done")))
                .put("sourceComplete_ids", join(s.getJSONArray("learnt")));
    }

    private String changePassword(Map<String, String> f) throws JSONException {
        JSONObject s = student(f);
        String userId = f.get("userId"), one = f.get("newPswOne");
        if (userId != null && !userId.isEmpty() && !userId.equals(s.getString("userId")))
            throw new Refusal(404, 1001, "学员不存在");
        if (!s.getString("password").equals(f.get("oldPsw"))) throw new Refusal(401, 1002, "原密码错误");
        if (one == null || one.isEmpty()) throw new Refusal(400, 1003, "新密码不能为空");
        if (!one.equals(f.get("newPswTwo"))) throw new Refusal(400, 1004, "两次输入的新密码不一致");
        s.put("password", one);
        return "密码修改成功";
    }

    private JSONObject progress(JSONObject s) throws JSONException {
        JSONObject current = current(s);
        int today = s.getInt("today");
        return new JSONObject()
                .put("kemu_name", current == null ? JSONObject.NULL : subjectOf.get(id(current)).getString("name"))
                .put("itemId", current == null ? 0 : id(itemOf.get(id(current))))
                .put("taskId", current == null ? 0 : id(current))
                .put("completeSource", join(s.getJSONArray("learnt")))
                .put("today_xueshi", today).put("todayWill_xueshi", Math.max(0, DAILY_LIMIT - today))
                .put("sum_xueshi", xueshi(order, null)).put("complete_xueshi", xueshi(order, s.getJSONArray("done")))
                .put("flag", today >= DAILY_LIMIT ? 1 : 0);
    }

    /** Per theory subject; today's hours are traced back over the latest completed tasks. */
    private JSONArray subjectProgress(JSONObject s) throws JSONException {
        JSONArray list = new JSONArray(), done = s.getJSONArray("done");
        JSONObject current = current(s);
        Map<JSONObject, Integer> today = new HashMap<>();
        int left = s.getInt("today");
        for (int i = done.length() - 1; i >= 0 && left > 0; i--) {
            JSONObject t = task(done.getInt(i));
            int part = Math.min(left, t.getInt("xueshi"));
            today.merge(subjectOf.get(id(t)), part, Integer::sum);
            left -= part;
        }
        if (left > 0 && current != null) today.merge(subjectOf.get(id(current)), left, Integer::sum);
        for (JSONObject subject : each(state.getJSONArray("subjects"))) {
            List<JSONObject> required = new ArrayList<>();
            JSONObject next = null;
            for (JSONObject t : order)
                if (subjectOf.get(id(t)) == subject) {
                    required.add(t);
                    if (next == null && !has(done, id(t))) next = t;
                }
            if (required.isEmpty()) continue;
            list.put(new JSONObject().put("kemu_name", subject.getString("name")).put("kemu_id", id(subject))
                    .put("xueshi_sum", xueshi(required, null)).put("xueshi_study", xueshi(required, done))
                    .put("xueshi_today", today.getOrDefault(subject, 0))
                    .put("item_id", next == null ? 0 : id(itemOf.get(id(next))))
                    .put("task_id", next == null ? 0 : id(next)));
        }
        return list;
    }

    private JSONArray completedTasks(JSONObject s) throws JSONException {
        Map<Integer, StringJoiner> byItem = new LinkedHashMap<>();
        for (JSONObject t : order)
            if (has(s.getJSONArray("done"), id(t)))
                byItem.computeIfAbsent(id(itemOf.get(id(t))), k -> new StringJoiner(",")).add(String.valueOf(id(t)));
        JSONArray list = new JSONArray();
        for (Map.Entry<Integer, StringJoiner> e : byItem.entrySet())
            list.put(new JSONObject().put("itemid", e.getKey()).put("taskid", e.getValue().toString()));
        return list;
    }

    private JSONObject save(JSONObject s, int taskId, int sourceId) throws JSONException {
        JSONObject task = requireCurrent(s, taskId);
        boolean inTask = false;
        for (JSONObject r : each(task.getJSONArray("sources"))) inTask |= id(r) == sourceId;
        if (!inTask) throw new Refusal(404, 2003, "该资源不属于当前学习任务");
        if (!has(s.getJSONArray("learnt"), sourceId)) s.getJSONArray("learnt").put(sourceId);
        return progress(s);
    }

    private JSONObject check(JSONObject s, int taskId) throws JSONException {
        JSONObject task = requireCurrent(s, taskId);
        int left = 0;
        for (JSONObject r : each(task.getJSONArray("sources")))
            if (!has(s.getJSONArray("learnt"), id(r))) left++;
        if (left > 0) throw new Refusal(409, 2004, "还有" + left + "个学习资源未学完");
        s.getJSONArray("done").put(taskId);
        s.put("learnt", new JSONArray());
        s.put("today", Math.min(DAILY_LIMIT, s.getInt("today") + task.getInt("xueshi")));
        return progress(s);
    }

    private JSONObject subjects() throws JSONException {
        JSONObject all = new JSONObject();
        for (JSONObject subject : each(state.getJSONArray("subjects"))) {
            JSONArray items = new JSONArray();
            for (JSONObject item : each(subject.getJSONArray("items"))) {
                JSONArray required = new JSONArray(), optional = new JSONArray();
                for (JSONObject t : each(item.getJSONArray("tasks")))
                    (t.getBoolean("required") ? required : optional).put(learnTask(t).put("sourceList", new JSONArray()));
                items.put(new JSONObject().put("id", id(item)).put("name", item.getString("name"))
                        .put("kemu_id", id(subject)).put("kemu_name", subject.getString("name"))
                        .put("learntaskListAppRequire", required).put("learntaskListAppNotRequire", optional));
            }
            all.put("kemu_" + id(subject), new JSONObject().put("id", id(subject))
                    .put("name", subject.getString("name")).put("learnItemList", items));
        }
        return all;
    }

    private JSONObject taskOne(JSONObject task) throws JSONException {
        JSONObject sources = new JSONObject().put("video", new JSONArray()).put("article", new JSONArray())
                .put("other", new JSONArray());
        for (JSONObject r : each(task.getJSONArray("sources"))) {
            String type = r.getString("type"), content = r.getString("content");
            int seconds = (content.length() * 150 + 999) / 1000;
            sources.getJSONArray(type.equals("VIDEO") ? "video" : type.equals("ARTICLE") ? "article" : "other")
                    .put(new JSONObject().put("id", id(r)).put("name", r.getString("name")).put("type", type)
                            .put("sourceTime", r.optString("sourceTime",
                                    String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)))
                            .put("url", type.equals("VIDEO") ? HOST + "/assets/video/" + id(r) + ".mp4" : "")
                            .put("content", content).put("status", 0));
        }
        return new JSONObject().put("learnTask", learnTask(task)).put("taskSource", sources);
    }

    private JSONObject learnTask(JSONObject t) throws JSONException {
        return new JSONObject().put("id", id(t)).put("name", t.getString("name")).put("xueshi", t.getInt("xueshi"))
                .put("goal", t.getString("goal")).put("itemId", id(itemOf.get(id(t))));
    }

    private JSONArray sets() throws JSONException {
        Map<Integer, String> names = new HashMap<>();
        for (JSONObject subject : each(state.getJSONArray("subjects"))) names.put(id(subject), subject.getString("name"));
        JSONArray list = new JSONArray();
        for (JSONObject set : each(state.getJSONArray("sets")))
            list.put(new JSONObject().put("id", id(set)).put("name", set.getString("name"))
                    .put("questions", set.getString("questions")).put("courseType", set.getString("courseType"))
                    .put("kemuId", set.getInt("kemuId")).put("kemnName", names.get(set.getInt("kemuId"))));
        return list;
    }

    private JSONArray exercises(String ids) throws JSONException {
        JSONArray list = new JSONArray();
        if (ids == null || ids.isBlank()) return list;
        for (String id : ids.split(",")) list.put(question(parse(id.trim(), "questions")));
        return list;
    }

    private int addMistake(JSONObject s, JSONObject question) throws JSONException {
        JSONArray wrong = s.getJSONArray("wrong");
        if (!has(wrong, id(question))) wrong.put(id(question));
        return wrong.length();
    }

    private int removeMistake(JSONObject s, JSONObject question) throws JSONException {
        JSONArray wrong = s.getJSONArray("wrong");
        for (int i = wrong.length() - 1; i >= 0; i--) if (wrong.getInt(i) == id(question)) wrong.remove(i);
        return wrong.length();
    }

    private JSONObject current(JSONObject s) throws JSONException {
        for (JSONObject t : order) if (!has(s.getJSONArray("done"), id(t))) return t;
        return null;
    }

    private JSONObject requireCurrent(JSONObject s, int taskId) throws JSONException {
        JSONObject task = task(taskId), current = current(s);
        if (current != task) throw new Refusal(409, 2002, "该任务不是当前学习的任务");
        return task;
    }

    private JSONObject task(int id) {
        JSONObject t = tasks.get(id);
        if (t == null) throw new Refusal(404, 2001, "学习任务不存在");
        return t;
    }

    private JSONObject question(int id) {
        JSONObject q = questions.get(id);
        if (q == null) throw new Refusal(404, 3001, "试题不存在：" + id);
        return q;
    }

    private JSONObject student(Map<String, String> f) throws JSONException {
        return find("idCard", f.get("idCard"), "学员不存在");
    }

    private JSONObject find(String key, String value, String message) throws JSONException {
        for (JSONObject s : each(state.getJSONArray("students"))) if (s.getString(key).equals(value)) return s;
        throw new Refusal(404, 1001, message);
    }

    private String file(String path) throws JSONException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        switch (path.substring(0, path.lastIndexOf('/') + 1)) {
            case "/assets/s600/": case "/assets/s240/": return pictures.contains(name) ? "placeholder.png" : null;
            case "/assets/swf/": return animations.contains(name) ? "placeholder.swf" : null;
            case "/download/": return state.getJSONObject("version").getString("downUrl").equals(HOST + path) ? name : null;
            default: return null;
        }
    }

    private static int xueshi(List<JSONObject> tasks, JSONArray onlyDone) throws JSONException {
        int sum = 0;
        for (JSONObject t : tasks) if (onlyDone == null || has(onlyDone, id(t))) sum += t.getInt("xueshi");
        return sum;
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("status", 200).put("data", data);
    }

    private static int num(Map<String, String> f, String key) {
        return parse(f.get(key), key);
    }

    private static int parse(String value, String key) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new Refusal(400, 1000, "参数错误：" + key);
        }
    }

    private static int id(JSONObject o) throws JSONException {
        return o.getInt("id");
    }

    private static boolean has(JSONArray a, int value) throws JSONException {
        for (int i = 0; i < a.length(); i++) if (a.getInt(i) == value) return true;
        return false;
    }

    private static String join(JSONArray a) throws JSONException {
        StringJoiner j = new StringJoiner(",");
        for (int i = 0; i < a.length(); i++) j.add(a.getString(i));
        return j.toString();
    }

    private static List<JSONObject> each(JSONArray a) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) list.add(a.getJSONObject(i));
        return list;
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> f = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        String raw = new String(ex.getRequestBody().readAllBytes(), UTF_8) + "&" + (query == null ? "" : query);
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) f.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return f;
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = AppServer.class.getResourceAsStream("/appserver/" + name)) {
            if (in == null) throw new IOException("missing /appserver/" + name);
            return in.readAllBytes();
        }
    }

    private void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, chunked ? 0 : body.length);
        ex.getResponseBody().write(body);
    }
}
