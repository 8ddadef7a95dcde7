/*
 * Holds the status of a paper-task job. status is compared against the four string constants
 * declared here, and errimgs carries a list of strings returned with it.
 */
package edu.evbetra.student.model.output;

import edu.evbetra.main.model.BaseResponse;

import java.util.List;

public class PaperTaskStatusOutput extends BaseResponse {
    public static final String STARTED = "STARTED";
    public static final String PENDING = "PENDING";
    public static final String SUCCESS = "SUCCESS";
    public static final String FAILURE = "FAILURE";

    public String status;
    public List<String> errimgs;
}
