/*
 * Carries two lists of integer ids, inuseids and unuseids, in a nested Data object, with no logic.
 */
package edu.evbetra.student.module.knowledge.api.response;

import edu.evbetra.student.module.main.entity.BaseResponse;

import java.util.List;

public class InUseAndUnUseSubjectInfo extends BaseResponse {

    public Data data;

    public static class Data {
        public List<Integer> inuseids;
        public List<Integer> unuseids;
    }

}
