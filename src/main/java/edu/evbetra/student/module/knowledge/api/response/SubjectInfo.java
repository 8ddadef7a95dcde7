/*
 * Maps string keys to SubjectItem entries in one public field. Icon parsing and equality live in
 * SubjectItem.
 */
package edu.evbetra.student.module.knowledge.api.response;

import edu.evbetra.student.module.knowledge.entity.SubjectItem;
import edu.evbetra.student.module.main.entity.BaseResponse;

import java.util.Map;

public class SubjectInfo extends BaseResponse {
    public Map<String, SubjectItem> subjects;


}
