/*
 * Holds two integer flags and a list of lessons. Each lesson has an id, name and description text,
 * plus a video list kept as one raw string rather than parsed objects.
 */
package edu.evbetra.student.module.knowledge.api.response;

import edu.evbetra.student.module.main.entity.BaseResponse;

import java.util.List;

public class StudentVideoAnalysisInfo extends BaseResponse {

    public int couldtry;
    public int couldview;

    public List<Lessons> lessons;

    public static class Lessons {
        public long id;
        public String knowledgedesc;
        public String name;
        public String videoobjlist;
    }

}
