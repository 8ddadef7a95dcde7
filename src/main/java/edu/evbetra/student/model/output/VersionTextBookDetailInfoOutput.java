/*
 * Response for a textbook version detail: an id and its Content list. toString renders retcode,
 * which comes from BaseResponse, along with id and content.
 */
package edu.evbetra.student.model.output;

import edu.evbetra.main.model.BaseResponse;
import edu.evbetra.student.model.teacher.Content;

import java.util.List;

public class VersionTextBookDetailInfoOutput extends BaseResponse {

    public int id;
    public List<Content> content;

    @Override
    public String toString() {
        return "VersionTextBookDetailInfo{" +
                "retcode=" + retcode +
                ", id=" + id +
                ", content=" + content +
                '}';
    }
}
