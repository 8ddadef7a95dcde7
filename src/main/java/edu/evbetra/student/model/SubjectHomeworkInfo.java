/*
 * Single-subject homework response that extends the shared base response with the homework items
 * and a per-subject hasnew list for badge hints.
 */
package edu.evbetra.student.model;

import edu.evbetra.main.model.BaseResponse;

import java.util.List;

/**
 * 单科作业列表
 */
public class SubjectHomeworkInfo extends BaseResponse {
    public List<HomeworkItem> retlist;
    public List<HasnewListBean> hasnew_list; //红点提示

    public static class HasnewListBean {
        public int id;
        public int hasnew;
        public String avatar;
        public String name;
    }

}
