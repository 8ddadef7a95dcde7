/*
 * Maps a free-trial reply; data holds an end date as a string and a trial length as an int.
 */
package edu.evbetra.student.module.me.api.response;

import edu.evbetra.student.module.main.entity.BaseResponse;

public class FreeUseMemberInfo extends BaseResponse {

    public Data data;

    public static class Data {
        public String effectiveenddate;
        public int trialdays;
    }
}
