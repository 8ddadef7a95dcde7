/*
 * Collects a feedback text and optional images, then sends them. The grid adapter shares the
 * activity's imagePaths list by reference, so each change to that list is followed by
 * notifyDataSetChanged, and the list is kept ending with the add-image tile entry, which getView
 * finds by position. Picked images come back through onActivityResult and are put in front of that
 * tile. On submit, text without images goes straight to submitFeedback with an empty image list,
 * while any picked image first starts a getQiniuToken request through uploadImage.
 */
package edu.evbetra.student.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;

import edu.evbetra.library.utils.CommonUtils;
import edu.evbetra.main.AppContext;
import edu.evbetra.main.activity.BaseActivity;
import edu.evbetra.student.R;
import edu.evbetra.student.net.ApiClient;
import edu.evbetra.student.model.StuGetQiniuTokenInput;
import edu.evbetra.student.model.teacher.UpLoadFeedBackImgInput;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class StudentSuggestionActivity extends BaseActivity implements View.OnClickListener {

    EditText descriptionEdit;

    private GridView screenGrid;

    private Button submitButton;

    /**
     * Picked local file paths followed by the tile entry, so a size of 1 means no image has been
     * picked.
     */
    ArrayList<String> imagePaths = new ArrayList<>();

    ImageGridAdapter imageAdapter;

    List<String> uploadList;

    String token;

    int pendingType;

    String tempPath;

    @Override
    protected int getLayoutId() {
        return R.layout.student_give_feedback;
    }

    @Override
    protected void initViews() {
        descriptionEdit = (EditText) findViewById(R.id.feedback_edittext_questions);
        descriptionEdit.setFilters(new InputFilter[] { CommonUtils.getInputFilter(this) });

        screenGrid = (GridView) findViewById(R.id.feedback_grid_screen);
        screenGrid.setOnItemClickListener(new ScreenGridItemClickListener(this));
        imageAdapter = new ImageGridAdapter(this, imagePaths);
        // One sixth of the screen width per column, matching the six-cell cap in getCount.
        screenGrid.setColumnWidth(AppContext.screenWidth/6);
        screenGrid.setAdapter(imageAdapter);

        submitButton = (Button) findViewById(R.id.teacher_feedback_complete);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void initTitleBar() {
        findViewById(R.id.student_title_back).setVisibility(View.INVISIBLE);

        findViewById(R.id.student_title_back_img).setOnClickListener(new StudentSuggestionBackListener(this));

        ((TextView) findViewById(R.id.student_title_content)).setText(R.string.feed_back_text);
        findViewById(R.id.student_title_confirm).setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initData() {
        resetImagePaths();
    }

    private void resetImagePaths() {
        imagePaths.clear();
        // the last entry is a resource path used as the "add image" tile
        imagePaths.add(getPackageName() + "/2130837926");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with request code 123 and RESULT_OK are handled; a missing or empty
        // "selector_results" list leaves the current selection as it was.
        if (requestCode == 123 && resultCode == RESULT_OK) {
            ArrayList<String> pathList = data.getStringArrayListExtra("selector_results");
            if (pathList != null && pathList.size() >= 1) {
                // Resetting and then inserting at index 0 replaces the previous selection and
                // keeps the tile last; picking a and b gives [a, b, tile].
                resetImagePaths();
                imagePaths.addAll(0, pathList);
                imageAdapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.teacher_feedback_complete:
                String description = descriptionEdit.getText().toString().trim();
                // A size below 2 means only the tile is present, so the submit is refused only
                // when both the text and the images are missing.
                if(TextUtils.isEmpty(description) && ((imagePaths.size()) < 2)) {
                    Toast.makeText(StudentSuggestionActivity.this, getString(R.string.please_put_content), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    showLoadingDialog(R.string.uploading);
                }

                // Text with no images skips the upload step and sends "[]" as the images field;
                // every other case, including images without text, starts with the token request.
                if(!TextUtils.isEmpty(description) && (imagePaths.size() < 2)) {
                    UpLoadFeedBackImgInput uploadInput = new UpLoadFeedBackImgInput();
                    uploadInput.description = description;
                    uploadInput.images = "[]";
                    submitFeedback(uploadInput);
                } else {
                    StuGetQiniuTokenInput input = new StuGetQiniuTokenInput();
                    input.resource_type = "img";
                    uploadImage(input);
                }
                break;
            default:
                break;
        }
    }

    private void submitFeedback(UpLoadFeedBackImgInput uploadInput) {
        showLoadingDialog(R.string.uploading);
        // The request runs on the IO scheduler and FeedbackSubscriber gets the outcome on the main
        // thread.
        ApiClient.getInstance().uploadFeedback(uploadInput.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new FeedbackSubscriber(this));
    }

    private void uploadImage(StuGetQiniuTokenInput input) {
        // Same threading as submitFeedback; QiniuTokenSubscriber receives the token response on
        // the main thread.
        ApiClient.getInstance().getQiniuToken(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new QiniuTokenSubscriber(this));
    }

    /**
     * Caches the two child views of a grid cell so a recycled cell skips the findViewById lookups.
     */
    private class ImageViewHolder {
        public SimpleDraweeView image;
        public ImageView deleteFlag;
    }

    class ImageGridAdapter extends BaseAdapter {

        ArrayList<String> paths;

        private Context context;

        public ImageGridAdapter(Context context, ArrayList<String> paths) {
            this.context = context;
            this.paths = paths;
        }

        @Override
        public int getCount() {
            int count = 0;
            if (paths == null) {
                count = 0;
            } else {
                // Caps the grid at six cells: with six images plus the tile (7 entries) only the
                // first six images are shown and the tile is not.
                count = paths.size() > 6 ? 6 : paths.size();
            }
            return count;
        }

        @Override
        public Object getItem(int i) {
            return (paths != null && i>=0 && i <= paths.size()) ? paths.get(i) : new String("");
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ImageViewHolder imageViewHolder;
            // A new cell is inflated only when there is no view to recycle; its holder travels on
            // the view's tag.
            if(view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.teacher_suggestion_item, null);

                imageViewHolder = new ImageViewHolder();
                imageViewHolder.image = (SimpleDraweeView) view.findViewById(R.id.imageView_item);
                imageViewHolder.deleteFlag = (ImageView) view.findViewById(R.id.delete_flag);
                view.setTag(imageViewHolder);
            } else {
                imageViewHolder = (ImageViewHolder) view.getTag();
            }

            String path = paths.get(i);
            if (!TextUtils.isEmpty(path)) {
                if (i == (paths.size() - 1)) {
                    imageViewHolder.deleteFlag.setVisibility(View.GONE);
                    imageViewHolder.image.setImageURI(Uri.parse("res://"+path));
                } else {
                    imageViewHolder.deleteFlag.setVisibility(View.VISIBLE);
                    imageViewHolder.deleteFlag.setOnClickListener(new ImageDeleteListener(this, i));
                    imageViewHolder.image.setImageURI(Uri.parse("file://" + path));
                }
            }
            return view;
        }
    }
}
