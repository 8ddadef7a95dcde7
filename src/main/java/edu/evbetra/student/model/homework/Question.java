/*
 * Holds a question's ordered sub-questions, a cursor over them, and the serialization of the
 * student's work. json() picks a compact array layout when type is "choice" and an object layout
 * otherwise. Both layouts regrade the sub-questions and, as side effects, refill summary and set
 * mTcr, allRight and allSubSubject. deepCopy() returns a fresh copy and keeps it in copyRef. Later
 * serialization reports that copy's grading as "reviseret", and haveRefAnswered() checks whether
 * it has answers.
 */
package edu.evbetra.student.model.homework;

import android.support.annotation.NonNull;

import edu.evbetra.library.model.PicAndVoiceItem;
import edu.evbetra.student.util.CollectionUtils;
import edu.evbetra.student.util.JsonUtils;
import edu.evbetra.student.util.DataConverter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Question implements Serializable {

    /**
     * id : 4940684689732
     * content : 以方程-5x＋8=0的解为根的函数是（     ）<br><table border="1" cellspacing="0" cellpadding="0" width="500"> <tbody><tr><td valign="center" align="center" width="139">$f(x)=\{\begin{matrix}\log_2x&amp;(x&gt;0)\\\log_{\frac{1}{2}}x&amp;(x&lt;0)\end{matrix}$</td><td valign="center" align="center" width="139">$g(x)=\{\begin{matrix}\log_{\frac{1}{2}}x&amp;(x&gt;0)\\-\log_2(-x)&amp;(x&lt;0)\end{matrix}$</td><td valign="center" align="center" width="221">$h(x)=\{\begin{matrix}\log_{\frac{1}{2}}|x|&amp;(x&gt;0且x\neq1)\\\log_2|x|&amp;(x&lt;0)\end{matrix}$</td></tr></tbody></table>
     * answer : ②
     * explanation : 由-5x＋8=0得x=$\frac{8}{5}$，<br>当x&gt;0时，$f(\frac{8}{5})=log_2\frac{8}{5}&gt;0$,$g(\frac{8}{5})=log_{\frac{1}{2}}\frac{8}{5}&lt;0$,可知②满足.
     * type : 1
     * subjectid : 8
     * couldview : 1
     * allSubSubject : false
     */

    public long id;
    public String content;
    public String answer;
    public String explanation;
    public String type;
    public int subjectId;
    /**
     * Correct rate written by json(); getCorrectRate() returns whatever the last call set.
     */
    public double mTcr;
    public boolean allSubSubject;
    public long flag;
    /**
     * Last question returned by deepCopy(); each new call replaces it.
     */
    private Question copyRef;
    /**
     * 1可以查看  0 不可以查看
     * 默认是不可见
     */
    public int couldview = -1;

    public int couldtry;

    public int level;
    /**
     * 问题或解析中的视频
     */
    public String videourl;
    public String listenurl;
    public int listenDuration;
    public boolean allRight;
    public ArrayList<SubQuestion> mSubQuestions;
    public boolean subjectable;
    private int currentSubQuestionPos;

    // 选择题时为 List，其他为 Map，在 json() 中填充
    public Object summary;

    /**
     * @return true if the operation perform successfull;
     */
    public boolean addCurrentSubPos() {
        boolean result = false;
        // Advances only while a next index exists; a null list yields false.
        if (mSubQuestions != null && (currentSubQuestionPos + 1) < mSubQuestions.size()) {
            currentSubQuestionPos++;
            result = true;
        }
        return result;
    }

    /**
     * @return true if the operation perform successfull;
     */
    public boolean substractCurrentSubPos() {
        boolean result = false;
        // Only the lower bound 0 is checked here.
        if ((currentSubQuestionPos - 1) >= 0) {
            currentSubQuestionPos--;
            result = true;
        }
        return result;
    }

    public void setCurrentSubQuestionPos(int currentSubQuestionPos) {
        // Clamps into [0, size-1]; with 3 sub-questions, 5 becomes 2 and -1 becomes 0.
        this.currentSubQuestionPos = currentSubQuestionPos < 0 ? 0 : currentSubQuestionPos;
        this.currentSubQuestionPos = this.currentSubQuestionPos >= mSubQuestions.size()
                ? mSubQuestions.size() - 1 : this.currentSubQuestionPos;
    }

    public int getCurrentSubQuestionPos() {
        return currentSubQuestionPos;
    }

    public SubQuestion getCurrentSubQuestion() {
        return mSubQuestions.get(currentSubQuestionPos);
    }


    public Object json() throws JSONException {
        if (type.equals("choice")) {
            return getSimpleChoiceJson();
        } else {
            return getUniversalJson();
        }
    }

    @NonNull
    private JSONArray getSimpleChoiceJson() throws JSONException {
        if (summary == null) {
            summary = new ArrayList<>();
        }

        List list = (List) summary;
        list.clear();

        SubQuestion subQuestion = mSubQuestions.get(0);
        JSONArray result = new JSONArray();
        result.put(id);
        list.add(id);

        List<String> s = subQuestion.getStudentAnswer();
        if (s == null || s.size() == 0) {
            result.put(new JSONArray());
            list.add(new ArrayList());
        } else {
            JSONArray array = new JSONArray();
            List<Double> doubles = new ArrayList<>();
            for (int i = 0, l = s.size(); i < l; i++) {
                // Slots equal to "1" are selected; ["0","1","1"] gives [1, 2].
                if (s.get(i).equals("1")) {
                    array.put(i);
                    doubles.add(i * 1.0d);
                }
            }
            result.put(array);
            list.add(doubles);

        }

        List<Boolean> results = subQuestion.invaliate();
        // The result list is read at index 0, as ChoiceSubQuestion.invaliate() returns exactly one
        // entry.
        Boolean flag = results.get(0);

        mTcr = flag ? 1.0 : 0.0;
        allSubSubject = false;
        allRight = flag;

        result.put(flag);
        list.add(flag);

        // Integer division turns milliseconds into whole seconds: 2599 becomes 2.
        result.put(subQuestion.getSpendTime() / 1000);
        list.add(subQuestion.getSpendTime() / 1000);

        JSONObject mathMLJso1n = new JSONObject();
        mathMLJso1n.put("writeprocess", CollectionUtils.toJson(subQuestion.getProcess()));
        if (copyRef != null) {
            mathMLJso1n.put("reviseret", copyRef.isAllSubQuestionRight() ? 1 : 0);
        }
        result.put(mathMLJso1n);
        // Summary gets a Map made by round-tripping the JSON object through a string.
        list.add(JsonUtils.fromJson(mathMLJso1n.toString(), Map.class));

        return result;
    }

    /**
     * Builds an object with id, reviseret, tcr, wkps, hassubjective, tc, time and results. At the
     * same time, summary's "results" list gets one map per sub-question with r, s, writeprocess,
     * tcs and c.
     */
    private Object getUniversalJson() throws JSONException {
        if (summary == null) {
            summary = new HashMap<>();
        }
        Map map = (HashMap) summary;

        map.clear();

        List list = new ArrayList();
        map.put("results", list);

        JSONObject resutlt = new JSONObject();
        resutlt.put("id", id);

        if (copyRef != null) {
            resutlt.put("reviseret", copyRef.isAllSubQuestionRight() ? 1 : 0);
        }

        JSONArray results = new JSONArray();
        long spendTime = 0;
        boolean hasSubjective = false;
        boolean allRght = true;

        double correctRate = 0.0;
        int infinitiveCount = 0;
        int allRight = 0;
        int wrong = 0;

        for (SubQuestion q : mSubQuestions) {
            // Regrading first makes isAllRight() and the results reflect the current answers.
            q.invaliate();
            Map subMap = new HashMap();
            list.add(subMap);


            boolean t = q.isSubjective();
            boolean r = q.isAllRight();

            hasSubjective |= t;
            if (!t) {
                allRght = allRght & r;
            }

            spendTime += q.getSpendTime();
            results.put(q.json());
            // Subjective sub-questions are left out of the counts and the rate.
            if (!t) {
                if (r) {
                    allRight++;
                } else {
                    wrong++;
                }

                // q.json() just above refreshed the rate read here.
                correctRate += q.getCorrectRate();
                infinitiveCount++;
            }

            subMap.put("r", q.getResults());

            // Qtype 1 answers are wrapped as one JSON string, matching the choice layout of "s".
            if (q.getQtype() == 1) {
                List serializedAnswer = new ArrayList<>();
                serializedAnswer.add(DataConverter.toJsonString(q.getStudentAnswer()));
                subMap.put("s", serializedAnswer);
            } else {
                subMap.put("s", q.getStudentAnswer());
            }

            subMap.put("writeprocess", JsonUtils.fromJson(CollectionUtils.toJson(q.getProcess()).toString(), ArrayList.class));
            subMap.put("tcs", q.isSubjective() ? 1 : 0);
            subMap.put("c", q.getCorrectRate());

        }

        this.subjectable |= hasSubjective;
        // allSubSubject is true when no objective sub-question was counted; allRight is true when
        // none was wrong, so a fully subjective question also ends up with allRight true.
        allSubSubject = wrong == 0 && allRight == 0;
        this.allRight = (wrong == 0);

        // Example: objective rates 1.0 and 0.5 plus one subjective average to 1.5 / 2 = 0.75, then
        // go through roundRate; with no objective ones the value is 0.
        mTcr =  infinitiveCount == 0 ? 0 : CollectionUtils.roundRate((correctRate / infinitiveCount));
        resutlt.put("tcr", (mTcr));
        resutlt.put("wkps", new JSONArray());
        resutlt.put("hassubjective", hasSubjective ? 1 : 0);
        resutlt.put("tc", allRght ? 1 : 0);
        // A negative total is reported as 0.
        if (spendTime >= 0) {
            resutlt.put("time", spendTime / 1000);
        } else {
            resutlt.put("time", 0);
        }
        resutlt.put("results", results);

        return resutlt;
    }

    public int getUnFinishedSubQuestionCount() {
        int result = 0;
        for (SubQuestion q : mSubQuestions) {
            if (!q.isFinished()) {
                result++;
            }
        }
        return result;
    }

    public int getUnFinishedSubquestion() {
        for (int i = 0; i < mSubQuestions.size(); i++) {
            if (!mSubQuestions.get(i).isFinished()) {
                return i;
            }
        }
        // Returns the index of the first unfinished sub-question, or -1 when all are finished.
        return -1;
    }

    public double getCorrectRate() {
        return mTcr;
    }


    public boolean isAllSubQuestionRight() {
        // Regrades each sub-question; subjective ones are ignored, so an empty or fully subjective
        // list gives true.
        boolean allRght = true;
        for (SubQuestion q : mSubQuestions) {
            q.invaliate();

            boolean t = q.isSubjective();
            boolean r = q.isAllRight();
            if (!t && !r) {
                allRght = false;
                break;
            }
        }
        return allRght;
    }


    /**
     * Only the fields below are copied (explanation, videourl and couldview are not).
     * Sub-questions are copied through their own deepCopy(), so the student's answers are not
     * carried over.
     */
    public Question deepCopy() {
        Question question = new Question();
        question.content = content;
        question.type = type;
        question.level = level;
        question.subjectId = subjectId;
        question.id = id;
        question.flag = flag;
        question.answer = answer;
        question.listenurl = listenurl;
        question.listenDuration = listenDuration;
        question.mSubQuestions = new ArrayList<>();
        for (SubQuestion subQuestion : mSubQuestions) {
            question.mSubQuestions.add(subQuestion.deepCopy());
        }
        copyRef = question;
        return question;
    }

    public boolean isSubjective() {
        for (SubQuestion sub : mSubQuestions) {
            if (sub.isSubjective()) {
                return true;
            }
        }
        return false;
    }

    public void checkNoAnswerSubjectSubQuestion() {
        for (SubQuestion sub : mSubQuestions) {
            // Each qtype 3 sub-question without a process gets a single placeholder picture item,
            // so it then counts as finished and no longer disables input.
            if (sub.getQtype() == 3
                    && CollectionUtils.isEmpty(sub.getProcess())) {
                String key = "";
                PicAndVoiceItem picAndVoiceItem = new PicAndVoiceItem(key);
                List<PicAndVoiceItem> items = new ArrayList<>();
                picAndVoiceItem.img = "http://static.example/nopic.png";
                items.add(picAndVoiceItem);
                sub.setProcess(items);
            }
        }
    }

    public boolean haveRefAnswered() {
        // Looks only at the copy from deepCopy(); without one it returns false.
        if (copyRef != null) {
            for (SubQuestion q : copyRef.mSubQuestions) {
                if (q.haveAnswered()) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getAnswer() {
        return answer;
    }

    public Object getSummary() {
        return summary;
    }
}
