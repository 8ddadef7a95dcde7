/*
 * Adapter from a task's related-resource fields to the LessonTaskInfo interface of the knowledge
 * module, which is imported from that package. Only four getters are backed by fields: name,
 * knowledge description, video list and subject id. Every other getter returns a fixed null or 0,
 * so callers must tolerate null lists, tags and strings.
 */
package edu.evbetra.student.model;

import edu.evbetra.library.model.VideoInfo;
import edu.evbetra.student.model.parent.common.Tags;
import edu.evbetra.student.module.knowledge.entity.LessonTaskInfo;
import edu.evbetra.student.module.main.entity.Sgttaglist;

import java.util.ArrayList;
import java.util.List;

public class LessonTaskInfoImpl implements LessonTaskInfo {

    private int relatedresourceid;
    private String relatedresourcename;
    private String deliver_name;
    private int tasktype;
    private String deliver_type;
    private String relatedresourceknowledgedesc;
    private int subjectid;
    private List<List<?>> questionlist;
    private ArrayList<VideoInfo> videoobjlist;

    @Override
    public ArrayList<Sgttaglist> getSgttaglist() {
        // Always null, so callers iterating the tag list must check for null first.
        return null;
    }

    @Override
    public String getName() {
        // Backed by relatedresourcename.
        return relatedresourcename;
    }

    public Tags getTags() {
        return null;
    }

    /**
     * Always 0, which is none of the documented lesson types 2, 3 or 4.
     */
    @Override
    public int getLessontype() {
        return 0;
    }

    @Override
    public String getKnowledgedesc() {
        return relatedresourceknowledgedesc;
    }

    @Override
    public int getQuiztype() {
        return 0;
    }

    @Override
    public String getQuizcontent() {
        return null;
    }

    @Override
    public ArrayList<VideoInfo> getVideoobjlist() {
        // Returns the stored list itself, not a copy.
        return videoobjlist;
    }

    @Override
    public int getSubjectid() {
        return subjectid;
    }

    /**
     * Always 0, whatever was received.
     */
    @Override
    public int getRetcode() {
        return 0;
    }

    @Override
    public String getCreate_time() {
        return null;
    }

    @Override
    public int getShowview() {
        return 0;
    }

    @Override
    public String getDesc() {
        return null;
    }
}
