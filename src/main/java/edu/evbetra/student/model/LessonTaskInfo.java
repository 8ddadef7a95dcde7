package edu.evbetra.student.model;

import edu.evbetra.library.model.VideoInfo;
import edu.evbetra.student.model.parent.common.Tags;
import edu.evbetra.student.model.teacher.YjLessonDetailInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 一点课文章详情子视图实体
 */
public interface LessonTaskInfo {
    /**
     * 获取知识点列表
     *
     * @return
     */
    ArrayList<YjLessonDetailInfo.Sgttaglist> getSgttaglist();

    /**
     * title
     *
     * @return
     */
    String getName();

    /**
     * 类型标签
     * (多个以逗号,隔开)
     *
     * @return
     */
    Tags getTags();

    /**
     * 2: 课内同步
     * 3: 拓展完善
     * 4: 错题加练
     *
     * @return
     */
    int getLessontype();

    /**
     * 知识点描述
     *
     * @return
     */
    String getKnowledgedesc();

    /**
     * 1: 口语题型
     *
     * @return
     */
    int getQuiztype();


    /**
     * 测试来源
     *
     * @return
     */
    String getQuizcontent();

    /**
     * 精讲视频
     *
     * @return
     */
    List<VideoInfo> getVideoobjlist();

    /**
     * 学科属性
     *
     * @return
     */
    int getSubjectid();

    /**
     * 返回码
     *
     * @return
     */
    int getRetcode();

    /**
     * data create_time
     *
     * @return
     */
    String getCreate_time();

    /**
     * 数据回显展示
     * 1:显示
     * 0 ：不显示
     *
     * @return
     */
    int getShowview();

    /**
     * May return null. LessonTaskInfoImpl always returns null here, as it does for the tag list,
     * tags, quiz content and create time.
     */
    String getDesc();
}
