/*
 * Data holder filled from a grade ranking response: a list of WeakItem entries and one nested
 * Ranking record of plain numbers, with no logic of its own.
 */
package edu.evbetra.student.module.task.api.response;

import edu.evbetra.library.model.WeakItem;
import edu.evbetra.student.module.main.entity.BaseResponse;

import java.util.List;

public class ChildRankByGradeOutput extends BaseResponse
{
    public List<WeakItem> max_knowledge_points;

    public Ranking ranking;

    public static class Ranking
    {
        public double avg_radio;

        public int count;

        public int month_increase;

        public int rank;

        public int recipient_id;
    }
}
