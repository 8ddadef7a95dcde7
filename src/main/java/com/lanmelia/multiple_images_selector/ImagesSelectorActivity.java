/*
 * Builds its whole screen in code. A top bar holds cancel, a title and a done button that shows
 * the count, and below it sits a three-column grid whose cells read the shared ImageRegistry list.
 * loadImages fills that registry from MediaStore. Tapping a cell toggles its path in the selected
 * list, which the adapter reads to tick the check boxes. While showCamera is set, the camera cell
 * takes position 0, so grid positions run one ahead of registry indexes. A photo written by the
 * camera app into the external cache directory is added first and selected once it comes back
 * non-empty.
 */
package com.lanmelia.multiple_images_selector;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanmelia.multiple_images_selector.display.ImageLoader;
import com.lanmelia.multiple_images_selector.registry.ImageItem;
import com.lanmelia.multiple_images_selector.registry.ImageRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import edu.evbetra.library.utils.ImagePickerProvider;
import edu.evbetra.student.R;

/**
 * Lists the device's images in a grid and returns the ticked local paths as "selector_results".
 * Extras: "selector_max_image_number", "selector_min_image_size" (bytes), "selector_show_camera",
 * "selector_initial_selected_list".
 */
public class ImagesSelectorActivity extends Activity {

    /**
     * Request codes: onRequestPermissionsResult tells the two permission requests apart by the
     * first two, and onActivityResult acts only on the third.
     */
    private static final int REQUEST_READ_STORAGE = 1;
    private static final int REQUEST_CAMERA_PERMISSION = 2;
    private static final int REQUEST_CAMERA = 3;

    /**
     * Upper bound checked by toggle before it adds a path.
     */
    private int maxNumber;
    /**
     * In bytes; it becomes the SIZE lower bound of the MediaStore query, so 0 keeps every size.
     */
    private int minSize;
    private boolean showCamera;
    /**
     * Chosen paths in selection order; the done button returns this list, and onSaveInstanceState
     * keeps it across recreation.
     */
    private ArrayList<String> selected;
    /**
     * File the camera app was told to write; it is kept in the saved state so the result can still
     * be found if the activity is recreated while the camera runs.
     */
    private File cameraFile;

    private Button doneButton;
    private ImagesAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        maxNumber = intent.getIntExtra("selector_max_image_number", 9);
        minSize = intent.getIntExtra("selector_min_image_size", 0);
        showCamera = intent.getBooleanExtra("selector_show_camera", false);
        // A saved state takes precedence over the intent's initial list, so selections made before
        // recreation survive.
        if (savedInstanceState != null) {
            selected = savedInstanceState.getStringArrayList("selector_selected");
            String cameraPath = savedInstanceState.getString("selector_camera_file");
            cameraFile = cameraPath == null ? null : new File(cameraPath);
        } else {
            selected = intent.getStringArrayListExtra("selector_initial_selected_list");
        }
        if (selected == null) {
            selected = new ArrayList<>();
        }
        // A null path would reach getView as a key and fail at path.equals, so every null entry is
        // removed here.
        selected.removeAll(Collections.singleton((String) null));

        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (8 * density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(padding, padding, padding, padding);
        TextView cancel = new TextView(this);
        cancel.setText(R.string.selector_cancel);
        cancel.setPadding(padding, padding, padding, padding);
        cancel.setOnClickListener(v -> finish());
        bar.addView(cancel);
        TextView title = new TextView(this);
        title.setText(R.string.selector_title);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(18);
        // Zero width with weight 1 lets the title fill the space between cancel and done.
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        doneButton = new Button(this);
        doneButton.setOnClickListener(v -> {
            Intent data = new Intent();
            // The same list object is handed back, in the order the paths were chosen.
            data.putStringArrayListExtra("selector_results", selected);
            setResult(RESULT_OK, data);
            finish();
        });
        bar.addView(doneButton);
        root.addView(bar);

        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        int spacing = (int) (2 * density);
        grid.setHorizontalSpacing(spacing);
        grid.setVerticalSpacing(spacing);
        // Cell side in pixels is the screen width less the two gaps between three columns, split
        // three ways; e.g. a 1080 px screen at density 3 gives spacing 6 and (1080 - 12) / 3 =
        // 356.
        adapter = new ImagesAdapter((getResources().getDisplayMetrics().widthPixels - 2 * spacing) / 3);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the camera cell only while showCamera is set; otherwise every
                // position maps straight to a registry item.
                if (showCamera && position == 0) {
                    openCamera();
                } else {
                    toggle(((ImageItem) adapter.getItem(position)).key);
                }
            }
        });
        // Zero height with weight 1 gives the grid all the height left under the bar.
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        // Runs before the permission check: without the permission it lists only the selected
        // paths, and the grant callback calls it again to add the query results.
        loadImages();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_STORAGE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("selector_selected", selected);
        if (cameraFile != null) {
            outState.putString("selector_camera_file", cameraFile.getAbsolutePath());
        }
    }

    /**
     * Fills ImageRegistry with the MediaStore images not smaller than minSize, newest first; the
     * initially selected paths that the query does not return are put in front of them.
     */
    private void loadImages() {
        // The registry is static and outlives this activity, so it is emptied before each fill.
        ImageRegistry.clear();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA},
                    MediaStore.Images.Media.SIZE + " >= ?", new String[]{String.valueOf(minSize)},
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    // Rows without a path, paths already listed and files no longer on disk are
                    // skipped.
                    if (path != null && ImageRegistry.findByKey(path) == null && new File(path).exists()) {
                        ImageRegistry.add(new ImageItem(path));
                    }
                }
                cursor.close();
            }
        }
        // Walking backwards while each call moves its item to the front keeps the original order,
        // e.g. [a, b] adds b then a, giving a, b, then the query results; paths the query already
        // returned keep their place.
        for (int i = selected.size() - 1; i >= 0; i--) {
            addFirst(selected.get(i));
        }
        adapter.notifyDataSetChanged();
        updateDoneButton();
    }

    /**
     * Does nothing for a path already in the registry, so the grid shows each path once.
     */
    private void addFirst(String path) {
        if (ImageRegistry.findByKey(path) == null) {
            ImageRegistry.add(new ImageItem(path));
            // add() appends; move the new item to the front
            Collections.rotate(ImageRegistry.items, 1);
        }
    }

    /**
     * Removing is always allowed; adding at maxNumber only shows a toast and returns before any
     * redraw, e.g. with max 9 and nine chosen, a tenth tap just warns.
     */
    private void toggle(String path) {
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() >= maxNumber) {
            Toast.makeText(this, getString(R.string.selector_max_reached, maxNumber), Toast.LENGTH_SHORT).show();
            return;
        } else {
            selected.add(path);
        }
        adapter.notifyDataSetChanged();
        updateDoneButton();
    }

    private void updateDoneButton() {
        // The done string takes the count and the limit as its two format arguments, e.g. 3 and 9.
        doneButton.setText(getString(R.string.selector_done, selected.size(), maxNumber));
    }

    private void openCamera() {
        // Without the camera permission it asks for it and stops; onRequestPermissionsResult calls
        // this method again once it is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File dir = getExternalCacheDir();
        // With no cache directory or no app to handle the capture intent, it ends with a toast and
        // leaves cameraFile unchanged.
        if (dir == null || intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, R.string.selector_no_camera, Toast.LENGTH_SHORT).show();
            return;
        }
        // The time-stamped name gives each shot its own file.
        cameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(this, ImagePickerProvider.getProviderAuthority(this), cameraFile);
        } else {
            uri = Uri.fromFile(cameraFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write through the content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing or empty file has length 0, so nothing is added when the camera wrote no
        // picture.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK
                && cameraFile != null && cameraFile.length() > 0) {
            String path = cameraFile.getAbsolutePath();
            addFirst(path);
            // Selection goes through toggle, so at maxNumber the photo is listed first but left
            // unticked.
            toggle(path);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, as each request asks for one permission.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            Toast.makeText(this, R.string.selector_permission_denied, Toast.LENGTH_SHORT).show();
        } else if (requestCode == REQUEST_READ_STORAGE) {
            loadImages();
        } else if (requestCode == REQUEST_CAMERA_PERMISSION) {
            openCamera();
        }
    }

    private class ImagesAdapter extends BaseAdapter {

        private final int size;

        ImagesAdapter(int size) {
            this.size = size;
        }

        @Override
        public int getCount() {
            // One extra slot for the camera cell while showCamera is set.
            return ImageRegistry.items.size() + (showCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            // The camera position yields null; the click handler tests showCamera and position
            // before casting, so that null is never read as an ImageItem.
            return showCamera ? (position == 0 ? null : ImageRegistry.items.get(position - 1)) : ImageRegistry.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types, camera and image, so the grid never hands one kind of cell back as
            // convertView for the other.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return showCamera && position == 0 ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == 0) {
                if (convertView == null) {
                    TextView camera = new TextView(ImagesSelectorActivity.this);
                    camera.setLayoutParams(new AbsListView.LayoutParams(size, size));
                    camera.setGravity(Gravity.CENTER);
                    camera.setBackgroundColor(Color.DKGRAY);
                    camera.setTextColor(Color.WHITE);
                    camera.setText(R.string.selector_camera);
                    convertView = camera;
                }
                return convertView;
            }
            // A recycled view reaching this branch is always an image cell, as the view type keeps
            // camera cells apart; its children are the drawee at index 0 and the check box at
            // index 1.
            FrameLayout cell = (FrameLayout) convertView;
            if (cell == null) {
                cell = new FrameLayout(ImagesSelectorActivity.this);
                cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
                cell.addView(new SimpleDraweeView(ImagesSelectorActivity.this),
                        new FrameLayout.LayoutParams(size, size));
                CheckBox check = new CheckBox(ImagesSelectorActivity.this);
                // The check box takes neither clicks nor focus, so taps reach the grid's item
                // listener.
                check.setClickable(false);
                check.setFocusable(false);
                cell.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
            }
            String path = ((ImageItem) getItem(position)).key;
            // reload only when the cell shows another image
            if (!path.equals(cell.getTag())) {
                // The tag holds the path last loaded into this recycled cell.
                cell.setTag(path);
                ImageLoader.load(Uri.fromFile(new File(path)), (SimpleDraweeView) cell.getChildAt(0));
            }
            ((CheckBox) cell.getChildAt(1)).setChecked(selected.contains(path));
            return cell;
        }
    }
}
