/*
 * Pages one fragment per subject. updateSubjects copies the incoming list and notifies the pager,
 * and getItem builds a fragment that carries the subject as its "subject" argument. Every page is
 * reported as gone, so all pages are rebuilt after each update.
 */
package edu.evbetra.student.module.knowledge.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import edu.evbetra.student.module.knowledge.entity.Subjects;
import edu.evbetra.student.module.knowledge.ui.RecommendShareFragment;

public class SubjectPagerAdapter extends FragmentStatePagerAdapter {

    private Subjects subjects;

    public SubjectPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * The first call wraps the list in a new Subjects, and later calls replace the list in place.
     * getCount reads subjects, so this must run before the pager asks for a count.
     */
    public void updateSubjects(Subjects subjects) {
        if (this.subjects == null) {
            this.subjects = new Subjects(subjects.getSubjects());
        } else {
            this.subjects.setSubjects(subjects.getSubjects());
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return subjects.size();
    }

    @Override
    public Fragment getItem(int position) {
        Subjects.Subject subject = subjects.getSubject(position);
        Fragment fragment;
        // Subject id 0 gets the recommendation page, and any other id gets a per-subject share
        // page.
        if (subject.subjectId == 0) {
            fragment = new RecommendShareFragment();
        } else {
            fragment = new SubjectShareFragment();
        }
        Bundle args = new Bundle();
        args.putSerializable("subject", subject);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return subjects.getSubject(position).name;
    }
}
