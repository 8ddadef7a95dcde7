/*
 * Shows one picture passed under "FORWARD_DATA" in a zoomable view, with a count of the teacher's
 * voice clips. parseArguments stores the item, and setListeners fills both views from it.
 */
package edu.evbetra.student.module.task.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import edu.evbetra.library.model.PicAndVoiceItem;
import edu.evbetra.student.R;
import edu.evbetra.student.module.main.ui.BaseFragment;
import edu.evbetra.student.utils.AppUtils;

import me.relex.photodraweeview.PhotoDraweeView;

@SuppressWarnings("ConstantConditions")
public class PictureFragment extends BaseFragment {

	private PicAndVoiceItem picture;
	@Override
	protected void parseArguments(Bundle argument){
		picture = (PicAndVoiceItem) getArguments().getSerializable("FORWARD_DATA");
	}
	@Override
	protected void initViews() {
	}
	@Override
	protected void loadData() {
	}
	@Override
	public int getLayoutId(){
		return R.layout.fragment_picture;
	}
	@Override
	public void setListeners() {
		final PhotoDraweeView imageView = (PhotoDraweeView) rootView.findViewById(R.id.sdv_pic);
		// A null image path leaves the view empty instead of parsing it.
		if (picture.img != null) {
			imageView.setPhotoUri(Uri.parse(picture.img));
		}
		final TextView voiceCountText = (TextView) rootView.findViewById(R.id.tv_voice_count);
		// The count label is hidden when there are no voice clips and shows their number
		// otherwise.
		if (AppUtils.isEmpty(picture.teachervoice)) {
			voiceCountText.setVisibility(View.GONE);
		} else {
			voiceCountText.setVisibility(View.VISIBLE);
			voiceCountText.setText("" + picture.teachervoice.size());
		}
	}
}
