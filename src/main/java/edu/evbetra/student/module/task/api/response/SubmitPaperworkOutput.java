/*
 * Submission response carrying only the papertaskid string.
 */
package edu.evbetra.student.module.task.api.response;

import edu.evbetra.student.module.main.entity.BaseResponse;

public class SubmitPaperworkOutput extends BaseResponse
{

    public String papertaskid;

}
