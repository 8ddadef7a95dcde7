/*
 * Data holder for a subject list response, carrying only a list of SubjectItem entries.
 */
package edu.evbetra.student.module.task.api.response;

import edu.evbetra.student.module.knowledge.entity.SubjectItem;
import edu.evbetra.student.module.main.entity.BaseResponse;

import java.util.List;

public class ListHasnewSubjectOutput extends BaseResponse
{

    public List<SubjectItem> retlist;
}
