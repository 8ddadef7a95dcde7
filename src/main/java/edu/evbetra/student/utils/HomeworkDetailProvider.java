/*
 * Builds a per-type view of a homework's questions, either from a server detail response or from a
 * list of local Question objects. Both constructors fill mChoices for the "choice" type and
 * mUniversals for every other type, and they must finish with sortTypes, which builds mTypes in
 * the order given by the logged-in user's QuestionType for the subject. Type lookups and
 * toDetailProvider read mTypes, so they depend on that final step. toDetailProvider flattens
 * everything into a QuestionDetailProviderImpl, in type order, for position-based paging.
 */
package edu.evbetra.student.utils;

import android.text.TextUtils;

import com.google.gson.Gson;

import edu.evbetra.student.AppState;
import edu.evbetra.student.module.main.entity.QuestionType;
import edu.evbetra.student.module.task.api.response.TaskDetailInfoOutput;
import edu.evbetra.student.module.task.entity.ChoiceResult;
import edu.evbetra.student.module.task.entity.Question;
import edu.evbetra.student.module.task.entity.RQuestoin;
import edu.evbetra.student.module.task.entity.SubQuestion;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class HomeworkDetailProvider implements Serializable {
    /**
     * Ordered type keys; every entry names either mChoices ("choice") or a key of mUniversals.
     */
    private List<String> mTypes;
    private List<RQuestoin> mChoices;
    private Map<String, List<RQuestoin>> mUniversals;
    /**
     * Correct ratio: taken from the response in the first constructor and averaged over questions
     * in the second.
     */
    private double mRatio;
    /**
     * Set only by the response constructor or setSpendTime; the list constructor leaves it at 0.
     */
    private int mSpendTime;

    public HomeworkDetailProvider(TaskDetailInfoOutput data) {
        mRatio = data.task_detail_info.student_correctratio;
        mSpendTime = (int) data.task_detail_info.student_spendtime;
        // Raw cast that treats each value of reorderQuestions as a map of question entries keyed
        // by type name.
        Map<String, HashMap<String, Object>> questions = (Map) data.reorderQuestions();

        for (Map.Entry<String, HashMap<String, Object>> entry : questions.entrySet()) {
            if (TextUtils.equals(entry.getKey(), "choice")) {
                parseChoices(entry.getValue());
            } else {
                List<RQuestoin> list = parseUniversals(entry.getValue());
                // Created lazily, so it stays null when the response holds only choice questions.
                if (mUniversals == null) {
                    mUniversals = new HashMap<>();
                }
                mUniversals.put(entry.getKey(), list);
            }
        }
        // Has to run after both maps are filled, because it builds mTypes from their current
        // contents.
        sortTypes(data.subject_id);
    }

    /**
     * Converts each untyped value by serialising it to JSON and reading it back as a Result bean;
     * a null input returns null, and that null is stored for the type.
     */
    private ArrayList<RQuestoin> parseUniversals(HashMap<String, Object> ids) {
        if (ids == null) return null;
        Gson gson = new Gson();
        ArrayList<RQuestoin> questionList = new ArrayList<>();
        for (Object o : ids.values()) {
            TaskDetailInfoOutput.ResultBean resultBean = gson.fromJson(gson.toJson(o), TaskDetailInfoOutput.Result.class).result;
            RQuestoin question = new RQuestoin();
            question.id = resultBean.id;
            question.tcr = resultBean.tcr;
            // results is created only when the bean has sub-results, so a question without them
            // keeps a null list.
            if (!AppUtils.isEmpty(resultBean.results)) {
                if (question.results == null) {
                    question.results = new ArrayList<>();
                }
                for (TaskDetailInfoOutput.ResultBean.ResultsBean bean : resultBean.results) {
                    RQuestoin.RSubQuestion subQuestoin = new RQuestoin.RSubQuestion();
                    subQuestoin.tcs = bean.tcs;
                    subQuestoin.c = bean.c;
                    subQuestoin.r = bean.r;
                    subQuestoin.s = bean.s;
                    subQuestoin.writeprocess = bean.writeprocess;
                    question.results.add(subQuestoin);
                }
            }
            questionList.add(question);
        }
        return questionList;
    }

    /**
     * Entries whose result list is missing or shorter than three elements are skipped and do not
     * appear in mChoices.
     */
    private void parseChoices(HashMap<String, Object> ids) {
        if (ids == null) return;
        if (mChoices == null) {
            mChoices = new ArrayList<>();
        }
        Gson gson = new Gson();
        for (Map.Entry<String, Object> entry : ids.entrySet()) {
            ChoiceResult choiceResult = gson.fromJson(gson.toJson(entry.getValue()), ChoiceResult.class);
            RQuestoin question = new RQuestoin();
            question.id = choiceResult.id;
            List<Object> result = choiceResult.result;
            if (result == null || result.size() < 3) continue;
            // The third result element is read as a boolean and stored as tcr 1 for true and 0 for
            // false.
            question.tcr = (boolean) result.get(2) ? 1 : 0;
            mChoices.add(question);
        }
    }

    /**
     * Throws on a null or empty list; the subject for type ordering is taken from the first
     * question.
     */
    public HomeworkDetailProvider(List<Question> questions) {
        if (AppUtils.isEmpty(questions)) throw new RuntimeException();
        double sum = 0;
        int count = 0;
        int subjectId = questions.get(0).subjectId;
        for (Question q : questions) {
            // A parse failure is only printed and the question is still processed with whatever
            // state json() left.
            try {
                q.json();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (q.type.equals("choice")) {
                if (mChoices == null) {
                    mChoices = new ArrayList<>();
                }
                RQuestoin question = new RQuestoin();
                mChoices.add(question);
                fillQuestion(q, question);
                // Runs after fillQuestion on purpose, replacing the copied answer with the joined
                // checked indexes of the first sub-question's right answer.
                question.answer = HomeworkUtils.joinCheckedIndexes(q.mSubQuestions.get(0).getRightAnswer());
            } else {
                if (mUniversals == null) {
                    mUniversals = new HashMap<>();
                }
                if (!mUniversals.containsKey(q.type)) {
                    mUniversals.put(q.type, new ArrayList<RQuestoin>());
                }
                List<RQuestoin> list = mUniversals.get(q.type);
                RQuestoin question = new RQuestoin();
                list.add(question);
                fillQuestion(q, question);
            }
            // Only questions for which allSubject() is false count toward the ratio; rates 0.5 and
            // 1.0 give 0.75, and with none counted the ratio is 0.
            if (!q.allSubject()) {
                sum += q.getCorrectRate();
                count++;
            }
        }
        mRatio = (count != 0 ? (sum / count) : 0);
        sortTypes(subjectId);
    }

    /**
     * Copies question fields and turns each SubQuestion into an RSubQuestion, with tcs set to 1
     * for subjective and 0 otherwise.
     */
    private void fillQuestion(Question q, RQuestoin question) {
        question.id = q.id;
        question.tcr = q.getCorrectRate();
        question.answer = q.answer;
        question.summary = q.getSummary();
        question.qtype = q.type;
        question.content = q.content;
        question.level = q.level;
        question.explanation = q.explanation;
        question.videourl = q.videourl;
        question.listenurl = q.listenurl;
        question.flag = q.flag;
        question.results = new ArrayList<>();
        question.subjectId = q.subjectId;
        for (SubQuestion s : q.mSubQuestions) {
            RQuestoin.RSubQuestion subQuestion = new RQuestoin.RSubQuestion();
            subQuestion.c = s.getCorrectRate();
            subQuestion.r = s.getResults();
            subQuestion.s = s.getStudentAnswer();
            subQuestion.tcs = s.isSubjective() ? 1 : 0;
            question.results.add(subQuestion);
        }
    }


    /**
     * Adds "choice" and then the map keys in HashMap order, and then sorts them, so the final
     * order comes from the QuestionType comparator for subjectId. It needs a login response in
     * AppState.
     */
    private void sortTypes(final int subjectId) {
        mTypes = new ArrayList<>();
        if (!AppUtils.isEmpty(mChoices)) {
            mTypes.add("choice");
        }
        if (!AppUtils.isEmptyMap(mUniversals)) {
            for (String key : mUniversals.keySet()) {
                mTypes.add(key);
            }
        }
        final QuestionType questionType = AppState.getLoginResponse().questionType;
        Collections.sort(mTypes, new Comparator<String>() {
            @Override
            public int compare(String type1, String type2) {
                return questionType.compare(subjectId, type1, type2);
            }
        });
    }


    public double getRatio() {
        return mRatio;
    }

    /**
     * Returns mChoices for "choice" and otherwise the list stored for that key, or null when the
     * key is absent.
     */
    public List<RQuestoin> getQuestionsByType(String type) {
        return TextUtils.equals(type, "choice") ? mChoices : mUniversals.get(type);
    }

    /**
     * An out-of-range index is logged first, and the list access that follows still throws
     * IndexOutOfBoundsException.
     */
    public String getTypeAt(int index) {
        if (index < 0 || index >= mTypes.size()) {
            AppUtils.logException(new RuntimeException());
        }
        return mTypes.get(index);
    }

    public int getTypeCount() {
        return mTypes.size();
    }

    public List<String> getTypes() {
        return mTypes;
    }

    /**
     * counts holds running totals that mark where each type ends: 3 choice questions followed by 2
     * questions of the next type give pairs in that order and counts {3, 5}.
     */
    public QuestionDetailProviderImpl toDetailProvider() {
        ArrayList<QuestionDetailProviderImpl.Pair> pairs = new ArrayList<>();
        int[] counts = new int[mTypes.size()];
        int count = 0;
        int i = 0;
        for (String type : mTypes) {
            if (type.equals("choice")) {
                for (RQuestoin r : mChoices) {
                    count++;
                    pairs.add(new QuestionDetailProviderImpl.Pair("choice", r.id, r));
                }
                counts[i] = count;
                i++;
            } else {
                for (RQuestoin r : mUniversals.get(type)) {
                    count++;
                    pairs.add(new QuestionDetailProviderImpl.Pair(type, r.id, r));
                }
                counts[i] = count;
                i++;
            }
        }
        return new QuestionDetailProviderImpl(pairs, counts);
    }

    public void setSpendTime(int spendTime) {
        mSpendTime = spendTime;
    }

    public int getSpendTime() {
        return mSpendTime;
    }
}
