/*
 * Holds a member's profile in a nested BasicInfo: contact numbers, school, address, invite code
 * and personal details such as age, gender and birth.
 */
package edu.evbetra.student.module.knowledge.entity;

import edu.evbetra.student.module.main.entity.BaseResponse;

public class MemberBasicInfo extends BaseResponse {

    public BasicInfo basicInfo;

    public static class BasicInfo {
        /**
         * id, phonenumber and ut are private and have no accessors in this class, so no shown code
         * can read them once they are set.
         */
        private int id;
        public String avatar_url;
        public String age;
        public String gender;
        private String phonenumber;
        public String realname;
        public String desc;
        public String schoolname;
        public String invitecode;
        public String home_phone;
        public String qq_number;
        public String student_phone;
        public String teacher_phone;
        public String parent_phone;
        public String wechat_number;
        private int ut;
        public String address;
        public String birth;
        public String email;
    }


}
