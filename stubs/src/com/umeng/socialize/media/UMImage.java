/*
 * Stand-in for Umeng share (com.umeng.socialize), which no registry serves. Sharing is an outside
 * service: no share platform exists on this machine, so nothing goes over the network and the
 * outcome is reported to the caller's UMShareListener.
 */
package com.umeng.socialize.media;

import android.content.Context;

/**
 * An image to share, as its bytes.
 */
public class UMImage {

    private final byte[] data;

    public UMImage(Context context, byte[] data) {
        this.data = data;
    }
}
