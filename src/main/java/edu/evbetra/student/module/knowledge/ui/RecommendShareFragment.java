/*
 * Shared-teacher list that asks for the most-watched shared lessons, capped at 10, and shows them
 * as a plain vertical list. The base class runs the request: createRequest supplies the input and
 * onTeachersLoaded hands back the result, which this class pushes into its adapter. The adapter is
 * created in setListeners, after the base class has done its own setup.
 */
package edu.evbetra.student.module.knowledge.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import edu.evbetra.student.R;
import edu.evbetra.student.module.knowledge.api.input.MaxWatchcountSharedLessonInput;
import edu.evbetra.student.module.knowledge.entity.SharedTeachers;
import edu.evbetra.student.module.knowledge.ui.adapter.SharedTeacherListFragment;
import edu.evbetra.student.module.main.api.input.BaseInput;
import edu.evbetra.student.module.task.ui.adapter.OtherTeachersAdapter;
import edu.evbetra.student.view.DividerItemDecoration;

public class RecommendShareFragment extends SharedTeacherListFragment {

    protected RecyclerView recyclerView;
    private OtherTeachersAdapter adapter;

    /**
     * The adapter starts from the inherited teachers field, and this fragment receives teacher
     * clicks. A vertical divider goes between rows.
     */
    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new OtherTeachersAdapter(teachers);
        adapter.setOnTeacherClickListener(this);
        DividerItemDecoration decoration = new DividerItemDecoration(getContext(),
                LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onTeachersLoaded(SharedTeachers teachers) {
        // Lets the base class store the result first, then gives the same data to the adapter. The
        // adapter exists only after setListeners has run.
        super.onTeachersLoaded(teachers);
        adapter.setTeachers(teachers);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_recommend_share;
    }

    @Override
    public void setListeners() {
        // The base class sets up first; then rv_other is found and the list is configured.
        super.setListeners();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_other);
        setupRecyclerView();

    }

    @Override
    protected BaseInput createRequest() {
        MaxWatchcountSharedLessonInput input = new MaxWatchcountSharedLessonInput();
        // Caps the request at 10 entries.
        input.max_num = 10;
        return input;
    }

    @Override
    protected boolean useGridLayout() {
        // False keeps the base class from using a grid layout, matching the vertical list built
        // here.
        return false;
    }
}
