/*
 * Membership page: it shows the user's avatar and name, the subjects that can be bought, and a
 * four-column grid of privileges. The privileges start as the non-member set. On each ON_RESUME
 * while loaded is false, loadMemberProducts fetches products, filters them into the subject list
 * and switches to the member set if any listed item shows membership. Renew clears loaded before
 * opening the detail screen, so coming back here fetches again. Both renew and the identity area
 * pass the adapter's current items to the next screen.
 */
package edu.evbetra.student.module.me.ui;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import edu.evbetra.student.AppState;
import edu.evbetra.student.R;
import edu.evbetra.student.module.knowledge.api.MemberProxy;
import edu.evbetra.student.module.main.ui.BaseActivity;
import edu.evbetra.student.module.me.entity.MemberProduct;
import edu.evbetra.student.module.me.entity.Privilege;
import edu.evbetra.student.module.me.entity.ProductItem;
import edu.evbetra.student.module.me.ui.adapter.MemberSubjectAdapter;
import edu.evbetra.student.module.me.ui.adapter.PrivilegeAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 会员专区
 */
public class MemberShipActivity extends BaseActivity {

    private RelativeLayout backLayout;
    private RecyclerView subjectList;
    private TextView renewButton;
    private FrameLayout userChangeLayout;
    private SimpleDraweeView avatar;
    private RelativeLayout userIdentityLayout;

    /**
     * Created in initData with the host activity and used only by loadMemberProducts.
     */
    private MemberProxy productApi;

    private MemberSubjectAdapter subjectAdapter;

    private PrivilegeAdapter privilegeAdapter;
    /**
     * Guards the resume fetch: it is set true when a fetch starts and cleared only by the renew
     * button.
     */
    private boolean loaded;

    /**
     * Pairs the privileges string array with the icon array by index, so both must keep the same
     * order and length, or a RuntimeException is thrown. Members get every entry enabled;
     * non-members get only indices 0, 1, 3 and 4. For example, index 2 is enabled only when
     * isMember is true.
     */
    @NonNull
    private List<Privilege> buildPrivileges(boolean isMember) {
        String[] privilegeNames = getResources().getStringArray(R.array.privileges);
        int[] icons = new int[]{
                R.drawable.icon_free_advertise,
                R.drawable.icon_diagnostic_analysis,
                R.drawable.icon_member_identity,
                R.drawable.icon_subject_statistics,
                R.drawable.icon_intelligent_read,
                R.drawable.icon_knowledge_video,
                R.drawable.icon_lesson_share,
                R.drawable.icon_chapter_video,
                R.drawable.icon_solve_video,
                R.drawable.icon_text_parse
        };
        //非会员默认拥有的权益
        List<Integer> free = Arrays.asList(0,1,3,4);

        if (privilegeNames.length != icons.length) {
            throw new RuntimeException("length does not match");
        }
        List<Privilege> privileges = new ArrayList<>(privilegeNames.length);
        for (int i = 0; i < privilegeNames.length; ++i) {
            privileges.add(new Privilege(privilegeNames[i], icons[i], isMember || free.contains(i)));
        }
        return privileges;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_membership;
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initViews() {
        backLayout = (RelativeLayout) findViewById(R.id.parent_title_back);
        subjectList = (RecyclerView) findViewById(R.id.recycler_member_subject);
        renewButton = (TextView) findViewById(R.id.action_renew);
        userChangeLayout = (FrameLayout) findViewById(R.id.user_change);
        avatar = (SimpleDraweeView) findViewById(R.id.child_photo);
        userIdentityLayout = (RelativeLayout) findViewById(R.id.user_identity);
        backLayout.setOnClickListener(v -> finish());
        // The adapter starts with no items; it is filled by the first fetch.
        subjectAdapter = new MemberSubjectAdapter(null);
        LinearLayoutManager meberLayoutManager = new LinearLayoutManager(this);
        meberLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        subjectList.setLayoutManager(meberLayoutManager);
        subjectList.setNestedScrollingEnabled(false);
        subjectList.setAdapter(subjectAdapter);
        String avatarUrl = AppState.getLoginResponse().avatar_url;
        if (!TextUtils.isEmpty(avatarUrl)) {
            avatar.setImageURI(avatarUrl);
        }
        // Clearing loaded before starting the detail screen makes the ON_RESUME observer fetch
        // again when the user returns.
        renewButton.setOnClickListener(view -> {
            loaded = false;
            MemberDetailActivity.start(getHostActivity(), subjectAdapter.getItems(), null);
        });
        userIdentityLayout.setOnClickListener(v ->
                MemberProductActivity
                        .start(getHostActivity(), subjectAdapter.getItems())
        );

        RecyclerView privilegeListView = (RecyclerView) findViewById(R.id.rv_privilege);
        privilegeListView.setLayoutManager(new GridLayoutManager(getHostActivity(), 4));
        // Starts with the non-member set. loadMemberProducts swaps in the member set once a fetch
        // shows membership.
        List<Privilege> privileges = buildPrivileges(false);
        privilegeListView.setNestedScrollingEnabled(false);
        privilegeAdapter = new PrivilegeAdapter(privileges);
        privilegeListView.setAdapter(privilegeAdapter);
        ((TextView)findViewById(R.id.tv_name)).setText(AppState.getLoginResponse().name());
        // The observer receives every lifecycle event but acts only on ON_RESUME while loaded is
        // false. Because loaded starts false, the first resume always fetches.
        getLifecycle().addObserver((GenericLifecycleObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_RESUME && !loaded) {
                loaded = true;
                loadMemberProducts();
            }
        });
    }

    /**
     * Fetches member products. Only items with producttype 1 and a status
     * other than 2 are listed. One listed item with memberStatus 1 is enough to count as a member.
     * Otherwise the privileges already shown stay unchanged.
     */
    private void loadMemberProducts() {
        productApi.loadMemberProducts((MemberProduct product) -> {
            ArrayList<ProductItem> productItems = new ArrayList<>();
            boolean isMember = false;
            for (ProductItem item : product.getProducts()) {
                if (2 != item.getStatus()&& 1 == item.getProducttype()) {
                        productItems.add(item);
                        // The |= keeps isMember true once any listed item has memberStatus 1; for
                        // example, listed statuses 0, 1, 0 give true.
                        isMember |= item.getMemberStatus() == 1;
                    }
            }
            // The subject list is replaced on every fetch, not appended to.
            subjectAdapter.setItems(productItems);
            if (isMember) {
                privilegeAdapter.setItems(buildPrivileges(isMember));
            }
        });
    }

    @Override
    protected void initData() {
        productApi = new MemberProxy(getHostActivity());
    }
}
