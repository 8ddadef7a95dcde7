/*
 * Shows a photo from a local path with a message asking the user to retry, and returns RESULT_OK
 * when they confirm. The status extra picks the message: 1 selects code_retry_msg, and any other
 * value, or none, selects retry_msg. The help text opens a web page in StudentH5Activity.
 */
package edu.evbetra.student.module.task.ui;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import edu.evbetra.student.R;
import edu.evbetra.student.module.main.ui.BaseActivity;
import edu.evbetra.student.module.main.ui.StudentH5Activity;

/**
 * desc : 拍照重试界面
 */
public class RetryScannerActivity extends BaseActivity {
    /**
     * Local image path from the url extra, read in initViews and used by loadData.
     */
    private String url;
    private SimpleDraweeView imageView;
    private Button confirmButton;
    private TextView statusText;
    private TextView helpText;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_retry_scanner;
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void loadData() {
        // A missing status defaults to 0, which shows the general retry message.
        int status=getIntent().getIntExtra("status",0);

        imageView = (SimpleDraweeView) findViewById(R.id.sdv);
        confirmButton=((Button)findViewById(R.id.bt_confirm));
        helpText=((TextView)findViewById(R.id.txt_help));
        statusText = (TextView) findViewById(R.id.status_text);
        statusText.setText(status==1?R.string.code_retry_msg:R.string.retry_msg);

        // With no path, the image view gets no controller and shows no photo.
        if (!TextUtils.isEmpty(url)) {
            // The path becomes a file uri; auto-rotate makes the image pipeline apply the photo's
            // EXIF orientation.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file:///" + url)).setAutoRotateEnabled(true).build();
            com.facebook.drawee.controller.AbstractDraweeController controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setImageRequest(request).build();
            imageView.setController(controller);
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller sees RESULT_OK only from this button; leaving with back returns the
                // default RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
            }
        });
        helpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StudentH5Activity.start(getHostActivity(), "http://static.example/paper_operation/index.html");
            }
        });

    }

    @Override
    protected void initViews() {
        url = getIntent().getStringExtra("url");
    }
}
