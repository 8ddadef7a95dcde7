/*
 * Holds question entries grouped in maps keyed by string, each Item serving as an IDetailQuestion
 * through its getters.
 */
package edu.evbetra.student.module.task.api.response;

import edu.evbetra.student.module.main.entity.BaseResponse;
import edu.evbetra.student.module.main.entity.IDetailQuestion;

import java.util.List;
import java.util.Map;

public class GetTaskAllQuestionOutput extends BaseResponse
{
    public static class Item implements IDetailQuestion
    {

        public int    id;

        public int    index;

        public long   qid;

        public double ratio;

        /**
         * The interface id comes from qid, while id feeds getIndex and index feeds getSubIndex, so
         * field names and getter names do not line up.
         */
        @Override
        public long getId()
        {
            return qid;
        }

        @Override
        public int getIndex()
        {
            return id;
        }

        @Override
        public double getRatio()
        {
            return ratio;
        }

        @Override
        public int getSubIndex()
        {
            return index;
        }

        /**
         * This and isTcs throw on every call, so code handling Item as IDetailQuestion must not
         * ask either flag.
         */
        @Override
        public boolean isPaper()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isTcs()
        {
            throw new UnsupportedOperationException();
        }

    }

    public List<Map<String, List<Item>>> questions;

}
