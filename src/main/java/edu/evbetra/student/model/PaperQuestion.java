/*
 * Serializable link between a paper question and, optionally, one of its sub-questions, with
 * positions and a ratio.
 */
package edu.evbetra.student.model;

import edu.evbetra.student.model.homework.Question;
import edu.evbetra.student.model.homework.SubQuestion;

import java.io.Serializable;

public class PaperQuestion implements Serializable {

    public boolean tcs;
    public long id;

    public double ratio;

    /**
     * Serializing this object also serializes these references, so their types must be
     * Serializable.
     */
    public Question mQuestion;

    public int subIndex;

    public int index;

    public SubQuestion mSubQuestion;
}
