/*
 * Maps one page of coupons and exposes it through PagedList: getList() returns the items read from
 * the data key, and hashMore() reports has_next. Each coupon's discount_level goes through
 * EmptyAsZero, because the sample sends it as an empty string, which a plain int field could not
 * read.
 */
package edu.evbetra.student.module.me.api.response;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import edu.evbetra.student.module.main.entity.BaseResponse;
import edu.evbetra.student.utils.PagedList;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

/**
 * data: [
 *{
"minimum": "500",
"coupon_type": "1",
"value": "500",
"expired_time": "2017-07-01",
"desc": "",
"id": "5",
"status": "1",
"discount_level": ""
}
]
 */
public class CouponResponse extends BaseResponse implements PagedList<CouponResponse.CouponItem> {

    /**
     * Field names must match the JSON keys as spelled, since a change in spelling changes which
     * key binds. hashMore() reads only has_next; the other two fields are carried as received.
     */
    public int courrent_page;
    public boolean has_provious;
    public boolean has_next;

    @SerializedName("data")
    public List<CouponItem> mCouponItems;

    public static class CouponItem implements Serializable{
        public int minimum;//": "500",
        public int coupon_type;//": "1",
        public int value;//": "500",
        public String expired_time;//": "2017-07-01",
        public String desc;//": "",
        public int id;//": "5",
        public int status;//": "1",
        @JsonAdapter(EmptyAsZero.class)
        public int discount_level;//": ""
    }

    /**
     * Reads a number that the server may send as a string, and an empty string, as in the sample
     * above, as 0.
     */
    public static class EmptyAsZero extends TypeAdapter<Integer> {
        @Override
        public void write(JsonWriter out, Integer value) throws IOException {
            // Writes the Integer as a JSON number, so a write followed by a read returns the same
            // value.
            out.value(value);
        }

        @Override
        public Integer read(JsonReader in) throws IOException {
            String value = in.nextString();
            // nextString() also accepts a bare number token, so "500", 500 and "" all read: "500"
            // and 500 give 500, and "" gives 0. A non-numeric string such as "a" makes
            // Integer.valueOf throw NumberFormatException, and a JSON null makes nextString()
            // throw.
            return value.isEmpty() ? 0 : Integer.valueOf(value);
        }
    }


    @Override
    public List<CouponItem> getList() {
        return mCouponItems;
    }

    @Override
    public boolean hashMore() {
        return has_next;
    }
}
