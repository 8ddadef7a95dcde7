/*
 * Sends two notice requests through the shared API: one marks a notice read with a silent observer
 * that shows no loading dialog, the other fetches the unread count and passes the parsed response
 * to a callback.
 */
package edu.evbetra.student.utils;

import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.me.api.input.ReportMessageCheckedInput;
import edu.evbetra.student.module.me.api.input.UnReadNoticeCountInput;
import edu.evbetra.student.module.me.api.response.UnReadNoticeCountInfo;
import edu.evbetra.student.utils.function.Callback;

public class NoticeUtils {
    /* 告知服务端该通知已读
    * */
    public static void markNoticeNotified(long noticeId) {
        ReportMessageCheckedInput in = new ReportMessageCheckedInput();
        // Narrowing cast: ids above Integer.MAX_VALUE wrap to other values.
        in.id = (int) noticeId;
        ApiProvider.getMeApi().setOneNoticeNotified(in.toMap())
                .subscribe(ResponseObserver.silent());
    }

    /*拉取未读通知数量*/
    public static void fetchUnreadCount(Callback<UnReadNoticeCountInfo> callback) {
        UnReadNoticeCountInput params = new UnReadNoticeCountInput();
        ApiProvider.getMeApi().fetchUnreadCount(params.toMap())
                .subscribe(ResponseObserver.subscribe(callback));
    }
}
