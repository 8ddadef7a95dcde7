/*
 * Comment record with author details, content, self flag and nested replies. Its raw creation
 * timestamp is exposed only through a formatted getter.
 */
package edu.evbetra.student.model;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.List;

public class Comment {

    public String avatar_url;
    public String realname;
    public int comment_id;

    public int user_id;
    public String content;
    /**
     * Kept private, so callers see it only through getCreateTime.
     */
    private String create_time;

    public boolean is_self;
    public int reply_count;
    public List<Reply> reply_data;

    /**
     * Returns "" for a missing or empty timestamp, and also when parsing fails.
     */
    public String getCreateTime() {
        String result = "";
        if (!TextUtils.isEmpty(this.create_time)) {
            // The formatters are created on each call, so no SimpleDateFormat instance is shared
            // between threads.
            SimpleDateFormat formatA = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            SimpleDateFormat formatB = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            result = "";
            SimpleDateFormat endFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // A '.' marks a fractional-seconds part, which picks the millisecond pattern. Without
            // one, the plain-seconds pattern is used. Either way the output is cut to minute
            // precision, "yyyy-MM-dd HH:mm", dropping seconds and milliseconds.
            if (create_time.contains(".")) {
                try {
                    result = endFormat.format(formatA.parse(create_time));
                } catch (Exception e) {
                    // A parse error is only printed; result stays "", so the caller gets an empty
                    // string instead of an exception.
                    e.printStackTrace();
                }
            } else {
                try {
                    result = endFormat.format(formatB.parse(create_time));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
