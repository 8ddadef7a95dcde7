/*
 * Carries one comment in data, plus comment_obj, which sums up the item the comment belongs to:
 * its id, type, name, image and creation time.
 */
package edu.evbetra.student.module.news.api.response;

import edu.evbetra.student.module.knowledge.entity.Comment;
import edu.evbetra.student.module.main.entity.BaseResponse;

public class OneCommentDetailInfo extends BaseResponse {

    public Comment data;
    public CommentInfo comment_obj;

    public static class CommentInfo {
        public int id;
        public String type;
        public String name;
        public String abstract_img;
        public String create_time;
    }

}
