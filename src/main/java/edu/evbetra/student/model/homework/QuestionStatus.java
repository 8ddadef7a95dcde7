/*
 * Deprecated holder of a question id and level. It answers process-flag checks by passing its
 * package-private requireprocess value to DataConverter.
 */
package edu.evbetra.student.model.homework;

import edu.evbetra.student.util.DataConverter;

@Deprecated
public class QuestionStatus implements RequireProcess {
    public long id;
    public long level;
    Object requireprocess;

    @Override public boolean processRequired(int flag) {
        return DataConverter.isProcessRequired(requireprocess, flag);
    }
}
