/*
 * Lets a student write feedback text, attach up to six images and send both to the server.
 * selectedImages holds the chosen file paths followed by one placeholder entry for the add-image
 * tile, and the grid adapter, the picker launch and the upload loop all rely on that placeholder
 * staying last. onClick picks one of two paths: text alone goes straight to submitFeedback with an
 * empty image array; otherwise uploadImages fetches an upload token, compresses and uploads each
 * image, and after the final callback builds a JSON array of image URLs and calls submitFeedback.
 * The picker's result replaces the selection in onActivityResult.
 */
package edu.evbetra.student.module.me.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.lanmelia.multiple_images_selector.ImagesSelectorActivity;

import edu.evbetra.library.utils.CommonUtils;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiConfig;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.main.entity.StatusCode;
import edu.evbetra.student.module.main.ui.BaseActivity;
import edu.evbetra.student.module.me.api.input.StuGetQiniuTokenInput;
import edu.evbetra.student.module.me.api.input.UpLoadFeedBackImgInput;
import edu.evbetra.student.module.me.api.response.QiNiuToken;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.ResponseSubscriber;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StudentSuggestionActivity extends BaseActivity implements View.OnClickListener {

    private GridView imageGrid;
    private EditText questionEdit;
    private Button submitButton;

    /**
     * The same list instance is handed to FeedbackImageAdapter, so a delete tap in the grid
     * changes this list directly; its last entry is always the placeholder.
     */
    private ArrayList<String> selectedImages = new ArrayList();
    private FeedbackImageAdapter imageAdapter;

    /**
     * State for one upload round, reset in onTokenReceived; uploadedCount counts every completion
     * callback, failed ones included.
     */
    private List<String> uploadedUrls;
    private String uploadToken;
    private int uploadedCount;
    private String description;

    //request
    private void uploadImages(StuGetQiniuTokenInput input) {
        // onNext casts the response to QiNiuToken and forwards it to onTokenReceived; onError
        // hides the loading dialog and shows the failure toast.
        ApiProvider.getMeApi().stuGetQiniuToken(input.toMap()).subscribe(new ResponseSubscriber() {
            public void onTokenReceived(QiNiuToken qiNiuToken) {
                // A non-zero retcode only hides the loading dialog, with no toast and no upload.
                if (qiNiuToken.retcode != 0) {
                    dismissLoading();
                    return;
                }
                uploadToken = qiNiuToken.uptoken;
                // The description is read again here without trim, so the server gets any
                // surrounding whitespace that onClick's check ignored.
                description = questionEdit.getText().toString();
                UploadManager manager = new UploadManager();
                uploadedUrls = new ArrayList<>();
                uploadedCount = 0;
                // The bound size() - 1 skips the trailing placeholder; e.g. three picked images
                // give a list of size 4 and indexes 0 to 2.
                for (int i = 0; i < selectedImages.size() - 1; i++) {
                    String imgPath = selectedImages.get(i);
                    // Each image is rescaled, then written as JPEG at quality 50 into the external
                    // storage root as feedback<i>, replacing a file of that name from an earlier
                    // round.
                    Bitmap bitmap = CommonUtils.decodeScaledBitmap(getApplicationContext(), imgPath);
                    String sdcardPath = Environment.getExternalStorageDirectory().toString();
                    File file = new File(sdcardPath, "feedback" + i);
                    if (file.exists()) {
                        file.delete();
                    }
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
                        out.flush();
                        out.close();
                        bitmap.recycle();
                    } catch (Exception e) {

                    } finally {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                    // A null key leaves the stored name to the server, which returns it in the
                    // response's "key" field; uploads finish asynchronously, so uploadedUrls
                    // follows completion order, not selection order.
                    manager.put(file, null, uploadToken, new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            try {
                                // The counter rises before the response is parsed, so a failed
                                // upload still counts toward the total and cannot stall the final
                                // check.
                                uploadedCount++;
                                String uploadedKey = response.getString("key");
                                String imgUrl = ApiConfig.imageUrl + uploadedKey;
                                uploadedUrls.add(imgUrl);
                                // The callback that brings the count to the number of real images
                                // triggers submission; e.g. with three images the third callback
                                // to finish submits, even if an earlier one failed and its URL is
                                // missing.
                                if (uploadedCount == selectedImages.size() - 1) {
                                    // The Handler binds to the looper of the thread running this
                                    // callback, and submission is posted to it rather than run
                                    // inside the upload callback.
                                    new Handler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Builds a JSON array such as ["u1","u2"]; this point
                                            // is only reached after the current URL was added, so
                                            // the list is never empty and deleteCharAt always
                                            // removes a trailing comma, never the opening bracket.
                                            StringBuilder urls = new StringBuilder();
                                            urls.append("[");
                                            for (int i = 0; i < uploadedUrls.size(); i++) {
                                                urls.append("\"").append(uploadedUrls.get(i)).append("\"").append(",");
                                            }
                                            urls.deleteCharAt(urls.length() - 1).append("]");
                                            UpLoadFeedBackImgInput input = new UpLoadFeedBackImgInput();
                                            input.description = description;
                                            input.images = urls.toString();
                                            submitFeedback(input);
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                // Only a failure on the final callback reports failure; in that
                                // case nothing is submitted, even if earlier uploads succeeded.
                                if (uploadedCount == selectedImages.size() - 1) {
                                    ToastUtils.showToast(getApplicationContext(), R.string.feedback_failed);
                                }
                            }
                        }
                    }, null);
                }
                // The dialog is hidden as soon as the uploads are queued, before any finishes;
                // submitFeedback shows it again.
                dismissLoading();
            }

            @Override
            public void onError(Throwable e) {
                dismissLoading();
                ToastUtils.showToast(getApplicationContext(), R.string.feedback_failed);
            }

            @Override
            public void onNext(Object token) {
                onTokenReceived((QiNiuToken) token);
            }
        });
    }

    /**
     * Shows the loading dialog, posts the feedback and maps the result: retcode 0 shows success
     * and closes the screen, a non-zero code with a message shows the feedback_limit text rather
     * than that message, and anything else shows a generic failure.
     */
    private void submitFeedback(UpLoadFeedBackImgInput input) {
        showLoading(R.string.uploading);
        ApiProvider.getMeApi().stuFeedBack(input.toMap()).subscribe(new ResponseSubscriber() {
            public void onFeedbackResult(StatusCode code) {
                dismissLoading();
                // A true return means AppUtils already dealt with this status code, so nothing
                // more is shown here.
                if (AppUtils.handleStatusCode(getApplicationContext(), code)) {
                    return;
                }
                if (code == null) {
                    return;
                }
                if (code.getRetcode() == 0) {
                    ToastUtils.showToast(getApplicationContext(), R.string.feedback_success);
                    finish();
                } else if (!TextUtils.isEmpty(code.getMsg())) {
                    ToastUtils.showToast(getApplicationContext(), R.string.feedback_limit);
                } else {
                    ToastUtils.showToast(getApplicationContext(), R.string.feedback_failed);
                }
            }

            @Override
            public void onError(Throwable e) {
                dismissLoading();
                ToastUtils.showToast(getApplicationContext(), R.string.feedback_failed);
            }

            @Override
            public void onNext(Object statusCode) {
                onFeedbackResult((StatusCode) statusCode);
            }
        });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.student_give_feedback;
    }

    @Override
    protected void initListeners() {
        // The text back button is hidden; only the image back button closes the screen.
        findViewById(R.id.student_title_back).setVisibility(View.INVISIBLE);
        findViewById(R.id.student_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.student_title_content);
        title.setText(R.string.feed_back_text);
        findViewById(R.id.student_title_confirm).setVisibility(View.INVISIBLE);
    }

    @Override
    protected void loadData() {
        questionEdit = (EditText) findViewById(R.id.feedback_edittext_questions);
        InputFilter filter = CommonUtils.getEmojiFilter(this);
        // The emoji filter replaces any filters the layout set on the field.
        questionEdit.setFilters(new InputFilter[]{filter});
        imageGrid = (GridView) findViewById(R.id.feedback_grid_screen);
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(StudentSuggestionActivity.this, ImagesSelectorActivity.class);
                int number = 6;//maximum number
                intent.putExtra("selector_max_image_number", number);
                intent.putExtra("selector_min_image_size", 50000);
                intent.putExtra("selector_show_camera", true);
                ArrayList<String> selectedList = new ArrayList<>();
                // The current selection minus the placeholder is preselected in the picker, so its
                // result is the whole new selection.
                selectedList.addAll(selectedImages.subList(0, selectedImages.size() - 1));
                intent.putStringArrayListExtra("selector_initial_selected_list", selectedList);

                // Request code 123 is matched in onActivityResult.
                StudentSuggestionActivity.this.startActivityForResult(intent, 123);
            }
        });

        imageAdapter = new FeedbackImageAdapter(this, selectedImages);
        // Column width is a sixth of the screen's shorter side, sized for six tiles per row.
        imageGrid.setColumnWidth(AppUtils.getScreenMinSide() / 6);
        imageGrid.setAdapter(imageAdapter);

        submitButton = (Button) findViewById(R.id.teacher_feedback_complete);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void initViews() {
        resetSelectedImages();
    }

    // Resets the list; its last entry is always the add-image placeholder
    private void resetSelectedImages() {
        selectedImages.clear();
        String imgResId = getPackageName() + "/" + R.drawable.student_teacher_page_image_add;
        selectedImages.add(imgResId);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null or empty picker result keeps the current selection; otherwise the list is rebuilt
        // with the placeholder and the new paths inserted before it.
        if (requestCode == 123 && resultCode == RESULT_OK) {
            ArrayList<String> images = data.getStringArrayListExtra("selector_results");
            if (images == null || images.size() < 1) {
                return;
            }
            resetSelectedImages();
            selectedImages.addAll(0, images);

            imageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.teacher_feedback_complete:
                String questions = questionEdit.getText().toString().trim();
                // A size below 2 means only the placeholder is present, so empty text with no
                // images is rejected with a prompt.
                if (TextUtils.isEmpty(questions) && selectedImages.size() < 2) {
                    Toast.makeText(this, getString(R.string.please_put_content), Toast.LENGTH_SHORT).show();
                } else {
                    //准备数据，然后上传服务器
                    showLoading(R.string.uploading);
                    // Text with no images skips the token request; any selected image, with or
                    // without text, goes through uploadImages.
                    if (!TextUtils.isEmpty(questions) && selectedImages.size() < 2) {
                        UpLoadFeedBackImgInput input = new UpLoadFeedBackImgInput();
                        input.description = questions;
                        input.images = "[]";
                        submitFeedback(input);
                    } else {
                        StuGetQiniuTokenInput input = new StuGetQiniuTokenInput();
                        input.resource_type = "img";
                        uploadImages(input);
                    }
                }
                break;
        }
    }

    /**
     * Shows one tile per list entry: the last entry as the add-image drawable without a delete
     * mark, every other entry as a local file with a delete mark.
     */
    private class FeedbackImageAdapter extends BaseAdapter {
        private ArrayList<String> imageList;
        private Context context;

        public FeedbackImageAdapter(Context context, ArrayList<String> list) {
            this.context = context;
            this.imageList = list;
        }

        @Override
        public int getCount() {
            if (imageList == null) {
                return 0;
            }
            // Caps the grid at six tiles; with six images the list holds seven entries, so the
            // placeholder is not drawn and index 5 shows an image with a delete mark.
            return imageList.size() <= 6 ? imageList.size() : 6;
        }

        @Override
        public Object getItem(int position) {
            if (imageList == null || position < 0 || position > imageList.size()) {
                return new String("");
            }
            return imageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ImageViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.teacher_suggestion_item, null);
                viewHolder = new ImageViewHolder();
                viewHolder.image = (SimpleDraweeView) convertView.findViewById(R.id.imageView_item);
                viewHolder.deleteFlag = (ImageView) convertView.findViewById(R.id.delete_flag);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ImageViewHolder) convertView.getTag();
            }
            // The tile's view is reused through the holder, so both branches set the delete mark's
            // visibility each time.
            String path = imageList.get(position);
            if (!TextUtils.isEmpty(path)) {
                if (position == imageList.size() - 1) {
                    viewHolder.deleteFlag.setVisibility(View.GONE);
                    viewHolder.image.setImageURI(Uri.parse("res://" + path));
                } else {
                    viewHolder.deleteFlag.setVisibility(View.VISIBLE);
                    viewHolder.deleteFlag.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removes by the position captured when the tile was bound, from the
                            // list shared with the activity; notifyDataSetChanged rebinds every
                            // tile with fresh positions.
                            imageList.remove(position);
                            imageAdapter.notifyDataSetChanged();
                        }
                    });
                    viewHolder.image.setImageURI(Uri.parse("file://" + path));
                }
            }
            return convertView;
        }

        private class ImageViewHolder {
            public SimpleDraweeView image;
            public ImageView deleteFlag;
        }

    }
}
