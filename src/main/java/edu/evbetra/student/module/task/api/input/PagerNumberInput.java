/*
 * Packs a collection of ids into one JSON array string and sends it with the action getpapernum.
 */
package edu.evbetra.student.module.task.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;

public class PagerNumberInput extends BaseInput {
    private String action;
    private String ids;

    public PagerNumberInput(Collection<Integer> ids ) {
        this.action = "getpapernum";
        // The ids are serialized once, here, so ids 3 and 5 become the string "[3,5]". Later
        // changes to the collection do not reach the request.
        this.ids=new JSONArray(ids).toString();
    }

    public void ids(){


    }

    @Override
    public Map toMap() {
        return toMap(new String[]{
                "action"
                ,"ids"

        },new Object[]{
                action
                ,ids

        });
    }
}
