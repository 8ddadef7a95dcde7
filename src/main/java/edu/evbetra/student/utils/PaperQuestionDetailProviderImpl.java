/*
 * Serves paper questions by position for QuestionDetailProvider. Positions follow the order of the
 * given list, and id lookup scans it. It also groups the questions by type in mMap when it is
 * built. getQuestion is not supported, so callers use getPaperQuestion instead.
 */
package edu.evbetra.student.utils;

import edu.evbetra.student.module.task.entity.PaperQuestion;
import edu.evbetra.student.module.task.entity.RQuestoin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PaperQuestionDetailProviderImpl implements QuestionDetailProvider {
    private ArrayList<PaperQuestion> mPaperQuestions;
    /**
     * Type name to that type's questions, kept in input order; built once in the constructor.
     */
    private HashMap<String, List<PaperQuestion>> mMap;

    public PaperQuestionDetailProviderImpl(ArrayList<PaperQuestion> paperQuestions) {
        mPaperQuestions = paperQuestions;
        mMap = new HashMap<>();
        for (PaperQuestion pq : paperQuestions) {
            String type = pq.mQuestion.type;
            if (!mMap.containsKey(type)) {
                mMap.put(type, new ArrayList<>());
            }
            mMap.get(type).add(pq);
        }
    }

    @Override
    public int getCount() {
        return mPaperQuestions.size();
    }

    @Override
    public int indexOfId(long id) {
        // Linear scan returning the first position whose id matches, or -1 when none does.
        for (int i = 0; i < mPaperQuestions.size(); i++) {
            if (mPaperQuestions.get(i).id == id) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public String getType(int position) {
        return mPaperQuestions.get(position).mQuestion.type;
    }

    @Override
    public long getId(int position) {
        return mPaperQuestions.get(position).id;
    }

    @Override
    public RQuestoin getQuestion(int position) {
        // Always throws, because paper questions are not represented as RQuestoin here.
        throw new UnsupportedOperationException("getQuestion");
    }

    public PaperQuestion getPaperQuestion(int position){
        return mPaperQuestions.get(position);
    }
}
