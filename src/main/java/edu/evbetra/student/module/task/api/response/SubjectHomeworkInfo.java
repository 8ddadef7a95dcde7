/*
 * Data holder for a subject homework list: HomeworkItem entries plus HasnewListBean records, each
 * with an id, name, avatar and hasnew flag.
 */
package edu.evbetra.student.module.task.api.response;

import edu.evbetra.student.module.main.entity.BaseResponse;
import edu.evbetra.student.module.task.entity.HomeworkItem;

import java.util.List;

public class SubjectHomeworkInfo extends BaseResponse
{
    public List<HasnewListBean> hasnew_list;

    public List<HomeworkItem> retlist;

    public static class HasnewListBean
    {
        public String avatar;
        public int hasnew;
        public int id;
        public String name;
    }


}
