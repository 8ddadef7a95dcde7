/*
 * Builds a "submit_paperwork" request whose images value is a JSON array string holding each
 * picture's img field.
 */
package edu.evbetra.student.model.input;

import edu.evbetra.student.model.BaseInput;
import edu.evbetra.student.model.Picture;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class SubmitPaperworkInput extends BaseInput {
    private String action;
    private String images;

    public SubmitPaperworkInput(List<Picture> pictureList) {
        super();
        action = "submit_paperwork";

        JSONArray array = new JSONArray();
        // Keeps the list order; an empty list gives "[]", and a null list fails here.
        for (Picture pic : pictureList) {
            array.put(pic.img);
        }
        images = array.toString();
    }

    @Override
    public Map toMap() {
        return toMap(new String[]{"action", "images"},
                new Object[]{action, images});
    }
}
