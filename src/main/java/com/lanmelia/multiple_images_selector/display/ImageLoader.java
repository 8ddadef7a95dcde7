package com.lanmelia.multiple_images_selector.display;

import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class ImageLoader {

    private static String TAG = "DraweeUtils";

    /**
     * Each call builds a new request for the uri and sets a new controller on the view, passing
     * the view's existing controller to the builder.
     */
    public static void load(Uri uri, SimpleDraweeView draweeView) {

        ImageRequest request = ImageRequestBuilder.a(uri)
                                    .a(true)
                                    .a(new com.facebook.imagepipeline.common.c(200, 200))
                                    .l();

        draweeView.setController(com.facebook.drawee.backends.pipeline.a_2.a()
                .b(request)
                .a(true)
                .a(draweeView.getController())
                .a(new com.facebook.drawee.a.c())
                .j());
    }
}
