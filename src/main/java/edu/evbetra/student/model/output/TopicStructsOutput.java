/*
 * Response holding a topic structure as a list of Content entries.
 */
package edu.evbetra.student.model.output;

import edu.evbetra.main.model.BaseResponse;
import edu.evbetra.student.model.teacher.Content;

import java.util.List;

public class TopicStructsOutput extends BaseResponse {
    public List<Content> content;
}
