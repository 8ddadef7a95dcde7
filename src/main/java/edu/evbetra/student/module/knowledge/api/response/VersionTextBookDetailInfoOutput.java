/*
 * Holds an id and a list of Content entries.
 */
package edu.evbetra.student.module.knowledge.api.response;

import edu.evbetra.student.module.knowledge.entity.Content;
import edu.evbetra.student.module.main.entity.BaseResponse;

import java.util.List;

public class VersionTextBookDetailInfoOutput extends BaseResponse {

    public int id;
    public List<Content> content;

    /**
     * Prints retcode, which is inherited from BaseResponse, with id and content. Each element uses
     * Content.toString, which leaves out count and level.
     */
    @Override
    public String toString() {
        return "VersionTextBookDetailInfo{" +
                "retcode=" + retcode +
                ", id=" + id +
                ", content=" + content +
                '}';
    }
}
