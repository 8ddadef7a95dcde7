/*
 * Result of the pre-submit check, holding the two limits described on count and timer.
 */
package edu.evbetra.student.module.task.api.response;

import edu.evbetra.student.module.main.entity.BaseResponse;

public class PaperPendingOutput extends BaseResponse
{

    /**
     * 提交按钮按下时，先去请求判断是否可提交，判断是否有两种情况，（count，timer）
     * <li>count：剩余提交次数
     * <li>timer: 剩余提交秒数
     */
    public int count;

    public int timer;

}
