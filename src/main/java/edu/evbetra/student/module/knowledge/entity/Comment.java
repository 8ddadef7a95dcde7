/*
 * Holds one comment with its author, thumb fields and reply list, and formats create_time for
 * display.
 */
package edu.evbetra.student.module.knowledge.entity;

import android.text.TextUtils;


import java.text.SimpleDateFormat;
import java.util.List;

public class Comment {

    public long comment_id;
    public String content;
    public String realname;
    public String avatar_url;
    public boolean is_self;
    public List<Reply> reply_data;
    public int reply_count;
    public String create_time;


    public int thumb_up;
    public int user_id;
    public int thumb_self;

    /**
     * A null or empty create_time returns "" at once. Fresh SimpleDateFormat instances are made on
     * every call, so concurrent calls share no formatter state. Parsing and output both use the
     * default time zone, so the clock time shown matches the input.
     */
    public String getCreateTime() {
        if (TextUtils.isEmpty(create_time)) {
            return "";
        }
        String result = "";
        SimpleDateFormat formatWithMillis = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        SimpleDateFormat formatWithoutMillis = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat formatOut = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // A dot selects the millisecond pattern. The output drops seconds, e.g. "T08:30:15.123"
        // becomes " 08:30". On a parse failure the stack trace is printed and "" is returned.
        if (create_time.contains(".")) {
            try {
                result = formatOut.format(formatWithMillis.parse(create_time));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                result = formatOut.format(formatWithoutMillis.parse(create_time));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
