/*
 * Shows one class member's basic profile and lets a student member's profile be edited.
 * parseArguments reads the member id and type from the fragment arguments, and setListeners relies
 * on both. setListeners then looks up the views, decides whether editing is offered and fetches
 * the profile from the teacher or student endpoint. The fetched MemberBasicInfo is kept in
 * memberInfo so the edit dialog starts from it. An edit coming back from the dialog is sent to the
 * server, and memberInfo and the views are replaced only when that call succeeds.
 */
package edu.evbetra.student.module.knowledge.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.api.SchedulerObservable;
import edu.evbetra.student.module.knowledge.entity.MemberBasicInfo;
import edu.evbetra.student.module.main.ui.BaseFragment;
import edu.evbetra.student.module.me.api.input.ModifyInput;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.IntegralService;
import edu.evbetra.student.utils.ResponseObserver;
import edu.evbetra.student.view.dialog.MemberEditDialog;

public class ClassMemberDetailFragment extends BaseFragment implements MemberEditDialog.MemberEditListener{
	private long memberId;
	//0: 学生, 1: 老师
	private int memberType;

	private TextView realnameText;
	private TextView genderText;
	private TextView birthText;
	private TextView phoneText;
	private TextView wechatText;
	private TextView addressText;
	private TextView homePhoneText;
	private TextView parentPhoneText;
	private TextView descText;
	private Button editButton;

	/**
	 * Holds the last fetched or accepted profile. It stays null until the first response arrives,
	 * and the edit dialog gets whatever it holds at tap time.
	 */
	private MemberBasicInfo memberInfo;

	/**
	 * The keys "ID" and "TYPE" must match the ones parseArguments reads back; for example,
	 * newInstance(1, 42) opens the teacher with id 42.
	 */
	public static Fragment newInstance(int type, long id) {
		Bundle args = new Bundle();
		args.putLong("ID", id);
		args.putInt("TYPE", type);
		Fragment fragment = new ClassMemberDetailFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void initViews() {

	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_class_member_detail;
	}

	@Override
	public void setListeners() {
		// The views are bound here and not in initViews, so fillViews can only run after
		// setListeners has filled these fields.
		realnameText = (TextView) rootView.findViewById(R.id.tv_realname_content);
		genderText = (TextView) rootView.findViewById(R.id.tv_gender_content);
		birthText = (TextView) rootView.findViewById(R.id.tv_birth_content);
		phoneText = (TextView) rootView.findViewById(R.id.tv_phonenumber_content);
		wechatText = (TextView) rootView.findViewById(R.id.tv_wechat_number_content);
		addressText = (TextView) rootView.findViewById(R.id.tv_address_content);
		homePhoneText = (TextView) rootView.findViewById(R.id.tv_home_phone_content);
		parentPhoneText = (TextView) rootView.findViewById(R.id.tv_parent_phone_content);
		descText = (TextView) rootView.findViewById(R.id.tv_desc_content);
		editButton = (Button) rootView.findViewById(R.id.bt_edit);

		// Only type 0 gets an edit action. Any other type, including values besides 0 and 1, hides
		// the button.
		if (memberType == 0) {
			editButton.setOnClickListener(v -> {
				MemberEditDialog dialog = new MemberEditDialog();
				dialog.init(getActivity(), getActivity().getSupportFragmentManager());
				dialog.setListener(this);
				dialog.edit(memberInfo);
			});
		} else {
			editButton.setVisibility(View.GONE);
		}

		// The profile request is sent each time setListeners runs, and its result goes through
		// bindInfo.
		requestInfo().subscribe(ResponseObserver.subscribe(this::bindInfo));
	}

	private SchedulerObservable<MemberBasicInfo> requestInfo () {
		// Only type 1 uses the teacher endpoint; every other value falls back to the student
		// basic-info call.
		if (memberType == 1) {
			return ApiProvider.getMeApi().getTeacherInfoBasic(memberId);
		} else {
			return ApiProvider.getMeApi().getMyBasicInfo(memberId);
		}
	}

	private String nullToEmpty(String str) {
		return str == null ? "" : str;
	}

	@Override
	protected void parseArguments(Bundle savedInstanceState) {
		Bundle args = getArguments();
		memberId = args.getLong("ID");
		memberType = args.getInt("TYPE");

		Log.i("====_ClassMemberDetail", String.format("mId=%s, mType=%s, \n", memberId, memberType));
	}

	/**
	 * The response is stored even when basicInfo is null, but in that case the views keep their
	 * previous text.
	 */
	private void bindInfo(MemberBasicInfo info) {
		memberInfo = info;

		if (info.basicInfo != null) {
			fillViews(info);
		}
	}

	private void fillViews(MemberBasicInfo info) {
		realnameText.setText(nullToEmpty(info.basicInfo.realname));
		// Gender is a code turned into display text by AppUtils, so it does not go through
		// nullToEmpty.
		genderText.setText(AppUtils.getGenderText(getActivity(), info.basicInfo.gender));
		birthText.setText(nullToEmpty(info.basicInfo.birth));
		// The phone shown depends on the type: teacher_phone for 1, student_phone otherwise.
		phoneText.setText(nullToEmpty(memberType == 1 ? info.basicInfo.teacher_phone : info.basicInfo.student_phone));
		wechatText.setText(nullToEmpty(info.basicInfo.wechat_number));
		addressText.setText(nullToEmpty(info.basicInfo.address));
		homePhoneText.setText(nullToEmpty(info.basicInfo.home_phone));
		parentPhoneText.setText(nullToEmpty(info.basicInfo.parent_phone));
		descText.setText(nullToEmpty(info.basicInfo.desc));
	}

	@Override
	public void onMemberEdited(MemberBasicInfo newInfo) {
		// The screen updates once the server accepts the change.
		ModifyInput meInput = new ModifyInput();
		// Only student fields are copied (student_phone, not teacher_phone), which matches the
		// edit button existing only for type 0.
		meInput.realname = newInfo.basicInfo.realname;
		meInput.gender = newInfo.basicInfo.gender;
		meInput.birth = newInfo.basicInfo.birth;
		meInput.student_phone = newInfo.basicInfo.student_phone;
		meInput.wechat_number = newInfo.basicInfo.wechat_number;
		meInput.address = newInfo.basicInfo.address;
		meInput.home_phone = newInfo.basicInfo.home_phone;
		meInput.parent_phone = newInfo.basicInfo.parent_phone;
		meInput.desc = newInfo.basicInfo.desc;
		// Only after the server accepts the change are the screen updated and the integral granted.
		ApiProvider.getMeApi().modify(meInput.toMap()).subscribe(ResponseObserver.subscribe(result -> {
			memberInfo = newInfo;
			fillViews(newInfo);
			// The grant is the last step and runs only in the success callback, so a failed save
			// grants nothing.
			IntegralService.getInstance().grantIntegral(IntegralService.integralRule210);
		}));
	}
}
