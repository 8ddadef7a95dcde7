/*
 * Holds the profile returned at login along with session, school, class, settings and list data,
 * and exposes it as an IClassMember. It adds a LiveData counter that observers can watch; each
 * triggerUpdate call emits a new value on it. isNoClass and isRetail come from classid and
 * schoolid being zero or negative.
 */
package edu.evbetra.student.module.main.entity;

import android.arch.lifecycle.MutableLiveData;

import edu.evbetra.student.module.knowledge.api.response.SubjectInfo;
import edu.evbetra.student.module.knowledge.entity.IClassMember;

import java.util.List;

public class StudentLoginResponse extends BaseResponse implements IClassMember {
    public String desktop;

    public long student_uid;

    public String sessionid;

    public String username;

    public String desc;

    public SubjectInfo subjectInfo;

    public QuestionType questionType;

    public long id;

    public String realname;

    public String phonenumber;

    public String email;

    public String birth;

    public String address;

    public String gender;

    public String schoolname;

    public String classname;

    public int schoolid;

    public String schooltypename;

    public int schooltypeid;

    public String schoolprovincename;

    public String schoolcityname;

    public String schooldistrictname;

    public long coins;

    public int gradeid;

    public int classid;

    public String gradename;

    public int age;

    public int is_pad_root;

    public boolean is_today_check_in;

    public boolean need_parent_confirm;
    public String avatar_url;

    public List<Grade> grade_range;

    public String invitecode;

    public List<PhoneWhite> phone_white_list;

    public List<AppWhite> app_white_list;

    public NotifySetting notify_setting;
    public List<QuestionType.Item> question_types;

    /**
     * transient keeps this channel out of serialized form. The initializer creates one
     * MutableLiveData for each instance, and getUpdateTrigger hands out that same object.
     */
    private transient MutableLiveData<Integer> mUpdateTrigger = new MutableLiveData<>();

    public MutableLiveData<Integer> getUpdateTrigger() {
        return mUpdateTrigger;
    }

    @Override
    public String avatar() {
        return avatar_url;
    }

    @Override
    public long id() {
        return id;
    }

    /**
     * Always reports the ME constant inherited from IClassMember, and message always returns an
     * empty string.
     */
    @Override
    public int type() {
        return ME;
    }

    @Override
    public String name() {
        return realname;
    }

    @Override
    public String message() {
        return "";
    }

    public boolean isNoClass() {
        return classid <= 0;
    }

    public boolean isRetail() {
        return schoolid <= 0;
    }

    /**
     * Treats a missing value as 0 before adding one, so the first call emits 1 and the next emits
     * 2. MutableLiveData.setValue must run on the main thread.
     */
    public void triggerUpdate() {
        Integer value = mUpdateTrigger.getValue();
        if (value == null) {
            value = 0;
        }
        value = value + 1;
        mUpdateTrigger.setValue(value);
    }
}
