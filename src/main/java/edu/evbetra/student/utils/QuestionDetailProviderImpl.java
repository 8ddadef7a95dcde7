/*
 * Position-indexed question list built from flat Pairs and an array of running per-type totals, as
 * produced by HomeworkDetailProvider.toDetailProvider. Positions are the list order. indexOfId
 * scans for the first matching id, and the type and id getters log bad positions before reading.
 */
package edu.evbetra.student.utils;

import edu.evbetra.student.module.task.entity.RQuestoin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class QuestionDetailProviderImpl implements QuestionDetailProvider {

    private ArrayList<Pair> questions;
    /**
     * Running totals that mark where each type's run ends, for example {3, 5} for three questions
     * of the first type followed by two of the next.
     */
    private int[] counts;
    /**
     * Fixed when the object is built and used for bounds checks, so it assumes the list is not
     * changed later.
     */
    private int questionCount;
    private int typeCount;
    private Map<String, Integer> typeCounts;

    public QuestionDetailProviderImpl(ArrayList<Pair> questions, int[] counts) {
        this.questions = questions;
        this.counts = counts;
        questionCount = questions.size();
        typeCount = counts.length;
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public int indexOfId(long id) {
        for (int i = 0; i < questions.size(); i++) {
            if (questions.get(i).id == id) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public String getType(int position) {
        // An out-of-range position is logged, and get still throws IndexOutOfBoundsException
        // afterwards.
        if (position < 0 || position >= questionCount) {
            AppUtils.logException(new RuntimeException());
        }
        return questions.get(position).type;
    }

    @Override
    public long getId(int position) {
        if (position < 0 || position >= questionCount) {
            AppUtils.logException(new RuntimeException());
        }
        return questions.get(position).id;
    }

    @Override
    public RQuestoin getQuestion(int position) {
        return questions.get(position).mRQuestoin;
    }


    /**
     * One list entry with its type, its id and, from the three-argument constructor, the question
     * itself; the two-argument form leaves the question null.
     */
    public static class Pair implements Serializable {
        public String type;
        public long id;

        public RQuestoin mRQuestoin;

        public Pair(String type, long id) {
            this.type = type;
            this.id = id;
        }

        public Pair(String type, long id, RQuestoin rQuestoin) {
            this.type = type;
            this.id = id;
            mRQuestoin = rQuestoin;
        }
    }
}
