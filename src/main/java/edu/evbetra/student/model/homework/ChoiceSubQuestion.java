/*
 * Choice sub-question graded as a whole: every slot must equal the right answer exactly, with no
 * rules or "$#$" alternatives, and one Boolean is stored. Its answers serialize as a single JSON
 * string rather than one entry per slot.
 */
package edu.evbetra.student.model.homework;

import edu.evbetra.student.util.DataConverter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ChoiceSubQuestion extends AbsSubQuestion {

    public ChoiceSubQuestion(int level, String ctype, int qtype, int num, List<String> rightAnswer, List<String> opts,
                             String title, boolean requireProcess) {
        super(level, ctype, qtype, num, rightAnswer, opts, title, requireProcess);
    }


    /**
     * @return a list with a single value telling whether the whole answer is right.
     */
    @Override
    public List<Boolean> invaliate() {
        boolean isRight = true;
        // 先假定答案正确，出现错误时置空
        List<Boolean> res = new ArrayList<>();
        res.add(isRight);

        // Missing right answers, empty student answers or a size mismatch all count as wrong. For
        // example, right ["1","0"] against student ["1","1"] fails at index 1 and yields [false].
        if (mRightAnswer == null) {
            res = null;
        } else if (mStudentAnswer == null || mStudentAnswer.size() == 0) {
            res = null;
        } else if (mRightAnswer.size() != mStudentAnswer.size()) {
            res = null;
        } else {
            for (int i = 0, l = mRightAnswer.size(); i < l; i++) {
                // 依次进行比对 出现 一道小题中 错误则整道题就错了
                if (!mRightAnswer.get(i).equals(mStudentAnswer.get(i))) {
                    res = null;
                    break;
                }
            }
        }

        if (res == null) {
            res = new ArrayList<>();
            res.add(!isRight);//出现错误 结果为错误
        }

        //本地保存结果
        if (mResults == null) {
            mResults = new ArrayList<>();
        } else {
            mResults.clear();
        }

        mResults.addAll(res);

        return res;
    }

    @Override
    protected JSONArray getAnswerJsonArray() {
        JSONArray answer = new JSONArray();
        // The whole answer list becomes one string element, so "s" has length 1.
        answer.put(DataConverter.toJsonString(mStudentAnswer));
        return answer;
    }
}
