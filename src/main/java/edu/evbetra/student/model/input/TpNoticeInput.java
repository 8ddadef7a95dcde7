/*
 * Builds a "gettpnotice" request for one notice type, sending lastid, type and action.
 */
package edu.evbetra.student.model.input;

import edu.evbetra.student.model.BaseInput;

import java.util.Map;

public class TpNoticeInput extends BaseInput {
    public long lastid;

    @NoticeType
    public Integer type;

    public String action = "gettpnotice";

    /**
     * teacher and parent notice
     * @param type int
     */
    public TpNoticeInput(@NoticeType Integer type) {
        super();
        this.type = type;
        // lastid begins at 0, and no method in this class changes it afterwards; only assigning
        // the public field does.
        lastid = 0;
    }

    @Override
    public Map<String, String> toMap() {
        return toMap(new String[]{"lastid", "type", "action"},
                new Object[]{lastid, type, action});
    }

    public @interface NoticeType {
        int NOTICE = 1;
        int MESSAGE = 2;
    }

}
