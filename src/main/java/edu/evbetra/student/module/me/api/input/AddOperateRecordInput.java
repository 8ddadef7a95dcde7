/*
 * Builds the parameters for the add_operate_record action from a total time given at construction.
 */
package edu.evbetra.student.module.me.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.Map;

/**
 * AddOperateRecordInput.java
 * 添加操作记录接口
 */
public class AddOperateRecordInput extends BaseInput {
    private String action;
    private Integer totalTime;//total_time 要添加的时间

    public AddOperateRecordInput(Integer totalTime) {
        this.totalTime = totalTime;
        this.action = "add_operate_record";
    }

    @Override
    public Map toMap() {
        // The field totalTime is sent under the key total_time, and keys and values pair up by
        // array position.
        return toMap(new String[]{"action", "total_time"}, new Object[]{action, totalTime});
    }
}
