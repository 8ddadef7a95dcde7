/*
 * Holds a homework or practice detail response and turns its questions into a Homework2. The
 * questions field maps a question-type key to a map from question id to raw parsed values.
 * reorderQuestions sorts the types with the app's comparator for subject_id, then reorders each
 * type's questions by the id order read from questionlist through getOrder. convert walks that
 * result, binds the "choice" type to ChoiceResult and every other type to UniversalResult, and
 * appends the converted questions. Only the question list goes into the Homework2; the task
 * details, videos and audio result stay on this object for callers to read.
 */
package edu.evbetra.student.model.output;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;

import edu.evbetra.library.model.VideoInfo;
import edu.evbetra.main.AppContext;
import edu.evbetra.main.model.BaseResponse;
import edu.evbetra.main.model.QestionType;
import edu.evbetra.student.util.DataConverter;
import edu.evbetra.student.model.Booktext;
import edu.evbetra.student.model.ChoiceResult;
import edu.evbetra.student.model.Converter;
import edu.evbetra.student.model.ReadAudio;
import edu.evbetra.student.model.UniversalResult;
import edu.evbetra.student.model.homework.Homework2;
import edu.evbetra.student.model.homework.Question;
import edu.evbetra.student.model.input.SubjectHomeworkInput;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 作业、练一练详情信息
 * 
 */
public class TaskDetailInfoOutput extends BaseResponse implements Converter<Homework2>, Serializable {
    
    /**
     * The outer key is a question-type key and the inner key a question id. It is read through
     * getQuestions and reordered in reorderQuestions.
     */
    private HashMap<String, HashMap<String, Object>> questions;
    public TaskDetailInfo task_detail_info;
    /**
     * Kept as a raw Object and serialized back to JSON in getOrder, only to read the order of its
     * ids.
     */
    public Object questionlist;
    public Integer task_type;
    public Integer subject_id;
    public Integer couldtry;
    public Integer couldview;
    public long resourceid;
    public ArrayList<VideoInfo> videoobjlist;
    public AudioResult result;
    
    
    /**
     * voice_list is a list of ReadAudio groups; spendtime is an int.
     */
    public static class AudioResult implements Serializable{
        public ArrayList<ArrayList<ReadAudio>> voice_list;
        public int spendtime;

    }
    
    public static class TaskDetailInfo implements Serializable {
        public List<Booktext> booktext_list;
        public String deliver_time;
        public String start_time;
        public String finish_time;
        public String description;
        public String resource_knowledge_desc;
        public String resource_name;
        public int total_error;
        public int correct_num;
        public double student_last_correctratio;
        public double student_correctratio;
        public double student_spendtime;
        public double class_correctratio_avg;
        public double class_spendtime_avg;
        public double suggestspendtime;
        
        @SubjectHomeworkInput.FinishType
        public int finished;
        private List<WeakPoint> currweakknowledgepoint;//薄弱点列表
        public List<SgttaglistDataBean> sgttaglist_data;

        /**
         * Exposes the private weak-point list; the same list is returned, not a copy.
         */
        public List<WeakPoint> weakPointList() {
            return currweakknowledgepoint;
        }
    }
    
    public static class SgttaglistDataBean implements Serializable{
        public int show_flag;
        public int gradeid;
        public String ver_name;
        public int id;
        public int subjectid;
        public int textbookverid;
        public int textbookvolid;
        public int textbookid;
        public String textbookunitid;
        public String grade_name;
        public String vol_name;
        public List<String> sgttag_string;
    }
    
    public static class WeakPoint implements Serializable {
        public String id;
        public String name;
        public int count;
    }
    
    public HashMap<String, HashMap<String, Object>> getQuestions() {
        return questions;
    }

    @Override
    public Homework2 convert(Object... params) {
        ArrayList<Question> list = new ArrayList<Question>();
        // The list follows reorderQuestions: types in comparator order, and within each type the
        // order of questionlist.
        for (Map.Entry<String, ? extends Map> entry : reorderQuestions().entrySet()) {
            if (TextUtils.equals(entry.getKey(), "choice")) {
                list.addAll(parseChoice(entry.getValue()));
            } else {
                list.addAll(parseOther(entry.getValue()));
            }
        }

        // Only the questions are set on the result; lessonobj and couldview are not set here,
        // unlike in OneLessonsDetailOutput.
        Homework2 result = new Homework2();
        result.setQuestions(list);
        return result;
    }

    @NonNull
    public Map<String, ? extends Map> reorderQuestions() {
        QestionType questionType = AppContext.getInstance().questionType;
        // The TreeMap orders the type keys with the subject's comparator. If the comparator treats
        // two keys as equal, the later put replaces the earlier map.
        TreeMap<String, Map> treeMap = new TreeMap<>(questionType.getComparator(subject_id));
        if (questions != null) {
            // The id order is computed once and then applied to every type.
            List<String> order = getOrder();

            for (Map.Entry<String, HashMap<String, Object>> entry : questions.entrySet()) {
                String key = entry.getKey();
                HashMap<String, Object> map = entry.getValue();

                // The LinkedHashMap keeps the ids in the order they were put. A question whose id
                // is absent from questionlist is dropped, and an id listed twice keeps its first
                // place. Example: a map {"7":a, "12":b, "9":c} with order ["12", "7"] gives
                // {"12":b, "7":a}, and "9" is dropped.
                LinkedHashMap<String, Object> questionMap = new LinkedHashMap<>();
                for (String id : order) {
                    if (map.containsKey(id)) {
                        questionMap.put(id, map.get(id));
                    }
                }

                // A type is kept even when none of its questions matched, as an empty map.
                treeMap.put(key, questionMap);
            }
        }
        // When questions is null the map is empty, and convert then returns a Homework2 with no
        // questions.
        return treeMap;
    }

    @NonNull
    public List<String> getOrder() {
        List<String> order = new ArrayList<>();
        Gson gson = new Gson();
        // Gson serializes a null questionlist as "null", which gives an empty order, and every
        // question is then dropped in reorderQuestions.
        String questionString = gson.toJson(questionlist);
        // Matches every "id": followed by an unquoted number, nested ids included, in text order.
        // Decimal or exponent forms (Gson doubles) are turned back into whole-number digits.
        // Example: {"a":[{"id":12},{"id":7}]} gives ["12", "7"]. Quoted ids or a space after the
        // colon do not match.
        Matcher matcher = Pattern.compile("\"id\":(\\d+(?:\\.\\d+)?(?:[eE][+-]?\\d+)?)").matcher(questionString);
        while (matcher.find()) {
            // For example, "12.0" gives "12" and "1.2E1" gives "12". toBigInteger truncates, so
            // "7.5" gives "7".
            order.add(new BigDecimal(matcher.group(1)).toBigInteger().toString());
        }
        return order;
    }

    @NonNull
    private ArrayList<Question> parseChoice(Map<String, Object> quesMap) {
        ArrayList<Question> list = new ArrayList<Question>();
        if (quesMap != null) {
            Gson gson = new Gson();
            for (Map.Entry<String, Object> e : quesMap.entrySet()) {
                // Each value is serialized to JSON and parsed again to bind the generic map into a
                // ChoiceResult. The entry key is not passed on.
                ChoiceResult choiceResult = gson.fromJson(gson.toJson(e.getValue()), ChoiceResult.class);
                list.add(DataConverter.convertChoice(choiceResult));
            }
        }
        return list;
    }

    private ArrayList<Question> parseOther(Map<String, Object> quesMap) {
        ArrayList<Question> list = new ArrayList<Question>();
        if (quesMap != null) {
            Gson gson = new Gson();
            // Same round trip into UniversalResult. The values come in the LinkedHashMap's
            // insertion order, so questionlist order is kept.
            for (Object json : quesMap.values()) {
                list.add(DataConverter.convertUniversal(gson.fromJson(gson.toJson(json), UniversalResult.class)));
            }
        }
        return list;
    }

    /**
     * Nested result holders. The raw ArrayList and Object fields leave their element types to the
     * code that reads them.
     */
    public static class ResultBean implements Serializable {
        public double tcr;
        public int tc;
        public int hassubjective;
        public int time;
        public List<ResultsBean> results;
        public Object  wkps;
        public int id;

        public static class ResultsBean implements Serializable {
            public ArrayList r;
            public ArrayList s;
            public double c;
            public int tcs;
            public ArrayList writeprocess;
        }
    }

    public static class Result implements Serializable {
        public ResultBean result;
    }
}
