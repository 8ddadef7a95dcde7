/*
 * Response with a return code, a message, couldview and a lessons list, each lesson holding an id,
 * a name, knowledge text and its video list as a String.
 */
package edu.evbetra.student.model;

import java.util.List;

/**
 * 获取视频列表
 */
public class StudentVideoAnalysisInfo {

    public List<Lessons> lessons;
    public String                    msg;
    public int                       retcode;
    public int                       couldview;

    public static class Lessons {
        public String  knowledgedesc;
        public String  videoobjlist;
        public long    id;
        public String  name;
    }
}
