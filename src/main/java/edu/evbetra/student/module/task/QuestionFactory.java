/*
 * Builds Question objects from several kinds of incoming question records and later turns the
 * grading state of their sub-questions into upload payloads. create dispatches on the record's
 * runtime class to a from* builder. Each builder copies the shared fields and calls
 * createSubQuestion for each sub-answer, which picks a sub-question class by qtype. A
 * ChoiceQuestion wraps a single choice sub-question and a UniversalQuestion aggregates many. On a
 * sub-question, getFlags recomputes per-blank results and json stores the correct rate that
 * getCorrectRate returns, so json has to run before those rates mean anything.
 */
package edu.evbetra.student.module.task;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import edu.evbetra.library.model.PicAndVoiceItem;
import edu.evbetra.student.module.knowledge.entity.OneQuestionDetailInfo;
import edu.evbetra.student.module.main.entity.SubAnswer;
import edu.evbetra.student.module.task.entity.ChoiceResult;
import edu.evbetra.student.module.task.entity.IQuestion;
import edu.evbetra.student.module.task.entity.Question;
import edu.evbetra.student.module.task.entity.QuestionItem;
import edu.evbetra.student.module.task.entity.Rule;
import edu.evbetra.student.module.task.entity.RuleFactory;
import edu.evbetra.student.module.task.entity.SubQuestion;
import edu.evbetra.student.module.task.entity.UniversalResult;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.HomeworkUtils;
import edu.evbetra.student.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装不同类型的Question的操作及数据拼装格式
 */
public class QuestionFactory {

    /**
     * Builds a single-choice-style question whose answer string lists the right option indexes
     * separated by pipes; for example "1|3" becomes ["1","3"], which createSubQuestion then turns
     * into per-option marks.
     */
    public static Question fromQuestionInfo(OneQuestionDetailInfo.QuestionInfo info) {
        Question question = new ChoiceQuestion();
        copyCommonFields(info, question);
        List<String> rightAnswers = new ArrayList<>();
        String[] indexes = info.getAnswer().split("\\|");
        for (String strIndex : indexes) {
            rightAnswers.add(strIndex);
        }

        // qtype 1 selects ChoiceSubQuestion; process is not required, no flag bits are set and the
        // sub-position is 0.
        SubQuestion subQuestion = createSubQuestion(question.level, "choice", 1, info.getChoicecount(), rightAnswers, null, null, false, 0, 0);
        // Lazily creates the list with room for the one sub-question this builder adds.
        if (question.mSubQuestions == null) {
            question.mSubQuestions = new ArrayList<>(1);
        }
        question.mSubQuestions.add(subQuestion);
        return question;
    }

    /**
     * Same as fromQuestionInfo, but the right options arrive as ints and the record decides
     * whether a working process is required.
     */
    public static Question fromChoiceResult(ChoiceResult result) {
        Question question = new ChoiceQuestion();
        copyCommonFields(result, question);
        List<String> rightAnswers = new ArrayList<>();
        // createSubQuestion compares option indexes as strings, so each int becomes its decimal
        // text, for example 2 becomes "2".
        for (int rightAnswer : result.answer) {
            rightAnswers.add(rightAnswer + "");
        }
        SubQuestion subQuestion = createSubQuestion(question.level, "choice", 1, result.choicecount, rightAnswers, null, null, result.requireprocess, 0, 0);
        if (question.mSubQuestions == null) {
            question.mSubQuestions = new ArrayList<>(1);
        }
        question.mSubQuestions.add(subQuestion);
        return question;
    }

    /**
     * Dispatches on the runtime class of the record, so the order of the instanceof checks decides
     * which builder wins for a class that matches several.
     */
    public static Question create(IQuestion iQuestion) {
        Question question;
        if (iQuestion == null) {
            Log.w("====_QuestionFactory", "do you want an empty question?");
            // A null record still yields a usable question, one whose grading methods report zero,
            // false or null.
            question = new ValueQuestion();
        } else if (iQuestion instanceof UniversalResult) {
            question = fromUniversalResult((UniversalResult) iQuestion);
        } else if (iQuestion instanceof ChoiceResult) {
            question = fromChoiceResult((ChoiceResult) iQuestion);
        } else if (iQuestion instanceof OneQuestionDetailInfo.QuestionInfo) {
            question = fromQuestionInfo((OneQuestionDetailInfo.QuestionInfo) iQuestion);
        } else if (iQuestion instanceof QuestionItem) {
            // A QuestionItem is treated as a choice question when its type is either "choice" or
            // "1"; any other type goes through the sub-answer JSON path.
            if ("choice".equals(iQuestion.getType()) || "1".equals(iQuestion.getType())) {
                question = fromQuestionItemAsChoice((QuestionItem) iQuestion);
            } else {
                question = fromQuestionItem((QuestionItem) iQuestion);
            }
        } else {
            Log.w("====_QuestionFactory", "a empty question created");
            // Unrecognised record types keep their common fields, but they have no sub-questions
            // and no grading.
            question = new ValueQuestion(iQuestion);
        }
        return question;
    }

    /**
     * Builds a question from a QuestionItem whose answer field holds a JSON array of sub-answers.
     */
    public static Question fromQuestionItem(QuestionItem info) {
        // "choice" yields a ChoiceQuestion and any other type yields a UniversalQuestion.
        final Question question = createByType(info.type);
        HomeworkUtils.applyListenInfo(info.listenurl, question);
        copyCommonFields(info, question);

        // The raw JSON answer is kept on the question in addition to the parsed sub-questions.
        question.answer = info.answer;
        List<SubAnswer> answer = JsonUtils.fromJsonList(info.answer, new TypeToken<List<SubAnswer>>() {
        }.getType());
        // When the JSON does not parse to a list, the list of sub-questions is not assigned here
        // and the loop below is skipped.
        if (answer != null) {
            question.mSubQuestions = new ArrayList<>(answer.size());
        }
        for (int i = 0; answer != null && i < answer.size(); i++) {
            SubAnswer subAnswer = answer.get(i);
            // Each sub-answer carries its own qtype, option count, right answers, options and
            // title; processRequired(i) and the index i tie the sub-question to its position in
            // the record.
            SubQuestion subQuestion = createSubQuestion(question.level, question.type, subAnswer.qtype, subAnswer.num, subAnswer.subcontent.correct, subAnswer.subcontent.opts, subAnswer.subcontent.title, info.processRequired(i), question.flag, i);
            question.mSubQuestions.add(subQuestion);
        }
        return question;
    }

    /**
     * Builds a UniversalQuestion from a record that already holds parsed sub-answers rather than
     * JSON text.
     */
    public static Question fromUniversalResult(UniversalResult result) {
        final Question question = new UniversalQuestion();
        HomeworkUtils.applyListenInfo(result.listenurl, question);
        copyCommonFields(result, question);
        List<SubAnswer> answer = result.answer;
        if (answer != null) {
            question.mSubQuestions = new ArrayList<>(answer.size());
        }
        for (int i = 0; answer != null && i < answer.size(); i++) {
            SubAnswer subAnswer = answer.get(i);

            // This is the record's own list, so the conversion below rewrites the record's data in
            // place.
            List<String> rightAnswers = subAnswer.subcontent.correct;

            // Choice right answers may arrive as numeric text such as "2.0"; it is normalised to
            // "2" because createSubQuestion matches option indexes with plain string equality, and
            // "2.0" would match no option.
            if (subAnswer.qtype == 1 && !AppUtils.isEmpty(rightAnswers)) {
                for (int j = 0; j < rightAnswers.size(); j++) {
                    rightAnswers.set(j, "" + Double.valueOf(rightAnswers.get(j)).intValue());
                }
            }

            SubQuestion subQuestion = createSubQuestion(question.level, question.type,
                    subAnswer.qtype, subAnswer.num, subAnswer.subcontent.correct, subAnswer.subcontent.opts, subAnswer.subcontent.title, result.processRequired(i), question.flag, i);
            question.mSubQuestions.add(subQuestion);
        }
        return question;
    }

    /**
     * Placeholder question for null or unknown records: it has no sub-questions and every grading
     * query returns zero, false or null.
     */
    private static class ValueQuestion extends Question {

        public ValueQuestion(IQuestion question) {
            copyCommonFields(question, this);
        }

        public ValueQuestion() {
        }

        @Override
        public double getCorrectRate() {
            return 0;
        }

        @Override
        public boolean subjectable() {
            return false;
        }

        @Override
        public boolean allSubject() {
            return false;
        }

        @Override
        public boolean allRight() {
            return false;
        }

        @Override
        public Object getResult() {
            return null;
        }

        @Override
        public Object getSummary() {
            return null;
        }
    }

    /**
     * Question holding a single choice sub-question at index 0; each method reads
     * mSubQuestions.get(0), so a ChoiceQuestion without that entry cannot be graded.
     */
    private static class ChoiceQuestion extends Question {

        @Override
        public double getCorrectRate() {
            // getFlags recomputes the result on each call, so the rate is 1 or 0 according to the
            // current student marks.
            return mSubQuestions.get(0).getFlags().get(0) ? 1 : 0;
        }

        @Override
        public boolean subjectable() {
            return false;
        }

        @Override
        public boolean allSubject() {
            return false;
        }

        @Override
        public boolean allRight() {
            return mSubQuestions.get(0).getFlags().get(0);
        }

        @Override
        public Object getResult() {
            // Builds a positional array: id, selected option indexes, correctness, seconds spent
            // and an object with the writing process.
            SubQuestion subQuestion = this.mSubQuestions.get(0);
            JSONArray result = new JSONArray();
            result.put(id);  // id
            List<String> studentAnswer = subQuestion.getStudentAnswer();
            if (studentAnswer == null || studentAnswer.size() == 0) {
                result.put(new JSONArray()); // 没有选 []
            } else {
                JSONArray selectedItems = new JSONArray();
                List<Double> rightAnswers = new ArrayList<>();
                // Student marks are "1" for a chosen option and "" otherwise; for example marks
                // ["","1","","1"] produce the selected indexes [1,3].
                for (int i = 0; i < studentAnswer.size(); i++) {
                    if (studentAnswer.get(i).equals("1")) {
                        selectedItems.put(i);
                        rightAnswers.add(i * 1.0);
                    }
                }
                result.put(selectedItems); // 选择的答案
            }
            result.put(subQuestion.getFlags().get(0));  // result
            // Spend time is kept in milliseconds, and integer division yields whole seconds.
            result.put(subQuestion.getSpendTime() / 1000); // time
            JSONObject wp = new JSONObject();
            List<PicAndVoiceItem> process = subQuestion.getProcess();
            try {
                wp.put("writeprocess", AppUtils.buildPicVoiceJson(process));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            result.put(wp); // 过程
            return result;
        }

        @Override
        public Object getSummary() {
            // Same positional layout as getResult, but with plain Java collections, indexes as
            // doubles, a Long id and the time fixed at 0.
            SubQuestion subQuestion = this.mSubQuestions.get(0);
            List<String> studentAnswer = subQuestion.getStudentAnswer();

            List result = new ArrayList();
            result.add(Long.valueOf(this.id));
            //answers
            if (studentAnswer == null || studentAnswer.size() == 0) {
                result.add(new ArrayList()); //[]
            } else {
                List<Double> selectedItems = new ArrayList<>();
                for (int i = 0; i < studentAnswer.size(); i++) {
                    if (studentAnswer.get(i).equals("1")) {
                        selectedItems.add(i * 1.0);
                    }
                }
                result.add(selectedItems);
            }
            result.add(subQuestion.getFlags().get(0));
            result.add(0);
            try {
                // If building the process JSON throws, the list ends without its fifth entry.
                result.add(buildWriteProcessMap(subQuestion));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * Builds the process JSON and parses it back through Gson into a generic list, so the value
     * can be stored among plain Java collections.
     */
    @NonNull
    private static HashMap<String, Object> buildWriteProcessMap(SubQuestion subQuestion) throws JSONException {
        HashMap<String, Object> w = new HashMap<>();
        w.put("writeprocess", JsonUtils.fromJsonList(AppUtils.buildPicVoiceJson(subQuestion.getProcess()).toString(), new TypeToken<List<?>>() {
        }.getType()));
        return w;
    }

    /**
     * Question made of many sub-questions of mixed qtype; objective ones are graded and subjective
     * ones (those without right answers) are only collected.
     */
    private static class UniversalQuestion extends Question {

        @Override
        public double getCorrectRate() {
            // Averages the stored rates of the objective sub-questions only; for example rates 1.0
            // and 0.5 with one subjective sub-question give 0.75. The stored rates are the ones
            // set by the last json call on each sub-question.
            double rate = 0;
            int length = 0;
            for (SubQuestion subQuestion : this.mSubQuestions) {
                // Called for its effect: it refreshes the sub-question's stored results.
                subQuestion.getFlags();
                boolean subjective = subQuestion.isSubjective();
                if (!subjective) {
                    rate += subQuestion.getCorrectRate();
                    length += 1;
                }
            }

            // With no objective sub-questions the rate is 0, which avoids dividing by zero.
            return length != 0 ? AppUtils.roundToThreeDecimals(rate / length) : 0;
        }

        @Override
        public boolean subjectable() {
            boolean subjectable = false;
            for (SubQuestion subQuestion : this.mSubQuestions) {
                if (subQuestion.isSubjective()) {
                    subjectable = true;
                    break;
                }
            }
            return subjectable;
        }

        @Override
        public boolean allSubject() {
            // An empty list of sub-questions counts as all subjective.
            boolean allSubject = true;
            for (SubQuestion subQuestion : this.mSubQuestions) {
                if (!subQuestion.isSubjective()) {
                    allSubject = false;
                    break;
                }
            }
            return allSubject;
        }

        @Override
        public boolean allRight() {
            // Subjective sub-questions are skipped, so a question with only subjective parts
            // counts as all right.
            boolean allRight = true;
            for (SubQuestion subQuestion : this.mSubQuestions) {
                // Refreshes the stored results so that isAllRight reads the current answers.
                subQuestion.getFlags();
                boolean subjective = subQuestion.isSubjective();
                boolean currRight = subQuestion.isAllRight();

                if (!subjective && !currRight) {
                    allRight = false;
                    break;
                }
            }
            return allRight;
        }

        @Override
        public Object getResult() {
            JSONObject object = new JSONObject();
            JSONArray result4SubQuestion = new JSONArray();

            boolean hasSubjective = false;
            //只要有一道小题为主观题时 = 1, 否则为 0
            boolean allRight = true;
            //所有客观小题都答对时 = 1, 否则为 0
            long spendTime = 0L;

            // Serialising each sub-question first makes json store its fresh rate, which is why
            // getCorrectRate is called only after this loop.
            for (SubQuestion subQuestion : this.mSubQuestions) {
                subQuestion.getFlags();
                boolean subjective = subQuestion.isSubjective();
                boolean currRight = subQuestion.isAllRight();

                hasSubjective |= subjective;
                if (!subjective) {
                    allRight &= currRight;
                }
                spendTime += subQuestion.getSpendTime();
                try {
                    result4SubQuestion.put(subQuestion.json());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            double correctRate = getCorrectRate();
            try {
                object.put("id", id);
                object.put("tcr", correctRate);
                object.put("wkps", new JSONArray());
                object.put("hassubjective", hasSubjective ? 1 : 0);
                object.put("tc", allRight ? 1 : 0);
                // A negative total, which can follow a stop without a matching start, is reported
                // as 0 seconds.
                if (spendTime >= 0) {
                    object.put("time", spendTime / 1000);
                } else {
                    object.put("time", 0);
                }
                object.put("results", result4SubQuestion);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return object;
        }

        /**
         * Per sub-question map keyed r (results), s (student answers), writeprocess, tcs (1 when
         * subjective) and c (rate stored by the last json call).
         */
        @Override
        public Object getSummary() {
            List<Map<String, Object>> list = new ArrayList<>();
            for (SubQuestion subQuestion : this.mSubQuestions) {
                subQuestion.getFlags();
                Map<String, Object> results = new HashMap<String, Object>();
                results.put("r", subQuestion.getResults());

                // For choice sub-questions, the marks are collapsed into one joined string of
                // checked indexes inside a one-element list.
                if (subQuestion.getQtype() == 1) {
                    List<String> strings = new ArrayList<>();
                    strings.add(HomeworkUtils.joinCheckedIndexes(subQuestion.getStudentAnswer()));
                    results.put("s", strings);
                } else {
                    results.put("s", subQuestion.getStudentAnswer());
                }

                try {
                    results.put("writeprocess", buildWriteProcessMap(subQuestion).get("writeprocess"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                results.put("tcs", subQuestion.isSubjective() ? 1 : 0);
                results.put("c", subQuestion.getCorrectRate());
                list.add(results);
            }
            Map<String, Object> endObject = new HashMap<String, Object>();
            endObject.put("results", list);
            return endObject;
        }
    }


    /**
     * 根据题目类型(choice | 其他)
     * 返回对应的题目对象
     */
    public static Question createByType(String type) {
        // Any type other than "choice", null included, gets a UniversalQuestion.
        return "choice".equals(type) ? new ChoiceQuestion() : new UniversalQuestion();
    }

    /**
     * Shared state and grading for one sub-question. The right answers and the student answers are
     * parallel lists: for choice these are per-option marks ("1" or ""), and otherwise there is
     * one accepted-answer string per blank.
     */
    private static abstract class AbsSubQuestion implements SubQuestion {
        public int mNum;
        public int mQtype;
        public int level;
        public String mTitle;
        /**
         * null or empty means the sub-question is subjective; it is set once in the constructor.
         */
        public List<String> mRightAnswer;
        public List<String> mStudentAnswer;
        public boolean mRequireProcess;
        /**
         * Accumulated answering time in milliseconds, added to by each stop.
         */
        long spendTime;
        /**
         * Outcome of the last getFlags or json, one entry per blank; for choice it is a single
         * overall entry.
         */
        protected List<Boolean> mResults;
        /**
         * Per blank, true when the right answer contains MathML markup.
         */
        protected List<Boolean> mMathMLVerify;
        protected long flag;
        public int mLevel;
        protected String mCtype;
        final boolean isSubjective;
        private List<PicAndVoiceItem> mPicAndVoiceItems;
        long lastStartTime;
        /**
         * Fraction of right results, set only by json, so it stays 0 until json runs.
         */
        private double mRate;
        private List<String> mOpts;
        private int mSubPos;

        public AbsSubQuestion(int level, String ctype, int qtype, int num, List<String> rightAnswers, List<String> opts, String title, boolean requireProcess, int subPos) {
            this.mCtype = ctype;
            this.mQtype = qtype;
            this.mNum = num;
            this.mRightAnswer = rightAnswers;
            this.mTitle = title;
            this.mLevel = level;
            this.mRequireProcess = requireProcess;
            this.mSubPos = subPos;

            // Solve-type sub-questions (qtype 3) always start with a working process required,
            // whatever the caller passed.
            if (this.mQtype == 3) {
                this.mRequireProcess = true; // 做题图一点都不能少
            }
            this.mOpts = opts;
            this.spendTime = 0;
            // The student answers are pre-filled with "" for each right answer, so index access in
            // getFlags stays in range; a subjective sub-question with null right answers gets no
            // student list.
            if (this.mRightAnswer != null) {
                this.mStudentAnswer = new ArrayList<>();
                this.mMathMLVerify = new ArrayList<>();
                for (int i = 0; i < this.mRightAnswer.size(); i++) {
                    mStudentAnswer.add("");
                    this.mMathMLVerify.add(this.mRightAnswer.get(i).contains("<math"));
                }
            }
            isSubjective = this.mRightAnswer == null || this.mRightAnswer.size() == 0;
        }

        @Override
        public boolean isSingleChoice() {
            return false;
        }

        @Override
        public boolean isSubjective() {
            return isSubjective;
        }

        @Override
        public List<String> getStudentAnswer() {
            return mStudentAnswer;
        }

        @Override
        public List<Boolean> getResults() {
            return mResults;
        }

        @Override
        public List<String> getRightAnswer() {
            return mRightAnswer;
        }

        @Override
        public HashMap<String, Object> collectAnswer() {

            // For choice, returns the indexes of the chosen options; otherwise it returns the
            // answer strings as typed, plus the process items as maps.
            HashMap<String, Object> hashMap = new HashMap<>();
            List<Object> answers = new ArrayList<>();
            List<String> studentAnswer = this.mStudentAnswer;
            if (studentAnswer != null && studentAnswer.size() != 0) {
                if (this instanceof ChoiceSubQuestion) {
                    for (int i = 0; i < studentAnswer.size(); i++) {
                        boolean checked = studentAnswer.get(i).equals("1");
                        if (checked) {
                            answers.add(i);
                        }
                    }
                } else {
                    for (String answerStr : studentAnswer) {
                        answers.add(answerStr);
                    }
                }
            }
            hashMap.put("answer", answers);
            hashMap.put("writeprocess", AppUtils.buildPicVoiceMaps(mPicAndVoiceItems));
            return hashMap;
        }

        /**
         * A right answer may list several accepted forms joined by "$#$"; for example "0.5$#$1/2"
         * accepts a student answer that any default rule equates with "0.5" or with "1/2". An
         * empty student answer always fails.
         */
        private Boolean matchesDefaultRule(String rightAnswer, String studentAnswer) {
            if (studentAnswer.length() == 0) return false;
            String[] acceptedForms = rightAnswer.split("\\$#\\$");

            List<Rule> defaultRules = RuleFactory.getInstance().getDefaultRules();
            Log.i("====_AbsSubQuestion", "" + defaultRules);

            for (String item : acceptedForms) {
                for (Rule rule : defaultRules) {
                    if (rule.equals(studentAnswer, item)) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public List<Boolean> getFlags() {
            // Subjective sub-questions return null and leave the stored results as they were.
            List<Boolean> results = null;
            if (!isSubjective()) {
                results = new ArrayList<>();
                for (int i = 0; i < this.mRightAnswer.size(); i++) {
                    results.add(matchesDefaultRule(this.mRightAnswer.get(i), this.mStudentAnswer.get(i)));
                }
                // The stored list is reused and refilled, so other holders of the same list see
                // the new values.
                if (mResults == null) mResults = new ArrayList<>();
                else mResults.clear();
                mResults.addAll(results);
            }
            return results;
        }

        @Override
        public boolean isFinished() {
            boolean result;
            // Objective: finished once every blank is non-empty. Subjective: finished once at
            // least one process item is attached.
            if (!isSubjective) {
                result = true;
                for (String answer : mStudentAnswer) {
                    if (TextUtils.isEmpty(answer)) {
                        result = false;
                        break;
                    }
                }
            } else {
                result = !AppUtils.isEmpty(mPicAndVoiceItems);
            }
            return result;
        }

        protected JSONArray buildStudentAnswerJson() {
            JSONArray studentAnswer = new JSONArray();
            if (mStudentAnswer != null && mStudentAnswer.size() != 0) {
                for (String answer : mStudentAnswer) {
                    studentAnswer.put(answer);
                }
            }
            return studentAnswer;
        }

        @Override
        public List<String> getOpts() {
            return mOpts;
        }

        /**
         * ORs the given bits into the stored flag and returns the combined value; bits are never
         * cleared here.
         */
        @Override
        public long setBooleanFalg(long flag) {
            return this.flag |= flag;
        }

        @Override
        public long getFlag() {
            return flag;
        }

        @Override
        public void clearAnswer() {
            // Resets to one "" per right answer and so keeps the two lists the same length; this
            // assumes right answers exist.
            mStudentAnswer = new ArrayList<>();
            for (int i = 0; i < mRightAnswer.size(); i++) {
                mStudentAnswer.add("");
            }
        }

        @Override
        public boolean isAllRight() {
            // No stored results, for example before any grading or for a subjective part, counts
            // as not all right.
            if (mResults == null || mResults.size() == 0) return false;
            for (Boolean result : mResults) {
                if (!result) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public String getCtype() {
            return mCtype;
        }

        @Override
        public int getQtype() {
            return mQtype;
        }

        @Override
        public int getSubPos() {
            return mSubPos;
        }

        @Override
        public int getNum() {
            return mNum;
        }

        @Override
        public String getTitle() {
            return mTitle;
        }

        @Override
        public boolean requireProcess() {
            return mRequireProcess;
        }

        @Override
        public void setRequireProcess(boolean requireProcess) {
            this.mRequireProcess = requireProcess;
        }

        @Override
        public void start() {
            // start must precede stop, because stop measures from this timestamp.
            lastStartTime = System.currentTimeMillis();
        }

        @Override
        public void stop() {
            // Adds the elapsed time, then regrades so that the stored results follow the latest
            // answer.
            spendTime += (System.currentTimeMillis() - lastStartTime);
            getFlags();
        }

        @Override
        public Object json() throws JSONException {
            // Builds the upload object for one sub-question: s (answers), r (results), c (rate),
            // writeprocess and tcs.
            JSONObject object = new JSONObject();
            JSONArray studentAnswer = buildStudentAnswerJson();
            object.put("s", studentAnswer);

            // Grades on demand when nothing has been stored yet.
            if (AppUtils.isEmpty(mResults)) {
                mResults = getFlags();
            }

            // For non-choice sub-questions, the answer and result lists have to line up one to
            // one; a mismatch shows a toast and aborts with a RuntimeException.
            if (!TextUtils.equals(mCtype, "choice") && studentAnswer.length() > 0) {
                if (studentAnswer.length() != mResults.size()) {
                    AppUtils.showToast("答案与结果长度不一致");
                    throw new RuntimeException("anwer size and result are not equal");
                }
            }

            if (mResults == null || mResults.size() == 0) {
                JSONArray results = new JSONArray();
                object.put("r", results);
                mRate = 0;
                object.put("c", 0.0);
            } else {
                int rightCount = 0;
                JSONArray results = new JSONArray();
                for (final Boolean result : mResults) {
                    if (result) rightCount++;
                    results.put(result);
                }
                object.put("r", results);
                // For example 2 right out of 3 stores 0.666… as the rate, while c gets the value
                // passed through AppUtils.roundToThreeDecimals.
                mRate = rightCount * 1d / mResults.size();
                object.put("c", AppUtils.roundToThreeDecimals(mRate));
            }
            object.put("writeprocess", AppUtils.buildPicVoiceJson(mPicAndVoiceItems));

            if (isSubjective) {
                object.put("tcs", 1);
            } else {
                object.put("tcs", 0);
            }
            return object;
        }

        @Override
        public List<PicAndVoiceItem> getProcess() {
            return mPicAndVoiceItems;
        }

        @Override
        public void setProcess(List<PicAndVoiceItem> picAndVoiceItems) {
            // A null list is ignored, so once a process has been set it cannot be cleared through
            // this method.
            if (picAndVoiceItems != null) {
                mPicAndVoiceItems = picAndVoiceItems;
            }
        }

        @Override
        public List<Boolean> verifyMathML() {
            return this.mMathMLVerify;
        }

        @Override
        public boolean inputDisabled() {
            // Blocks typing on an objective solve sub-question until a working process has been
            // attached, as long as one is still required.
            return getQtype() == 3 && !isSubjective() && AppUtils.isEmpty(getProcess()) && requireProcess();
        }

        @Override
        public double getCorrectRate() {
            return mRate;
        }

        @Override
        public long getSpendTime() {
            return spendTime;
        }
    }

    /**
     * Choice sub-question graded as a whole: the student's marks have to equal the right marks at
     * every option.
     */
    private static class ChoiceSubQuestion extends AbsSubQuestion {
        public ChoiceSubQuestion(int level, String ctype, int qtype, int num, List<String> rightAnswers, List<String> opts, String title, boolean requireProcess, int subPos) {
            super(level, ctype, qtype, num, rightAnswers, opts, title, requireProcess, subPos);
        }

        @Override
        public List<Boolean> getFlags() {
            // Starts from a single false entry; matchedResults stays null only when the right
            // marks exist and the student list is non-empty and of the same length.
            List<Boolean> results = new ArrayList<>();
            results.add(false);
            List<Boolean> matchedResults = this.mRightAnswer == null ? results : null;

            boolean equals = mStudentAnswer != null && mStudentAnswer.size() != 0 && mRightAnswer.size() == mStudentAnswer.size();
            if (!equals) {
                matchedResults = results;
            }

            boolean matched = true;
            for (int i = 0, len = mRightAnswer.size(); i < len; i++) {
                String rightAnswer = mRightAnswer.get(i);
                String studentAnswer = mStudentAnswer.get(i);
                if (!rightAnswer.equals(studentAnswer)) {
                    matched = false;
                    break;
                }
            }
            // A full match with aligned lists leaves results null, which the next step turns into
            // [true]; any other outcome keeps [false].
            if (matched) {
                results = matchedResults;
            }

            // 所有选项都一致时 results 为 null, 即答对
            if (results == null) {
                results = new ArrayList<>();
                results.add(true);
            }
            if (mResults == null) mResults = new ArrayList<>();
            else mResults.clear();
            mResults.addAll(results);
            return results;
        }

        /**
         * A choice is finished once an option is picked; the others keep their "" marks.
         */
        @Override
        public boolean isFinished() {
            // Unchosen options keep "", so a single "1" is enough to count as answered.
            return mStudentAnswer.contains("1");
        }

        @Override
        protected JSONArray buildStudentAnswerJson() {
            JSONArray selectedItems = new JSONArray();
            // Sends the chosen indexes as one joined string instead of the raw per-option marks.
            selectedItems.put(HomeworkUtils.joinCheckedIndexes(mStudentAnswer));
            return selectedItems;
        }

        @Override
        public boolean isSingleChoice() {
            // Counts "1" marks among the right answers; exactly one means a single-answer choice,
            // and zero or several do not.
            List<String> rightAnswers = this.mRightAnswer;
            int checkedCount = 0;
            for (String answer : rightAnswers) {
                if ("1".equals(answer)) checkedCount += 1;
            }
            return checkedCount == 1;
        }
    }

    /**
     * Fill-in-the-blank sub-question (qtype 2); it uses the base rule-based per-blank grading
     * unchanged.
     */
    private static class BlackFillSubQuestion extends AbsSubQuestion {
        public BlackFillSubQuestion(int level, String ctype, int qtype, int num, List<String> rightAnswers, List<String> opts, String title, boolean requireProcess, int subPos) {
            super(level, ctype, qtype, num, rightAnswers, opts, title, requireProcess, subPos);
        }
    }

    /**
     * Solve sub-question (qtype 3); the base constructor forces its process requirement on.
     */
    private static class SolveSubQuestion extends AbsSubQuestion {
        public SolveSubQuestion(int level, String ctype, int qtype, int num, List<String> rightAnswers, List<String> opts, String title, boolean requireProcess, int subPos) {
            super(level, ctype, qtype, num, rightAnswers, opts, title, requireProcess, subPos);
        }
    }

    /**
     * Chooses the sub-question class by qtype: 1 choice, 2 blank fill, 3 solve. Any other qtype is
     * reported and returns null, which the callers add to their lists as is.
     */
    public static SubQuestion createSubQuestion(long qLevel,
                                                String ctype,
                                                int qtype,
                                                int num,
                                                List<String> rightAnswers,
                                                List<String> opts,
                                                String title,
                                                boolean requireProcess,
                                                long flag,
                                                int subPos) {

        SubQuestion subQuestion = null;
        switch (qtype) {
            case 1:
                // Turns right-option indexes into one mark per option; for example num 4 and
                // ["1","3"] give ["","1","","1"]. Indexes at or beyond num are dropped.
                ArrayList<String> rightMarks = new ArrayList<>(num);
                for (int i = 0; i < num; i++) {
                    rightMarks.add("");
                    if (rightAnswers.contains(i + "")) {
                        rightMarks.set(i, "1");
                    } else {
                        rightMarks.set(i, "");
                    }
                }
                subQuestion = new ChoiceSubQuestion((int) qLevel, ctype, qtype, num, rightMarks, opts, title, requireProcess, subPos);
                break;
            case 2:
                subQuestion = new BlackFillSubQuestion((int) qLevel, ctype, qtype, num, rightAnswers, opts, title, requireProcess, subPos);
                break;
            case 3:
                subQuestion = new SolveSubQuestion((int) qLevel, ctype, qtype, num, rightAnswers, opts, title, requireProcess, subPos);
                break;
            default:
                AppUtils.reportError("no supported qtype");
                break;
        }

        if (subQuestion != null) {
            // The parent's flag bits are applied only when a sub-question was created.
            subQuestion.setBooleanFalg(flag);
        }
        return subQuestion;
    }

    /**
     * Builds a choice question from a QuestionItem by copying fields directly. Unlike
     * copyCommonFields, the type is forced to "choice" even when the item says "1", and the raw
     * answer is kept.
     */
    private static Question fromQuestionItemAsChoice(QuestionItem info) {
        Question question = new ChoiceQuestion();
        question.content = info.content;
        question.type = "choice";
        question.level = info.level;
        question.subjectId = info.subjectid;
        question.id = info.id;
        question.explanation = info.explanation;
        question.videourl = info.videourl;
        question.answer = info.answer;
        // 此时 info.answer为1|3 这种结构
        List<String> rightAnswers = Arrays.asList(info.answer.split("\\|"));
        SubQuestion subQuestion = createSubQuestion(
                question.level,
                "choice",
                1,
                info.choicecount,
                rightAnswers,
                null,
                null, info.processRequired(0), 0, 0);
        if (question.mSubQuestions == null) {
            question.mSubQuestions = new ArrayList<>(1);
        }
        question.mSubQuestions.add(subQuestion);
        return question;
    }

    /**
     * Copies the seven shared fields from any record; answer, flag and sub-questions are left for
     * each builder to set.
     */
    private static void copyCommonFields(IQuestion source, Question destin) {
        destin.content = source.getContent();
        destin.type = source.getType();
        destin.level = source.getLevel();
        destin.subjectId = source.getSubjectId();
        destin.id = source.getId();
        destin.explanation = source.getExplanation();
        destin.videourl = source.getVideourl();
    }
}
