/*
 * Base response extended with a map of subject items keyed by String.
 */
package edu.evbetra.student.model;

import edu.evbetra.main.model.BaseResponse;

import java.util.Map;

public class SubjectInfo extends BaseResponse{

    public Map<String,SubjectItem> subjects;


}
