/*
 * Shows privileges as an icon and a name, where the icon is a drawable resource loaded through
 * Fresco. bindPrivilege builds a fresh image request and controller for each row. The request
 * carries the shared postprocessor only when the privilege is not enabled, so enabled icons load
 * as they are.
 */
package edu.evbetra.student.module.me.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import edu.evbetra.student.R;
import edu.evbetra.student.module.main.ui.adapter.BaseRecyclerAdapter;
import edu.evbetra.student.module.me.entity.Privilege;
import edu.evbetra.student.view.GrayscalePostprocessor;

import java.util.Collection;

public class PrivilegeAdapter extends BaseRecyclerAdapter<Privilege, PrivilegeAdapter.PrivilegeViewHolder> {
	/**
	 * One postprocessor instance is shared by every disabled row rather than created per bind.
	 */
	private final GrayscalePostprocessor grayscalePostprocessor = new GrayscalePostprocessor();
	public PrivilegeAdapter(Collection items) {
		super(items);
	}

	public static class PrivilegeViewHolder extends RecyclerView.ViewHolder {
		public SimpleDraweeView icon;
		public TextView name;
		public PrivilegeViewHolder(View root) {
			super(root);
			icon = (SimpleDraweeView) root.findViewById(R.id.iv_icon);
			name = (TextView) root.findViewById(R.id.tv_name);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.item_privilege;
	}

	protected PrivilegeViewHolder newViewHolder(View root) {
		return new PrivilegeViewHolder(root);
	}

	public void bindPrivilege(PrivilegeViewHolder holder, final int position){
		Context context = holder.itemView.getContext().getApplicationContext();
		Privilege item = items.get(position);

		// This res-scheme URI is built from the icon id but never passed to the view; the image
		// comes from the request below.
		Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(item.icon)).build();
		// disabled privileges are drawn through the postprocessor
		ImageRequest request = ImageRequestBuilder.newBuilderWithResourceId(item.icon).setPostprocessor(item.enabled ? null : grayscalePostprocessor).build();
		// Setting a new controller replaces whatever request the recycled view held, so the
		// enabled and disabled looks cannot leak between rows.
		DraweeController controller = Fresco.newDraweeControllerBuilder()
				.setImageRequest(request).build();
		holder.icon.setController(controller);

		holder.name.setText(item.name);
	}

	@Override
	protected PrivilegeViewHolder createViewHolder(View itemView) {
		return newViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(PrivilegeViewHolder holder, int position) {
		bindPrivilege(holder, position);
	}
}
