package edu.evbetra.student.model.teacher;

public class GradeInfo {
    /**
     * Ids run 0 to 12 with a gap before 99, so don't use them as array indices.
     */
    public int grade_id; //年级编号
    public String grade_name; //年级名字 {0: "幼儿园", 1: "小学一年级", 2: "小学二年级", 3: "小学三年级",4: "小学四年级",5: "小学五年级",6: "小学六年级",7: "初一", 8: "初二", 9: "初三", 10: "高一", 11: "高二",12: "高三", 99: "其他"}
}
