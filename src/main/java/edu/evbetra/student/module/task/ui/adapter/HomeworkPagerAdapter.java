/*
 * Supplies one HomeworkSubjectFragment page per entry in subjectItems. Each page gets the subject
 * id and its page position as arguments, plus the shared listener. Each fragment it creates is
 * also recorded by position in fragmentRefs through a weak reference, so live pages can be reached
 * without keeping them from being collected.
 */
package edu.evbetra.student.module.task.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;

import edu.evbetra.student.module.knowledge.entity.SubjectItem;
import edu.evbetra.student.module.task.api.response.SubjectHomeworkInfo;
import edu.evbetra.student.module.task.ui.HomeworkSubjectFragment;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class HomeworkPagerAdapter extends FragmentStatePagerAdapter {

    List<SubjectItem> subjectItems;
    Map<Integer, WeakReference<HomeworkSubjectFragment>> fragmentRefs;
    private OnHasNewListener listener;

    protected HomeworkPagerAdapter() {
        super(null);
    }

    @Override
    public int getCount() {
        return subjectItems.size();
    }

    @Override
    public Fragment getItem(int position) {
        HomeworkSubjectFragment f = new HomeworkSubjectFragment();
        f.setStatusListener(listener);

        Bundle args = new Bundle();
        args.putInt("subject_id", subjectItems.get(position).id);

        args.putInt("POSITION", position);

        f.setArguments(args);

        // A later getItem for the same position replaces the earlier reference.
        fragmentRefs.put(position, new WeakReference<>(f));
        return f;
    }

    /**
     * Set on every page fragment; it receives the has-new list a fragment reports.
     */
    public interface OnHasNewListener {
        void onHasNewChanged(List<SubjectHomeworkInfo.HasnewListBean> hasnewList);
    }
}
