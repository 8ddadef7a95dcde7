package edu.evbetra.student.utils;

public class PictureNotUploadException extends RuntimeException {
    /**
     * Unchecked and without a message; the type itself is the signal.
     */
    public PictureNotUploadException() {
        super();
    }
}
