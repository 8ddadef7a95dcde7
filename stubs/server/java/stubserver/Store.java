/*
 * Stand-in for the app's API server, for running and testing the app on this machine.
 * The server's state: the collections of seed.json, kept in memory and changed by the requests,
 * plus sessions, SMS codes and read marks.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

final class Store {
    final JsonObject data;
    final Map<String, Integer> sessions = new HashMap<>();
    /** SMS codes by phone number (or by the user name they were asked for). */
    final Map<String, String> smsCodes = new HashMap<>();
    /** Read marks, "kind:id:studentId". */
    final Set<String> read = new HashSet<>();
    private final Random random = new Random();

    Store(InputStream seed) {
        data = J.parse(readAll(seed)).getAsJsonObject();
        for (JsonObject s : all("students")) ensureTracks(s);
    }

    /** Gives the student a task track for every task of the student's class that has none yet. */
    void ensureTracks(JsonObject student) {
        JsonArray tracks = arr("tracks");
        for (JsonObject task : all("tasks")) {
            if (J.l(task, "classid") != J.l(student, "classid") || J.l(student, "classid") == 0) continue;
            boolean has = false;
            for (JsonObject tr : J.list(tracks)) {
                has |= J.l(tr, "task_id") == J.l(task, "id") && J.l(tr, "student_id") == J.l(student, "id");
            }
            if (!has) {
                tracks.add(J.o("id", tracks.size() + 1, "task_id", J.l(task, "id"), "student_id", J.i(student, "id"),
                        "finished", 0, "notified", false));
            }
        }
    }

    private static String readAll(InputStream in) {
        StringBuilder sb = new StringBuilder();
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            char[] buf = new char[8192];
            for (int n; (n = r.read(buf)) > 0; ) sb.append(buf, 0, n);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return sb.toString();
    }

    JsonArray arr(String name) {
        if (!data.has(name)) data.add(name, new JsonArray());
        return data.getAsJsonArray(name);
    }

    List<JsonObject> all(String name) {
        return J.list(arr(name));
    }

    JsonObject find(String name, String field, Object value) {
        for (JsonElement e : arr(name)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(String.valueOf(value))) {
                return o;
            }
        }
        return null;
    }

    JsonObject byId(String name, long id) {
        return find(name, "id", id);
    }

    long nextId(String name) {
        long max = 0;
        for (JsonObject o : all(name)) max = Math.max(max, J.l(o, "id"));
        return max + 1;
    }

    String newSession(JsonObject student) {
        String id = UUID.randomUUID().toString().replace("-", "");
        sessions.put(id, J.i(student, "id"));
        return id;
    }

    JsonObject student(String session) {
        Integer id = session == null ? null : sessions.get(session);
        return id == null ? null : byId("students", id);
    }

    String newSmsCode(String key) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(key, code);
        System.out.println("[stubserver] SMS code for " + key + ": " + code);
        return code;
    }

    JsonObject classOf(JsonObject student) {
        return byId("classes", J.l(student, "classid"));
    }

    List<JsonObject> classmates(JsonObject student) {
        List<JsonObject> r = new ArrayList<>();
        long classid = J.l(student, "classid");
        for (JsonObject s : all("students")) {
            if (classid > 0 ? J.l(s, "classid") == classid : J.l(s, "id") == J.l(student, "id")) r.add(s);
        }
        return r;
    }

    List<JsonObject> assignedStudents(JsonObject task) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject s : all("students")) {
            if (J.l(s, "classid") == J.l(task, "classid")) r.add(s);
        }
        return r;
    }

    String subjectName(long id) {
        JsonObject s = byId("subjects", id);
        return s == null ? "" : J.s(s, "name");
    }

    String kpName(String id) {
        JsonObject kp = find("knowledge_points", "id", id);
        return kp == null ? id : J.s(kp, "name");
    }

    JsonObject teacherByUser(long userId) {
        return find("teachers", "user_id", userId);
    }

    boolean isRead(String kind, long id, int sid) {
        return read.contains(kind + ":" + id + ":" + sid);
    }

    void markRead(String kind, long id, int sid) {
        read.add(kind + ":" + id + ":" + sid);
    }

    /** Active memberships of a student in a subject (end date not passed). */
    List<JsonObject> memberships(int sid, long subjectId) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject m : all("memberships")) {
            if (J.i(m, "student_id") == sid && J.l(m, "subject_id") == subjectId
                    && J.s(m, "effectiveenddate").compareTo(J.today()) >= 0) {
                r.add(m);
            }
        }
        return r;
    }

    /** 1 when the student may see answers and explanations of the subject (a member). */
    int couldview(int sid, long subjectId) {
        return memberships(sid, subjectId).isEmpty() ? 0 : 1;
    }

    /** 1 while the student has not used the free trial of the subject. */
    int couldtry(int sid, long subjectId) {
        for (JsonObject m : all("memberships")) {
            if (J.i(m, "student_id") == sid && J.l(m, "subject_id") == subjectId && J.i(m, "purchasetype") == 2) return 0;
        }
        return 1;
    }

    /** Notices addressed to a student: to everyone, to the class or to the student. */
    List<JsonObject> noticesFor(JsonObject student) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject n : all("notices")) {
            boolean toClass = J.a(n, "classes").contains(J.tree(J.l(student, "classid")));
            boolean toStudent = J.a(n, "students").contains(J.tree(J.l(student, "id")));
            boolean toAll = !J.has(n, "classes") && !J.has(n, "students");
            if (toAll || toClass || toStudent) r.add(n);
        }
        r.sort((x, y) -> Long.compare(J.l(y, "id"), J.l(x, "id")));
        return r;
    }
}
