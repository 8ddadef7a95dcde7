/*
 * Holds the member's view and trial privileges in a LiveData, which init seeds from preferences
 * and setPrivileges writes back whenever either value changes. A static helper fetches member
 * products, keeps only items with status 1 and passes them to a callback, or shows a toast on
 * error.
 */
package edu.evbetra.student.module.main;

import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.support.annotation.NonNull;

import edu.evbetra.library.utils.PrefsUtils;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.student.R;
import edu.evbetra.student.YjyxApplication;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.main.entity.Member;
import edu.evbetra.student.module.me.api.input.QueryStuMemberProductListInput;
import edu.evbetra.student.module.me.entity.MemberProduct;
import edu.evbetra.student.module.me.entity.ProductItem;
import edu.evbetra.student.utils.ResponseObserver;
import edu.evbetra.student.utils.function.Callback;

import java.util.ArrayList;

public class MemberManager {
    /**
     * getInstance returns null until init has run.
     */
    private static MemberManager instance;

    private final MutableLiveData<Member> memberLiveData = new MutableLiveData<>();

    private Context context;

    public static MemberManager getInstance() {
        return instance;
    }

    @NonNull
    public static io.reactivex.Observer fetchMemberProducts(Callback<MemberProduct> callback) {
        ResponseObserver<MemberProduct> observer = new ResponseObserver.Builder<MemberProduct>()
                .setSuccessCallback(memberProduct -> {
                    // Without a callback, the response is dropped unfiltered.
                    if (callback != null) {
                        // 只保留状态为 1 的商品
                        ArrayList<ProductItem> productList = new ArrayList<>();
                        for (ProductItem item : memberProduct.getProducts()) {
                            // Items with any other status are removed, and the response's product
                            // list is replaced before the callback sees it.
                            if (item.getStatus() == 1) {
                                productList.add(item);
                            }
                        }
                        memberProduct.setProducts(productList);
                        callback.accept(memberProduct);
                    }
                })
                .setErrorCallback(throwable -> ToastUtils.showToast(YjyxApplication.getAppContext(), R.string.have_no_product))
                .build();
        return ApiProvider.getMeApi().fetchStuMemberProductList(new QueryStuMemberProductListInput().toMap())
                .subscribeWith(observer);
    }

    /**
     * Calling this again keeps the instance but replaces its context and reloads the member from
     * preferences. Stored values default to 0, meaning no privileges.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new MemberManager();
        }
        instance.context = context;
        Member member = new Member();
        member.setCouldview(PrefsUtils.getInt(context, "MEMBER_COULD_VIEW", 0));
        member.setCouldtry(PrefsUtils.getInt(context, "MEMBER_COULD_TRY", 0));
        // setValue is LiveData's main-thread setter, so init must run on the main thread.
        instance.memberLiveData.setValue(member);
    }

    public void setCanView(int canView) {
        // Keeps the current trial value and changes only the view value.
        setPrivileges(canView, memberLiveData.getValue().getCouldtry());
    }

    public void setPrivileges(int canView, int canTry) {
        Member member = memberLiveData.getValue();
        // Only a real change is saved and published, so repeating equal values does not notify
        // observers.
        if (member.getCouldtry() != canTry
                || member.getCouldview() != canView) {
            member.setCouldview(canView);
            member.setCouldtry(canTry);
            PrefsUtils.putInt(context, "MEMBER_COULD_VIEW", canView);
            PrefsUtils.putInt(context, "MEMBER_COULD_TRY", canTry);
            memberLiveData.setValue(member);
        }
    }

    public MutableLiveData<Member> getMemberLiveData() {
        return memberLiveData;
    }


    public boolean canView() {
        // Any non-zero value counts as granted, so 2 is treated the same as 1.
        return memberLiveData.getValue().getCouldview() != 0;
    }

    public boolean canTry() {
        return memberLiveData.getValue().getCouldtry() != 0;
    }
}
