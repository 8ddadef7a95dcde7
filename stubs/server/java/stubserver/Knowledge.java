/*
 * Stand-in for the app's API server, for running and testing the app on this machine.
 * Knowledge: subjects and question types, the question bank, text books with their chapters,
 * lessons with videos (and their comments), special topics and the membership pass counts.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Knowledge {
    private final Store st;

    private Knowledge(Store st) {
        this.st = st;
    }

    static void register(StubServer s, Store st) {
        Knowledge k = new Knowledge(st);
        s.on("student/subject", "subjectstable", k::subjects);
        s.on("student/yj_questions", "get_question_types", r -> J.ok("data", st.arr("question_types")));
        s.on("student/yj_questions/choice", "m_getmany", k::manyQuestions);
        s.on("student/yj_questions/*", "get_questions_with_same_kp", k::similarQuestions);
        s.on("student/yj_lessons", "getpklessons", k::knowledgePointLessons);
        s.on("student/vgsv", "get_svgv", k::bookTree);
        s.on("student/vgsv", "list", k::bookLists);
        s.on("student/vgsv", "getbookunit", k::bookUnits);
        s.on("student/product_yjmemeber", "m_getbootunit_lesson", k::unitLesson);
        s.on("student/mobile/product_yjmemeber", "get_level_unit_pass_count", k::passCount);
        s.on("student/mobile/product_yjmemeber", "save_my_yijiao_lesson_question_num", k::saveUnitPractice);
        String l = "student/mobile/lesson";
        s.on(l, "get_max_watchcount_shared_lesson", k::topTeachers);
        s.on(l, "search_shared_lesson", k::searchLessons);
        s.on(l, "m_preview", k::lessonDetail);
        s.on(l, "getlessoncomment", r -> News.commentPage(st, r, "lesson"));
        s.on(l, "setcomment", r -> News.setComment(st, r, "lesson"));
        s.on(l, "modifycomment", r -> News.modifyComment(st, r));
        String t = "student/mobile/yj_special_topic";
        s.on(t, "get_topic_structs", k::topicStructs);
        s.on(t, "get", k::topicDetail);
        s.on(t, "search", k::topicQuestions);
        s.on(t, "set_topic_video_view_num", k::topicVideoView);
    }

    private JsonObject subjects(Req r) {
        JsonObject map = new JsonObject();
        for (JsonObject s : st.all("subjects")) {
            JsonObject o = J.pick(s, "id", "name", "avatar", "is_on");
            o.addProperty("hasnew", 0);
            map.add(String.valueOf(J.l(s, "id")), o);
        }
        return J.ok("subjects", map);
    }

    // ---- question bank ----

    private JsonObject manyQuestions(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : J.parse(r.s("qidlist", "[]")).getAsJsonArray()) {
            JsonObject q = st.byId("questions", e.getAsLong());
            if (q == null || !Questions.isChoice(q)) continue;
            JsonObject o = J.pick(q, "id", "content", "explanation", "level", "name", "subjectid", "videourl", "choicecount");
            o.addProperty("answer", Questions.answerString(q));
            o.addProperty("blankcount", 0);
            o.addProperty("teachervisible", true);
            list.add(o);
        }
        return J.ok("questionlist", list, "canview", st.couldview(r.sid(), r.l("subjectid", 0)) == 1);
    }

    /** Questions of the same type sharing a knowledge point with qid. */
    private JsonObject similarQuestions(Req r) {
        JsonObject q = st.byId("questions", r.l("qid", 0));
        if (q == null) return J.err(1, "题目不存在");
        String type = r.path.substring(r.path.lastIndexOf('/') + 1);
        List<String> kps = Questions.kps(q);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject other : st.all("questions")) {
            if (J.l(other, "id") == J.l(q, "id") || !type.equals(J.s(other, "type"))) continue;
            for (String kp : Questions.kps(other)) {
                if (kps.contains(kp)) {
                    list.add(Questions.item(other));
                    break;
                }
            }
        }
        long subject = J.l(q, "subjectid");
        return J.ok("questionlist", list, "couldtry", st.couldtry(r.sid(), subject), "couldview", st.couldview(r.sid(), subject));
    }

    private JsonObject knowledgePointLessons(Req r) {
        String kp = r.s("kpid", "");
        long subject = r.l("subjectid", 0);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject lesson : st.all("lessons")) {
            if (!Questions.kps(lesson).contains(kp)) continue;
            list.add(J.o("id", J.l(lesson, "id"), "knowledgedesc", J.s(lesson, "knowledgedesc"),
                    "name", J.s(lesson, "name"), "videoobjlist", J.GSON.toJson(J.a(lesson, "videos"))));
        }
        return J.ok("lessons", list, "couldtry", st.couldtry(r.sid(), subject), "couldview", st.couldview(r.sid(), subject));
    }

    // ---- text books ----

    private JsonObject bookTree(Req r) {
        Map<Long, JsonObject> subjects = new LinkedHashMap<>();
        for (JsonObject b : st.all("books")) {
            long sid = J.l(b, "subjectid");
            JsonObject subject = subjects.computeIfAbsent(sid, k -> J.o("subject_id", sid,
                    "subject_name", st.subjectName(sid), "subject_status", true, "ver_list", new JsonArray()));
            JsonObject ver = child(J.a(subject, "ver_list"), "ver_id", J.l(b, "verid"),
                    J.o("ver_id", J.l(b, "verid"), "ver_name", J.s(b, "ver_name"), "grade_list", new JsonArray()));
            JsonObject grade = child(J.a(ver, "grade_list"), "grade_id", J.l(b, "gradeid"),
                    J.o("grade_id", J.l(b, "gradeid"), "grade_name", J.s(b, "grade_name"), "vol_list", new JsonArray()));
            J.a(grade, "vol_list").add(J.o("vol_id", J.l(b, "volid"), "vol_name", J.s(b, "vol_name")));
        }
        return J.ok("list", new ArrayList<>(subjects.values()));
    }

    private static JsonObject child(JsonArray list, String key, long id, JsonObject fresh) {
        for (JsonObject o : J.list(list)) if (J.l(o, key) == id) return o;
        list.add(fresh);
        return fresh;
    }

    private JsonObject bookLists(Req r) {
        Map<String, Map<String, String>> lists = new LinkedHashMap<>();
        String[][] keys = {{"grade_list", "gradeid", "grade_name"}, {"subject_list", "subjectid", null},
                {"version_list", "verid", "ver_name"}, {"vol_list", "volid", "vol_name"}};
        for (String[] k : keys) lists.put(k[0], new LinkedHashMap<>());
        for (JsonObject b : st.all("books")) {
            for (String[] k : keys) {
                String name = k[2] == null ? st.subjectName(J.l(b, k[1])) : J.s(b, k[2]);
                lists.get(k[0]).put(J.s(b, k[1]), name);
            }
        }
        JsonObject o = J.ok();
        for (Map.Entry<String, Map<String, String>> e : lists.entrySet()) {
            JsonArray pairs = new JsonArray();
            for (Map.Entry<String, String> p : e.getValue().entrySet()) {
                JsonArray pair = new JsonArray();
                pair.add(p.getKey());
                pair.add(p.getValue());
                pairs.add(pair);
            }
            o.add(e.getKey(), pairs);
        }
        return o;
    }

    private JsonObject book(long subjectId, long gradeId, long verId, long volId) {
        for (JsonObject b : st.all("books")) {
            if (J.l(b, "subjectid") == subjectId && J.l(b, "gradeid") == gradeId && J.l(b, "verid") == verId
                    && J.l(b, "volid") == volId) return b;
        }
        return null;
    }

    /**
     * The chapter tree: the book itself (parent "#") and its units; count = students who passed a
     * level of the unit, level = the highest level the student passed there (the unit's stars).
     */
    private JsonObject bookUnits(Req r) {
        JsonObject b = book(r.l("subjectid", 0), r.l("gradeid", 0), r.l("verid", 0), r.l("volid", 0));
        if (b == null) return J.err(1, "没有找到这本教材");
        JsonArray content = new JsonArray();
        String root = "book" + J.l(b, "id");
        content.add(J.o("id", root, "text", J.s(b, "ver_name") + J.s(b, "grade_name") + J.s(b, "vol_name"),
                "parent", "#", "level", 0, "count", 0));
        for (JsonObject u : J.list(J.a(b, "units"))) {
            JsonObject o = u.deepCopy();
            if ("#".equals(J.s(u, "parent"))) o.addProperty("parent", root);
            List<Integer> passed = new ArrayList<>();
            int stars = 0;
            for (JsonObject p : st.all("unit_practice")) {
                if (!J.s(u, "id").equals(J.s(p, "unit")) || J.l(p, "subject_id") != J.l(b, "subjectid")
                        || J.i(p, "all_correct") != 1) continue;
                if (!passed.contains(J.i(p, "student_id"))) passed.add(J.i(p, "student_id"));
                if (J.i(p, "student_id") == r.sid()) stars = Math.max(stars, J.i(p, "level"));
            }
            o.addProperty("count", passed.size());
            o.addProperty("level", stars);
            content.add(o);
        }
        return J.ok("id", J.l(b, "id"), "content", content);
    }

    /** Chapter tags of a lesson from the book unit it belongs to. */
    private JsonArray tags(JsonObject lesson, boolean names) {
        JsonArray r = new JsonArray();
        JsonObject unit = J.obj(lesson, "unit");
        if (unit == null) return r;
        JsonObject b = book(J.l(lesson, "subjectid"), J.l(unit, "gradeid"), J.l(unit, "verid"), J.l(unit, "volid"));
        if (b == null) return r;
        List<String> path = new ArrayList<>();
        String id = J.s(unit, "unitid");
        while (id != null && !"#".equals(id)) {
            JsonObject node = null;
            for (JsonObject u : J.list(J.a(b, "units"))) if (id.equals(J.s(u, "id"))) node = u;
            if (node == null) break;
            path.add(0, J.s(node, "text"));
            id = J.s(node, "parent");
        }
        JsonArray strings = new JsonArray();
        strings.add(String.join(">>", path));
        JsonObject tag = J.o("ver_name", J.s(b, "ver_name"), "grade_name", J.s(b, "grade_name"),
                "vol_name", J.s(b, "vol_name"), "sgttag_string", strings);
        if (!names) {
            tag.addProperty("id", J.l(b, "id"));
            tag.addProperty("subjectid", J.l(b, "subjectid"));
            tag.addProperty("textbookverid", J.l(b, "verid"));
            tag.addProperty("textbookvolid", J.l(b, "volid"));
            tag.addProperty("textbookid", J.l(b, "id"));
            tag.addProperty("gradeid", J.l(b, "gradeid"));
            tag.addProperty("textbookunitid", J.s(unit, "unitid"));
            tag.addProperty("show_flag", 1);
        }
        r.add(tag);
        return r;
    }

    /** A lesson in the app's lesson form (YjLessonDetailInfo). */
    static JsonObject lessonObject(Store st, Req r, JsonObject lesson) {
        Knowledge k = new Knowledge(st);
        JsonArray group = new JsonArray();
        for (JsonElement e : J.a(lesson, "questions")) {
            JsonObject q = st.byId("questions", e.getAsLong());
            group.add(J.o("id", J.l(q, "id"), "level", J.i(q, "level")));
        }
        JsonArray first = new JsonArray();
        first.add("choice");
        first.add(group);
        JsonArray questionList = new JsonArray();
        questionList.add(first);
        long subject = J.l(lesson, "subjectid");
        return J.o("name", J.s(lesson, "name"), "videoobjlist", J.GSON.toJson(J.a(lesson, "videos")),
                "level_list", J.a(lesson, "level_list"), "sgttaglist_name", k.tags(lesson, true),
                "sgttaglist", k.tags(lesson, false), "desc", J.s(lesson, "desc"), "quiztype", J.i(lesson, "quiztype"),
                "create_time", J.s(lesson, "create_time"), "showview", 1, "lessontype", J.i(lesson, "lessontype"),
                "subjectid", subject, "knowledgedesc", J.s(lesson, "knowledgedesc"),
                "quizcontent", J.GSON.toJson(J.o("questionList", questionList)),
                "couldview", st.couldview(r.sid(), subject), "couldtry", st.couldtry(r.sid(), subject));
    }

    /** The lesson of a book unit; showview 0 when the unit has none. */
    private JsonObject unitLesson(Req r) {
        for (JsonObject lesson : st.all("lessons")) {
            JsonObject unit = J.obj(lesson, "unit");
            if (unit == null || J.l(lesson, "subjectid") != r.l("subjectid", 0)) continue;
            if (J.l(unit, "gradeid") == r.l("gradeid", 0) && J.l(unit, "verid") == r.l("textbookverid", 0)
                    && J.l(unit, "volid") == r.l("textbookvolid", 0) && J.s(unit, "unitid").equals(r.s("textbookunitid"))) {
                JsonObject o = lessonObject(st, r, lesson);
                o.addProperty("retcode", 0);
                o.addProperty("msg", "");
                return o;
            }
        }
        return J.ok("showview", 0);
    }

    private JsonObject passCount(Req r) {
        List<Integer> passed = new ArrayList<>();
        for (JsonObject p : st.all("unit_practice")) {
            if (J.s(p, "unit").equals(r.s("unit", "")) && J.i(p, "level") == r.i("level", 0) && J.i(p, "all_correct") == 1
                    && !passed.contains(J.i(p, "student_id"))) passed.add(J.i(p, "student_id"));
        }
        return J.ok("pass_count", passed.size());
    }

    private JsonObject saveUnitPractice(Req r) {
        st.arr("unit_practice").add(J.o("student_id", r.sid(), "subject_id", r.l("subject_id", 0),
                "question_num", r.i("question_num", 0), "unit", r.s("unit", ""), "level", r.i("level", 0),
                "all_correct", r.i("all_correct", 0), "createtime", J.now()));
        return J.ok();
    }

    // ---- shared lessons ----

    private List<JsonObject> sharedLessons() {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject lesson : st.all("lessons")) if (J.has(lesson, "teacher_id")) r.add(lesson);
        return r;
    }

    private JsonObject topTeachers(Req r) {
        long subject = r.l("subject_id", 0);
        Map<Long, Integer> watch = new LinkedHashMap<>();
        for (JsonObject lesson : sharedLessons()) {
            if (subject != 0 && J.l(lesson, "subjectid") != subject) continue;
            long t = J.l(lesson, "teacher_id");
            watch.put(t, watch.getOrDefault(t, 0) + ("usedcount".equals(r.s("order_type"))
                    ? J.i(lesson, "usedcount") : J.i(lesson, "watchcount")));
        }
        List<JsonObject> teachers = new ArrayList<>();
        for (Map.Entry<Long, Integer> e : watch.entrySet()) {
            JsonObject t = st.byId("teachers", e.getKey());
            JsonObject c = st.byId("classes", J.a(t, "classes").size() > 0 ? J.a(t, "classes").get(0).getAsLong() : 0);
            teachers.add(J.o("avatar_url", J.s(t, "avatar_url"), "realname", J.s(t, "realname"),
                    "schoolname", J.s(c, "schoolname"), "subject_id", J.l(t, "subject_id"),
                    "subject_name", st.subjectName(J.l(t, "subject_id")), "user_id", J.l(t, "user_id"),
                    "watch_count", e.getValue()));
        }
        teachers.sort((a, b) -> J.i(b, "watch_count") - J.i(a, "watch_count"));
        int max = r.i("max_num", teachers.size());
        return J.ok("teachers", teachers.subList(0, Math.min(max, teachers.size())));
    }

    private static boolean inList(String jsonList, String value) {
        if (jsonList == null || jsonList.isEmpty()) return true;
        for (JsonElement e : J.parse(jsonList).getAsJsonArray()) if (e.getAsString().equals(value)) return true;
        return false;
    }

    private JsonObject searchLessons(Req r) {
        String type = r.s("search_type", "");
        String key = r.s("search_key", "");
        JsonObject myClass = st.classOf(r.me);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject lesson : sharedLessons()) {
            JsonObject t = st.byId("teachers", J.l(lesson, "teacher_id"));
            JsonObject unit = J.obj(lesson, "unit");
            if (r.params.containsKey("subjectid") && J.l(lesson, "subjectid") != r.l("subjectid", 0)) continue;
            if ("teacher_uid".equals(type) && J.l(t, "user_id") != r.l("teacher_uid", 0)) continue;
            if ("teacher".equals(type) && !J.s(t, "realname").contains(key)) continue;
            if ("search_key".equals(type) && !(J.s(lesson, "name").contains(key) || J.s(lesson, "knowledgedesc").contains(key))) continue;
            if ("my_school".equals(type) && (myClass == null || !J.a(t, "classes").contains(J.tree(J.l(myClass, "id"))))) continue;
            if (unit == null && (r.params.containsKey("textbookverid") || r.params.containsKey("gradeid")
                    || r.params.containsKey("textbookvolid") || r.params.containsKey("textbookunitid"))) continue;
            if (unit != null && !(inList(r.s("textbookverid"), J.s(unit, "verid")) && inList(r.s("textbookvolid"), J.s(unit, "volid"))
                    && inList(r.s("gradeid"), J.s(unit, "gradeid")) && inList(r.s("textbookunitid"), J.s(unit, "unitid")))) continue;
            found.add(lesson);
        }
        String order = r.s("order_type", "watchcount");
        if ("create_time".equals(order)) found.sort((a, b) -> J.s(b, "create_time").compareTo(J.s(a, "create_time")));
        else found.sort((a, b) -> J.i(b, order) - J.i(a, order));
        int count = r.i("count", Tasks.PAGE);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject lesson : J.page(found, r.i("page", 1), 1, count)) {
            JsonObject t = st.byId("teachers", J.l(lesson, "teacher_id"));
            JsonObject c = st.byId("classes", J.a(t, "classes").size() > 0 ? J.a(t, "classes").get(0).getAsLong() : 0);
            list.add(J.o("authorid", J.l(t, "user_id"), "authortype", 1, "create_time", J.s(lesson, "create_time"),
                    "id", J.l(lesson, "id"), "subjectId", J.l(lesson, "subjectid"), "name", J.s(lesson, "name"),
                    "sharedstatus", J.i(lesson, "sharedstatus"), "school_name", J.s(c, "schoolname"),
                    "teacher_name", J.s(t, "realname"), "verifydesc", "", "watchcount", J.i(lesson, "watchcount"),
                    "usedcount", J.i(lesson, "usedcount")));
        }
        return J.ok("lesson_count", found.size(), "lesson_page_count", (found.size() + count - 1) / count, "lesson_list", list);
    }

    private JsonObject lessonDetail(Req r) {
        JsonObject lesson = st.byId("lessons", r.l("id", 0));
        if (lesson == null) return J.err(1, "课程不存在");
        JsonObject questions = new JsonObject();
        for (JsonElement e : J.a(lesson, "questions")) {
            JsonObject q = st.byId("questions", e.getAsLong());
            String type = J.s(q, "type");
            if (!questions.has(type)) questions.add(type, J.o("questionlist", new JsonArray()));
            J.a(questions.getAsJsonObject(type), "questionlist").add(Questions.item(q));
        }
        long subject = J.l(lesson, "subjectid");
        return J.ok("lessonobj", lessonObject(st, r, lesson), "questions", questions,
                "couldtry", st.couldtry(r.sid(), subject), "couldview", st.couldview(r.sid(), subject));
    }

    // ---- special topics ----

    private JsonObject topicStructs(Req r) {
        JsonObject topics = null;
        for (JsonObject t : st.all("topic_structs")) if (J.l(t, "subject_id") == r.l("subject_id", 0)) topics = t;
        return J.ok("content", topics == null ? new JsonArray() : J.a(topics, "content"));
    }

    private JsonObject topicDetail(Req r) {
        JsonObject topic = st.find("topics", "tag", r.s("topic_structs_tag", ""));
        long subject = r.l("subject_id", 0);
        JsonObject auth = J.o("couldview", st.couldview(r.sid(), subject), "couldtry", st.couldtry(r.sid(), subject));
        if (topic == null) {
            return J.ok("data", J.o("knowledgelist", "[]", "videoobjlist", "[]", "questionlist", "[]"), "user_auth", auth);
        }
        return J.ok("data", J.o("id", J.l(topic, "id"), "knowledgelist", J.GSON.toJson(J.a(topic, "knowledge")),
                "questionlist", J.GSON.toJson(J.a(topic, "questions")), "subject__name", st.subjectName(subject),
                "topic_name", J.s(topic, "name"), "videoobjlist", J.GSON.toJson(J.a(topic, "videos"))), "user_auth", auth);
    }

    /** Rows [id, name, content, level, subjectid, kps, {type}, create_time, {answer...}] of a topic. */
    private JsonObject topicQuestions(Req r) {
        JsonObject topic = st.byId("topics", r.l("topic_id", 0));
        if (topic == null) return J.err(1, "专题不存在");
        long lastId = r.l("lastid", 0);
        List<JsonArray> rows = new ArrayList<>();
        for (JsonElement e : J.a(topic, "questions")) {
            JsonObject q = st.byId("questions", e.getAsLong());
            if (lastId > 0 && J.l(q, "id") <= lastId) continue;
            JsonArray row = new JsonArray();
            row.add(J.l(q, "id"));
            row.add(J.s(q, "name") == null ? "" : J.s(q, "name"));
            row.add(J.s(q, "content"));
            row.add(J.i(q, "level"));
            row.add(J.l(q, "subjectid"));
            row.add(J.a(q, "kps"));
            row.add(J.o("type", J.s(q, "type")));
            row.add(J.s(topic, "create_time") == null ? "" : J.s(topic, "create_time"));
            row.add(J.o("answer", Questions.itemAnswer(q), "listenurl", J.s(q, "listenurl") == null ? "" : J.s(q, "listenurl"),
                    "videourl", J.s(q, "videourl") == null ? "" : J.s(q, "videourl"),
                    "explanation", J.s(q, "explanation") == null ? "" : J.s(q, "explanation"),
                    "choicecount", J.i(q, "choicecount")));
            rows.add(row);
        }
        return J.ok("retlist", rows);
    }

    private JsonObject topicVideoView(Req r) {
        JsonObject topic = st.byId("topics", r.l("topic_id", 0));
        if (topic == null) return J.err(1, "专题不存在");
        for (JsonObject video : J.list(J.a(topic, "videos"))) {
            if (J.s(video, "title").equals(r.s("video_text"))) video.addProperty("view_count", J.i(video, "view_count") + 1);
        }
        st.arr("video_views").add(J.o("student_id", r.sid(), "video_type", "topic", "topic_id", J.l(topic, "id"),
                "video_text", r.s("video_text"), "createtime", J.now()));
        return J.ok();
    }
}
