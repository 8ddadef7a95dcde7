/*
 * Stand-in for Umeng share (com.umeng.socialize), which no registry serves. Sharing is an outside
 * service: no share platform exists on this machine, so nothing goes over the network and the
 * outcome is reported to the caller's UMShareListener.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {
    void onStart(SHARE_MEDIA platform);

    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable t);

    void onCancel(SHARE_MEDIA platform);
}
