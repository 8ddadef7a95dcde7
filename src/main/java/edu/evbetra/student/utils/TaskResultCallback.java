/*
 * Callback taking a task and a server response together.
 */
package edu.evbetra.student.utils;

import edu.evbetra.student.module.main.entity.BaseResponse;
import edu.evbetra.student.module.main.entity.TaskInfo;

public interface TaskResultCallback {
    void onResult(TaskInfo task, BaseResponse response);
}
