/*
 * Holds the OpenCV matrices for one scan: the original frame, an optional processed result, the
 * detected quadrilateral, and the preview size and points. release frees native memory for each
 * matrix that is set, including the quadrilateral's contour. setProcessed returns this so calls
 * can be chained.
 */
package edu.evbetra.student.module.task.entity;

import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Size;

public class ScannedDocument {
    public Mat original, processed;
    public Quadrilateral quadrilateral;
    public Size previewSize;
    public Point[] previewPoints;

    public ScannedDocument(Mat original) {
        this.original = original;
    }

    public Mat getProcessed() {
        return processed;
    }

    /**
     * Mat memory is native, so it is freed explicitly here for every matrix that is present. Null
     * fields are skipped.
     */
    public void release() {
        if (processed != null) {
            processed.release();
        }

        if (original != null) {
            original.release();
        }

        if (quadrilateral != null && quadrilateral.contour != null) {
            quadrilateral.contour.release();
        }
    }

    public ScannedDocument setProcessed(Mat processed) {
        this.processed = processed;
        return this;
    }
}
