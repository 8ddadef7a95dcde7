/*
 * Maps the notice reply: a weekly report, a teacher notice, a newest notice, and a page of notices
 * under data. Each notice keeps its body as a JSON string in content. The getters parse that
 * string once with Gson into a ContentBean cached on the notice, then read the message type, text,
 * image URLs or voice clips from it. getLastId() returns the id of the last notice on the page.
 */
package edu.evbetra.student.module.me.api.response;

import com.google.gson.Gson;

import edu.evbetra.student.module.main.entity.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class TpNoticeInfo extends BaseResponse {

    public WeekReport week_report;
    public TpNoticeItem.NoticesBean teacher_notice;
    public TpNoticeItem.NoticesBean new_notice;
    public TpNoticeItem data;

    public long getLastId() {
        // Returns 0 when data is null, its notices list is null, or the list is empty, so callers
        // get 0 instead of an exception.
        if (data == null || data.notices == null || data.notices.size() == 0) {
            return 0;
        }
        // Takes the last element's id; for notices with ids 9, 7 and 4 in that order, the result
        // is 4. It depends on the order the server sends.
        return data.notices.get(data.notices.size() - 1).id;
    }

    public static class TpNoticeItem {

        /**
         * id : 4
         * subjectid : 4
         * createruser : 71
         * content : content
         * createtime : 2016-03-15 16:45:02
         * rel_id : 5
         * creatertype : 1
         */

        public List<NoticesBean> notices;

        public static class NoticesBean implements Serializable {
            public long id;
            public int subjectid;
            public int createruser;
            public String content;
            public String createtime;
            public String createrrealname;
            public long rel_id;
            public int creatertype;
            public String subject_name;
            public String avatar_url;
            public boolean clicked;
            public boolean notified;
            public int rel_type;

            /**
             * Filled lazily on the first getter call and null until then.
             */
            private ContentBean mContentBean;

            private void pharseContent(){
                // Parses only on first use, and later calls reuse the cache. If content is null,
                // Gson's fromJson returns null, the cache stays empty, and the getter that follows
                // throws NullPointerException.
                if(mContentBean == null){
                    mContentBean = new Gson().fromJson(content, ContentBean.class);
                }
            }

            public String getMsgType(){
                pharseContent();
                return mContentBean.msg_type;
            }

            public String getText(){
                pharseContent();
                return mContentBean.text;
            }

            public List<String> getImages(){
                pharseContent();
                return mContentBean.img;
            }

            public List<ContentBean.VoiceBean> getVoices(){
                pharseContent();
                return mContentBean.voice;
            }
        }
    }

    /**
     * Shape of the JSON held in a notice's content string; any field missing from that JSON stays
     * null.
     */
    public class ContentBean implements Serializable {

        /**
         * msg_type : text,image,voice
         * text : text content
         * img : images_url(格式为list，七牛的图片存储地址)
         * voice : [{"url":"voice_url_1(七牛的音表存储地址)","duration":"4.2"},{"url":"voice_url_2","duration":"5.6"}]
         */
        public String msg_type;
        public String text;
        public List<String> img;
        public List<VoiceBean> voice;

        public class VoiceBean implements Serializable{
            public String url;
            /**
             * The sample sends the duration quoted, such as "4.2", and it is read into a double.
             */
            public double duration;
        }

    }

    /**
     * One weekly report: its content and its creation date as a string.
     */
    public static class WeekReport {

        /**
         * content : content
         * createtime : 2016-02-26
            学科 - 英语
            查看本周H5周刊（第#期），掌握本学期#模块#课次知识点
         */

        public String content;
        public String createtime;
    }
}
