/*
 * Response to a paper submission, holding the paper task id as a string.
 */
package edu.evbetra.student.model.output;

import edu.evbetra.main.model.BaseResponse;

public class SubmitPaperworkOutput extends BaseResponse {

    public String papertaskid;
}
