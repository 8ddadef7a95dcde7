/*
 * Response with server notices. getLastId returns the id of the last notice by list position, or 0
 * when there are none. Each NoticesBean keeps its content as a JSON string and parses it into a
 * ContentBean the first time any of its four getters is called, then reuses that ContentBean for
 * later calls.
 */
package edu.evbetra.student.model.output;

import com.google.gson.Gson;

import edu.evbetra.main.model.BaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * 服务器发送的通知
 *
 */
public class TpNoticeInfo extends BaseResponse {

    public long getLastId() {
        // A null data, a null list and an empty list all give 0.
        if (data == null || data.notices == null || data.notices.size() == 0) {
            return 0;
        } else {
            // The last entry by position, not the largest id: ids [3, 8, 5] give 5.
            return data.notices.get(data.notices.size() - 1).id;
        }
    }

    public static class TpNoticeItem {
        public List<NoticesBean> notices;

        public static class NoticesBean implements Serializable {
            public long id;
            public int rel_type;
            public int createruser;
            public long rel_id;
            public String createtime;
            public String content;
            public String avatar_url;
            public int subjectid;
            public String subject_name;
            public int creatertype;
            public String createrrealname;

            /**
             * Cache filled by pharseContent and shared by getText, getVoices, getImages and
             * getMsgType.
             */
            private ContentBean mContentBean;

            public boolean clicked;
            public boolean notified;

            public String getText() {
                // Each getter parses first, so whichever getter runs first triggers the parse.
                pharseContent();
                return mContentBean.text;
            }

            public List<ContentBean.VoiceBean> getVoices() {
                pharseContent();
                return mContentBean.voice;
            }

            public List<String> getImages() {
                pharseContent();
                return mContentBean.img;
            }

            public String getMsgType() {
                pharseContent();
                return mContentBean.msg_type;
            }
        
            private void pharseContent() {
                // Parses only while the cache is empty, so the JSON string is read once per
                // notice.
                if (mContentBean == null) {
                    Gson gson = new Gson();
                    mContentBean = gson.fromJson(content, ContentBean.class);
                }
            }
        }

    }


    public TpNoticeItem data;


    /**
     * The parsed shape of a notice's content: the message type, the text, image URLs and voice
     * clips with a URL and a duration in double.
     */
    public class ContentBean implements Serializable {
        public String msg_type;
        public String text;
        public List<String> img;
        public List<VoiceBean> voice;

        public class VoiceBean implements Serializable {
            public String url;
            public double duration;
        }
    }
}
