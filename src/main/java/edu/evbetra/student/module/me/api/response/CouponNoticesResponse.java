/*
 * Maps a list of coupon notices. @SerializedName binds the JSON key data to mCouponNotices, so
 * renaming the field does not change the key it reads.
 */
package edu.evbetra.student.module.me.api.response;

import com.google.gson.annotations.SerializedName;

import edu.evbetra.student.module.main.entity.BaseResponse;

import java.util.List;

/**
 * data: [
 *{"content": "content", "rel_id": "93", "createruser": "1",
 *"createtime": "2015-11-04 15:07:03", "id": "77"},
 * ]
 */
public class CouponNoticesResponse extends BaseResponse {

    @SerializedName("data")
    public List<CouponNotice> mCouponNotices;

    public static class CouponNotice {
        public String content;// "content",
        /**
         * The sample sends rel_id and id as quoted strings such as "93", and they must parse into
         * ints.
         */
        public int rel_id;//": "93",
        public int createruser;//": "1",
        public String createrrealname;
        public String createtime;//": "2015-11-04 15:07:03",
        public int id;//": "77"
    }

}
