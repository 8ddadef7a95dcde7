/*
 * Base for retained fragments: the instance survives configuration changes, while the view tree is
 * inflated once per onCreateView-to-onDestroyView span and filled through initData, initViews and
 * setListeners. onStart calls loadData on the first start of each view tree. It calls it again
 * whenever shouldRefreshData returns true, which by default is every start. Subclasses can hook
 * argument parsing and state saving, and they share one lazily built LoadingDialog.
 */
package edu.evbetra.student.module.main.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import edu.evbetra.library.view.LoadingDialog;
import edu.evbetra.student.R;

public abstract class BaseFragment extends Fragment {
    private LoadingDialog loadingDialog;
    // 数据是否返回，避免数据多次加载
    protected boolean dataLoaded;
    // 布局是否初始化
    protected View rootView;

    @LayoutRes
    protected abstract int getLayoutId();


    /**
     * Unchecked cast to whatever type the caller expects; valid only after onCreateView has set
     * rootView, and a wrong type surfaces as a ClassCastException at the caller.
     */
    protected <T extends View> T findView(@IdRes int id) {
        return (T) rootView.findViewById(id);
    }

    /**
     * arguments may be null when none were set; the default ignores them and just calls
     * onArgumentsParsed.
     */
    protected void parseArguments(Bundle arguments) {
        // noinspection deprecation
        onArgumentsParsed();
    }

    protected void afterCreate(Bundle savedInstanceState) {
    }

    @Deprecated
    protected void onArgumentsParsed() {
    }

    protected void saveState(Bundle state) {

    }

    protected void restoreState(Bundle savedInstanceState) {

    }

    protected synchronized void showLoadingDialog(boolean showCancel) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity(),
                    R.style.loadingdialogstyle, R.drawable.loading_dialjog_anim);
            loadingDialog.setCancelable(true);
        }
        loadingDialog.setCanceledOnTouchOutside(showCancel);

        // Skips a detached fragment or a dialog already showing; a BadTokenException from a window
        // that is gone is swallowed.
        if (!loadingDialog.isShowing() && !isDetached()) {
            try {
                loadingDialog.show();
            } catch (WindowManager.BadTokenException ignored) {
            }
        }
    }

    protected void initData() {
    }

    protected abstract void initViews();

    protected abstract void setListeners();

    protected void loadData() {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // restoreState runs only when there is saved state, after the host activity has finished
        // onCreate.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes; the view tree is rebuilt for each new
        // host activity.
        setRetainInstance(true);
        parseArguments(getArguments());
        afterCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initViews and setListeners run once per view tree.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);

            initData();
            initViews();

            setListeners();
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog is bound to the old window, so it is dismissed and dropped; clearing rootView
        // forces a fresh inflate and fresh hook calls in the next onCreateView.
        dismissLoading();
        loadingDialog = null;
        rootView = null;
        dataLoaded = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // dataLoaded is reset in onDestroyView, so a rebuilt view tree always loads again; it is
        // set only after loadData returns.
        if (!dataLoaded || shouldRefreshData()) {
            loadData();
            dataLoaded = true;
        }
    }

    /**
     * The default true makes loadData run on every onStart; override with false to load once per
     * view tree.
     */
    protected boolean shouldRefreshData() {
        return true;
    }

    protected synchronized void showLoading() {
        showLoadingDialog(false);
    }

    protected void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    protected Context getAppContext() {
        // Only valid while attached, since getActivity() returns null otherwise.
        return getActivity().getApplicationContext();
    }
}
