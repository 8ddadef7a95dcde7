/*
 * Models one sub-question: its right answers, the student's answers, a grading result per answer
 * slot, time spent and a bit-flag set. The constructor sizes the student-answer list to match the
 * right answers. start() marks a start time, and saveAnswer() or stop() adds the elapsed time and
 * calls invaliate(). invaliate() compares each slot through the default rules and caches the
 * outcome in mResults. json() then reads those cached results to build the answer, result and
 * correct-rate fields that Question sends on.
 */
package edu.evbetra.student.model.homework;

import android.text.TextUtils;
import android.util.Log;

import edu.evbetra.library.model.PicAndVoiceItem;
import edu.evbetra.student.util.CollectionUtils;
import edu.evbetra.student.util.DataConverter;
import edu.evbetra.student.view.AnswerSubmission;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsSubQuestion implements SubQuestion {

    private static final String TAG = "====_" + AbsSubQuestion.class.getSimpleName();
    /**
     * Fixed at construction: true when the right-answer list is null or empty, and it decides
     * whether grading happens at all.
     */
    final boolean isSubjective;
    /**
     * Same size as mRightAnswer, each slot starting as an empty string; it stays null when the
     * right answers are null.
     */
    public List<String> mStudentAnswer;
    public List<String> mRightAnswer;
    public int mNum;
    public int mQtype;
    public boolean mRequireProcess;
    public int level;
    public String mTitle;
    protected String mCtype;
    /**
     * Last grading output, refilled in place by invaliate(); json() regrades when it is empty.
     */
    protected List<Boolean> mResults;
    /**
     * One entry per right-answer slot, true where that right answer contains "<math".
     */
    protected List<Boolean> mMathMLVerify;
    /**
     * Accumulated milliseconds across start/stop pairs; lastStartTime is set by start().
     */
    long spendTime;
    long lastStartTime;
    /**
     * Bit set changed through setBooleanFalg/removeBooleanFlag and passed on by deepCopy().
     */
    protected long flag;
    public int mLevel;
    /**
     * 手写过程
     */
    private List<PicAndVoiceItem> mPicAndVoiceItems;
    /**
     * Share of true results, computed in json(), so getCorrectRate() reflects the last
     * serialization.
     */
    private double mRate;
    private List<String> mOpts;


    public AbsSubQuestion(int level, String ctype, int qtype, int num, List<String> rightAnswer, List<String> opts,
                          String title, boolean requireProcess) {
        boolean subjective = false;
        this.mCtype = ctype;
        this.mQtype = qtype;
        this.mNum = num;
        this.mRightAnswer = rightAnswer;
        this.mTitle = title;
        this.mLevel = level;
        this.mRequireProcess = requireProcess;

        // Qtype 3 forces the process requirement whatever the argument said.
        if (mQtype == 3) {
            mRequireProcess = true;
        }

        mOpts = opts;

        spendTime = 0;

        // Example: right answers ["2", "<math>…"] give student answers ["", ""] and MathML flags
        // [false, true].
        if (mRightAnswer != null) {
            mStudentAnswer = new ArrayList<>();
            mMathMLVerify = new ArrayList<>();
            for (int i = 0; i < mRightAnswer.size(); i++) {
                // 初始化
                mStudentAnswer.add("");
                mMathMLVerify.add(mRightAnswer.get(i).contains("<math"));
            }
        }

        if (mRightAnswer == null || mRightAnswer.size() == 0) {
            subjective = true;
        }

        this.isSubjective = subjective;
    }

    /**
     * @return true if an objective question of type 3 still needs its written process.
     */
    @Override
    public boolean inputDisabled() {
        return getQtype() == 3
                && !isSubjective()
                && CollectionUtils.isEmpty(getProcess()) && requireProcess();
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
    public int getNum() {
        return mNum;
    }

    @Override
    public List<String> getOpts() {
        return mOpts;
    }

    @Override
    public List<String> getRightAnswer() {
        return mRightAnswer;
    }

    @Override
    public List<String> getStudentAnswer() {
        return mStudentAnswer;
    }


    /**
     * @return the list of the results of k-sub-questions;<br/>
     * if is null, it is subjective question.
     */
    @Override
    public List<Boolean> invaliate() {
        List<Boolean> res = null;
        // Subjective questions return null and leave mResults untouched; the index into
        // mStudentAnswer relies on both lists having the size set in the constructor.
        if (!isSubjective()) {
            res = new ArrayList<>();
            for (int i = 0; i < mRightAnswer.size(); i++) {
                res.add(compareAnswer(mRightAnswer.get(i), mStudentAnswer.get(i)));
            }
            //本地保存结果
            if (mResults == null) {
                mResults = new ArrayList<>();
            } else {
                mResults.clear();
            }

            mResults.addAll(res);
        }

        return res;
    }

    private Boolean compareAnswer(String rightAnswer, String answer) {
        // An empty slot is wrong without consulting any rule.
        if (answer.length() == 0) {
            return false;
        }

        // 多个答案之间的分割符号
        String[] answers = rightAnswer.split("\\$#\\$");

        // Each default rule is tried against each alternative in turn, and the first rule that
        // reports a match ends the search with true.
        List<Rule> list = RuleFactory.getInstance().getDefaultRules();

        Log.i(TAG, list + "");
        // 答案中的某一个只要满足了正确答案就返回
        for (String result : answers) {
            for (Rule rule : list) {
                // 如果规则满足
                if (rule.equals(answer, result)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void saveAnswer(AnswerSubmission answerSubmission) {
        // This skips the copy when the submission already holds this very list. A size mismatch is
        // only logged; the copy runs over the shorter of the two lists.
        if (answerSubmission != null && answerSubmission.getAnswers() != mStudentAnswer) {
            if (answerSubmission.getAnswers() != null) {
                List<String> answers = answerSubmission.getAnswers();
                if (mStudentAnswer.size() != answers.size()) {
                    CollectionUtils.logError(new RuntimeException());
                }
                for (int i = 0; i < Math.min(mStudentAnswer.size(), answers.size()); i++) {
                    mStudentAnswer.set(i, answers.get(i));
                }
            }
        }
        // stop() runs even for a null submission, so time is still added and grading reruns.
        stop();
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
    public void setProcess(List<PicAndVoiceItem> items) {
        if (items != null) {
            this.mPicAndVoiceItems = items;
        }
    }

    @Override
    public List<PicAndVoiceItem> getProcess() {
        return mPicAndVoiceItems;
    }

    @Override
    public void start() {
        lastStartTime = System.currentTimeMillis();
    }

    @Override
    public void stop() {
        // Example: start() at 1000 ms, stop() at 4500 ms, prior total 2000 gives 5500.
        spendTime = System.currentTimeMillis() - lastStartTime + spendTime;
        invaliate();
    }

    @Override
    public long getSpendTime() {
        return spendTime;
    }


    @Override
    public Object json() throws JSONException {
        // The output keys are "s" for answers, "r" for results, "c" for the rounded rate,
        // "writeprocess" and "tcs" for the subjective marker.
        JSONObject result = new JSONObject();
        JSONArray javaScriptWrapperJson = getAnswerJsonArray();
        result.put("s", javaScriptWrapperJson);

        // Grades now when nothing is cached; for a subjective question this stays null.
        if (CollectionUtils.isEmpty(mResults)) {
            mResults = invaliate();
        }
        // For non-choice ctypes with answers, there must be one result per answer; otherwise a
        // RuntimeException is thrown.
        if (!TextUtils.equals(mCtype, "choice") && javaScriptWrapperJson.length() > 0
                && (javaScriptWrapperJson.length() != mResults.size())) {
            CollectionUtils.logMessage("答案与结果长度不一致");
            throw new RuntimeException("anwer size and result are not equal");
        }
        if (mResults != null && mResults.size() != 0) {
            JSONArray arrayResult = new JSONArray();
            int positiveNum = 0;
            for (boolean result1 : mResults) {
                if (result1) {
                    positiveNum++;
                }
                arrayResult.put(result1);
            }
            result.put("r", arrayResult);
            // Example: results [true, false, true] give positiveNum 2 and a rate of 0.666…, then
            // rounded by roundRate.
            mRate = positiveNum * 1.0d / mResults.size();
            result.put("c", CollectionUtils.roundRate(mRate));
        } else {
            result.put("r", new JSONArray());
            mRate = 0.;
            result.put("c", 0.);
        }

        result.put("writeprocess", CollectionUtils.toJson(mPicAndVoiceItems));

        if (isSubjective) {
            result.put("tcs", 1);
        } else {
            result.put("tcs", 0);
        }

        return result;
    }

    protected JSONArray getAnswerJsonArray() {
        JSONArray answer = new JSONArray();
        // A null or empty answer list serializes as an empty array.
        if (mStudentAnswer != null && mStudentAnswer.size() != 0) {
            for (String s : mStudentAnswer) {
                answer.put(s);
            }
        }
        return answer;
    }

    /**
     * @return whether the question is subjective question;
     */
    @Override
    public boolean isSubjective() {
        return isSubjective;
    }


    /**
     * @return If the result is null or empty, it returns false;
     * Else is return the all values of results is true;
     */
    @Override
    public boolean isAllRight() {
        boolean result = true;
        if (mResults != null && mResults.size() != 0) {
            for (Boolean b : mResults) {
                if (!b) {
                    result = false;
                    break;
                }
            }
        } else {
            result = false;
        }

        return result;
    }

    /**
     * @return the results of k-sub-questions.
     */
    @Override
    public List<Boolean> getResults() {
        return mResults;
    }


    @Override
    public boolean isFinished() {
        // An objective question counts as finished once any slot is non-empty; a subjective one
        // counts only once it has process items.
        if (!isSubjective) {
            for (String s : mStudentAnswer) {
                if (!TextUtils.isEmpty(s)) {
                    return true;
                }
            }
            return false;
        } else {
            return !CollectionUtils.isEmpty(mPicAndVoiceItems);
        }
    }

    @Override
    public double getCorrectRate() {
        return mRate;
    }

    @Override
    public SubQuestion deepCopy() {
        // Rebuilds from the right answers, the flag and the other constructor data with
        // requireProcess false; student answers, results and time are not passed along.
        return DataConverter.createSubQuestion(mLevel, mCtype, mQtype, mNum,
                DataConverter.copyAnswers(mRightAnswer, mQtype), mOpts, mTitle, false, flag);
    }

    @Override
    public List<Boolean> verifyMathML() {
        return mMathMLVerify;
    }

    @Override
    public boolean haveAnswered() {
        // Unlike isFinished(), this ignores the process and looks only at typed answers, for
        // subjective questions too.
        if (CollectionUtils.isEmpty(mStudentAnswer)) {
            return false;
        }
        for (String s : mStudentAnswer) {
            if (!TextUtils.isEmpty(s)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public long getFlag() {
        return flag;
    }

    @Override
    public long setBooleanFalg(long flag) {
        // Example: flag 0b01 after setBooleanFalg(0b10) becomes 0b11, and removeBooleanFlag(0b01)
        // then leaves 0b10.
        return this.flag |= flag;
    }

    @Override
    public long removeBooleanFlag(long flag) {
        return this.flag &= ~flag;
    }


}
