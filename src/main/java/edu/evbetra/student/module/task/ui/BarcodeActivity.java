/*
 * Screen that scans a barcode with the camera and opens the matching textbook explanation.
 * handleResult parses the scanned text with BarcodeManager. A parsable code sends its prefix to
 * the scanforlesson API, and the first tag in the response supplies the ids passed to
 * StudentBookExplainActivity. Every outcome ends by finishing this activity: an unparsable code,
 * an empty tag list, a request error, or a successful open. The camera starts in onResume only
 * once the camera permission is granted, and it stops in onPause.
 */
package edu.evbetra.student.module.task.ui;

import android.content.Intent;
import android.view.View;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.google.zxing.Result;

import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.knowledge.ui.StudentBookExplainActivity;
import edu.evbetra.student.module.main.entity.Sgttaglist;
import edu.evbetra.student.module.main.ui.BaseActivity;
import edu.evbetra.student.module.task.api.response.ScanForLessonOutput;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.BarcodeManager;
import edu.evbetra.student.utils.ResponseObserver;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class BarcodeActivity extends BaseActivity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView scannerView;

    private void scanLesson(String barcode) {
        ResponseObserver observer = new ResponseObserver.Builder<ScanForLessonOutput>()
                .setSuccessCallback(output -> {
                    // An empty tag list means no lesson matched. showPaperNotFound shows the
                    // not-found toast before closing.
                    if (AppUtils.isEmpty(output.sgttaglist)) {
                        showPaperNotFound();
                        finish();
                    } else {
                        openBookExplain(output);
                        finish();
                    }
                })
                .setErrorCallback(error -> finish())
                .build();

        ApiProvider.getTaskApi().scanforlesson(barcode).subscribe(observer);
    }

    private void openBookExplain(ScanForLessonOutput output) {
        // Only the first tag is used. The list is non-empty here because the success callback
        // checked it before calling this method.
        Sgttaglist sgttaglist = output.sgttaglist.get(0);
        Intent intent = new Intent(this, StudentBookExplainActivity.class);
        // Each id is sent as a string by appending "", so a subjectid of 12 becomes "12". "from"
        // is set to "scan" to mark where the request came from.
        intent.putExtra("subjectid", output.subjectid + "");
        intent.putExtra("verid", sgttaglist.textbookverid + "");
        intent.putExtra("gradeid", sgttaglist.gradeid + "");
        intent.putExtra("volid", sgttaglist.textbookvolid + "");
        intent.putExtra("unitid", sgttaglist.textbookunitid + "");
        intent.putExtra("from", "scan");
        startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_barcode;
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void loadData() {
        // onResume and onPause use this field to start and stop the camera.
        scannerView = (ZXingScannerView) findViewById(R.id.scanner);
        View backImg = findViewById(R.id.student_title_back_img);
        backImg.setOnClickListener((view) -> finish());
    }

    @Override
    protected void initViews() {
    }

    @Override
    public void handleResult(Result result) {
        BarcodeManager.BarcodeParts parts = BarcodeManager.parseBarcode(result.getText());

        if (parts != null) {
            // Only the prefix part of the parsed barcode is sent to the server.
            scanLesson(parts.getPrefix());
        } else {
            showPaperNotFound();
            finish();
        }
    }

    public void showPaperNotFound() {
        ToastUtils.showToast(this, R.string.paper_not_exist);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the camera whenever the screen leaves the foreground. onResume starts it again.
        scannerView.stopCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The permission is requested on every resume. If it is denied, the camera stays off and
        // nothing is scanned, though the back button still closes the screen.
        new RxPermissions(this)
                .request(new String[]{"android.permission.CAMERA"})
                .subscribe((granted) -> {
                    if (granted) {
                        // The handler is set before the camera starts, so every decoded result
                        // reaches handleResult.
                        scannerView.setResultHandler(this);
                        scannerView.startCamera();
                    }
                });
    }
}
