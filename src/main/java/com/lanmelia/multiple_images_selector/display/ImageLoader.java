/*
 * Loads an image from a Uri into a Fresco SimpleDraweeView. The request asks the pipeline to
 * auto-rotate the image and to resize it to about 200 by 200, and the controller plays animated
 * images automatically.
 */
package com.lanmelia.multiple_images_selector.display;

import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class ImageLoader {

    private static String TAG = "DraweeUtils";

    public static void load(Uri uri, SimpleDraweeView draweeView) {

        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                                    .setAutoRotateEnabled(true)
                                    .setResizeOptions(new com.facebook.imagepipeline.common.ResizeOptions(200, 200))
                                    .build();

        // Handing the view's current controller to setOldController lets the builder reuse it
        // rather than build a fresh one on each call. The listener is the base listener, which
        // adds no behaviour.
        draweeView.setController(com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setAutoPlayAnimations(true)
                .setOldController(draweeView.getController())
                .setControllerListener(new com.facebook.drawee.controller.BaseControllerListener())
                .build());
    }
}
