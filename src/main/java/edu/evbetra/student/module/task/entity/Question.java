/*
 * Abstract base for a question built from SubQuestion parts. Most status methods loop over
 * mSubQuestions, which must be set before any of them is called, and combine each part's answer,
 * finish state, spent time and process pictures. Subclasses supply the remaining IQuestionStatus
 * methods, and json returns their getResult.
 */
package edu.evbetra.student.module.task.entity;

import android.text.TextUtils;

import edu.evbetra.library.model.PicAndVoiceItem;
import edu.evbetra.student.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public abstract class Question implements IMemberShip, IQuestion,
		IQuestionStatus, Serializable {

	public String content;
	public String type;
	public int level;
	public int subjectId;
	public long id;
	public String videourl;
	public String explanation;

	public String answer;
	public long flag;

	public String listenurl;
	public int listenDuration;


	public ArrayList<SubQuestion> mSubQuestions;

	public Question() {
	}

	public Question(String content, String type, int level, int subjectId,
                    long id, String videourl, String explanation) {
		this.content = content;
		this.type = type;

		this.level = level;
		this.subjectId = subjectId;
		this.id = id;
		this.videourl = videourl;
		this.explanation = explanation;
	}


    /**
     * True when the list is empty or no item has a non-empty img; a single non-empty img is enough
     * to return false.
     */
    private boolean imgAllEmpty(List<PicAndVoiceItem> imgs) {
        if (AppUtils.isEmpty(imgs))
            return true;
        for (PicAndVoiceItem item : imgs) {
            if (!TextUtils.isEmpty(item.img))
                return false;
        }
        return true;
    }

    /**
     * Returns false as soon as an item has a local path but an empty img; items with no local
     * path, or with img already set, pass.
     */
    public boolean allPicUploaded() {
        for (SubQuestion q : mSubQuestions) {
            List<PicAndVoiceItem> imgs = q.getProcess();
            if (AppUtils.isEmpty(imgs))
                continue;
            for (PicAndVoiceItem item : imgs) {
                if (!(TextUtils.isEmpty(item.local) || !TextUtils.isEmpty(item.img))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Subjective sub-questions never count against the result; any other part that is not all
     * right returns false, and an empty list returns true.
     */
    public boolean isAllSubQuestionRight() {
        for (SubQuestion p : mSubQuestions) {
            p.getFlags();
            boolean subjective = p.isSubjective();
            boolean allRight = p.isAllRight();
            if (!subjective && !allRight) {
                return false;
            }
        }
        return true;
    }

    /**
     * For each sub-question whose qtype is 3 and whose process holds no image, replaces the
     * process with a single item carrying a fixed image address, so such parts never keep an empty
     * picture list.
     */
    public void checkNoAnswerSubjectSubQuestion() {
        for (SubQuestion q : mSubQuestions) {
            if (q.getQtype() == 3) {
                if (AppUtils.isEmpty(q.getProcess())
                        || imgAllEmpty(q.getProcess())) {

                    PicAndVoiceItem item = new PicAndVoiceItem("");
                    ArrayList<PicAndVoiceItem> pros = new ArrayList<PicAndVoiceItem>();

                    item.img = "http://cdn-web-static.example/nopic.png";
                    pros.add(item);
                    q.setProcess(pros);
                }
            }
        }
    }

    /**
     * Builds one entry per sub-question, in list order, each taken from that part's collectAnswer.
     */
    @Override
    public List<Object> collectResult() {
        List<Object> r = new ArrayList<Object>();
        for (SubQuestion q : mSubQuestions) {
            r.add(q.collectAnswer());
        }
        return r;
    }

    public String getAnswer() {
        return answer;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public String getExplanation() {
        return explanation;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public int getLevel() {
        return level;
    }


    public ArrayList<SubQuestion> getSubQuestions() {
        return mSubQuestions;
    }

    @Override
    public int getSubjectId() {
        return subjectId;
    }

    @Override
    public String getType() {
        return type;
    }

    /**
     * Counts the parts whose isFinished is false; zero means every part is finished or the list is
     * empty.
     */
    public int getUnFinishedSubQuestionCount() {
        int unFinished = 0;
        for (SubQuestion subQ : mSubQuestions) {
            if (!subQ.isFinished())
                unFinished++;
        }
        return unFinished;
    }

    @Override
    public String getVideourl() {
        return videourl;
    }

    public boolean isChoice() {
        return TextUtils.equals("choice", type);
    }

    /**
     * Delegates to getResult, which the subclasses implement.
     */
    public Object json() throws JSONException {
        return getResult();
    }

    /**
     * True if at least one sub-question requires process; false for an empty list.
     */
    public boolean requireProcess() {
        for (SubQuestion subQuestion : mSubQuestions) {
            if (subQuestion.requireProcess())
                return true;
        }
        return false;
    }

    /**
     * Adds up each part's spent time, so parts of 30 and 45 give 75.
     */
    public long spendTime() {
        long t = 0;
        for (SubQuestion subQ : mSubQuestions) {
            t += subQ.getSpendTime();
        }
        return t;
    }

}
