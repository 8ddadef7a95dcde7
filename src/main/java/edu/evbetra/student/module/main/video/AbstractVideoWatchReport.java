/*
 * Base for VideoPlayHelper subclasses that report video views. The nested Reporter sends a
 * StudentVideoViewNumInput's map to the setStudentVideoViewNum API and logs that map when retcode
 * is 0.
 */
package edu.evbetra.student.module.main.video;

import android.util.Log;

import com.universalvideoview.VideoPlayHelper;

import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.me.api.input.StudentVideoViewNumInput;
import edu.evbetra.student.utils.ResponseObserver;

public abstract class AbstractVideoWatchReport extends VideoPlayHelper {

    static final class Reporter {

        public static void report(StudentVideoViewNumInput input) {
            ApiProvider.getMeApi().setStudentVideoViewNum(input.toMap())
                    .subscribe(ResponseObserver.subscribe(baseResponse -> {
                        if (baseResponse.getRetcode() == 0) {
                            // toMap is called again here, building a second map just for the log
                            // line. Non-zero retcodes produce no log.
                            Log.i("====_ReportVideoWatch", input.toMap().toString());
                        }
                    }));
        }
    }

}
