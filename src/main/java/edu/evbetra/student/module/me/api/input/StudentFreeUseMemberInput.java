/*
 * Builds the trial request for one product id.
 */
package edu.evbetra.student.module.me.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import java.util.HashMap;
import java.util.Map;

public class StudentFreeUseMemberInput extends BaseInput {

    //选中的产品id
    public int productid;

    @Override
    public Map toMap() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "trial");
        // productid is a primitive int, so an unset id is sent as "0".
        params.put("productid", String.valueOf(productid));
        return params;
    }
}
