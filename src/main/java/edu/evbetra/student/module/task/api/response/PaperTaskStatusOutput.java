/*
 * Status of a paper task with error image lists, per-image error details and nested task maps,
 * plus four string constants for status values.
 */
package edu.evbetra.student.module.task.api.response;

import edu.evbetra.student.module.main.entity.BaseResponse;

import java.util.List;
import java.util.Map;

public class PaperTaskStatusOutput extends BaseResponse
{
    public static final String      PENDING            = "PENDING";
    public static final String      STARTED            = "STARTED";
    public static final String      SUCCESS            = "SUCCESS";
    public static final String      FAILURE            = "FAILURE";

    public List<String>             errimgs;

    public Map<String, String>      images_err_detail;

    /**
     * A plain string, so a value outside the four constants is kept as received.
     */
    public String                   status;

    public Map<String, Map<String, Long>> tasks;

}
