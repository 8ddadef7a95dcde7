/*
 * Response holder listing subject ids in use and not in use, with a return code and message.
 */
package edu.evbetra.student.model;

import java.util.List;

public class InUseAndUnUseSubjectInfo {

    public Data data;
    public String msg;
    public int retcode;

    public static class Data {
        public List<Integer> inuseids;
        public List<Integer> unuseids;
    }
}
