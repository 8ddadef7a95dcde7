/*
 * Maps a check-in reply to three counts. The sample sends each count as a quoted string such as
 * "125", which the deserializer must read into an int.
 */
package edu.evbetra.student.module.me.api.response;

import edu.evbetra.student.module.main.entity.BaseResponse;

/**
 * 学生签到
 * {"retcode":"0","currcoins":"125","pluscoins":"5","msg":"success","keepdays":"3"}
 */

public class CheckInOutput extends BaseResponse {

    /**
     * currcoins : 125
     * pluscoins : 5
     * retcode : 0
     * keepdays : 3
     * msg : success
     */
    public int currcoins;

    public int pluscoins;

    public int keepdays;
}
