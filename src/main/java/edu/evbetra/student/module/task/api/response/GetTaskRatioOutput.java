/*
 * Holds per-question average ratios grouped in maps keyed by string; each Item serves as an
 * IDetailQuestion.
 */
package edu.evbetra.student.module.task.api.response;

import edu.evbetra.student.module.main.entity.BaseResponse;
import edu.evbetra.student.module.main.entity.IDetailQuestion;

import java.util.List;
import java.util.Map;

public class GetTaskRatioOutput extends BaseResponse
{

    public static class Item implements IDetailQuestion
    {

        public int    id;

        public int    index;

        public long   qid;

        public double ratio_avg;

        /**
         * getId returns qid, getIndex returns id, getSubIndex returns index and getRatio returns
         * ratio_avg, so field and getter names differ.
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
            return ratio_avg;
        }

        @Override
        public int getSubIndex()
        {
            return index;
        }

        /**
         * Throws on every call, as isTcs does, so callers must not ask either flag.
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

    public List<Map<String, List<Item>>> ratios;
}
