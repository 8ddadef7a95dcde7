/*
 * Writes long strings to the Android error log in 2000-character pieces, and formats a throwable's
 * message and stack frames into one such string.
 */
package edu.evbetra.student.utils;

import android.util.Log;

public class LogUtils {
    public static void logLongMessage(String tag, String message) {
        // Recursion peels off one piece per call; a 4500-character message logs as 2000, 2000 and
        // 500.
        if (message.length() > 2000) {
            Log.e(tag, message.substring(0, 2000));
            logLongMessage(tag, message.substring(2000));
        } else {
            Log.e(tag, message);
        }
    }

    public static void logException(Throwable e) {
        StackTraceElement[] trace = e.getStackTrace();
        StringBuilder traceString = new StringBuilder();
        traceString.append(e.getMessage()).append('\n');
        for (StackTraceElement t : trace) {
            traceString.append('\t').append(t.toString()).append('\n');
        }
        logLongMessage("====_DebugUtil", traceString.toString());
    }
}
