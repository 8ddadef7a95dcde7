/*
 * Login form that mirrors the username and password fields into an activity-scoped
 * AccessViewModel. It starts viewModel.login from the submit button or from the keyboard's done
 * action. The last stored account is prefilled from preferences, and two text links open the
 * password recovery dialog and the user agreement page.
 */
package edu.evbetra.student.module.main.ui;

import android.arch.lifecycle.ViewModelProviders;
import android.text.Editable;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import edu.evbetra.library.Constants;
import edu.evbetra.library.utils.PrefsUtils;
import edu.evbetra.student.R;
import edu.evbetra.student.module.main.vo.AccessViewModel;
import edu.evbetra.student.utils.SimpleTextWatcher;

/**
 * Description : 学生登录
 */
public class LoginFragment extends BaseFragment {

    private AccessViewModel viewModel;

    @Override
    protected void initViews() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login;
    }

    @Override
    protected void setListeners() {
        // Scoped to the activity, so this fragment shares one AccessViewModel with every other
        // fragment or dialog that asks the same activity for it.
        viewModel = ViewModelProviders.of(getActivity()).get(AccessViewModel.class);

        final EditText etUserName = findView(R.id.et_name); // 用户名编辑框
        final EditText etPassword = findView(R.id.et_password); // 密码编辑框
        final TextView tvUserAgreement = findView(R.id.tv_user_agreement); // 用户协议
        final Button btLogin = findView(R.id.bt_submit);
        TextView tvForgetPwd = findView(R.id.tv_forget_password); // 找回密码

        String lastAccount = PrefsUtils.getString(getAppContext(), Constants.PrefKeys.userKey);
        // The name is filled in before the watchers below are attached, so no watcher fires for it
        // and the view model is set directly. setSelection puts the cursor after the last
        // character.
        if (!TextUtils.isEmpty(lastAccount)) {
            etUserName.setText(lastAccount);
            etUserName.setSelection(lastAccount.length());
            viewModel.setUsername(lastAccount);
        }
        etPassword.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                viewModel.setPassword(s.toString());
            }
        });
        etUserName.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                viewModel.setUsername(s.toString());
            }
        });
        etUserName.requestFocus();

        // 输入法上的确定按钮点击监听
        TextView.OnEditorActionListener editorActionListener =
                (v, actionId, event) -> {
                    boolean isEnterClick = false;
                    // Only the done action logs in and returns true; other actions return false
                    // and keep their default handling. Both fields share this listener, so done in
                    // the username field also submits.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        viewModel.login(getActivity());
                        isEnterClick = true;
                    }
                    return isEnterClick;
                };
        etUserName.setOnEditorActionListener(editorActionListener);
        etPassword.setOnEditorActionListener(editorActionListener);

        // 登录按钮点击监听
        btLogin.setOnClickListener((v) -> viewModel.login(getActivity()));
        // 忘记密码点击监听
        tvForgetPwd.setOnClickListener((v) -> {
            new FindPasswordDialog().
                    attachActivity(getActivity()).
                    showDialog();
        });

        tvUserAgreement.setOnClickListener(v -> {
            // The agreement page opens in StudentH5Activity.
            StudentH5Activity.start(getActivity(), "https://static.example/agreement/student/agreement.html");
        });

    }


}
