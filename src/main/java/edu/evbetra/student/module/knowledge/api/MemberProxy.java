/*
 * Drives membership prompts for one activity. showPurchaseDialog offers either a retail sign-up
 * page or a member purchase with a free trial. The trial path finds the subject's product,
 * requests free use and shows a confirmation. The activity is held only through a WeakReference,
 * and its lifecycle is watched: on destroy the tracked requests are disposed and the proxy marks
 * itself destroyed, after which isInvalid makes the entry points return early. On resume it
 * refreshes membership for a retail subject whose sign-up page was opened.
 */
package edu.evbetra.student.module.knowledge.api;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.library.view.CommonDialog;
import edu.evbetra.student.R;
import edu.evbetra.student.YjyxApplication;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.knowledge.ui.MemberNotSaleDialog;
import edu.evbetra.student.module.main.MemberManager;
import edu.evbetra.student.module.main.SubjectManager;
import edu.evbetra.student.module.main.ui.StudentH5Activity;
import edu.evbetra.student.module.me.api.input.QueryStuMemberStateInput;
import edu.evbetra.student.module.me.api.input.QueryStuOneSubMemberInput;
import edu.evbetra.student.module.me.api.input.StudentFreeUseMemberInput;
import edu.evbetra.student.module.me.api.response.FreeUseMemberInfo;
import edu.evbetra.student.module.me.entity.ChildMemberInfo;
import edu.evbetra.student.module.me.entity.MemberItemInfo;
import edu.evbetra.student.module.me.entity.MemberProduct;
import edu.evbetra.student.module.me.entity.ProductItem;
import edu.evbetra.student.module.me.ui.FreeUseConfirmDialog;
import edu.evbetra.student.module.me.ui.MemberDetailActivity;
import edu.evbetra.student.utils.LogUtils;
import edu.evbetra.student.utils.ResponseObserver;
import edu.evbetra.student.utils.function.Callback;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

public class MemberProxy {

    private final WeakReference<FragmentActivity> activityRef;
    /**
     * freeUseMember and loadMemberProducts add their requests here so they are disposed with the
     * activity.
     */
    final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Set on ON_DESTROY and never cleared, so the proxy cannot be used again after its activity is
     * destroyed.
     */
    private boolean destroyed = false;

    /**
     * Subject whose retail sign-up page was opened. It starts at 0 and is set to -1 once handled,
     * so any value of 0 or less means nothing is pending.
     */
    private long pendingSubjectId;

    public MemberProxy(FragmentActivity activity) {
        activityRef = new WeakReference<>(activity);
        activity.getLifecycle().addObserver((GenericLifecycleObserver) (owner, event) -> {
            switch (event) {
                case ON_DESTROY:
                    Log.i("====_MemberProxy", "MemberProxy: activity ON_DESTROY at " + new Date());
                    // After this dispose, any request added to the composite is disposed at once.
                    disposables.dispose();
                    destroyed = true;
                    break;
                case ON_RESUME:
                    // Coming back from the sign-up page resumes the activity; the subject is
                    // checked again as retail before refreshing.
                    if (pendingSubjectId > 0 && SubjectManager.getInstance().isRetailSubject(pendingSubjectId)) {
                        try {
                            refreshMemberStatus(pendingSubjectId);
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        } finally {
                            // Cleared in finally, so the refresh runs at most once per sign-up
                            // visit, even when it throws.
                            pendingSubjectId = -1;
                        }
                    }
                    break;
            }
        });
    }

    private void tryFreeUse(final int subjectId) {
        // Takes the first product whose subject_id matches and requests free use of its id. If
        // none matches, take(1) completes empty and no request is made.
        loadMemberProducts(product -> Observable.fromIterable(product.getProducts())
                .filter(productItem -> productItem.subject_id == subjectId)
                .take(1).subscribe(entity -> freeUseMember(entity.id, info -> {
                    // retcode 0 means success. Any other retcode, including the -1 built when the
                    // request fails, shows its message as a toast.
                    if (info.retcode == 0) {
                        Log.i("====_MemberProxy", "freeUseSubject: Success");
                        MemberManager.getInstance().setCanView(1);
                        showFreeUseMessage(subjectId, info);
                    } else {
                        ToastUtils.showToast(YjyxApplication.getAppContext(), info.getMsg());
                    }
                })));
    }

    /**
     * @param productId id是产品ID
     */
    private void freeUseMember(int productId, final Callback<FreeUseMemberInfo> callback) {
        // Returning early here means the callback is never called.
        if (isInvalid()) {
            return;
        }

        // The callbacks below capture this context strongly until the request finishes.
        Context context = activityRef.get();
        StudentFreeUseMemberInput input = new StudentFreeUseMemberInput();
        input.productid = productId;

        ResponseObserver<FreeUseMemberInfo> observer = new ResponseObserver.Builder<FreeUseMemberInfo>()
                .setSuccessCallback(result -> {
                    ToastUtils.showToast(context.getApplicationContext(), R.string.free_use_member_success);
                    MemberManager.getInstance().setCanView(1);
                    if (callback != null) {
                        callback.accept(result);
                    }
                }).setErrorCallback(throwable -> {
                    ToastUtils.showToast(context.getApplicationContext(), R.string.free_use_member_failed);
                    if (callback != null) {
                        // A failure is turned into a FreeUseMemberInfo with retcode -1 and the
                        // exception message, so the callback sees one result type for both
                        // outcomes.
                        FreeUseMemberInfo info = new FreeUseMemberInfo();
                        info.retcode = -1;
                        info.msg = throwable.getMessage();
                        callback.accept(info);
                    }
                }).build();

        Observer<FreeUseMemberInfo> subscribeWith = ApiProvider.getMeApi()
                .onStuFreeUseProduct(input.toMap())
                .subscribeWith(observer);

        disposables.add((Disposable) subscribeWith);
    }

    private void refreshMemberStatus(long subjectId) {
        Log.i("====_MemberProxy", "refreshMemberStatus requestSubjectId = [" + subjectId + "]");
        // 刷新会员缓存
        QueryStuMemberStateInput memberStateInput = new QueryStuMemberStateInput();
        // Narrowed to int for the request input.
        memberStateInput.subjectid = (int) subjectId;
        ApiProvider.getMeApi().checkStuMemberState(memberStateInput.toMap())
                .subscribe(ResponseObserver.subscribe((ChildMemberInfo result) -> {
                    List<MemberItemInfo> memberItemInfos = result.getData();
                    // Only a non-empty member list enables viewing; a null or empty list leaves
                    // the flag as it was.
                    if (memberItemInfos != null && memberItemInfos.size() > 0) {
                        Log.i("====_MemberProxy", "refreshMemberStatus: success product_name = " + memberItemInfos.get(0).getProduct_name());
                        MemberManager.getInstance().setCanView(1);
                    }
                }));
    }

    private boolean isInvalid() {
        // True once destroyed, or once the activity has been garbage collected; callers check it
        // before using activityRef.get().
        return destroyed || activityRef.get() == null;
    }

    private void openMemberDetail(int subjectId) {
        if (isInvalid()) {
            return;
        }
        Context context = activityRef.get();
        QueryStuOneSubMemberInput input = new QueryStuOneSubMemberInput();
        input.subjectid = subjectId;
        ApiProvider.getMeApi().fetchOneSubMemebrProduct(input.toMap())
                .subscribe(ResponseObserver.subscribe((ProductItem productItem) ->
                        MemberDetailActivity.start(context, null, productItem.getId())));
    }

    private void showFreeUseMessage(final int subjectId, FreeUseMemberInfo info) {
        if (isInvalid()) {
            return;
        }
        FragmentActivity activity = activityRef.get();
        // Fills the free_user_msg format with the subject name and the trial days and end date
        // from the response data.
        String message = activity.getString(R.string.free_user_msg,
                SubjectManager.getInstance().getSubjectName(subjectId),
                info.data.trialdays,
                info.data.effectiveenddate);
        new FreeUseConfirmDialog()
                .setup(activity, activity.getSupportFragmentManager())
                .setMessage(message)
                .showDialog();
    }

    private boolean handleSpecialSubject(int subjectId, boolean isTryLessonAnalysis) {
        // Reads the activity without checking isInvalid; showPurchaseDialog has already checked it
        // before calling here.
        FragmentActivity activity = activityRef.get();
        boolean intercepted = false;
        // A subject whose name equals the zhhan string resource gets MemberNotSaleDialog instead
        // of a purchase prompt, and true is returned so the caller stops.
        if (SubjectManager.getInstance().getSubjectName(subjectId).equals(activity.getString(R.string.zhhan))) {
            MemberNotSaleDialog dialog = new MemberNotSaleDialog();
            dialog.setActivity(activity).showDialog();
            intercepted = true;
        }
        return intercepted;
    }

    public void showPurchaseDialog(int subjectId, boolean isTryLessonAnalysis) {
        if (isInvalid()) {
            return;
        }
        if (handleSpecialSubject(subjectId, isTryLessonAnalysis)) {
            return;
        }
        Context context = activityRef.get();
        CommonDialog.Builder builder = new CommonDialog.Builder(context);
        // Retail subjects get a sign-up page, while all other subjects get the member purchase
        // offer.
        if (SubjectManager.getInstance().isRetailSubject(subjectId)) {
            builder.setCancelButton(R.string.cancel, (dialog, id) -> dialog.dismiss());
            builder.setTitle("").setMessage(R.string.retail_buy_message)
                    .setConfirmButton(R.string.retail_positive, (dlg, which) -> {
                        dlg.dismiss();
                        // Remembered so that ON_RESUME refreshes membership when the sign-up page
                        // returns.
                        pendingSubjectId = subjectId;
                        StudentH5Activity.start(context, "https://www.school-app.example/retail/signUp");
                    });
        } else {
            builder.setTitle("").setMessage(R.string.please_member)
                    .setConfirmButton(R.string.member_now, (dlg, which) -> {
                        dlg.dismiss();
                        openMemberDetail(subjectId);
                    });
            // Inside a trial lesson analysis the cancel button only leaves; elsewhere it offers a
            // free trial.
            if (isTryLessonAnalysis) {
                builder.setCancelButton(R.string.momo_leave, (dialog, id) -> dialog.dismiss());
            } else {
                builder.setCancelButton(R.string.free_try, (dialog, id) -> {
                    dialog.dismiss();
                    tryFreeUse(subjectId);
                });
            }
        }
        CommonDialog dlg = builder.create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
    }

    public void loadMemberProducts(Callback<MemberProduct> listener) {
        if (isInvalid()) {
            return;
        }
        // The subscriber returned by MemberManager is treated as a Disposable so it can be added
        // to the composite.
        Disposable request = (Disposable) MemberManager.fetchMemberProducts(listener);
        disposables.add(request);
    }
}
