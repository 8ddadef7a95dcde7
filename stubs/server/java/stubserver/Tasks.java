/*
 * Stand-in for the app's API server, for running and testing the app on this machine.
 * Tasks: lists, details, submitting and marking answers, results, wrong questions and the
 * statistics computed from them (student/tasks, student/mobile/tasks, student/stats,
 * student/statistic, paperwork).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Tasks {
    static final int PAGE = 10;

    private final Store st;
    /** Where the answer-sheet photos were uploaded to; null while seed submissions are replayed. */
    private final Uploads uploads;

    private Tasks(Store st, Uploads uploads) {
        this.st = st;
        this.uploads = uploads;
    }

    static void register(StubServer s, Store st, Uploads uploads) {
        Tasks t = new Tasks(st, uploads);
        s.on("student/tasks", "list_my_tasktrack", t::list);
        s.on("student/tasks", "get_one_student_one_task_detail_info", r -> t.detail(r, false));
        s.on("student/tasks", "get_one_student_one_task_failed_question_info", r -> t.detail(r, true));
        String m = "student/mobile/tasks";
        s.on(m, "task_save_result", t::save);
        s.on(m, "task_exam_correct_result", r -> t.correctResult(r, "examresult"));
        s.on(m, "task_lesson_correct_result", r -> t.correctResult(r, "lessonresult"));
        s.on(m, "task_other_correct_result", r -> t.correctResult(r, "result"));
        s.on(m, "check_question_process", t::checkProcess);
        s.on(m, "task_other_save_result", t::saveOther);
        s.on(m, "mark_one_task_as_red", t::markRead);
        s.on(m, "get_task_info", t::taskInfo);
        s.on(m, "get_task_ratio_info", t::ratioInfo);
        s.on(m, "get_task_student_question_info", t::questionInfo);
        s.on(m, "get_task_student_question_result", t::questionResult);
        s.on(m, "get_task_diagnosis", t::diagnosis);
        s.on(m, "get_task_weak", t::taskWeak);
        s.on(m, "list_hasnew_subject", t::hasNewSubjects);
        s.on(m, "get_child_statistics_by_grade", t::statisticsByGrade);
        s.on(m, "get_child_rank_by_grade", t::rankByGrade);
        s.on("student/stats", "m_getonesubjectfailedquestion", t::errorQuestions);
        s.on("student/statistic", "set_student_failed_questions_corrected", t::setCorrected);
        s.on("student/statistic", "m_get_failed_question_home_page", t::errorHome);
        s.on("student/statistic", "stats_get_weak_history", t::weakHistory);
        s.on("paperwork", "getpapernum", t::paperNum);
        s.on("paperwork", "scanforlesson", t::scanForLesson);
        s.on("paperwork", "getpendingnum", t::paperPending);
        s.on("paperwork", "submit_paperwork", t::submitPaper);
        s.on("paperwork", "getpapertaskstatus", t::paperStatus);
    }

    /** Marks the answers that seed.json gives as already submitted. */
    static void replaySeedSubmissions(Store st) {
        Tasks t = new Tasks(st, null);
        for (JsonObject sub : st.all("submissions")) {
            JsonObject track = t.track(J.i(sub, "student_id"), J.l(sub, "task_id"));
            if (track != null && J.has(sub, "result")) {
                t.handIn(track, J.obj(sub, "result").toString(), J.s(sub, "finishtime"));
            } else if (track != null) {
                t.submit(track, J.obj(sub, "answer"), J.l(sub, "spendtime"), J.s(sub, "finishtime"));
            }
        }
    }

    // ---- shared lookups ----

    JsonObject track(int sid, long taskId) {
        for (JsonObject tr : st.all("tracks")) {
            if (J.i(tr, "student_id") == sid && J.l(tr, "task_id") == taskId) return tr;
        }
        return null;
    }

    private JsonObject task(JsonObject track) {
        return st.byId("tasks", J.l(track, "task_id"));
    }

    private List<JsonObject> tracksOf(int sid) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject tr : st.all("tracks")) if (J.i(tr, "student_id") == sid) r.add(tr);
        return r;
    }

    private List<JsonObject> finishedTracks(long taskId) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject tr : st.all("tracks")) {
            if (J.l(tr, "task_id") == taskId && J.i(tr, "finished") != 0) r.add(tr);
        }
        return r;
    }

    private static JsonObject results(JsonObject track) {
        JsonObject r = J.obj(track, "results");
        return r == null ? new JsonObject() : r;
    }

    private JsonObject question(long qid) {
        return st.byId("questions", qid);
    }

    private List<JsonObject> questionsOf(JsonObject task) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : J.a(task, "questions")) r.add(question(e.getAsLong()));
        return r;
    }

    /** Correct rate of a done track: mean rate over the questions marked against an answer. */
    static double ratio(JsonObject track) {
        double sum = 0;
        int n = 0;
        for (Map.Entry<String, JsonElement> e : results(track).entrySet()) {
            JsonObject r = e.getValue().getAsJsonObject();
            if (Questions.objective(r)) {
                sum += J.d(r, "tcr");
                n++;
            }
        }
        return n == 0 ? 0 : Math.round(sum * 1000.0 / n) / 1000.0;
    }

    private static int countWrong(JsonObject track) {
        int n = 0;
        for (Map.Entry<String, JsonElement> e : results(track).entrySet()) {
            if (Questions.wrong(e.getValue().getAsJsonObject())) n++;
        }
        return n;
    }

    private static int countRight(JsonObject track) {
        int n = 0;
        for (Map.Entry<String, JsonElement> e : results(track).entrySet()) {
            JsonObject r = e.getValue().getAsJsonObject();
            if (Questions.objective(r) && J.i(r, "tc") == 1) n++;
        }
        return n;
    }

    private static int countToCheck(JsonObject track) {
        int n = 0;
        for (Map.Entry<String, JsonElement> e : results(track).entrySet()) {
            for (JsonObject sub : J.list(J.a(e.getValue().getAsJsonObject(), "results"))) {
                if (J.i(sub, "tcs") == 1) n++;
            }
        }
        return n;
    }

    private static double avg(List<Double> values) {
        double s = 0;
        for (double v : values) s += v;
        return values.isEmpty() ? 0 : Math.round(s * 1000.0 / values.size()) / 1000.0;
    }

    /** Rank (1 = best correct rate) of a track among the done tracks of its task; 0 if not done. */
    private int rank(JsonObject track) {
        if (J.i(track, "finished") == 0) return 0;
        int rank = 1;
        double mine = ratio(track);
        for (JsonObject other : finishedTracks(J.l(track, "task_id"))) if (ratio(other) > mine) rank++;
        return rank;
    }

    /** Knowledge points of the wrongly answered questions of some tracks, most frequent first. */
    private List<JsonObject> weakPoints(List<JsonObject> tracks) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonObject tr : tracks) {
            for (Map.Entry<String, JsonElement> e : results(tr).entrySet()) {
                if (!Questions.wrong(e.getValue().getAsJsonObject())) continue;
                for (String kp : Questions.kps(question(Long.parseLong(e.getKey())))) {
                    counts.put(kp, counts.getOrDefault(kp, 0) + 1);
                }
            }
        }
        List<JsonObject> r = new ArrayList<>();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            r.add(J.o("id", e.getKey(), "name", st.kpName(e.getKey()), "count", e.getValue()));
        }
        r.sort((a, b) -> J.i(b, "count") - J.i(a, "count"));
        return r;
    }

    private JsonObject trackOf(Req r) {
        if (r.params.containsKey("tasktrackid")) return st.byId("tracks", r.l("tasktrackid", 0));
        return track(r.sid(), r.l("taskid", 0));
    }

    private static JsonObject noTask() {
        return J.err(1, "任务不存在");
    }

    // ---- submitting ----

    /** Marks the answer JSON {type: {qid: {time, result}}} and stores it on the track. */
    void submit(JsonObject track, JsonObject answer, long spendtime, String finishtime) {
        JsonObject task = task(track);
        JsonObject stored = new JsonObject();
        for (JsonObject q : questionsOf(task)) {
            JsonObject typeAnswers = J.obj(answer, J.s(q, "type"));
            JsonObject given = typeAnswers == null ? null : J.obj(typeAnswers, String.valueOf(J.l(q, "id")));
            JsonArray submitted = given == null ? new JsonArray() : J.a(given, "result");
            long time = given == null ? 0 : J.l(given, "time") / 1000;
            stored.add(String.valueOf(J.l(q, "id")), Questions.mark(q, submitted, time));
        }
        track.add("results", stored);
        track.addProperty("spendtime", spendtime);
        track.addProperty("finishtime", finishtime == null ? J.now() : finishtime);
        track.addProperty("finished", countToCheck(track) > 0 ? 2 : 1);
    }

    private JsonObject save(Req r) {
        JsonObject track = track(r.sid(), r.l("taskid", 0));
        if (track == null) return noTask();
        if (J.i(track, "finished") != 0) return J.err(55, "该任务已经提交过了");
        JsonObject answer = J.parse(r.s("answer", "{}")).getAsJsonObject();
        submit(track, answer, r.l("spendtime", 0), null);
        return J.ok();
    }

    private JsonObject saveOther(Req r) {
        JsonObject track = track(r.sid(), r.l("taskid", 0));
        if (track == null) return noTask();
        if (J.i(track, "finished") != 0) return J.err(55, "该任务已经提交过了");
        int type = J.i(task(track), "tasktype");
        if (type != 4 && type != 5) return J.err(1, "这个任务要提交题目的答案");
        handIn(track, r.s("result", "{}"), null);
        return J.ok();
    }

    /** Stores the handed-in recordings of a follow-reading or read-aloud task: {voice_list, spendTime}. */
    private void handIn(JsonObject track, String result, String finishtime) {
        track.addProperty("other_result", result);
        track.addProperty("finishtime", finishtime == null ? J.now() : finishtime);
        track.addProperty("finished", 1);
        try {
            track.addProperty("spendtime", J.l(J.parse(result).getAsJsonObject(), "spendTime"));
        } catch (Exception ignore) {
            // a result without a spend time keeps none
        }
    }

    /** The student corrected questions of a wrong-question practice: {type: {qid: 1}}. */
    private JsonObject correctResult(Req r, String key) {
        JsonObject byType = J.parse(r.s(key, "{}")).getAsJsonObject();
        for (Map.Entry<String, JsonElement> t : byType.entrySet()) {
            for (Map.Entry<String, JsonElement> q : t.getValue().getAsJsonObject().entrySet()) {
                if (q.getValue().getAsInt() == 1) st.markRead("corrected", Long.parseLong(q.getKey()), r.sid());
            }
        }
        return J.ok();
    }

    /** Self check of one sub-question (index counts from 1). */
    private JsonObject checkProcess(Req r) {
        JsonObject track = track(r.sid(), r.l("taskid", 0));
        if (track == null) return noTask();
        JsonObject result = J.obj(results(track), String.valueOf(r.l("qid", 0)));
        if (result == null) return J.err(1, "没有这道题的作答");
        JsonArray checked = J.parse(r.s("results", "[]")).getAsJsonArray();
        if (checked.size() == 0) return J.err(1, "没有批改结果");
        JsonObject given = checked.get(0).getAsJsonObject();
        if (result.has("sel")) {
            result.add("writeprocess", J.a(given, "writeprocess"));
            return J.ok();
        }
        int index = r.i("index", 1) - 1;
        JsonArray subs = J.a(result, "results");
        if (index < 0 || index >= subs.size()) return J.err(1, "小题序号不对");
        JsonObject sub = subs.get(index).getAsJsonObject();
        for (String k : new String[]{"s", "r", "c", "tcs", "writeprocess"}) {
            if (given.has(k)) sub.add(k, given.get(k));
        }
        Questions.summarize(result);
        if (J.i(track, "finished") == 2 && countToCheck(track) == 0) track.addProperty("finished", 1);
        return J.ok();
    }

    private JsonObject markRead(Req r) {
        JsonObject track = trackOf(r);
        if (track == null || J.i(track, "student_id") != r.sid()) return noTask();
        track.addProperty("notified", true);
        return J.ok();
    }

    // ---- lists and details ----

    /** Who delivered the task: 2 a teacher, 4 a parent. */
    private static int deliverUt(JsonObject task) {
        return J.has(task, "deliver_ut") ? J.i(task, "deliver_ut") : 2;
    }

    private JsonObject homeworkItem(JsonObject track) {
        JsonObject task = task(track);
        JsonObject teacher = st.byId("teachers", J.l(task, "teacher_id"));
        int finished = J.i(track, "finished");
        List<JsonObject> done = finishedTracks(J.l(task, "id"));
        return J.o("id", J.l(track, "id"), "task_id", J.l(task, "id"),
                "delivername", J.s(teacher, "realname"), "delivertime", J.s(task, "delivertime"),
                "task__description", J.s(task, "description"), "summary", "",
                "correctratio", finished == 0 ? 0 : ratio(track), "deliver_ut", deliverUt(task),
                "task__subjectid", J.l(task, "subjectid"), "task__suggestspendtime", J.i(task, "suggestspendtime"),
                "task__deadlinetime", J.s(task, "deadline"), "needtocheck", countToCheck(track) > 0 ? 1 : 0,
                "finished", finished, "finished_count", done.size(),
                "total_count", st.assignedStudents(task).size(), "spendTime", J.l(track, "spendtime"),
                "result_from", J.s(task, "result_from") == null ? "app" : J.s(task, "result_from"),
                "tasktype", J.i(task, "tasktype"), "finishtime", J.s(track, "finishtime"),
                "resourcename", J.s(task, "name"), "resultresourceid", J.l(task, "id"),
                "notified", J.b(track, "notified"), "task__total_correct", countRight(track),
                "task__total_wrong", countWrong(track), "ishastenning", 0,
                "task__relatedresourceid", J.l(task, "lesson_id"));
    }

    private JsonObject list(Req r) {
        long subjectId = r.l("subjectid", 0);
        long lastId = r.l("lastid", 0);
        List<JsonObject> items = new ArrayList<>();
        List<JsonObject> mine = tracksOf(r.sid());
        mine.sort((a, b) -> Long.compare(J.l(b, "id"), J.l(a, "id")));
        for (JsonObject tr : mine) {
            JsonObject task = task(tr);
            String from = J.s(task, "result_from") == null ? "app" : J.s(task, "result_from");
            if (subjectId != 0 && J.l(task, "subjectid") != subjectId) continue;
            if (lastId > 0 && J.l(tr, "id") >= lastId) continue;
            if (r.params.containsKey("finished") && J.i(tr, "finished") != r.i("finished", 0)) continue;
            if (r.params.containsKey("tasktype") && J.i(task, "tasktype") != r.i("tasktype", 0)) continue;
            if (r.params.containsKey("result_from") && !from.equals(r.s("result_from"))) continue;
            if (r.params.containsKey("deliver_ut") && r.i("deliver_ut", 0) != deliverUt(task)) continue;
            if (items.size() < PAGE) items.add(homeworkItem(tr));
        }
        List<JsonObject> hasnew = new ArrayList<>();
        for (JsonObject s : subjectsWithNew(r.sid())) hasnew.add(J.pick(s, "avatar", "hasnew", "id", "name"));
        return J.ok("retlist", items, "hasnew_list", hasnew);
    }

    private List<JsonObject> subjectsWithNew(int sid) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject s : st.all("subjects")) {
            if (!J.b(s, "is_on")) continue;
            int n = 0;
            for (JsonObject tr : tracksOf(sid)) {
                if (!J.b(tr, "notified") && J.l(task(tr), "subjectid") == J.l(s, "id")) n++;
            }
            JsonObject item = J.pick(s, "id", "name", "avatar", "is_on");
            item.addProperty("hasnew", n);
            r.add(item);
        }
        return r;
    }

    private JsonObject hasNewSubjects(Req r) {
        return J.ok("retlist", subjectsWithNew(r.sid()));
    }

    private JsonObject detail(Req r, boolean failedOnly) {
        JsonObject track = track(r.sid(), r.l("taskid", 0));
        if (track == null) return noTask();
        JsonObject task = task(track);
        JsonObject res = results(track);
        int finished = J.i(track, "finished");
        JsonArray order = new JsonArray();
        JsonObject questions = new JsonObject();
        for (JsonObject q : questionsOf(task)) {
            String qid = String.valueOf(J.l(q, "id"));
            JsonObject result = finished == 0 ? null : J.obj(res, qid);
            boolean corrected = st.isRead("corrected", J.l(q, "id"), r.sid());
            if (failedOnly && (result == null || !Questions.wrong(result) || corrected)) continue;
            order.add(J.o("id", J.l(q, "id"), "type", J.s(q, "type")));
            if (!questions.has(J.s(q, "type"))) questions.add(J.s(q, "type"), new JsonObject());
            questions.getAsJsonObject(J.s(q, "type")).add(qid, Questions.forTask(q, result));
        }
        List<Double> classRatios = new ArrayList<>();
        List<Double> classTimes = new ArrayList<>();
        for (JsonObject tr : finishedTracks(J.l(task, "id"))) {
            classRatios.add(ratio(tr));
            classTimes.add((double) J.l(tr, "spendtime"));
        }
        JsonObject teacher = st.byId("teachers", J.l(task, "teacher_id"));
        long subjectId = J.l(task, "subjectid");
        JsonObject info = J.o("deliver_time", J.s(task, "delivertime"), "description", J.s(task, "description"),
                "deliverid", J.has(task, "deliverid") ? J.l(task, "deliverid") : J.l(teacher, "user_id"),
                "resource_knowledge_desc", J.s(task, "knowledgedesc"),
                "resource_name", J.s(task, "name"), "student_last_correctratio", lastRatio(track),
                "class_correctratio_avg", avg(classRatios), "class_spendtime_avg", avg(classTimes),
                "student_correctratio", finished == 0 ? 0 : ratio(track), "total_error", countWrong(track),
                "correct_num", countRight(track), "student_spendtime", J.l(track, "spendtime"),
                "start_time", J.s(task, "delivertime"), "finish_time", J.s(track, "finishtime"),
                "suggestspendtime", J.d(task, "suggestspendtime"), "finished", finished,
                "booktext_list", J.a(task, "booktext_list"), "sgttaglist_data", J.a(task, "sgttaglist"),
                "currweakknowledgepoint", weakPoints(Arrays.asList(track)));
        // the resource of a lesson task is its lesson
        long resource = J.has(task, "lesson_id") ? J.l(task, "lesson_id") : J.l(task, "id");
        // a follow-reading (4) or read-aloud (5) task carries its handed-in recordings, none before
        int type = J.i(task, "tasktype");
        String other = J.has(track, "other_result") ? J.s(track, "other_result") : "{}";
        return J.ok("task_type", type, "subject_id", subjectId, "resourceid", resource,
                "result", type == 4 || type == 5 ? J.parse(other) : null,
                "couldtry", st.couldtry(r.sid(), subjectId), "couldview", st.couldview(r.sid(), subjectId),
                "videoobjlist", J.a(task, "videos"), "questionlist", order, "questions", questions,
                "task_detail_info", info);
    }

    /** Correct rate of the student's previous done task of the same subject. */
    private double lastRatio(JsonObject track) {
        JsonObject last = null;
        long subjectId = J.l(task(track), "subjectid");
        for (JsonObject tr : tracksOf(J.i(track, "student_id"))) {
            if (tr == track || J.i(tr, "finished") == 0 || J.l(task(tr), "subjectid") != subjectId) continue;
            if (J.has(track, "finishtime") && J.s(tr, "finishtime").compareTo(J.s(track, "finishtime")) > 0) continue;
            if (last == null || J.s(tr, "finishtime").compareTo(J.s(last, "finishtime")) > 0) last = tr;
        }
        return last == null ? 0 : ratio(last);
    }

    private JsonObject taskInfo(Req r) {
        JsonObject track = track(r.sid(), r.l("taskid", 0));
        if (track == null) return noTask();
        JsonObject task = task(track);
        List<Double> ratios = new ArrayList<>();
        for (JsonObject tr : finishedTracks(J.l(task, "id"))) ratios.add(ratio(tr));
        int corrected = 0;
        for (Map.Entry<String, JsonElement> e : results(track).entrySet()) {
            if (Questions.wrong(e.getValue().getAsJsonObject())
                    && st.isRead("corrected", Long.parseLong(e.getKey()), r.sid())) corrected++;
        }
        return J.ok("avg_ratio", avg(ratios), "check_num", countToCheck(track),
                "question_num", J.a(task, "questions").size(), "correct_num", countRight(track),
                "rank", rank(track), "ratio", ratio(track), "resource_name", J.s(task, "name"),
                "task_num", ratios.size(), "weak_num", weakPoints(Arrays.asList(track)).size(),
                "wrong_num", countWrong(track) - corrected, "total_wrong_choice_num", countWrong(track),
                "reviseret_num", corrected);
    }

    /** Class average correct rate of every sub-question, grouped by question type. */
    private JsonObject ratioInfo(Req r) {
        JsonObject track = track(r.sid(), r.l("taskid", 0));
        if (track == null) return noTask();
        JsonObject task = task(track);
        List<JsonObject> done = finishedTracks(J.l(task, "id"));
        Map<String, JsonArray> byType = new LinkedHashMap<>();
        int index = 0;
        for (JsonObject q : questionsOf(task)) {
            String qid = String.valueOf(J.l(q, "id"));
            int subs = Questions.isChoice(q) ? 1 : J.a(q, "answer").size();
            for (int i = 0; i < subs; i++) {
                List<Double> rates = new ArrayList<>();
                for (JsonObject tr : done) {
                    JsonObject res = J.obj(results(tr), qid);
                    if (res == null) continue;
                    JsonObject sub = Questions.subResults(res).get(i).getAsJsonObject();
                    if (J.i(sub, "tcs") == 0) rates.add(J.d(sub, "c"));
                }
                byType.computeIfAbsent(J.s(q, "type"), k -> new JsonArray())
                        .add(J.o("id", index++, "index", i, "qid", J.l(q, "id"), "ratio_avg", avg(rates)));
            }
        }
        JsonArray ratios = new JsonArray();
        for (Map.Entry<String, JsonArray> e : byType.entrySet()) ratios.add(J.o(e.getKey(), e.getValue()));
        return J.ok("ratios", ratios);
    }

    private JsonObject questionInfo(Req r) {
        JsonObject track = track(r.sid(), r.l("taskid", 0));
        JsonObject q = question(r.l("qid", 0));
        if (track == null || q == null) return noTask();
        JsonObject result = J.i(track, "finished") == 0 ? null : J.obj(results(track), String.valueOf(J.l(q, "id")));
        long subjectId = J.l(q, "subjectid");
        JsonArray answer = new JsonArray();
        if (Questions.isChoice(q)) {
            for (JsonElement e : J.a(q, "answer")) answer.add(e.getAsString());
        } else {
            answer = J.a(q, "answer");
        }
        List<String> kps = Questions.kps(q);
        return J.ok("answer", answer, "explanation", J.s(q, "explanation"), "listenurl", J.s(q, "listenurl"),
                "content", J.s(q, "content"), "couldtry", st.couldtry(r.sid(), subjectId),
                "couldview", st.couldview(r.sid(), subjectId), "index", r.i("index", 0),
                "kps", Questions.knowledgePoints(st, kps), "level", J.i(q, "level"),
                "results", result == null ? new JsonArray() : Questions.subResults(result),
                "wkps", Questions.knowledgePoints(st, result != null && Questions.wrong(result) ? kps : new ArrayList<>()),
                "qtype", J.s(q, "type"), "qid", J.l(q, "id"), "videourl", J.s(q, "videourl"),
                "subject_id", subjectId, "task_id", r.l("taskid", 0));
    }

    private JsonObject questionResult(Req r) {
        JsonObject track = track(r.sid(), r.l("taskid", 0));
        JsonObject q = question(r.l("qid", 0));
        if (track == null || q == null) return noTask();
        JsonObject result = J.obj(results(track), String.valueOf(J.l(q, "id")));
        return J.ok("answer", J.a(q, "answer"), "index", r.i("index", 0), "qid", J.l(q, "id"),
                "qtype", J.s(q, "type"), "results", result == null ? new JsonArray() : Questions.subResults(result),
                "suid", J.l(r.me, "user_id"), "task_id", r.l("taskid", 0));
    }

    private JsonObject diagnosis(Req r) {
        JsonObject track = track(r.sid(), r.l("taskid", 0));
        if (track == null) return noTask();
        JsonObject task = task(track);
        List<JsonObject> done = finishedTracks(J.l(task, "id"));
        List<Double> ratios = new ArrayList<>();
        List<Double> times = new ArrayList<>();
        Map<String, List<JsonObject>> bands = new LinkedHashMap<>();
        for (String band : new String[]{"bad_ratio_user", "pass_ratio_user", "good_ratio_user", "excellent_ratio_user"}) {
            bands.put(band, new ArrayList<>());
        }
        for (JsonObject tr : done) {
            double ratio = ratio(tr);
            ratios.add(ratio);
            times.add((double) J.l(tr, "spendtime"));
            JsonObject s = st.byId("students", J.i(tr, "student_id"));
            String band = ratio >= 0.9 ? "excellent_ratio_user" : ratio >= 0.75 ? "good_ratio_user"
                    : ratio >= 0.6 ? "pass_ratio_user" : "bad_ratio_user";
            bands.get(band).add(J.o("avatar", J.s(s, "avatar_url"), "name", J.s(s, "realname"), "ratio", ratio,
                    "user_id", J.l(s, "user_id")));
        }
        List<JsonObject> weak = weakPoints(Arrays.asList(track));
        List<String> weakNames = new ArrayList<>();
        for (JsonObject w : weak) weakNames.add(J.s(w, "name"));
        double ratio = ratio(track);
        String text = String.format("本次任务正确率%d%%，班级平均%d%%。", Math.round(ratio * 100), Math.round(avg(ratios) * 100))
                + (weakNames.isEmpty() ? "没有发现薄弱知识点。" : "薄弱知识点：" + String.join("、", weakNames) + "。");
        return J.ok("avg_ratio", avg(ratios), "avg_time", avg(times),
                "best_time", times.isEmpty() ? 0 : times.stream().min(Double::compare).get(),
                "rank", rank(track), "ratio", ratio, "custom_sgt", J.a(task, "sgttaglist"), "diagnosis", text,
                "weak_knowledge_point", weakNames, "max_ratio", ratios.isEmpty() ? 0 : ratios.stream().max(Double::compare).get(),
                "time", J.l(track, "spendtime"), "task_num", done.size(), "score_info", bands, "order_weak", weak,
                "result_from", J.s(task, "result_from") == null ? "app" : J.s(task, "result_from"));
    }

    private JsonObject weakOutput(Req r, List<JsonObject> weak, int page, int count, long subjectId) {
        int pages = (weak.size() + count - 1) / count;
        return J.ok("page_count", pages, "couldview", st.couldview(r.sid(), subjectId),
                "couldtry", st.couldtry(r.sid(), subjectId), "weak_count", weak.size(),
                "order_weak", J.page(weak, page, 1, count), "grade_list", st.arr("grades"));
    }

    private JsonObject taskWeak(Req r) {
        JsonObject track = track(r.sid(), r.l("taskid", 0));
        if (track == null) return noTask();
        List<JsonObject> weak = weakPoints(Arrays.asList(track));
        return weakOutput(r, weak, 1, Math.max(1, weak.size()), J.l(task(track), "subjectid"));
    }

    /** The student's done tracks of a subject (0: all) and grade (0: all). */
    private List<JsonObject> doneTracks(int sid, long subjectId, long gradeId) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject tr : tracksOf(sid)) {
            JsonObject task = task(tr);
            if (J.i(tr, "finished") == 0) continue;
            if (subjectId != 0 && J.l(task, "subjectid") != subjectId) continue;
            if (gradeId != 0 && J.l(st.byId("classes", J.l(task, "classid")), "gradeid") != gradeId) continue;
            r.add(tr);
        }
        return r;
    }

    private JsonObject weakHistory(Req r) {
        long subjectId = r.l("subject_id", 0);
        List<JsonObject> weak = weakPoints(doneTracks(r.sid(), subjectId, r.l("grade_id", 0)));
        return weakOutput(r, weak, r.i("page", 1), r.i("count", 20), subjectId);
    }

    private int videoViews(int sid, long subjectId, String type) {
        int n = 0;
        for (JsonObject v : st.all("video_views")) {
            if (J.i(v, "student_id") == sid && type.equals(J.s(v, "video_type"))
                    && (subjectId == 0 || J.l(v, "subject_id") == subjectId)) n++;
        }
        return n;
    }

    private JsonObject statisticsByGrade(Req r) {
        long subjectId = r.l("subjectid", 0);
        List<JsonObject> done = doneTracks(r.sid(), subjectId, r.l("gradeid", 0));
        List<Double> ratios = new ArrayList<>();
        int right = 0, wrong = 0;
        int[] byType = new int[8];
        for (JsonObject tr : done) {
            ratios.add(ratio(tr));
            right += countRight(tr);
            wrong += countWrong(tr);
            byType[Math.min(7, J.i(task(tr), "tasktype"))]++;
        }
        List<JsonObject> weak = weakPoints(done);
        int corrected = 0;
        for (JsonObject e : errorBook(r.sid(), subjectId)) if (J.b(e, "corrected")) corrected++;
        JsonObject data = J.o("avg_radio", avg(ratios), "correct_count", right, "wrong_count", wrong,
                "exam_task_count", byType[1], "lesson_task_count", byType[2], "preview_task_count", byType[3],
                "max_count_knowledge_point", weak.isEmpty() ? null : weak.get(0),
                "knowledge_point_count", weak.size(), "reviseret_count", corrected,
                "question_video_view_num", videoViews(r.sid(), subjectId, "question"),
                "weakknowledge_video_view_num", videoViews(r.sid(), subjectId, "weakknowledge"),
                "yjlesson_video_view_num", videoViews(r.sid(), subjectId, "yjlesson"));
        return J.ok("data", data);
    }

    /** Rank among the classmates by average correct rate, counting tracks done before `before`. */
    private int classRank(JsonObject me, long subjectId, String before) {
        Map<Integer, Double> avgs = new HashMap<>();
        for (JsonObject s : st.classmates(me)) {
            List<Double> ratios = new ArrayList<>();
            for (JsonObject tr : doneTracks(J.i(s, "id"), subjectId, 0)) {
                if (before == null || J.s(tr, "finishtime").compareTo(before) < 0) ratios.add(ratio(tr));
            }
            if (!ratios.isEmpty()) avgs.put(J.i(s, "id"), avg(ratios));
        }
        Double mine = avgs.get(J.i(me, "id"));
        if (mine == null) return 0;
        int rank = 1;
        for (double v : avgs.values()) if (v > mine) rank++;
        return rank;
    }

    private JsonObject rankByGrade(Req r) {
        long subjectId = r.l("subjectid", 0);
        List<Double> ratios = new ArrayList<>();
        for (JsonObject tr : doneTracks(r.sid(), subjectId, 0)) ratios.add(ratio(tr));
        int rank = classRank(r.me, subjectId, null);
        int before = classRank(r.me, subjectId, J.today().substring(0, 8) + "01");
        List<JsonObject> weak = weakPoints(doneTracks(r.sid(), subjectId, 0));
        JsonObject ranking = J.o("avg_radio", ratios.isEmpty() ? -1 : avg(ratios), "count", st.classmates(r.me).size(),
                "month_increase", before == 0 || rank == 0 ? 0 : before - rank, "rank", rank,
                "recipient_id", J.l(r.me, "user_id"));
        return J.ok("ranking", ranking, "max_knowledge_points", J.page(weak, 0, 0, 3));
    }

    // ---- wrong questions ----

    /** The student's wrongly answered questions (latest task first), with their corrected state. */
    List<JsonObject> errorBook(int sid, long subjectId) {
        Map<Long, JsonObject> byQid = new LinkedHashMap<>();
        List<JsonObject> done = doneTracks(sid, subjectId, 0);
        done.sort(Comparator.comparing((JsonObject tr) -> J.s(tr, "finishtime")).reversed());
        for (JsonObject tr : done) {
            for (Map.Entry<String, JsonElement> e : results(tr).entrySet()) {
                long qid = Long.parseLong(e.getKey());
                if (byQid.containsKey(qid) || !Questions.wrong(e.getValue().getAsJsonObject())) continue;
                byQid.put(qid, J.o("qid", qid, "taskid", J.l(tr, "task_id"),
                        "gradeid", J.l(st.byId("classes", J.l(task(tr), "classid")), "gradeid"),
                        "corrected", st.isRead("corrected", qid, sid)));
            }
        }
        return new ArrayList<>(byQid.values());
    }

    private JsonObject errorQuestions(Req r) {
        long subjectId = r.l("subjectid", 0);
        boolean corrected = r.i("correctstatus", 0) == 1;
        long gradeId = r.l("grade_id", 0); // 0 (a retail student's): every grade
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject e : errorBook(r.sid(), subjectId)) {
            JsonObject q = question(J.l(e, "qid"));
            if (J.b(e, "corrected") != corrected) continue;
            if (gradeId != 0 && J.l(e, "gradeid") != gradeId) continue;
            if (r.params.containsKey("q_tag_id") && Questions.typeNo(q) != r.i("q_tag_id", 0)) continue;
            items.add(J.o("i", J.l(q, "id"), "t", Questions.typeNo(q), "level", J.i(q, "level"),
                    "content", J.s(q, "content"), "answer", Questions.answerString(q),
                    "explanation", J.s(q, "explanation"), "videourl", J.s(q, "videourl"),
                    "taskid", J.l(e, "taskid"), "choicecount", J.i(q, "choicecount"), "id", J.l(q, "id"),
                    "listenurl", J.s(q, "listenurl"), "showview", 1, "can_delete", false));
        }
        int page = r.i("page", 0);
        return J.ok("count", items.size(), "has_more", (page + 1) * PAGE < items.size(),
                "couldtry", st.couldtry(r.sid(), subjectId), "couldview", st.couldview(r.sid(), subjectId),
                "data", J.page(items, page, 0, PAGE), "grade_list", st.arr("grades"));
    }

    private int[] correctedCounts(JsonObject student, long subjectId) {
        int corrected = 0, open = 0;
        for (JsonObject e : errorBook(J.i(student, "id"), subjectId)) {
            if (J.b(e, "corrected")) corrected++;
            else open++;
        }
        return new int[]{corrected, open};
    }

    private JsonObject setCorrected(Req r) {
        long subjectId = r.l("subjectid", 0);
        for (JsonObject item : J.list(J.parse(r.s("targetlist", "[]")).getAsJsonArray())) {
            st.markRead("corrected", J.l(item, "i"), r.sid());
        }
        int[] mine = correctedCounts(r.me, subjectId);
        List<JsonObject> mates = st.classmates(r.me);
        int rank = 1;
        for (JsonObject s : mates) if (correctedCounts(s, subjectId)[0] > mine[0]) rank++;
        int total = mine[0] + mine[1];
        return J.ok("correct_num", mine[0], "classmate_num", mates.size(), "rank_num", rank,
                "uncorrect_num", mine[1], "correct_rate", total == 0 ? 0 : Math.round(mine[0] * 1000.0 / total) / 1000.0);
    }

    private JsonObject errorHome(Req r) {
        long subjectId = r.l("subject_id", 0);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject s : st.classmates(r.me)) {
            rows.add(J.o("student_id", J.i(s, "id"), "student_name", J.s(s, "realname"),
                    "num", correctedCounts(s, subjectId)[1]));
        }
        rows.sort(Comparator.comparingInt(x -> J.i(x, "num")));
        int rank = 0;
        for (int i = 0; i < rows.size(); i++) {
            JsonObject row = rows.get(i);
            row.addProperty("rank", i > 0 && J.i(rows.get(i - 1), "num") == J.i(row, "num") ? J.i(rows.get(i - 1), "rank") : i + 1);
            if (J.i(row, "student_id") == r.sid()) rank = J.i(row, "rank");
            row.remove("student_id");
        }
        int[] mine = correctedCounts(r.me, subjectId);
        return J.ok("uncorrect_num", mine[1], "correct_num", mine[0], "rank_num", rank, "uncorrect_num_list_sorted", rows);
    }

    // ---- paper answer sheets ----

    private JsonObject paperNum(Req r) {
        List<JsonObject> data = new ArrayList<>();
        for (JsonElement e : J.parse(r.s("ids", "[]")).getAsJsonArray()) {
            JsonObject task = st.byId("tasks", e.getAsLong());
            int pages = J.i(task, "paper_pages");
            data.add(J.o("id", e.getAsLong(), "name", J.s(task, "name"), "page_num", pages,
                    "msg", task == null ? "任务不存在" : pages == 0 ? "该任务没有纸质答题卡" : ""));
        }
        return J.ok("data", data);
    }

    private JsonObject scanForLesson(Req r) {
        JsonObject lesson = st.byId("lessons", r.l("examid", 0));
        if (lesson == null) return J.err(1, "没有找到这节课");
        JsonObject o = Knowledge.lessonObject(st, r, lesson);
        for (String k : new String[]{"videoobjlist", "level_list", "couldview", "couldtry"}) o.remove(k);
        o.addProperty("retcode", 0);
        o.addProperty("msg", "");
        o.addProperty("sharedstatus", J.i(lesson, "sharedstatus"));
        o.addProperty("lessonType", J.i(lesson, "lessontype"));
        o.add("tags", J.o("customtags", "", "knowledgetreeidvalue", String.join(",", Questions.kps(lesson))));
        return o;
    }

    private JsonObject paperPending(Req r) {
        int n = 0;
        for (JsonObject p : st.all("paper_tasks")) {
            if (J.i(p, "student_id") == r.sid() && "PENDING".equals(J.s(p, "status"))) n++;
        }
        return J.ok("count", n, "timer", 5);
    }

    /**
     * Files each sheet photo under the paper task that its code (pn: task id, "_", page) names,
     * once the photo is in the storage. The marks on a sheet can't be read here, so a task whose
     * pages have all come is handed in with the photos as its written answers and waits for its
     * marking (finished 2).
     */
    private JsonObject submitPaper(Req r) {
        JsonArray errimgs = new JsonArray();
        JsonObject detail = new JsonObject();
        JsonObject tasks = new JsonObject();
        for (JsonObject img : J.list(J.parse(r.s("images", "[]")).getAsJsonArray())) {
            String url = J.s(img, "url");
            String pn = J.s(img, "pn") == null ? "" : J.s(img, "pn");
            JsonObject track = pn.matches("\\d+(_\\d*)?") ? track(r.sid(), Long.parseLong(pn.split("_")[0])) : null;
            String error = track == null || J.i(task(track), "paper_pages") == 0 ? "这张答题卡不是你的纸质作业"
                    : !uploads.has(url) ? "没有收到这张答题卡的照片" : null;
            if (error != null) {
                errimgs.add(url);
                detail.addProperty(url, error);
                continue;
            }
            JsonObject sheets = J.obj(track, "paper_sheets");
            if (sheets == null) track.add("paper_sheets", sheets = new JsonObject());
            sheets.addProperty(pn, url);
            JsonObject task = task(track);
            if (J.i(track, "finished") == 0 && sheets.size() >= J.i(task, "paper_pages")) {
                submit(track, sheetAnswers(task, sheets), 0, null);
                track.addProperty("finished", 2);
            }
            tasks.add(J.s(task, "name"), J.o("taskid", J.l(task, "id"), "pages", sheets.size()));
        }
        long id = st.nextId("paper_tasks");
        st.arr("paper_tasks").add(J.o("id", id, "student_id", r.sid(), "status", "SUCCESS",
                "errimgs", errimgs, "images_err_detail", detail, "tasks", tasks));
        return J.ok("papertaskid", String.valueOf(id));
    }

    /**
     * A handed-in sheet's answers: no mark is read, so each written question gets the sheet photos
     * as its working, to be checked by hand.
     */
    private JsonObject sheetAnswers(JsonObject task, JsonObject sheets) {
        JsonArray photos = new JsonArray();
        for (Map.Entry<String, JsonElement> sheet : sheets.entrySet()) {
            photos.add(J.o("img", sheet.getValue(), "origin_img", sheet.getValue(), "teachervoice", new JsonArray()));
        }
        JsonObject answer = new JsonObject();
        for (JsonObject q : questionsOf(task)) {
            if (Questions.isChoice(q)) continue;
            JsonArray result = new JsonArray();
            for (int i = 0; i < J.a(q, "answer").size(); i++) result.add(J.o("answer", new JsonArray(), "writeprocess", photos));
            if (!answer.has(J.s(q, "type"))) answer.add(J.s(q, "type"), new JsonObject());
            answer.getAsJsonObject(J.s(q, "type")).add(String.valueOf(J.l(q, "id")), J.o("result", result));
        }
        return answer;
    }

    private JsonObject paperStatus(Req r) {
        JsonObject p = st.byId("paper_tasks", r.l("papertaskid", 0));
        if (p == null || J.i(p, "student_id") != r.sid()) return J.err(1, "没有这个答题卡任务");
        return J.ok("status", J.s(p, "status"), "errimgs", J.a(p, "errimgs"),
                "images_err_detail", J.obj(p, "images_err_detail"), "tasks", J.obj(p, "tasks"));
    }
}
