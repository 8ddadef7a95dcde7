/*
 * Hosts the four home tabs and switches between their fragments, which a FragmentFactory chosen in
 * initViews supplies according to the login type. switchTo keeps each fragment under its
 * class-name tag, hides the rest, shows or adds the target, and records the state in
 * CurrentStateHolder. loadData wires the tabs and opens the homework tab. It then starts the
 * update check, the EXITAPP and SHOW_RED_DOT receivers, the unread count, the subject list and the
 * coupon notices, and a lifecycle observer unregisters the receivers on destroy. initViews must
 * run before loadData, because switchTo uses fragmentFactory.
 */
package edu.evbetra.student.module.main.ui;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.umeng.message.PushAgent;

import edu.evbetra.library.model.UpdateInput;
import edu.evbetra.library.utils.CommonUtils;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.library.utils.UpdateHelper;
import edu.evbetra.student.AppState;
import edu.evbetra.student.R;
import edu.evbetra.student.YjyxApplication;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.main.CurrentStateHolder;
import edu.evbetra.student.module.main.SubjectManager;
import edu.evbetra.student.module.me.api.response.CouponNoticesResponse;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.NoticeUtils;
import edu.evbetra.student.utils.ResponseObserver;

import rx.Observable;

public class MainActivity extends BaseActivity {

    private View homeworkTab;
    private View knowledgeTab;
    private View newsTab;
    private View meTab;
    private FrameLayout container;
    private State currentState;

    /**
     * Does nothing when the state is already current. Otherwise the target fragment is reused if
     * the manager already holds it under its tag, so each tab keeps a single instance and its view
     * state.
     */
    private void switchTo(State state) {
        if (currentState != state) {
            CurrentStateHolder.getInstance().setCurrentState(state);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            String nextFragName = fragmentFactory.getClassName(state);
            for (String name : fragmentFactory.getClassNames()) {
                if (!name.equals(nextFragName)) {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(name);
                    if (fragment != null) {
                        ft.hide(fragment);
                    }
                }
            }
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(nextFragName);
            if (fragment == null) {
                fragment = fragmentFactory.createFragment(state);
            }
            if (fragment.isAdded()) {
                ft.show(fragment);
            } else {
                // The fragment is added with nextFragName as its tag, so the next
                // findFragmentByTag for this state finds it instead of creating another.
                ft.add(R.id.container, fragment, nextFragName);
            }
            // commit is asynchronous, but currentState is updated right away, so a repeat call for
            // the same state is ignored even before the transaction runs.
            ft.commit();
            currentState = state;
        }
    }

    private void selectTab(View view) {
        homeworkTab.setSelected(false);
        knowledgeTab.setSelected(false);
        newsTab.setSelected(false);
        meTab.setSelected(false);
        view.setSelected(true);
    }

    /**
     * On a successful response, a CouponNoticeDialog attached to this activity shows the returned
     * notices.
     */
    private void loadCouponNotices() {
        ApiProvider.getMeApi().getCouponNotices()
                .subscribe(ResponseObserver.subscribe((CouponNoticesResponse v) -> {
                    new CouponNoticeDialog()
                            .attachActivity(getHostActivity())
                            .setNotices(v.mCouponNotices)
                            .showDialog();
                }));
    }

    private void loadUnreadCount() {
        NoticeUtils.fetchUnreadCount(info -> AppUtils.sendRedDotBroadcast(getApplicationContext(), info.data.getCount()));
    }

    private View redDot;

    /**
     * A single receiver handles both actions. EXITAPP, which LogoutActivity sends, finishes this
     * activity. SHOW_RED_DOT hides the red dot when the NUMBER extra is 0 or missing and shows it
     * for any other value.
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter("EXITAPP");
        filter.addAction("SHOW_RED_DOT");
        exitReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("EXITAPP")) {
                    finish();
                } else if (intent.getAction().equals("SHOW_RED_DOT")) {
                    if (redDot != null) {
                        redDot.setVisibility(intent.getIntExtra("NUMBER", 0) == 0 ? View.GONE : View.VISIBLE);
                    }
                }
            }
        };
        registerReceiver(exitReceiver, filter);
    }


    private UpdateHelper.DownloadCompleteReceiver downloadReceiver;
    private BroadcastReceiver exitReceiver;


    /**
     * Because of defer, the update request is built and sent only when UpdateHelper subscribes. It
     * blocks the subscribing thread on blockingSingle and emits that one response. The lambda
     * passed before it disables the push agent through YjyxApplication.disableCallback whenever
     * UpdateHelper invokes it.
     */
    private void checkUpdate() {
        downloadReceiver = new UpdateHelper.DownloadCompleteReceiver(this);
        new UpdateHelper(this, downloadReceiver, () -> PushAgent.getInstance(getApplicationContext()).disable(YjyxApplication.disableCallback))
                .checkUpdate(Observable.defer(() ->
                        Observable.create(subscriber -> {
                            UpdateInput input;
                            input = buildUpdateInput();
                            subscriber.onNext(ApiProvider.getMeApi()
                                    .checkNewVersion(input.role, input.toMap())
                                    .blockingSingle());
                            subscriber.onCompleted();
                        })));
    }

    /**
     * Uses the role "student" and the current version name from CommonUtils.getVersionName. The
     * same role is also passed as checkNewVersion's first argument.
     */
    private UpdateInput buildUpdateInput() {
        String currentVersion = CommonUtils.getVersionName(getApplicationContext());
        return new UpdateInput("student", 0, currentVersion, 2);
    }

    private FragmentFactory fragmentFactory;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void loadData() {
        container = (FrameLayout) findViewById(R.id.container);
        homeworkTab = findViewById(R.id.tv_homework);
        knowledgeTab = findViewById(R.id.tv_knowledge);
        newsTab = findViewById(R.id.tv_news);
        meTab = findViewById(R.id.tv_me);
        redDot = findViewById(R.id.red_dot);
        homeworkTab.setOnClickListener(v -> {
            selectTab(v);
            switchTo(State.HOMEWORK);
        });
        knowledgeTab.setOnClickListener(v -> {
            selectTab(v);
            switchTo(State.KNOWLEDGE);
        });
        newsTab.setOnClickListener(v -> {
            switchTo(State.NEWS);
            selectTab(v);
        });

        meTab.setOnClickListener(v -> {
            switchTo(State.ME);
            selectTab(v);
        });
        switchTo(State.HOMEWORK);
        selectTab(homeworkTab);
        // On ON_DESTROY, the download receiver is unregistered only when it holds a download id,
        // and the exit receiver only once registerReceivers has created it.
        getLifecycle().addObserver((GenericLifecycleObserver) (LifecycleOwner source, Lifecycle.Event event) -> {
            switch (event) {
                case ON_DESTROY:
                    if (downloadReceiver != null && downloadReceiver.getDownloadId() != null) {
                        unregisterReceiver(downloadReceiver);
                    }
                    if (exitReceiver != null) {
                        unregisterReceiver(exitReceiver);
                    }
                    break;
                default:
                    break;
            }
        });

        checkUpdate();
        registerReceivers();
        loadUnreadCount();
        // init is called before getInstance is used for fetchSubjects.
        SubjectManager.init();
        SubjectManager.getInstance().fetchSubjects();
        loadCouponNotices();
    }

    @Override
    protected void initViews() {
        // Retail logins get HomeFragmentFactory and all others get AltHomeFragmentFactory; the
        // choice stays fixed for the activity's life.
        if (AppState.getLoginResponse().isRetail()) {
            fragmentFactory = new HomeFragmentFactory();
        } else {
            fragmentFactory = new AltHomeFragmentFactory();
        }
    }

    private long lastBackPressTime = 0;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the back key-down is handled here. The first press shows a toast, and a second
        // press within 2000 ms finishes the activity. Presses at t=0 and t=1200 finish it; presses
        // at t=0 and t=2500 only show the toast again. The key-up still goes to the default
        // dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                ToastUtils.showToast(getApplicationContext(), R.string.exit_application);
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return false;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

}
