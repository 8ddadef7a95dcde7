/*
 * Today's homework response: return code, message and one entry per subject with its id, name,
 * avatar, an unsubmitted flag and today's tasks.
 */
package edu.evbetra.student.model;

import edu.evbetra.student.module.task.entity.HomeworkItem;

import java.util.List;

public class ToadyHomeworkInfo {

    public int retcode;
    public String msg;
    public List<SubjectHomework> retlist;



    public static class SubjectHomework {

        public int id;
        public String name;
        public String avatar;
        public boolean hasunsubmit;
        public List<HomeworkItem> todaytasks;


    }
}
