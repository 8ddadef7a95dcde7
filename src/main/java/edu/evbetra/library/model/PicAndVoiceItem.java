package edu.evbetra.library.model;

import java.io.Serializable;
import java.util.List;

/**
 * One picture of a written answer with the teacher's voice notes on it. img is the uploaded
 * address, local the path on this device.
 */
public class PicAndVoiceItem implements Serializable {
    public String img;
    public String local;
    public List<VoiceItem> teachervoice;
    /**
     * 1 when the teacher has marked on the picture, else 0.
     */
    public int hasteachermodify;
    /**
     * Barcode read from a paper page.
     */
    public String barcode;

    public PicAndVoiceItem(String local) {
        this.local = local;
    }
}
