/*
 * Turns a list of pictures into a JSON array string; each element holds the picture's img as url,
 * its barcode as pn, and its cormode. The array is sent with the action submit_paperwork.
 */
package edu.evbetra.student.module.task.api.input;


import edu.evbetra.student.module.main.api.input.BaseInput;
import edu.evbetra.student.module.task.entity.Picture;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitPaperworkInput extends BaseInput {

    private String action;
    private String images;
    public SubmitPaperworkInput(List<Picture> pic) {
        action = "submit_paperwork";
        JSONArray ja=new JSONArray();
        // pic must not be null. An empty list gives the string "[]".
        for(Picture picture:pic){
            JSONObject jo=new JSONObject();
            try {
                jo.put("url",picture.img);
                jo.put("pn",picture.barcode);
                jo.put("cormode",picture.cormode);
                ja.put(jo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        this.images=ja.toString();
    }

    @Override
    public Map toMap() {
        return toMap(new String[]{
                "action"
                ,"images"
        }, new Object[]{
                action
                ,images

        });
    }
}
