/*
 * Data holder for a task diagnosis: ratios and times, rank, weak knowledge points, custom tags and
 * a ScoreInfo that splits users into four ratio bands.
 */
package edu.evbetra.student.module.task.api.response;

import edu.evbetra.library.model.WeakItem;
import edu.evbetra.student.module.main.entity.BaseResponse;
import edu.evbetra.student.module.main.entity.Sgttaglist;

import java.util.List;

public class TaskDiagnosisOutput extends BaseResponse
{

    public double         avg_ratio;
    public double         avg_time;
    public double         best_time;
    public int            rank;
    public double         ratio;
    public List<Sgttaglist> custom_sgt;
    public String         diagnosis;
    public List<String>   weak_knowledge_point;

    public double         max_ratio;

    public double         time;
    public int            task_num;

    public ScoreInfo      score_info;

    public List<WeakItem> order_weak;

    public String         result_from;


    /**
     * Each band is its own list of UserItem, so a user's band follows from the list holding it
     * rather than from a field.
     */
    public static class ScoreInfo
    {
        public List<UserItem> bad_ratio_user;

        public List<UserItem> excellent_ratio_user;

        public List<UserItem> good_ratio_user;

        public List<UserItem> pass_ratio_user;
    }

    /**
     * One user within a band, with display name, avatar, ratio and id.
     */
    public static class UserItem
    {
        public String avatar;

        public String name;

        public double ratio;

        public int    user_id;

    }
}
