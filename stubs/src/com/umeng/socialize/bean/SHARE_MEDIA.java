/*
 * Stand-in for Umeng share (com.umeng.socialize), which no registry serves. Sharing is an outside
 * service: no share platform exists on this machine, so nothing goes over the network and the
 * outcome is reported to the caller's UMShareListener.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    QZONE
}
