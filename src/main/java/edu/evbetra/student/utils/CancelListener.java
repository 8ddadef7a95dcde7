/*
 * Lets a loading dialog ask its running request to stop.
 */
package edu.evbetra.student.utils;

public interface CancelListener {
    // 通知取消请求，如果异步操作处于执行中，应中断操作
    void onCancel();
}
