/*
 * A base fragment that shows shared teachers in a three-column grid and opens a teacher's page on
 * tap. Subclasses supply the request through createRequest, and they may extend onTeachersLoaded.
 * They must call super, which hands the list to the adapter. parseArguments must run before
 * setListeners, because it sets subject and the teachers collection that the adapter is built
 * with.
 */
package edu.evbetra.student.module.knowledge.ui.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.knowledge.api.response.MaxWatchcountSharedLessonOutput;
import edu.evbetra.student.module.knowledge.entity.SharedTeachers;
import edu.evbetra.student.module.knowledge.entity.Subjects;
import edu.evbetra.student.module.knowledge.ui.HotTeacherActivity;
import edu.evbetra.student.module.main.api.input.BaseInput;
import edu.evbetra.student.module.main.ui.BaseFragment;
import edu.evbetra.student.utils.ResponseObserver;

public abstract class SharedTeacherListFragment extends BaseFragment implements TeacherAdapter.OnTeacherClickListener {
    protected RecyclerView teacherList;

    private SharedTeacherAdapter teacherAdapter;
    protected SharedTeachers teachers;
    protected Subjects.Subject subject;

    @Override
    protected void parseArguments(Bundle bundle) {
        subject = (Subjects.Subject) bundle.getSerializable("subject");
        // This collection is created before setListeners passes it to the adapter, and each loaded
        // result is appended to it.
        teachers = new SharedTeachers();
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData() {
    }

    @CallSuper
    @Override
    public void setListeners() {
        // The adapter is set up before the request is sent, so onTeachersLoaded always finds
        // teacherAdapter.
        teacherList = (RecyclerView) rootView.findViewById(R.id.rv_top);
        setupRecyclerView();

        ResponseObserver<MaxWatchcountSharedLessonOutput> observer = new ResponseObserver.Builder<MaxWatchcountSharedLessonOutput>(getActivity(), false)
                .setSuccessCallback(new ResponseObserver.SuccessCallback<MaxWatchcountSharedLessonOutput>() {
                    @Override
                    public void accept(MaxWatchcountSharedLessonOutput output) {
                        // subject must not be null here, because its id and name are passed to the
                        // conversion.
                        SharedTeachers result = output.convert(subject.subjectId, subject.name);
                        teachers.addAll(result);
                        // The accumulated collection gets the new result, but onTeachersLoaded
                        // receives only this result, not the accumulated collection.
                        onTeachersLoaded(result);
                    }
                }).build();

        // createRequest is called once each time setListeners runs.
        ApiProvider.getKnowLedgeApi().getMaxWatchcountSharedLesson(createRequest().toMap()).subscribe(observer);
    }

    @CallSuper
    protected void onTeachersLoaded(SharedTeachers teachers) {
        teacherAdapter.setTeachers(teachers);
    }

    private void setupRecyclerView() {
        // The grid always has three columns. useGridLayout only switches the adapter's simple
        // mode.
        GridLayoutManager lm = new GridLayoutManager(getActivity(), 3);
        teacherList.setLayoutManager(lm);
        teacherAdapter = new SharedTeacherAdapter(teachers);
        teacherAdapter.setSimple(useGridLayout()); // 精简模式
        teacherAdapter.setOnTeacherClickListener(this);
        teacherList.setAdapter(teacherAdapter);
    }

    protected abstract BaseInput createRequest();

    @Override
    public void onTeacherClick(View view, SharedTeachers.SharedTeacher sharedTeacher) {
        Intent intent = new Intent(getActivity(), HotTeacherActivity.class);
        intent.putExtra("HOT_TEACHER", sharedTeacher);
        startActivity(intent);
    }

    /**
     * Returns true by default. A subclass that returns false turns off simple mode, but the list
     * keeps its three-column grid.
     */
    protected boolean useGridLayout() {
        return true;
    }
}
