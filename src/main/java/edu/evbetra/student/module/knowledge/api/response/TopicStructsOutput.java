/*
 * Holds a list of Content entries, each carrying its own parent and level fields.
 */
package edu.evbetra.student.module.knowledge.api.response;

import edu.evbetra.student.module.knowledge.entity.Content;
import edu.evbetra.student.module.main.entity.BaseResponse;

import java.util.List;

public class TopicStructsOutput extends BaseResponse {
    public List<Content> content;
}
