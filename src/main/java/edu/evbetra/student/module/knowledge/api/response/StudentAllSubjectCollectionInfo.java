/*
 * Holds a list of StudentSubjectCollectionInfo entries in its data field and adds no logic.
 */
package edu.evbetra.student.module.knowledge.api.response;

import edu.evbetra.student.module.knowledge.entity.StudentSubjectCollectionInfo;
import edu.evbetra.student.module.main.entity.BaseResponse;

import java.util.List;

public class StudentAllSubjectCollectionInfo extends BaseResponse {

    public List<StudentSubjectCollectionInfo> data;
}
