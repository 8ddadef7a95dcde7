/*
 * Shows a full-screen share sheet and shares a web link with a thumbnail to one of four social
 * platforms through the Umeng share SDK. share shows the popup only if storage write permission is
 * already held. Each platform button calls shareToPlatform. It loads the thumbnail on an IO
 * thread, either from a drawable resource or by HTTP download, and falls back to a resource
 * thumbnail on failure. It then builds and sends the share on the main thread. Thumbnail bytes
 * come from drawing drawables into bitmaps and compressing them.
 */
package edu.evbetra.library.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import edu.evbetra.library.R;
import edu.evbetra.library.permission.PermissionRequester;
import edu.evbetra.library.permission.PermissionUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ShareUtils {

    /**
     * A BitmapDrawable with a bitmap returns that bitmap directly; any other drawable is rendered
     * into a new bitmap.
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }
        // A drawable with no intrinsic size, such as a color that reports -1, gets a 1x1 bitmap.
        // Opaque drawables use RGB_565, and all others use ARGB_8888 to keep transparency.
        Bitmap bitmap = drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0 ? Bitmap.createBitmap(1, 1, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565) :
                Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(bitmap);
        // The bounds must match the canvas, or the drawable draws at whatever bounds it had
        // before, which may be empty.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    private static byte[] drawableToBytes(Drawable drawable, Bitmap.CompressFormat format) {
        return drawable == null ? null : bitmapToBytes(drawableToBitmap(drawable), format);
    }

    /**
     * The work runs only when the observable is subscribed, so the caller's scheduler decides the
     * thread. The resource is compressed as JPEG.
     */
    private static Observable<byte[]> createThumbFromResource(final Context context, final int resId) {
        return Observable.create(new Observable.OnSubscribe<byte[]>() {
            @Override
            public void call(Subscriber<? super byte[]> subscriber) {

                byte[] data = drawableToBytes(context.getResources().getDrawable(resId), Bitmap.CompressFormat.JPEG);
                subscriber.onNext(data);
                subscriber.onCompleted();
            }
        });
    }

    private static Observable<byte[]> createThumb(Context context, Object target) {
        // Only an Integer resource id or a String URL is accepted. Anything else throws at once on
        // the caller's thread, before the fallback in shareToPlatform can apply.
        if (target instanceof Integer) {
            return createThumbFromResource(context, (int) target);
        } else if (target instanceof String) {
            return downloadThumb(context, (String) target);
        } else
            throw new RuntimeException("invalid thumb target:a drawable id or a http url is required");
    }

    private static Observable<byte[]> downloadThumb(Context context, final String url) {

        return Observable.create(new Observable.OnSubscribe<byte[]>() {
            @Override
            public void call(Subscriber<? super byte[]> subscriber) {
                OkHttpClient httpClient = new OkHttpClient.Builder().build();
                Request request = new Request.Builder().url(url).build();
                try {
                    Log.i("====_ShareUtils", "start download " + url);
                    Response response = httpClient.newCall(request).execute();
                    // A non-success status closes the body and reports an IOException carrying the
                    // code. That error lets shareToPlatform switch to the fallback thumbnail.
                    if (!response.isSuccessful()) {
                        response.body().close();
                        subscriber.onError(new IOException("unexpected code " + response.code()));
                        return;
                    }
                    // The whole body is read into memory as the thumbnail bytes.
                    subscriber.onNext(response.body().bytes());
                } catch (IOException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        });
    }

    public static void share(final Activity activity, final ShareParams shareParams, final UMShareListener listener) {
        // The popup opens only when storage write permission is already held. Otherwise this call
        // only makes the permission request and does not open the popup.
        if (PermissionUtils.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showSharePopup(activity, shareParams, listener);
        } else {
            PermissionRequester permissionHelper = new PermissionRequester(activity);
            permissionHelper.setCallback(new PermissionRequester.Callback() {

            });
            permissionHelper.request(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }


    public static void shareToPlatform(final Context context, final ShareParams shareParams, final SHARE_MEDIA media, final UMShareListener listener) {
        // Both thumbnail sources run only when subscribed, so the fallback resource is loaded only
        // if the primary source errors. Both run off the main thread, and the result is delivered
        // on the main thread.
        createThumb(context, shareParams.thumb)
                .onErrorResumeNext(createThumbFromResource(context, shareParams.thumbResId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<byte[]>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reached only when both thumbnail sources fail. The share is abandoned,
                        // and the listener gets the error for the chosen platform.
                        listener.onError(media, new RuntimeException("ShareUtils:can not get thumb"));
                    }

                    @Override
                    public void onNext(byte[] thumb) {
                        UMWeb web = new UMWeb(shareParams.url);
                        web.setThumb(new UMImage(context, thumb));
                        web.setTitle(shareParams.title);//标题
                        web.setDescription(shareParams.description);//描述
                        // The context must be an Activity, because ShareAction is built from it by
                        // a cast.
                        new ShareAction((Activity) context)
                                .withMedia(web)
                                .setCallback(listener)
                                .setPlatform(media)
                                .share();
                    }
                });


    }

    private static byte[] bitmapToBytes(Bitmap bitmap, Bitmap.CompressFormat format) {
        if (bitmap == null)
            return null;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG setting; PNG ignores the value.
        bitmap.compress(format, 100, output);

        return output.toByteArray();
    }

    private static void showSharePopup(final Activity activity, final ShareParams shareParams, final UMShareListener listener) {
        KeyboardUtils.hideKeyboard(activity);
        // Inflated without a parent, so the root's layout params are not applied; the popup sizes
        // the view to fill the screen instead.
        View contentView = LayoutInflater.from(activity).inflate(R.layout.share_model, null);
        final PopupWindow popup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Being focusable and outside-touchable, with a background drawable set, lets back presses
        // and outside touches dismiss the popup.
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(0xb000000));
        popup.setAnimationStyle(R.style.teacher_popwindow_animation);

        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View ll_share_content = contentView.findViewById(R.id.ll_share_content);
                int top_y = ll_share_content.getTop();
                int y = (int) event.getY();
                // A touch released above the top edge of the share panel dismisses the popup.
                // Returning true consumes every touch that no child view handled.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top_y) {
                        popup.dismiss();
                    }
                }
                return true;
            }

        });
        contentView.findViewById(R.id.iv_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        View.OnClickListener shareClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SHARE_MEDIA media = null;
                int id = v.getId();
                if (id == R.id.ll_weixin) {
                    media = SHARE_MEDIA.WEIXIN;
                } else if (id == R.id.ll_weixin_zone) {
                    media = SHARE_MEDIA.WEIXIN_CIRCLE;
                } else if (id == R.id.ll_qq) {
                    media = SHARE_MEDIA.QQ;
                } else if (id == R.id.ll_qq_zone) {
                    media = SHARE_MEDIA.QZONE;
                }
                // Only the four platform views get this listener, so media is always one of the
                // four values above.
                shareToPlatform(activity, shareParams, media, listener);

            }
        };
        contentView.findViewById(R.id.ll_weixin).setOnClickListener(shareClickListener);
        contentView.findViewById(R.id.ll_weixin_zone).setOnClickListener(shareClickListener);
        contentView.findViewById(R.id.ll_qq).setOnClickListener(shareClickListener);
        contentView.findViewById(R.id.ll_qq_zone).setOnClickListener(shareClickListener);
        // Anchored to the decor view at offset 0,0, so it covers the whole window.
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
    }


    /**
     * Immutable share inputs. thumb is either a drawable resource id or an HTTP URL, and
     * thumbResId is the fallback resource used when thumb cannot be loaded.
     */
    public static class ShareParams {
        final String url;
        final Object thumb;
        final String title;
        final String description;
        final int thumbResId;


        public ShareParams(String url, Object thumb, String title, String description, int thumbResId) {
            this.url = url;
            this.thumb = thumb;
            this.title = title;
            this.description = description;
            this.thumbResId = thumbResId;
        }


    }
}
