/*
 * Stand-in for the app's API server, for running and testing the app on this machine.
 * Questions of the seed: marking a submitted answer against the stored correct answer, and the
 * forms in which the app's screens read a question.
 *
 * A stored question: id, subjectid, type ("choice" or a question type id such as "2"), content,
 * explanation, level, videourl, listenurl, kps; a choice question has choicecount and answer (the
 * right option indexes); any other has answer = [{qtype, num, subcontent:{title, opts, correct}}]
 * (qtype 1 choice, 2 blanks, 3 solve; an empty correct list is marked by a person).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

final class Questions {
    private Questions() {
    }

    static boolean isChoice(JsonObject q) {
        return "choice".equals(J.s(q, "type"));
    }

    /** Type number as the error book uses it: 1 choice, else the question type id. */
    static int typeNo(JsonObject q) {
        return isChoice(q) ? 1 : Integer.parseInt(J.s(q, "type"));
    }

    private static Set<Integer> intSet(JsonArray a) {
        Set<Integer> r = new TreeSet<>();
        for (JsonElement e : a) {
            String v = e.getAsString().trim();
            if (!v.isEmpty()) r.add((int) Double.parseDouble(v));
        }
        return r;
    }

    private static String join(Set<Integer> items) {
        StringBuilder sb = new StringBuilder();
        for (int i : items) sb.append(sb.length() > 0 ? "|" : "").append(i);
        return sb.toString();
    }

    private static String norm(String s) {
        return s == null ? "" : s.replaceAll("\\s+", "").toLowerCase();
    }

    /** A blank is right when it equals one of the forms separated by "$#$". */
    private static boolean matches(String given, String correct) {
        if (norm(given).isEmpty()) return false;
        for (String form : correct.split("\\$#\\$")) {
            if (norm(form).equals(norm(given))) return true;
        }
        return false;
    }

    /**
     * Marks one question. submitted is the app's "result" list: one {answer, writeprocess} per
     * sub-question (choice: answer = chosen option indexes).
     */
    static JsonObject mark(JsonObject q, JsonArray submitted, long time) {
        JsonObject r = J.o("qid", J.l(q, "id"), "type", J.s(q, "type"), "time", time);
        JsonObject given = submitted.size() > 0 ? submitted.get(0).getAsJsonObject() : new JsonObject();
        if (isChoice(q)) {
            Set<Integer> sel = intSet(J.a(given, "answer"));
            boolean right = sel.equals(intSet(J.a(q, "answer")));
            r.add("sel", J.arr(sel));
            r.addProperty("right", right);
            r.add("writeprocess", J.a(given, "writeprocess"));
        } else {
            JsonArray results = new JsonArray();
            JsonArray subs = J.a(q, "answer");
            for (int i = 0; i < subs.size(); i++) {
                JsonObject sub = subs.get(i).getAsJsonObject();
                JsonObject g = i < submitted.size() ? submitted.get(i).getAsJsonObject() : new JsonObject();
                results.add(markSub(sub, g));
            }
            r.add("results", results);
        }
        summarize(r);
        return r;
    }

    private static JsonObject markSub(JsonObject sub, JsonObject given) {
        JsonArray correct = J.a(J.obj(sub, "subcontent"), "correct");
        JsonArray answer = J.a(given, "answer");
        JsonArray s = new JsonArray();
        JsonArray r = new JsonArray();
        int tcs = 0;
        double c;
        if (J.i(sub, "qtype") == 1) {
            Set<Integer> sel = intSet(answer);
            boolean right = sel.equals(intSet(correct));
            s.add(join(sel));
            r.add(right);
            c = right ? 1 : 0;
        } else if (correct.size() == 0) {
            for (JsonElement e : answer) s.add(e.getAsString());
            tcs = 1;
            c = 0;
        } else {
            int rights = 0;
            for (int i = 0; i < correct.size(); i++) {
                String g = i < answer.size() ? answer.get(i).getAsString() : "";
                boolean right = matches(g, correct.get(i).getAsString());
                s.add(g);
                r.add(right);
                if (right) rights++;
            }
            c = Math.round(rights * 1000.0 / correct.size()) / 1000.0;
        }
        return J.o("s", s, "r", r, "c", c, "tcs", tcs, "writeprocess", J.a(given, "writeprocess"));
    }

    /** Sets tcr (correct rate), tc (all objective parts right) and hassubjective. */
    static void summarize(JsonObject r) {
        if (r.has("sel")) {
            boolean right = J.b(r, "right");
            r.addProperty("tcr", right ? 1.0 : 0.0);
            r.addProperty("tc", right ? 1 : 0);
            r.addProperty("hassubjective", 0);
            return;
        }
        double sum = 0;
        int objective = 0;
        boolean allRight = true;
        boolean subjective = false;
        for (JsonObject sub : J.list(J.a(r, "results"))) {
            if (J.i(sub, "tcs") == 1) {
                subjective = true;
                continue;
            }
            objective++;
            sum += J.d(sub, "c");
            for (JsonElement e : J.a(sub, "r")) allRight &= e.getAsBoolean();
        }
        r.addProperty("tcr", objective == 0 ? 0 : Math.round(sum * 1000.0 / objective) / 1000.0);
        r.addProperty("tc", objective > 0 && allRight ? 1 : 0);
        r.addProperty("hassubjective", subjective ? 1 : 0);
    }

    /** Has a part marked against a stored answer. */
    static boolean objective(JsonObject r) {
        if (r.has("sel")) return true;
        for (JsonObject sub : J.list(J.a(r, "results"))) if (J.i(sub, "tcs") == 0) return true;
        return false;
    }

    static boolean wrong(JsonObject r) {
        return objective(r) && J.i(r, "tc") == 0;
    }

    static List<String> kps(JsonObject q) {
        List<String> r = new ArrayList<>();
        for (JsonElement e : J.a(q, "kps")) r.add(e.getAsString());
        return r;
    }

    /** The answer as one string: choice "1|3", any other the JSON of its sub answers. */
    static String answerString(JsonObject q) {
        if (!isChoice(q)) return J.GSON.toJson(J.a(q, "answer"));
        return join(intSet(J.a(q, "answer")));
    }

    /** Indexes of the sub-questions whose working process must be handed in (the solve parts). */
    private static JsonArray requireProcess(JsonObject q) {
        JsonArray r = new JsonArray();
        List<JsonObject> subs = J.list(J.a(q, "answer"));
        for (int i = 0; i < subs.size(); i++) if (J.i(subs.get(i), "qtype") == 3) r.add(i);
        return r;
    }

    /**
     * A question of a task detail (ChoiceResult or UniversalResult); result is the stored marking
     * or null while the task is not done.
     */
    static JsonObject forTask(JsonObject q, JsonObject result) {
        JsonObject o = J.pick(q, "id", "subjectid", "content", "explanation", "level", "videourl", "listenurl", "name");
        o.addProperty("is_published", true);
        o.addProperty("teachervisible", true);
        o.add("sgttaglist", new JsonArray());
        o.addProperty("qtype", J.s(q, "type"));
        if (isChoice(q)) {
            o.add("answer", J.a(q, "answer"));
            o.addProperty("choicecount", J.i(q, "choicecount"));
            o.addProperty("type", 1);
            o.addProperty("requireprocess", J.b(q, "requireprocess"));
            if (result != null) {
                o.add("result", J.arr(java.util.Arrays.asList(J.l(q, "id"), J.a(result, "sel"), J.b(result, "right"),
                        J.l(result, "time"), J.o("writeprocess", J.a(result, "writeprocess")))));
            }
        } else {
            o.add("answer", J.a(q, "answer"));
            o.addProperty("type", typeNo(q));
            o.add("requireprocess", requireProcess(q));
            if (result != null) {
                o.add("result", J.o("id", J.l(q, "id"), "tcr", J.d(result, "tcr"), "tc", J.i(result, "tc"),
                        "time", J.l(result, "time"), "hassubjective", J.i(result, "hassubjective"),
                        "wkps", new JsonArray(), "results", J.a(result, "results")));
            }
        }
        return o;
    }

    /** Sub results in the {s, r, c, tcs, writeprocess} form for both kinds of question. */
    static JsonArray subResults(JsonObject result) {
        if (!result.has("sel")) return J.a(result, "results");
        JsonArray r = new JsonArray();
        r.add(J.b(result, "right"));
        JsonArray one = new JsonArray();
        one.add(J.o("s", J.a(result, "sel"), "r", r, "c", J.d(result, "tcr"), "tcs", 0,
                "writeprocess", J.a(result, "writeprocess")));
        return one;
    }

    /** A choice question's answer as one sub answer of qtype 1, the form the app reads from a question item. */
    private static String choiceSubAnswers(JsonObject q) {
        JsonArray correct = new JsonArray();
        for (int i : intSet(J.a(q, "answer"))) correct.add(String.valueOf(i));
        JsonArray subs = new JsonArray();
        subs.add(J.o("qtype", 1, "num", J.i(q, "choicecount"),
                "subcontent", J.o("title", "", "opts", new JsonArray(), "correct", correct)));
        return J.GSON.toJson(subs);
    }

    /** A question item's answer: the JSON of its sub answers, a choice question's as one of qtype 1. */
    static String itemAnswer(JsonObject q) {
        return isChoice(q) ? choiceSubAnswers(q) : answerString(q);
    }

    /** QuestionItem: answer as a string (see itemAnswer). */
    static JsonObject item(JsonObject q) {
        JsonObject o = J.pick(q, "id", "subjectid", "content", "explanation", "level", "videourl", "listenurl", "name", "choicecount");
        o.addProperty("type", J.s(q, "type"));
        o.addProperty("answer", itemAnswer(q));
        o.addProperty("blankcount", 0);
        o.addProperty("teachervisible", true);
        o.add("requireprocess", isChoice(q) ? J.tree(J.b(q, "requireprocess")) : requireProcess(q));
        o.add("sgttaglist", new JsonArray());
        return o;
    }

    static List<JsonObject> knowledgePoints(Store st, List<String> ids) {
        List<JsonObject> r = new ArrayList<>();
        for (String id : ids) r.add(J.o("knowledgeid", id, "knowledgename", st.kpName(id)));
        return r;
    }
}
