/*
 * Builds the gettpnotice request for one notice type, starting from lastid 0, with an optional
 * rel_type.
 */
package edu.evbetra.student.module.me.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.Map;

public class TpNoticeInput extends BaseInput {
    public long lastid;
    public @NoticeType
    Integer type;
    public Integer rel_type;
    public String action = "gettpnotice";

    public TpNoticeInput(@NoticeType Integer type) {
        this.type = type;
        this.lastid = 0;
    }

    /**
     * Calls the one-argument constructor first, so lastid is reset to 0 before rel_type is stored.
     */
    public TpNoticeInput(Integer type, Integer rel_type) {
        this(type);
        this.rel_type = rel_type;
    }

    /**
     * Declares Map<String, String> as its return type, while the value array holds a boxed long
     * and Integer values.
     */
    @Override
    public Map<String, String> toMap() {
        return toMap(new String[]{"lastid", "type", "action", "rel_type"},
            new Object[]{lastid, type, action, rel_type});
    }

    /**
     * NOTICE is 1 and MESSAGE is 2; these are the values the type field is marked to hold.
     */
    public @interface NoticeType {
        int MESSAGE = 2;
        int NOTICE = 1;
    }
}
