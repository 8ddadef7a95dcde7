/*
 * Carries a per-course task summary: a return code plus a list in which each TasksCourse pairs a
 * course name with a TasksTotal of homework count, lesson count and a float ratio. The field names
 * match the keys of the JSON sample in the comments. The nested classes are plain holders, filled
 * and read through getters and setters with no checks or derived values.
 */
package edu.evbetra.student.model.parent.datacollect;

import java.util.List;

public class TasksCollectInfo {

    /**
     * retcode : 0
     * data : [{"course":"数学","total":{"homework":132,"lesson":30,"ratio":0.79}}]
     */

    private int retcode;
    /**
     * Null until set; getData returns this same list reference, so a caller's changes to it show
     * in this object.
     */
    private List<TasksCourse> data;

    public int getRetcode() {
        return retcode;
    }

    public void setRetcode(int retcode) {
        this.retcode = retcode;
    }

    public List<TasksCourse> getData() {
        return data;
    }

    public void setData(List<TasksCourse> data) {
        this.data = data;
    }

    public static class TasksCourse {
        /**
         * course : 数学
         * total : {"homework":132,"lesson":30,"ratio":0.79}
         */

        private String course;
        private TasksTotal total;

        public String getCourse() {
            return course;
        }

        public void setCourse(String course) {
            this.course = course;
        }

        public TasksTotal getTotal() {
            return total;
        }

        public void setTotal(TasksTotal total) {
            this.total = total;
        }

    }

    public static class TasksTotal {
        /**
         * homework : 132
         * lesson : 30
         * ratio : 0.79
         */
        private int homework; //作业
        private int lesson;   //课程
        /**
         * Held as a float, so a value such as 0.79 comes back from getRatio as the nearest float,
         * not exactly 0.79.
         */
        private float ratio;  //正确率

        public int getHomework() {
            return homework;
        }

        public void setHomework(int homework) {
            this.homework = homework;
        }

        public int getLesson() {
            return lesson;
        }

        public void setLesson(int lesson) {
            this.lesson = lesson;
        }

        public float getRatio() {
            return ratio;
        }

        public void setRatio(float ratio) {
            this.ratio = ratio;
        }
    }
}
