/*
 * Holds a four-level catalogue: each Subject lists textbook versions, each Version lists grades,
 * and each Grade lists volumes. The public fields are named exactly as the JSON keys in the sample
 * comments, so a name-based deserializer fills them and a rename breaks binding. The classes carry
 * data only and compute nothing. Ids repeat under different parents; in the sample, vol_id 1 names
 * one volume under grade_id 2 and another under grade_id 5. A volume is therefore pinned down only
 * by the full path of subject_id, ver_id, grade_id and vol_id.
 */
package edu.evbetra.student.module.me.api.response;

import edu.evbetra.student.module.main.entity.BaseResponse;

import java.util.List;

/**
 * 我的书籍
 */
public class BookInfoOutput2 extends BaseResponse {


    /**
     * Top-level subjects in the order the server sends them. A response without this key leaves
     * the field null, its Java default, so check before iterating.
     */
    public List<Subject> list;


    /**
     * One subject and the textbook versions it offers; the sample above traces one subject down
     * through version, grade and volume.
     */
    public static class Subject {
        /**
         * subject_id : 3
         * ver_list : [{"grade_list":[{"vol_list":[{"vol_id":1,"vol_name":"上册"},{"vol_id":2,"vol_name":"下册"}],"grade_id":2,"grade_name":"初一"},{"vol_list":[{"vol_id":1,"vol_name":"上册"},{"vol_id":2,"vol_name":"下册"}],"grade_id":3,"grade_name":"初二"},{"vol_list":[{"vol_id":1,"vol_name":"上册"},{"vol_id":2,"vol_name":"下册"}],"grade_id":4,"grade_name":"初三"},{"vol_list":[{"vol_id":1,"vol_name":"选修1-1"},{"vol_id":2,"vol_name":"选修1-2"},{"vol_id":3,"vol_name":"选修2-1"},{"vol_id":4,"vol_name":"选修2-2"},{"vol_id":5,"vol_name":"选修2-3"},{"vol_id":6,"vol_name":"选修3-1"},{"vol_id":7,"vol_name":"选修3-2"},{"vol_id":8,"vol_name":"选修3-3"},{"vol_id":9,"vol_name":"选修4-1"},{"vol_id":10,"vol_name":"选修4-2"},{"vol_id":11,"vol_name":"选修4-3"},{"vol_id":12,"vol_name":"选修4-4"},{"vol_id":13,"vol_name":"选修4-5"},{"vol_id":14,"vol_name":"选修5-1"},{"vol_id":15,"vol_name":"选修5-2"},{"vol_id":16,"vol_name":"选修5-3"},{"vol_id":17,"vol_name":"选修5-4"}],"grade_id":5,"grade_name":"高一"},{"vol_list":[{"vol_id":1,"vol_name":"必修1"},{"vol_id":2,"vol_name":"必修2"},{"vol_id":3,"vol_name":"必修2-1"},{"vol_id":4,"vol_name":"必修2-2"},{"vol_id":5,"vol_name":"必修3"},{"vol_id":6,"vol_name":"必修3-1"},{"vol_id":7,"vol_name":"必修3-2"},{"vol_id":8,"vol_name":"必修4"},{"vol_id":9,"vol_name":"必修5"},{"vol_id":10,"vol_name":"选修2-1"},{"vol_id":11,"vol_name":"选修2-2"},{"vol_id":12,"vol_name":"选修2-3"},{"vol_id":13,"vol_name":"选修4-1"},{"vol_id":14,"vol_name":"选修4-2"},{"vol_id":15,"vol_name":"选修4-3"},{"vol_id":16,"vol_name":"选修4-4"},{"vol_id":17,"vol_name":"选修4-5"},{"vol_id":18,"vol_name":"选修4-6"},{"vol_id":19,"vol_name":"选修4-7"},{"vol_id":20,"vol_name":"选修4-8"},{"vol_id":21,"vol_name":"选修5-1"},{"vol_id":22,"vol_name":"选修5-2"},{"vol_id":23,"vol_name":"选修5-3"},{"vol_id":24,"vol_name":"选修5-4"}],"grade_id":6,"grade_name":"高二"},{"vol_list":[{"vol_id":1,"vol_name":"必修1"},{"vol_id":2,"vol_name":"必修2"},{"vol_id":3,"vol_name":"必修3"},{"vol_id":4,"vol_name":"必修4"},{"vol_id":5,"vol_name":"必修5"},{"vol_id":6,"vol_name":"选修1-1"},{"vol_id":7,"vol_name":"选修1-2"},{"vol_id":8,"vol_name":"选修2-1"},{"vol_id":9,"vol_name":"选修2-2"},{"vol_id":10,"vol_name":"选修2-3"},{"vol_id":11,"vol_name":"选修4-1"},{"vol_id":12,"vol_name":"选修4-2"},{"vol_id":13,"vol_name":"选修4-3"},{"vol_id":14,"vol_name":"选修4-4"},{"vol_id":15,"vol_name":"选修4-5"},{"vol_id":16,"vol_name":"选修4-6"},{"vol_id":17,"vol_name":"选修4-7"},{"vol_id":18,"vol_name":"选修4-8"},{"vol_id":19,"vol_name":"选修5-1"},{"vol_id":20,"vol_name":"选修5-2"},{"vol_id":21,"vol_name":"选修5-3"},{"vol_id":22,"vol_name":"选修5-4"}],"grade_id":7,"grade_name":"高三"}],"ver_name":"苏教版","ver_id":4}]
         * subject_name : 数学
         */

        public int subject_id;
        /**
         * Display name; the id above, not this name, identifies the subject across the nested
         * lists.
         */
        public String subject_name;
        /**
         * One entry per textbook version; an empty list means the subject offers no versions to
         * pick.
         */
        public List<Version> ver_list;

        /**
         * Not in the sample, so a response that omits it leaves false.
         */
        public boolean subject_status;
    }

    /**
     * One textbook version of a subject, with the grades it covers.
     */
    public static class Version {
        /**
         * grade_list : [{"vol_list":[{"vol_id":1,"vol_name":"上册"},{"vol_id":2,"vol_name":"下册"}],"grade_id":2,"grade_name":"初一"},{"vol_list":[{"vol_id":1,"vol_name":"上册"},{"vol_id":2,"vol_name":"下册"}],"grade_id":3,"grade_name":"初二"},{"vol_list":[{"vol_id":1,"vol_name":"上册"},{"vol_id":2,"vol_name":"下册"}],"grade_id":4,"grade_name":"初三"},{"vol_list":[{"vol_id":1,"vol_name":"选修1-1"},{"vol_id":2,"vol_name":"选修1-2"},{"vol_id":3,"vol_name":"选修2-1"},{"vol_id":4,"vol_name":"选修2-2"},{"vol_id":5,"vol_name":"选修2-3"},{"vol_id":6,"vol_name":"选修3-1"},{"vol_id":7,"vol_name":"选修3-2"},{"vol_id":8,"vol_name":"选修3-3"},{"vol_id":9,"vol_name":"选修4-1"},{"vol_id":10,"vol_name":"选修4-2"},{"vol_id":11,"vol_name":"选修4-3"},{"vol_id":12,"vol_name":"选修4-4"},{"vol_id":13,"vol_name":"选修4-5"},{"vol_id":14,"vol_name":"选修5-1"},{"vol_id":15,"vol_name":"选修5-2"},{"vol_id":16,"vol_name":"选修5-3"},{"vol_id":17,"vol_name":"选修5-4"}],"grade_id":5,"grade_name":"高一"},{"vol_list":[{"vol_id":1,"vol_name":"必修1"},{"vol_id":2,"vol_name":"必修2"},{"vol_id":3,"vol_name":"必修2-1"},{"vol_id":4,"vol_name":"必修2-2"},{"vol_id":5,"vol_name":"必修3"},{"vol_id":6,"vol_name":"必修3-1"},{"vol_id":7,"vol_name":"必修3-2"},{"vol_id":8,"vol_name":"必修4"},{"vol_id":9,"vol_name":"必修5"},{"vol_id":10,"vol_name":"选修2-1"},{"vol_id":11,"vol_name":"选修2-2"},{"vol_id":12,"vol_name":"选修2-3"},{"vol_id":13,"vol_name":"选修4-1"},{"vol_id":14,"vol_name":"选修4-2"},{"vol_id":15,"vol_name":"选修4-3"},{"vol_id":16,"vol_name":"选修4-4"},{"vol_id":17,"vol_name":"选修4-5"},{"vol_id":18,"vol_name":"选修4-6"},{"vol_id":19,"vol_name":"选修4-7"},{"vol_id":20,"vol_name":"选修4-8"},{"vol_id":21,"vol_name":"选修5-1"},{"vol_id":22,"vol_name":"选修5-2"},{"vol_id":23,"vol_name":"选修5-3"},{"vol_id":24,"vol_name":"选修5-4"}],"grade_id":6,"grade_name":"高二"},{"vol_list":[{"vol_id":1,"vol_name":"必修1"},{"vol_id":2,"vol_name":"必修2"},{"vol_id":3,"vol_name":"必修3"},{"vol_id":4,"vol_name":"必修4"},{"vol_id":5,"vol_name":"必修5"},{"vol_id":6,"vol_name":"选修1-1"},{"vol_id":7,"vol_name":"选修1-2"},{"vol_id":8,"vol_name":"选修2-1"},{"vol_id":9,"vol_name":"选修2-2"},{"vol_id":10,"vol_name":"选修2-3"},{"vol_id":11,"vol_name":"选修4-1"},{"vol_id":12,"vol_name":"选修4-2"},{"vol_id":13,"vol_name":"选修4-3"},{"vol_id":14,"vol_name":"选修4-4"},{"vol_id":15,"vol_name":"选修4-5"},{"vol_id":16,"vol_name":"选修4-6"},{"vol_id":17,"vol_name":"选修4-7"},{"vol_id":18,"vol_name":"选修4-8"},{"vol_id":19,"vol_name":"选修5-1"},{"vol_id":20,"vol_name":"选修5-2"},{"vol_id":21,"vol_name":"选修5-3"},{"vol_id":22,"vol_name":"选修5-4"}],"grade_id":7,"grade_name":"高三"}]
         * ver_name : 苏教版
         * ver_id : 4
         */

        public int ver_id;
        public String ver_name;
        /**
         * Grade ids in the sample run 2 to 7 rather than from 0, so treat grade_id as a key and
         * never as an index into this list.
         */
        public List<Grade> grade_list;
    }

    /**
     * One grade inside a version, with the volumes published for it.
     */
    public static class Grade {
        /**
         * vol_list : [{"vol_id":1,"vol_name":"上册"},{"vol_id":2,"vol_name":"下册"}]
         * grade_id : 2
         * grade_name : 初一
         */

        public int grade_id;
        public String grade_name;
        /**
         * Lengths vary per grade: the sample has 2 volumes for grade_id 2 to 4, but 17, 24 and 22
         * for grade_id 5, 6 and 7. Size views from this list, not from a fixed count.
         */
        public List<Volume> vol_list;
    }

    /**
     * Leaf of the catalogue: one volume's id and name.
     */
    public static class Volume {
        /**
         * vol_id : 1
         * vol_name : 上册
         */

        public int vol_id;
        /**
         * The same vol_name text can sit under different vol_id values in different grades, so
         * match on ids rather than names.
         */
        public String vol_name;
    }
}
