/*
 * Shows a homework image in a BorderImageView. There the user can draw marks, undo, redo and clear
 * them, and rotate, mirror or flip the image, and the marked result can be written out as a JPEG.
 * The image comes from the "local" file argument when that is set, otherwise from the "img" URL.
 * It is reloaded on every resume, and the view is placed into the container only after loading
 * finishes. saveResult writes the marked bitmap to the temp directory, deletes the previous local
 * file, and makes the new file the source for later loads. The host drives the view through the
 * numeric codes of applyOperation and handleMenuAction.
 */
package edu.evbetra.student.module.task.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import edu.evbetra.library.view.BorderImageView;
import edu.evbetra.library.view.CommonDialog;
import edu.evbetra.student.AppState;
import edu.evbetra.student.R;
import edu.evbetra.student.module.main.ui.BaseFragment;

import java.io.File;
import java.io.FileOutputStream;

import retrofit2.http.Url;

public class CheckHomeworkFragment extends BaseFragment implements BorderImageView.OnLoadFinishListener {

    /**
     * Shared by every instance. It is passed to the view only by menu code 3 and is not used when
     * writing the JPEG.
     */
    public static int quality = 90;
    private String imageUrl, localImagePath;
    private FrameLayout checkContainer;
    private BorderImageView.BorderClickListener borderClickListener;
    private BorderImageView borderView;

    private String saveBitmap(Bitmap bitmap) {
        String jpg = "";
        // The file name is the current time in milliseconds. An existing file with that name is
        // deleted before it is written.
        File file = new File(AppState.tempDir + System.currentTimeMillis() + ".jpg");
        if (file.exists()) {
            file.delete();
        }

        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(file);
            if (null != outStream) {
                // Compresses at quality 100 regardless of the quality field.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                outStream.flush();
            }

            // The path is set only after the write and flush succeed. On an exception the method
            // returns "", which saveResult treats as a failure.
            jpg = file.getAbsolutePath();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                outStream.close();
                // Once the stream has been opened, the bitmap is recycled here, so the caller must
                // not reuse it.
                bitmap.recycle();
            } catch (Exception ignored) {
            }
        }
        return jpg;
    }

    private void clearBorderView() {
        // Clears the saved marks so hasContent is false until new marks are drawn.
        borderView.reset();
    }

    /**
     * Set the image,when local file is exist,first use local file,
     * otherwise use online url
     */
    private void setImage(String localPath, @Url String url) {
        // Creates the view here when setListeners has not already made one.
        if (borderView == null) {
            borderView = new BorderImageView(getContext());
            borderView.setOnLoadFinishListener(this);
            borderView.setOnBorderViewOnClick(borderClickListener);
        }
        if (!TextUtils.isEmpty(localPath)) {
            borderView.setImageUri("file://" + localPath);
        } else {
            borderView.setImageUri(url);
        }
    }

    @Override
    public void onLoadFinish() {
        if (getActivity() != null) {
            // The view changes are posted to the UI thread. They are skipped when the fragment has
            // no activity.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Removing first matters because each resume reloads the image and calls this
                    // again. Adding a view that still has a parent would throw
                    // IllegalStateException.
                    checkContainer.removeAllViews();
                    checkContainer.addView(borderView);
                }
            });
        }
    }

    @Override
    protected void parseArguments(Bundle arguments) {
        // "img" is the remote image URL and "local" is a file path. Either one may be absent,
        // which gives null.
        imageUrl = arguments.getString("img");
        localImagePath = arguments.getString("local");
    }

    /**
     * 设置标记点击回调
     *
     * @param borderClickListener 标记点击回调
     */
    public void setBorderClickListener(BorderImageView.BorderClickListener borderClickListener) {
        this.borderClickListener = borderClickListener;
    }

    @Override
    protected void initViews() {
    }

    /**
     * Match  the operation with code
     */
    public void applyOperation(int code) {
        // Code 1 rotates, 2 mirrors and 3 flips. Other codes do nothing. borderView must already
        // exist.
        switch (code) {
            case 1:
                borderView.rotate();
                break;
            case 2:
                borderView.mirror();
                break;
            case 3:
                borderView.flip();
                break;
        }
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
    }

    @Override
    protected void loadData() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_check_homework;
    }

    /**
     * Match the menu with code
     */
    public void handleMenuAction(int code) {
        // Code 0 undoes, 1 redoes, 2 asks before clearing all marks, and 3 applies the quality
        // field. Other codes do nothing.
        switch (code) {
            case 0:
                borderView.undo();
                break;
            case 1:
                borderView.redo();
                break;
            case 2:
                CommonDialog.Builder builder = new CommonDialog.Builder(getContext());
                builder.setTitle("");
                builder.setMessage(getResources().getString(R.string.is_clear_check_history));

                builder.setCancelButton(R.string.no,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                builder.setConfirmButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Marks are cleared only when the user confirms.
                                borderView.clearAll();
                            }
                        });

                Dialog dialog = builder.create();
                // The dialog can be closed only through its two buttons.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
                break;
            case 3:
                borderView.setQuality(quality);
                break;
        }
    }

    /**
     * 将fragment的状态保存到外部容器中
     *
     * @param outState 外部容器
     */
    @Override
    public void saveState(Bundle outState) {
        super.saveState(outState);
    }

    @Override
    public void setListeners() {
        borderView = new BorderImageView(getContext());
        borderView.setOnLoadFinishListener(this);
        borderView.setOnBorderViewOnClick(borderClickListener);
        // A fixed id with saving enabled lets Android save and restore the view's state along with
        // the view hierarchy.
        borderView.setId(R.id.borderview);
        borderView.setSaveEnabled(true);

        // The container starts empty of the view. onLoadFinish adds the view once the image has
        // loaded.
        checkContainer = (FrameLayout) rootView.findViewById(R.id.ll_homework_check);
    }

    /**
     * Save the check result
     */
    public String saveResult() {
        // Without marks nothing is written and the previous path is returned unchanged. The old
        // local file is deleted only after the new one is written; if writing fails, the marks
        // and the previous path are kept.
        if (borderView != null && borderView.hasContent()) {
            String jpg = saveBitmap(borderView.getResultBitmap());
            if (!TextUtils.isEmpty(jpg)) {
                if (!TextUtils.isEmpty(localImagePath) && !localImagePath.equals(jpg)) {
                    File file = new File(localImagePath);
                    if (file.exists()) {
                        file.delete();
                    }
                }

                // Later resumes load this new file instead of the URL.
                localImagePath = jpg;
                clearBorderView();
            }
        }

        return localImagePath;
    }

    /**
     * Whether the border view have mark content
     */
    public boolean hasContent() {
        return borderView != null && borderView.hasContent();
    }

    @Override
    public void onDestroy() {
        if (borderView != null) {
            // Releases the view's resources and detaches its children before the fragment itself
            // is destroyed.
            borderView.release();
            borderView.removeAllViews();
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so after saveResult the newly written local file is shown.
        setImage(localImagePath, imageUrl);
    }

}
