/*
 * Plain holder for a group; unlike its neighbours, it does not extend BaseResponse.
 */
package edu.evbetra.student.module.me.api.response;

public class Group {
    public String teacher;
    public long groupId;
    public String name;
}
