/*
 * Shows a member's basic profile in a full-screen dialog and returns the edited values through
 * MemberEditListener. init stores the context and fragment manager, then edit stores the member
 * and shows the dialog. onCreateDialog builds the views and click handlers once, but binds the
 * stored member on every call, so each edit refreshes the fields. Gender and birth are changed
 * through picker dialogs that write straight into their text views. Submit dismisses the dialog
 * and hands the listener a new MemberBasicInfo read back from the views.
 */
package edu.evbetra.student.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import edu.evbetra.student.R;
import edu.evbetra.student.module.knowledge.entity.MemberBasicInfo;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.view.GenderPickerDialog;
import edu.evbetra.student.view.SafeDialogFragment;
import edu.evbetra.student.view.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MemberEditDialog extends SafeDialogFragment {
    private Context context;
    private FragmentManager fragmentManager;
    private Dialog dialog;
    private MemberEditListener listener;
    private TextView realnameLabel;
    private TextView realnameView;
    private TextView genderLabel;
    private TextView genderView;
    private TextView birthLabel;
    private TextView birthView;
    private TextView phoneLabel;
    private TextView phoneView;
    private TextView wechatLabel;
    private TextView wechatView;
    private TextView addressLabel;
    private TextView addressView;
    private TextView homePhoneLabel;
    private TextView homePhoneView;
    private TextView parentPhoneLabel;
    private TextView parentPhoneView;
    private TextView descLabel;
    private TextView descView;
    private Button submitButton;
    private ImageView backButton;
    private TextView titleView;
    private MemberBasicInfo member;

    /**
     * Maps the displayed text back to a code: the localized female text gives "F", the male text
     * gives "M", and any other text, including empty, gives null.
     */
    private String getSelectedGender() {
        String text = genderView.getText().toString();

        return TextUtils.equals(this.getString(R.string.female), text) ? "F"
                : TextUtils.equals(this.getString(R.string.male), text) ? "M" : null;
    }

    /**
     * Keeps null values out of the TextViews.
     */
    private String orEmpty(String arg) {
        return arg == null ? "" : arg;
    }

    /**
     * Birth dates are written as yyyy-MM-dd in the default locale, and submit sends that same text
     * back unchanged.
     */
    private String formatDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        return format.format(date);
    }

    /**
     * Height is set to the screen's longer side.
     */
    private void setupWindow() {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        window.setGravity(Gravity.CENTER);
        wlp.height = AppUtils.getScreenMaxSide();
        wlp.width = WindowManager.LayoutParams.FILL_PARENT;
        window.setAttributes(wlp);
    }

    /**
     * Leaves the current field contents untouched when there is no member or profile, or before
     * the views exist.
     */
    private void bindMember(MemberBasicInfo member) {
        if (member == null || member.basicInfo == null || this.dialog == null)
            return;
        titleView.setText(orEmpty(member.basicInfo.realname));
        populateFields(member);
    }

    private void populateFields(MemberBasicInfo member) {
        realnameView.setText(orEmpty(member.basicInfo.realname));
        // Gender codes are turned into display text here; getSelectedGender reverses this when
        // submitting.
        genderView.setText(orEmpty(AppUtils.getGenderText(this.getActivity(), member.basicInfo.gender)));
        birthView.setText(orEmpty(member.basicInfo.birth));
        phoneView.setText(orEmpty(member.basicInfo.student_phone));
        wechatView.setText(orEmpty(member.basicInfo.wechat_number));
        addressView.setText(orEmpty(member.basicInfo.address));
        homePhoneView.setText(orEmpty(member.basicInfo.home_phone));
        parentPhoneView.setText(orEmpty(member.basicInfo.parent_phone));
        descView.setText(orEmpty(member.basicInfo.desc));
    }

    public void init(Context context, FragmentManager fragmentManager) {
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

    /**
     * Requires init first, since showing uses the stored fragment manager and the dialog is built
     * with the stored context.
     */
    public void edit(MemberBasicInfo member) {
        this.member = member;
        super.show(fragmentManager, getClass().getSimpleName());
    }

    public void setListener(MemberEditListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the stored context with no activity fallback, so init must come first.
        if (dialog == null) {
            dialog = new Dialog(context, R.style.dialog_full_screen_theme);
            dialog.setContentView(R.layout.dialog_edit_member);
            setupWindow();

            realnameLabel = (TextView) dialog.findViewById(R.id.tv_realname);
            realnameView = (TextView) dialog.findViewById(R.id.tv_realname_content);
            genderLabel = (TextView) dialog.findViewById(R.id.tv_gender);
            genderView = (TextView) dialog.findViewById(R.id.tv_gender_content);
            birthLabel = (TextView) dialog.findViewById(R.id.tv_birth);
            birthView = (TextView) dialog.findViewById(R.id.tv_birth_content);
            phoneLabel = (TextView) dialog.findViewById(R.id.tv_phonenumber);
            phoneView = (TextView) dialog.findViewById(R.id.tv_phonenumber_content);
            wechatLabel = (TextView) dialog.findViewById(R.id.tv_wechat_number);
            wechatView = (TextView) dialog.findViewById(R.id.tv_wechat_number_content);
            addressLabel = (TextView) dialog.findViewById(R.id.tv_address);
            addressView = (TextView) dialog.findViewById(R.id.tv_address_content);
            homePhoneLabel = (TextView) dialog.findViewById(R.id.tv_home_phone);
            homePhoneView = (TextView) dialog.findViewById(R.id.tv_home_phone_content);
            parentPhoneLabel = (TextView) dialog.findViewById(R.id.tv_parent_phone);
            parentPhoneView = (TextView) dialog.findViewById(R.id.tv_parent_phone_content);
            descLabel = (TextView) dialog.findViewById(R.id.tv_desc);
            descView = (TextView) dialog.findViewById(R.id.tv_desc_content);
            submitButton = (Button) dialog.findViewById(R.id.bt_edit);
            backButton = (ImageView) dialog.findViewById(R.id.student_title_back_img);
            titleView = (TextView) dialog.findViewById(R.id.student_title_content);

            // The local dialog shadows the field; the picker's chosen text goes straight into the
            // gender view.
            dialog.findViewById(R.id.iv_sex_choose).setOnClickListener(v -> {
                GenderPickerDialog dialog = new GenderPickerDialog();

                dialog.setup(this.getActivity(), this.getFragmentManager(), genderString -> {
                    genderView.setText(genderString);
                });
                dialog.showPicker();
            });
            dialog.findViewById(R.id.iv_birth).setOnClickListener(v -> {
                TimePickerDialog dialog = new TimePickerDialog();

                // The picked date is formatted and written into the birth view.
                dialog.setup(this.getActivity(), this.getFragmentManager(), date -> {
                    birthView.setText(formatDate(date));
                });
                dialog.showDialog();
            });
            // The dialog is dismissed before the result is built, and without a listener nothing
            // is reported.
            submitButton.setOnClickListener(v -> {
                dismiss();
                if (listener != null) {
                    // The result holds only basicInfo, built from the current view texts; fields
                    // the dialog does not show are not carried over from the original member.
                    MemberBasicInfo result = new MemberBasicInfo();

                    result.basicInfo = new MemberBasicInfo.BasicInfo();
                    result.basicInfo.realname = realnameView.getText().toString();
                    result.basicInfo.gender = getSelectedGender();
                    result.basicInfo.birth = birthView.getText().toString();
                    result.basicInfo.student_phone = phoneView.getText().toString();
                    result.basicInfo.wechat_number = wechatView.getText().toString();
                    result.basicInfo.address = addressView.getText().toString();
                    result.basicInfo.home_phone = homePhoneView.getText().toString();
                    result.basicInfo.parent_phone = parentPhoneView.getText().toString();
                    result.basicInfo.desc = descView.getText().toString();
                    listener.onMemberEdited(result);
                }
            });
        }
        // Runs on every creation so that a reused dialog shows the member passed to the latest
        // edit call.
        bindMember(member);

        return dialog;
    }

    public interface MemberEditListener {
        void onMemberEdited(MemberBasicInfo member);
    }

}
