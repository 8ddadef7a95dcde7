/*
 * Builds the integral_record_list request, paged from lastid, which starts at 0.
 */
package edu.evbetra.student.module.me.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.Map;

/**
 * IntegralRecordListInput.java
 */
public class IntegralRecordListInput extends BaseInput {

    private String action = "integral_record_list";

    public Integer lastid = 0;

    private Integer numlimit;// 显示的数目

    private String role;

    /**
     * Passing true sets role to parent; passing false sets an empty string. Without a call, role
     * stays null.
     */
    public void setParent(boolean isParent) {
        this.role = isParent ? "parent" : "";
    }

    @Override
    public Map toMap() {
        return toMap(new String[]{"action", "lastid", "numlimit", "role"}, new Object[]{action, lastid, numlimit, role});
    }
}
