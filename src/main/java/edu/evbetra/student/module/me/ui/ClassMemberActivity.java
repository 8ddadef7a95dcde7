/*
 * Class member list. loadData sets up the title bar and a RecyclerView with an empty
 * ClassMemberAdapter, then fetches the class roster from the API and fills the adapter with one
 * combined list. Tapping a member opens ClassMemberDetailActivity with that member's id, type and
 * name as extras.
 */
package edu.evbetra.student.module.me.ui;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import edu.evbetra.student.AppState;
import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.knowledge.entity.IClassMember;
import edu.evbetra.student.module.knowledge.ui.ClassMemberDetailActivity;
import edu.evbetra.student.module.main.ui.BaseActivity;
import edu.evbetra.student.module.me.api.response.ClassMemberInfo;
import edu.evbetra.student.module.me.ui.adapter.ClassMemberAdapter;
import edu.evbetra.student.utils.ResponseObserver;

import io.reactivex.Observable;

import java.util.List;

/**
 * 班级成员
 */
public class ClassMemberActivity extends BaseActivity implements ClassMemberAdapter.OnMemberClickListener
{
    private RecyclerView memberList;
    private ImageView backImg;
    private TextView titleView;
    private ClassMemberAdapter adapter;

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_class_member;
    }

    @Override
    protected void initViews()
    {

    }

    private void loadClassMembers()
    {
        // response.class_info and both of its lists must be non-null, since the field access or
        // fromIterable would throw otherwise.
        ApiProvider.getMeApi().getClassMember()
                .subscribe(ResponseObserver.subscribe((ClassMemberInfo response) ->
                {
                    // the logged-in student first, then teachers, then students
                    List list = Observable.merge(Observable.just(AppState.getLoginResponse()),
                            Observable.fromIterable(response.class_info.teachers),
                            Observable.fromIterable(response.class_info.students)
                    ).toList().blockingGet();
                    adapter.setMembers(list);
                }));
    }

    @Override
    protected void initListeners()
    {

    }

    @Override
    protected void loadData()
    {
        memberList = (RecyclerView) findViewById(R.id.rv_member);

        backImg = (ImageView) findViewById(R.id.student_title_back_img);
        titleView = (TextView) findViewById(R.id.student_title_content);

        backImg.setOnClickListener(view -> finish());
        titleView.setText(R.string.class_member);

        memberList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with no items, and its listener is set before loadClassMembers runs,
        // so taps are handled as soon as rows appear.
        adapter = new ClassMemberAdapter(null);
        adapter.setListener(this);
        memberList.setAdapter(adapter);

        loadClassMembers();
    }


    @Override
    public void onMemberClick(IClassMember member)
    {
        Intent intent = new Intent(ClassMemberActivity.this, ClassMemberDetailActivity.class);

        intent.putExtra("ID", member.id());
        intent.putExtra("TYPE", member.type());
        intent.putExtra("NAME", member.name());

        startActivity(intent);

    }
}
