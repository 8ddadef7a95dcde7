package edu.evbetra.student.module.task.entity;

import org.opencv.core.Mat;

/**
 * One grayscale camera preview frame sent to the scan handler. With autoMode or previewOnly set,
 * the frame is only checked for a document and never triggers a picture.
 */
public class PreviewFrame {

	private final Mat frame;
	private final boolean autoMode;
	private final boolean previewOnly;

	public PreviewFrame(Mat frame, boolean autoMode, boolean previewOnly) {
		this.frame = frame;
		this.autoMode = autoMode;
		this.previewOnly = previewOnly;
	}

	public Mat getFrame() {
		return frame;
	}

	public boolean isAutoMode() {
		return autoMode;
	}

	public boolean isPreviewOnly() {
		return previewOnly;
	}
}
