/*
 * Static helpers shared across the student app: text and date formatting, HTML and JavaScript
 * string building for WebViews, RecyclerView paging, video and popup setup, formula rendering with
 * inline images, and session teardown. Most helpers are independent and stateless, reading global
 * state from AppState, YjyxApplication and preferences. A few work as pairs: stopUseTimer and
 * reportUsageTime share the START_TIME, USE_TIME and IS_NEED_USER_TIME_UPDATE preference keys, and
 * handleResponseCode and handleStatusCode both route through handleRetCode into the private
 * logout. setFormulaText calls itself again once a missing image finishes downloading.
 */
package edu.evbetra.student.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.ArrayRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.umeng.message.PushAgent;
import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;

import edu.evbetra.library.Constants;
import edu.evbetra.library.model.PicAndVoiceItem;
import edu.evbetra.library.model.RefreshMode;
import edu.evbetra.library.utils.FileUtils;
import edu.evbetra.library.utils.HtmlTagHandler;
import edu.evbetra.library.utils.HtmlUtils;
import edu.evbetra.library.utils.PrefsUtils;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.library.view.recyclerview.IRecyclerView;
import edu.evbetra.library.view.recyclerview.LoadMoreFooterView;
import edu.evbetra.student.AppState;
import edu.evbetra.student.R;
import edu.evbetra.student.YjyxApplication;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.main.SubjectManager;
import edu.evbetra.student.module.main.entity.AppWhite;
import edu.evbetra.student.module.main.entity.BaseResponse;
import edu.evbetra.student.module.main.entity.DateTime;
import edu.evbetra.student.module.main.entity.PhoneWhite;
import edu.evbetra.student.module.main.entity.StatusCode;
import edu.evbetra.student.module.main.entity.StudentLoginResponse;
import edu.evbetra.student.module.main.ui.AccessActivity;
import edu.evbetra.student.module.main.ui.LogoutActivity;
import edu.evbetra.student.module.main.ui.adapter.BaseRecyclerAdapter;
import edu.evbetra.student.module.me.api.input.AddOperateRecordInput;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具相关
 */
public class AppUtils {

    /**
     * Grows with the logarithm of hours left and is clamped to 0.15..0.8; zero or negative input
     * returns the floor. Example: 30 minutes gives 0.15 + ln(1.5) ≈ 0.555, while 60 minutes gives
     * 0.15 + ln(2) ≈ 0.843, which is capped to 0.8.
     */
    public static double calcWeight(double remainingMinutes) {
        // 对数增长，结果限制在 0.15 到 0.8 之间
        if (remainingMinutes <= 0) {
            return 0.15d;
        }
        // remainingMinutes is a double, so the division by 60 keeps fractions instead of
        // truncating to whole hours.
        double weight = 0.15d + Math.log(1 + remainingMinutes / 60);
        return weight > 0.8d ? 0.8d : weight;
    }

    /**
     * Convenience overload that uses the currently selected subject to choose the cover image.
     */
    @Nullable
    public static com.universalvideoview.VideoHolder createVideoHolder(View root, UniversalVideoView.VideoViewCallback videoViewCallback, @NonNull String videoUrl) {
        return createVideoHolder(root, videoViewCallback, videoUrl, SubjectManager.getInstance().getCurrentSubjectId());
    }

    /**
     * Wires the video views found under root into a VideoHolder and returns it, or returns null
     * after hiding the video section when the URL is empty. Playback does not start here; it
     * begins when the user taps the background cover.
     */
    public static com.universalvideoview.VideoHolder createVideoHolder(View root, UniversalVideoView.VideoViewCallback videoViewCallback, @NonNull String videoUrl, long subjectId) {
        if (TextUtils.isEmpty(videoUrl)) {
            if (root.findViewById(R.id.video_part) != null) {
                root.findViewById(R.id.video_part).setVisibility(View.GONE);
            }
            return null;
        }

        View videoPart = root.findViewById(R.id.video_part);
        // Layouts without video_part fall back to the universal video container, so either id must
        // exist when a URL is given.
        if (videoPart == null) {
            videoPart = root.findViewById(R.id.fl_universal_video_container);
        }
        videoPart.setVisibility(View.VISIBLE);
        final UniversalVideoView mVideoView = (UniversalVideoView) root.findViewById(R.id.video_id);
        final UniversalMediaController mMediaController = (UniversalMediaController) root.findViewById(R.id.video_controller);
        final ImageView mBackground = (ImageView) root.findViewById(R.id.video_bkg);
        root.findViewById(R.id.homework_detail_float_back).setVisibility(View.GONE);
        final ImageView mImageBg = (ImageView) root.findViewById(R.id.video_image_bg);
        mVideoView.setMediaController(mMediaController);
        mVideoView.setVideoViewCallback(videoViewCallback);
        mImageBg.setImageResource(SubjectManager.getInstance().getCoverResId(subjectId, false));
        final com.universalvideoview.VideoHolder vh = new com.universalvideoview.VideoHolder();
        vh.mediaController = mMediaController;
        vh.background = mBackground;
        vh.videoPart = videoPart;
        vh.videoView = mVideoView;
        vh.imageBg = mImageBg;

        // When playback ends the cover becomes visible again, so tapping it replays the video.
        mVideoView.setOnCompletionListener(mp -> mBackground.setVisibility(View.VISIBLE));
        mBackground.setOnClickListener(v -> {
            // A VideoPlayHelper callback owns the playback start; any other callback gets the path
            // set and the video started directly.
            if (videoViewCallback instanceof com.universalvideoview.VideoPlayHelper) {
                ((com.universalvideoview.VideoPlayHelper) videoViewCallback).play();
            } else {
                mVideoView.setVideoPath(videoUrl);
                mVideoView.requestFocus();
                mVideoView.start();
            }
            // The cover and placeholder image stay visible for one second after the tap, then are
            // hidden so the video shows through.
            runOnMainThreadDelayed(() -> {
                if (mBackground != null) mBackground.setVisibility(View.GONE);
                if (mImageBg != null) mImageBg.setVisibility(View.GONE);
            }, 1000);
        });
        return vh;
    }

    /**
     * 从字符串中提取子串
     *
     * @param text      原始字符串
     * @param len       长度
     * @param fromStart 是否从头开始截取
     * @return 子串
     */
    public static CharSequence truncateText(CharSequence text, int len, boolean fromStart) {
        // Null, empty text or a len below 1 all give an empty string. Example with "abcdef" and
        // len 3: fromStart gives "abc", otherwise "def"; a len longer than the text returns it
        // whole.
        if (text == null || text.length() == 0 || len < 1) return "";
        int start = 0;
        int end = text.length();
        if (fromStart) {
            end = text.length() < len ? text.length() : len;
        } else {
            if (text.length() > len) {
                start = text.length() - len;
            }
        }
        return text.subSequence(start, end);
    }

    public static String getAppPackageName() {
        return YjyxApplication.appContext.getPackageName();
    }

    public static String getFormattedString(@StringRes int formatId, Object... args) {
        return YjyxApplication.appContext.getString(formatId, args);
    }

    /**
     * Only the exact codes "F" and "M" map to a label; anything else, null included, gives an
     * empty string.
     */
    public static String getGenderText(Context context, String gender) {
        if ("F".equals(gender)) {
            return context.getString(R.string.female);
        } else if ("M".equals(gender)) {
            return context.getString(R.string.male);
        }
        return "";
    }

    /**
     * Wraps question content in a full HTML page. The stylesheet and MathJax paths are relative,
     * so they resolve against the base URL the caller loads the page with.
     */
    public static String buildHtmlPage(String content, Map<String, String> attachedData) {
        StringBuilder sb = new StringBuilder();
        String tailClass = attachedData != null ? attachedData.get("tail_class") : "";
        // Only the presence of this key matters, not its value; when present the content is
        // inserted as-is instead of going through HomeworkUtils.tryDecode.
        boolean doNotReplaceLine = attachedData != null && attachedData.containsKey("DO_NO_REPLACE_UNDERLINE");
        // An empty or missing tail_class falls back to "question fill", which becomes the class of
        // the empty div after the content.
        if (TextUtils.isEmpty(tailClass)) {
            tailClass = "question fill";
        }
        sb.append("<!DOCTYPE HTML>")
                .append("<html>")
                .append("<head>")
                .append("<link rel=\"stylesheet\" href=\"yjyx.css\" type=\"text/css\"/>")
                .append("<script type=\"text/javascript\" async src=\"../mathjax/MathJax.js?config=MML_CHTML\"></script>")
                .append("<style>*{max-width:100%}</style>")
                .append("</head>")
                .append("<body>")
                .append("<div id=\"container\">")
                .append("<div class=\"question content\">");
        if (doNotReplaceLine) {
            sb.append(content);
        } else {
            sb.append(HomeworkUtils.tryDecode(content, 0));
        }

        sb.append("</div>")//end of question content class
                .append("<div class=\"").append(tailClass).append("\"></div>")//end of question fill
                .append("</div>")//end of container
                .append("</body>")
                .append("</html>");

        return sb.toString();
    }

    /**
     * Builds a "javascript:" URL that calls callName with literal arguments. Example:
     * buildJsCall("f", 1, "a'b") gives javascript:f(1,'a&s#s~b').
     */
    public static String buildJsCall(String callName, Object... args) {
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:").append(callName).append("(");
        if (args != null && args.length != 0) {
            for (Object arg : args) {
                // Numbers and booleans are appended unquoted through their toString form.
                if (arg instanceof Boolean
                        || arg instanceof Integer
                        || arg instanceof Long
                        || arg instanceof Float
                        || arg instanceof Double
                        ) {
                    sb.append(arg).append(",");
                } else if (arg instanceof String
                        || arg instanceof Character
                        ) {
                    // Backslashes and line breaks are escaped, and both quote characters are
                    // replaced with placeholder sequences so the text cannot close the
                    // single-quoted literal.
                    String quote = arg.toString().replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r")
                            .replace("'", "&s#s~").replace("\"", "&d#d~");
                    sb.append("'").append(quote).append("'").append(',');
                } else {
                    // Arguments of other types are reported and left out of the call, so the
                    // remaining arguments shift position.
                    logException(new RuntimeException("no supported type"));
                }
            }
            // Drops the trailing comma left by the loop and closes the parenthesis; if every
            // argument was skipped the last char is "(" and the result is "f()".
            sb = new StringBuilder((sb.charAt(sb.length() - 1) == ',' ? sb.substring(0, sb.length() - 1) : sb.toString()) + ")");
        } else {
            sb.append(")");
        }
        return sb.toString();
    }

    /**
     * Appends each element followed by the delimiter, then cuts the final delimiter. Example: [a,
     * b] with "," builds "a,b," and returns "a,b". A null or empty collection gives "".
     */
    public static String joinWithSeparator(Collection collection, @NonNull String delimiter) {
        if (isEmpty(collection)) return "";
        StringBuilder sb = new StringBuilder();
        for (Object o : collection) {
            sb.append(o).append(delimiter);
        }
        sb.delete(sb.length() - delimiter.length(), sb.length());
        return sb.toString();
    }

    // mode 2: 加载更多，mode 1: 下拉刷新
    public static <T> List<T> updateRecyclerList(IRecyclerView recyclerView, BaseRecyclerAdapter adapter, List<T> opList, LoadMoreFooterView footerView, @RefreshMode int mode) {
        List<T> curList = adapter.getItems();
        List<T> targetList = new ArrayList<>();
        boolean isEmptyPage = isEmpty(opList);
        if (mode == 2) {
            targetList.addAll(curList);
        }
        if (!isEmptyPage) {
            targetList.addAll(opList);
        }
        if (mode == 2) {
            // An empty page while loading more means there is nothing further, so the footer shows
            // the end state; otherwise it is hidden.
            footerView.setStatus(isEmptyPage ? LoadMoreFooterView.Status.THE_END : LoadMoreFooterView.Status.GONE);
        }
        if (mode == 1) {
            // Pull-to-refresh must be stopped here or the refresh indicator keeps spinning.
            recyclerView.setRefreshing(false);
        }
        adapter.setItems(targetList);
        return targetList;
    }

    /**
     * Items with an empty img are skipped. The same URL fills both img and origin_img, and
     * teachervoice is always an empty array.
     */
    public static JSONArray buildPicVoiceJson(List<PicAndVoiceItem> items) throws JSONException {
        JSONArray pkg = new JSONArray();
        if (items == null || items.size() == 0) return pkg;
        for (PicAndVoiceItem item : items) {
            if (TextUtils.isEmpty(item.img)) continue;
            JSONObject itemJson = new JSONObject();
            itemJson.put("img", item.img);
            itemJson.put("origin_img", item.img);
            itemJson.put("teachervoice", new JSONArray());
            pkg.put(itemJson);
        }
        return pkg;
    }

    /**
     * Uses the focused view's window token; with no focused view the keyboard is left as it is.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 是否为平板：屏幕尺寸为large及以上
     */
    public static boolean isPadDevice(Context context) {
        // Masks out the size bits of screenLayout and compares them, so both large and xlarge
        // screens count as pads.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 发送显示红点数字的广播
     */
    public static void sendRedDotBroadcast(Context context, int num) {
        // Implicit broadcast; receivers must filter on the SHOW_RED_DOT action and read the count
        // from the NUMBER extra.
        Intent intent = new Intent();
        intent.putExtra("NUMBER", num);
        intent.setAction("SHOW_RED_DOT");
        context.sendBroadcast(intent);
    }

    /**
     * 桌面内容提供者
     *
     * @param context   当前上下文
     * @param whiteApps 白名单
     */
    public static void saveLauncherSession(Context context, List<AppWhite> whiteApps, List<PhoneWhite> phoneNumbers, String whiteUrl, String sessionId, int count) {
        // Only the session id is written to the launcher's provider, replacing all existing
        // session rows. The write is skipped unless sessionId is non-empty and both lists are
        // non-null.
        ContentResolver resolver = context.getContentResolver();

        if (!TextUtils.isEmpty(sessionId) && phoneNumbers != null && whiteApps != null) {
            Uri uri = Uri.parse("content://com.yjyx.launcher.settings/session");
            // Deleting first keeps at most one session row, since insert alone would add another
            // row.
            resolver.delete(uri, null, null);
            ContentValues values = new ContentValues();
            values.put("session_id", sessionId);
            resolver.insert(uri, values);
        }
    }

    public static void loadFormulaHtml(WebView webView, String code) {
        loadFormulaHtml(webView, code, false);
    }

    /**
     * Renders a formula fragment in a WebView. The asset base URL makes the relative ../mathjax
     * script resolve inside the app's assets.
     */
    public static void loadFormulaHtml(WebView webView, String code, boolean isLaTex) {
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE HTML>")
                .append("<html>")
                .append("<head>")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\" />");
        // The MathJax script is only added for LaTeX content; plain fragments load no script.
        if (isLaTex) {
            html.append("<script type=\"text/javascript\" async src=\"../mathjax/MathJax.js?config=MML_CHTML\"></script>")
                    .append("</head>");
        }

        html.append("<body>")
                .append(HomeworkUtils.tryDecode(code, 0));

        html.append("</body>").append("</html>");
        // JavaScript must be on for the MathJax script to run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadDataWithBaseURL("file:///android_asset/formula/", html.toString(), "text/html", "utf-8", null);
    }

    /**
     * Shows the popup just below the anchor with an extra x, y offset. On API 24 and above it
     * computes the screen position itself instead of using showAsDropDown.
     */
    public static void showPopupAtLocation(PopupWindow popup, View anchor, int x, int y) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int[] anchorLoc = new int[2];
            anchor.getLocationOnScreen(anchorLoc);

            // Y is the anchor's bottom edge on screen plus the offset. Example: anchor top 200,
            // height 50, y 10 places the popup at 260.
            int heightDefault = anchorLoc[1] + anchor.getHeight() + y;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                WindowManager windowManager = (WindowManager) popup.getContentView().getContext().getSystemService(Context.WINDOW_SERVICE);
                int deviceHeight = windowManager.getDefaultDisplay().getHeight();

                // On API 25 and above the popup height is limited to the space left below that
                // point. Example with a 1920 px display and the numbers above: 1920 - 200 - 50 -
                // 10 = 1660.
                int realHeight = deviceHeight - anchorLoc[1] - anchor.getHeight() - y;
                popup.setHeight(realHeight);
            }

            popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, heightDefault);
        } else {
            popup.showAsDropDown(anchor, x, y);
        }
    }

    /**
     * 设置公式或者特殊符号
     *
     * @param tvFormula 显示公式的控件
     * @param decode    公式内容
     */
    public static void setFormulaText(TextView tvFormula, String decode) {
        // Parses the decoded HTML into styled text. Images are fetched through Fresco; any not yet
        // in the pipeline are requested, and the text is rebuilt once they arrive.
        if (TextUtils.isEmpty(decode)) return;
        // The ImageGetter runs synchronously while the HTML is parsed, so it can only use an image
        // that is already decoded. Otherwise it returns null and subscribes for later.
        CharSequence cs = HtmlUtils.fromHtml(HomeworkUtils.tryDecode(decode, 0), new HtmlUtils.ImageGetter() {
            @Override
            public Drawable getDrawable(String source, String width, String height) {
                // Requests the image scaled to the screen's shorter side by the screen height,
                // both through URL parameters and through Fresco's ResizeOptions.
                int w = AppUtils.getScreenMinSide();
                Uri data = Uri.parse(String.format("%s?imageView2/0/w/%s/h/%s", source, w, AppState.screenHeight));

                ResizeOptions resize = new ResizeOptions(w, AppState.screenHeight);
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(data)                // 图片地址
                        .setResizeOptions(resize)                     // 调整尺寸
                        .build();              // 构建
                DataSource<CloseableReference<CloseableImage>> dataSource =
                        Fresco.getImagePipeline().fetchDecodedImage(request, YjyxApplication.appContext);
                CloseableReference<CloseableImage> imageReference = dataSource.getResult();
                Drawable drawable = null;
                // A result is available only when the pipeline already holds a decoded bitmap for
                // this request.
                if (imageReference != null && imageReference.get() instanceof CloseableBitmap) {
                    try {
                        CloseableBitmap imageCloseable = (CloseableBitmap) imageReference.get();
                        Bitmap bitmap = imageCloseable.getUnderlyingBitmap();
                        // The bitmap is copied because the reference and data source are closed in
                        // finally, and that may release the pipeline's bitmap while the TextView
                        // still draws it.
                        drawable = new BitmapDrawable(bitmap.copy(bitmap.getConfig(), true));
                        int scale = (int) YjyxApplication.appResources.getDisplayMetrics().density;
                        // Width and height attributes are divided by the integer density, then
                        // scaled back up below. Without attributes the drawable's intrinsic size
                        // is used.
                        int newWidth = TextUtils.isEmpty(width) ? drawable.getIntrinsicWidth() : Integer.valueOf(width) / scale;
                        int newHeight = TextUtils.isEmpty(height) ? drawable.getIntrinsicHeight() : Integer.valueOf(height) / scale;
                        // Size is doubled and, for densities above 2, grown by another half.
                        // Example: density 3, width "300" gives 100 * 3 * 2 = 600 plus 150 = 750.
                        float finalWidth = newWidth * scale * 2.0f;
                        float finalHeight = newHeight * scale * 2.0f;
                        if (scale > 2) {
                            finalWidth += newWidth * scale / 2.0f;
                            finalHeight += newHeight * scale / 2.0f;
                        }
                        // Images reaching 90% of the short side are shrunk to 80% of it, keeping
                        // aspect. Example: short side 720, width 750 >= 648, so width becomes 576
                        // and height is scaled by 576 / 750.
                        if (finalWidth >= (int) (w * 0.9f)) {
                            float ratio = w * 0.8f / finalWidth;
                            finalWidth = w * 0.8f;
                            finalHeight = ratio * finalHeight;
                        }
                        drawable.setBounds(0, 0, (int) finalWidth, (int) finalHeight);
                    } catch (Exception e) {
                        logException(e);
                        // If sizing fails after the drawable was built, it falls back to intrinsic
                        // bounds so the image still shows.
                        if (drawable != null) {
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        }
                        return drawable;
                    } finally {
                        imageReference.close();
                        dataSource.close();
                    }
                } else {
                    // With no decoded image yet, the fetch continues in the background and the
                    // caller gets a null drawable for now.
                    dataSource.subscribe(new BaseBitmapDataSubscriber() {
                        @Override
                        protected void onNewResultImpl(Bitmap source) {
                            // 回调会持有该 TextView 的强引用，图片下载完成后重新设置文本
                            AppUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Rebuilding the whole text on the main thread re-runs the
                                    // getter, which can now find the decoded image in the
                                    // pipeline.
                                    setFormulaText(tvFormula, decode);
                                }
                            });
                        }

                        @Override
                        protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

                        }
                    }, CallerThreadExecutor.getInstance());
                }
                return drawable;
            }
        }, new HtmlTagHandler(YjyxApplication.appContext));
        tvFormula.setText(cs);
    }

    public static void logException(Exception e) {

    }

    public static void runOnMainThread(Runnable r) {
        // Creates a new main-looper Handler per call; the runnable runs later even when already on
        // the main thread.
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void runOnMainThreadDelayed(Runnable r, long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delay);
    }

    /**
     * 以异常的方式报异常，实际上并没有发生异常
     *
     * @param message 想要报的信息
     */
    public static void reportError(String message) {
        // Wraps the message in a RuntimeException only to pass it through logException; nothing is
        // thrown.
        logException(new RuntimeException(message));
    }

    public static void checkBounds(Collection c, int index) {
        // A bad index is reported instead of thrown, so the caller continues and must still guard
        // its own access.
        if (index < 0 || index >= c.size()) reportError("out of bounds exception");
    }

    public static boolean isUnknownGradeAndClass(Context context) {
        StudentLoginResponse stu = AppState.getLoginResponse();
        // Both the grade and the class name must equal the localized placeholder strings for the
        // student to count as unassigned.
        return context.getString(R.string.no_know_grade).equals(stu.gradename)
                && context.getString(R.string.no_know_class_name).equals(stu.classname);
    }

    /**
     * Returns true when the response code forced a logout, so callers can stop processing the
     * response.
     */
    public static boolean handleResponseCode(Context context, BaseResponse baseResponse) {
        return handleRetCode(context, baseResponse.retcode);
    }

    public static boolean handleStatusCode(Context context, StatusCode statusCode) {
        return handleRetCode(context, statusCode.retcode);
    }

    public static boolean isEmpty(Collection collection) {
        return collection == null || collection.size() == 0;
    }

    public static boolean isEmptyMap(Map map) {
        return map == null || map.size() == 0;
    }

    public static String[] getStringArray(@ArrayRes int arrayResId) {
        return YjyxApplication.appContext.getResources().getStringArray(arrayResId);
    }

    public static double roundToThreeDecimals(double num) {
        // Locale.US keeps the decimal separator a dot so Double.valueOf can parse the formatted
        // text. Example: 1.23456 becomes "1.235" and then 1.235.
        return Double.valueOf(String.format(Locale.US, "%.3f", num));
    }

    public static int getScreenMinSide() {
        // The shorter of the screen dimensions cached in AppState; getScreenMaxSide returns the
        // longer one.
        return (AppState.screenHeight >= AppState.screenWidth) ? AppState.screenWidth : AppState.screenHeight;
    }

    /**
     * 将图片列表转换为 Map 集合
     */
    public static ArrayList<Map<String, Object>> buildPicVoiceMaps(List<PicAndVoiceItem> items) {
        // Same shape as buildPicVoiceJson but as maps and lists, for callers that need plain
        // collections instead of JSON.
        ArrayList<Map<String, Object>> pkg = new ArrayList<>();
        if (items == null || items.size() == 0) return pkg;
        for (PicAndVoiceItem item : items) {
            if (TextUtils.isEmpty(item.img)) continue;
            Map<String, Object> itemJson = new HashMap<>();
            itemJson.put("img", item.img);
            itemJson.put("origin_img", item.img);
            itemJson.put("teachervoice", new ArrayList());
            pkg.add(itemJson);
        }
        return pkg;
    }

    /**
     * 退出登录
     */
    public static void logoutAndExit(Activity activity) {
        // The server logout is sent without waiting for its result; local state is cleared right
        // away whatever the request does.
        ApiProvider.getMeApi().stuLogout().subscribe(ResponseObserver.silent());
        AppState.setLoggedIn(false);
        AppState.setLoginResponse(null);
        FileUtils.deleteFiles(activity.getApplicationContext());
        PrefsUtils.putString(activity.getApplicationContext(), Constants.PrefKeys.passwordKey, "");
        PrefsUtils.putString(activity.getApplicationContext(), Constants.PrefKeys.sessionKey, "");
        // Push delivery is turned off so this device stops getting messages for the account that
        // just logged out.
        PushAgent.getInstance(activity.getApplicationContext()).disable(YjyxApplication.disableCallback);
        Intent exitIntent = new Intent();
        // Broadcasts EXITAPP so other screens listening for it can close, then opens
        // AccessActivity and finishes the current activity.
        exitIntent.setAction("EXITAPP");
        activity.sendBroadcast(exitIntent);
        activity.startActivity(new Intent(activity, AccessActivity.class));
        activity.finish();
    }

    public static void showClassNoticeFailed(Context context) {
        ToastUtils.showToast(context, context.getString(R.string.fetch_class_notice_failed));
    }

    public static void showToast(String message) {
        ToastUtils.showToast(YjyxApplication.appContext, message);
    }

    private static boolean isLoginExpiredCode(int retCode) {
        // Either return code sends the user through logout in handleRetCode.
        return retCode == 99 || retCode == 302;
    }

    public static boolean handleRetCode(Context context, int retCode) {
        // On a login-expiry code the local session is cleared and LogoutActivity is opened; any
        // other code is left to the caller.
        if (isLoginExpiredCode(retCode)) {
            logout(context);
            return true;
        } else {
            return false;
        }
    }

    public static int getScreenMaxSide() {
        return (AppState.screenHeight <= AppState.screenWidth) ? AppState.screenWidth : AppState.screenHeight;
    }

    /**
     * 百分比计算
     */
    public static String formatPercent(String rate) {
        // Whole values lose the decimal part and others keep one decimal. Example: "50.0" gives
        // "50%", "33.33" gives "33.3%", and unparsable text gives "0%".
        String ret;
        try {
            Double percentVal = Double.valueOf(rate);
            if (percentVal.equals(Double.valueOf(percentVal.intValue()))) {
                ret = String.format("%d%%", percentVal.intValue());
            } else {
                ret = String.format("%.1f%%", percentVal);
            }
        } catch (NumberFormatException e) {
            AppUtils.reportError(e.getMessage());
            ret = "0%";
        }
        return ret;
    }

    /**
     * 是否安装了 com.yjyx.launcher 桌面
     *
     * @param context 上下文
     * @return {@code true}桌面应用中包含 com.yjyx.launcher， {@code false}不包含
     */
    public static boolean isHomeLauncherActive(Context context) {
        // Lists every activity that can act as a home screen and returns true if any belongs to
        // the named launcher package.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(intent, 0);
        if (resolveInfoList == null) return false;
        for (int i = 0; i < resolveInfoList.size(); i++) {
            if ("com.yjyx.launcher".equals(resolveInfoList.get(i).activityInfo.packageName)) return true;
        }
        return false;
    }

    /**
     * 四舍五入取整后格式化百分比
     */
    public static String formatRoundedPercent(String percentStr) {
        String ret;
        try {
            double percent = Double.valueOf(percentStr);
            // Math.round rounds halves up. Example: "66.5" gives "67%" and "-0.4" gives "0%";
            // unparsable text also gives "0%".
            ret = String.format("%d%%", Math.round(percent));
        } catch (NumberFormatException e) {
            AppUtils.reportError(e.getMessage());
            ret = "0%";
        }
        return ret;
    }

    /**
     * 麦克风功能是否可用
     */
    public static boolean isMicrophoneAvailable(Context context) {
        // Probes the microphone by actually starting a 44.1 kHz stereo 16-bit recording; the
        // recorder is released on every return path.
        int sampleRateInHz = 44100;
        int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

        int minBufferSize = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRateInHz, channelConfig, audioFormat, minBufferSize);
        try {
            // A failed start is only logged; the state check below decides the result.
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // On API 19 and older devices from this one manufacturer the recording state alone is not
        // relied on. A read must fill the whole minimum buffer, or the microphone counts as
        // unavailable.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT && TextUtils.equals(Build.MANUFACTURER.toUpperCase(), "HUAWEI")) {
            byte[] bytes = new byte[minBufferSize];
            int code = 0;
            try {
                code = audioRecord.read(bytes, 0, minBufferSize);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            if (minBufferSize != code) {
                audioRecord.release();
                return false;
            }
        }
        int recordingState = audioRecord.getRecordingState();
        // Anything but the recording state means another app holds the microphone or start failed;
        // the probe recording is stopped before release when it succeeded.
        if (recordingState != AudioRecord.RECORDSTATE_RECORDING) {
            audioRecord.release();
            return false;
        } else {
            audioRecord.stop();
            audioRecord.release();
            return true;
        }
    }

    /**
     * 带毫秒的时间字符串转换
     *
     * @param text 需要转换的时间
     * @return 事件时间
     */
    @NonNull
    public static DateTime parseDateTimeWithMillis(String text) {
        // find() rather than matches() lets the timestamp sit inside longer text, such as one with
        // a zone suffix. Empty or non-matching input returns the default DateTime unchanged.
        DateTime dateTimeResult = new DateTime();
        if (TextUtils.isEmpty(text)) return dateTimeResult;
        Pattern p;
        Matcher m;
        String regex = "(\\d{4})-(\\d{2})-(\\d{2})T(\\d{2}):(\\d{2}):(\\d{2})\\.(\\d{3,})";
        p = Pattern.compile(regex);
        m = p.matcher(text);

        if (!m.find()) return dateTimeResult;

        dateTimeResult.year = Integer.valueOf(m.group(1));
        dateTimeResult.month = Integer.valueOf(m.group(2));
        dateTimeResult.day = Integer.valueOf(m.group(3));

        dateTimeResult.hour = Integer.valueOf(m.group(4));
        dateTimeResult.minute = Integer.valueOf(m.group(5));
        dateTimeResult.second = Integer.valueOf(m.group(6));
        // The fraction group takes three or more digits, so a six-digit fraction is stored as that
        // whole six-digit number, not as milliseconds.
        dateTimeResult.miliSecond = Integer.valueOf(m.group(7));

        return dateTimeResult;
    }

    /**
     * 日期字符串转换
     *
     * @param text 需要转换的时间
     * @return 事件时间
     */
    @NonNull
    public static DateTime parseDate(String text) {
        // Only the first yyyy-MM-dd part is read; time fields keep their defaults.
        DateTime dateTimeResult = new DateTime();
        if (TextUtils.isEmpty(text)) return dateTimeResult;
        Pattern p;
        Matcher m;
        String regex = "(\\d{4})-(\\d{2})-(\\d{2})";
        p = Pattern.compile(regex);
        m = p.matcher(text);

        if (!m.find()) return dateTimeResult;

        dateTimeResult.year = Integer.valueOf(m.group(1));
        dateTimeResult.month = Integer.valueOf(m.group(2));
        dateTimeResult.day = Integer.valueOf(m.group(3));

        return dateTimeResult;
    }

    /**
     * Uploads the accumulated usage time once per stop and starts a new timing period when none is
     * running. Works with stopUseTimer, which adds elapsed time to USE_TIME and re-arms the upload
     * flag.
     */
    public static void reportUsageTime(Context context) {
        long startUseTime = PrefsUtils.getLong(context, "START_TIME", 0);
        // A stored value of 0 (never set) or -1 (set by stopUseTimer) means no period is running,
        // so a new one starts now.
        if (startUseTime <= 0) {
            startUseTime = System.currentTimeMillis();
            PrefsUtils.putLong(context, "START_TIME", startUseTime);
        }

        boolean needTimeUpdate = PrefsUtils.getBoolean(context, "IS_NEED_USER_TIME_UPDATE", true);
        if (!needTimeUpdate) return;

        long useTime = PrefsUtils.getLong(context, "USE_TIME", 0);
        if (useTime <= 0) return;

        // The flag is cleared before the request so repeated calls cannot upload the same time
        // twice. If the upload fails, USE_TIME stays and is sent with the next stop.
        PrefsUtils.putBoolean(context, "IS_NEED_USER_TIME_UPDATE", false);
        // Milliseconds are truncated to whole seconds. Example: 95500 ms is reported as 95.
        int timeInSeconds = (int) (useTime / 1000);
        ResponseObserver.SuccessCallback<BaseResponse> callback = response -> {
            if (response.retcode == 0) {
                // USE_TIME is cleared only on retcode 0, so a rejected upload keeps its time for
                // the next attempt.
                PrefsUtils.putLong(context, "USE_TIME", 0);
            }
        };
        ResponseObserver<BaseResponse> observer = new ResponseObserver.Builder<BaseResponse>()
                .setSuccessCallback(callback)
                .build();
        ApiProvider.getMeApi().addOperateRecord(new AddOperateRecordInput(timeInSeconds).toMap()).subscribe(observer);
    }

    /**
     * 停止计时器
     */
    public static void stopUseTimer(Context context) {
        // Adds the elapsed time of the running period to USE_TIME and marks it for upload. With no
        // running period, nothing changes.
        long currentTime = System.currentTimeMillis();
        long startTime = PrefsUtils.getLong(context, "START_TIME", 0);
        if (startTime > 0) {
            PrefsUtils.putLong(context, "USE_TIME", (currentTime - startTime + PrefsUtils.getLong(context, "USE_TIME", 0)));
            // -1 marks the period as stopped, so a second stop does not count the same span again
            // and reportUsageTime starts a fresh one.
            PrefsUtils.putLong(context, "START_TIME", -1);
            PrefsUtils.putBoolean(context, "IS_NEED_USER_TIME_UPDATE", true);
        }
    }

    public static File getExternalCacheDir(Context context) {
        return context.getExternalCacheDir();
    }

    /**
     * 时间转化成yyyy-MM-dd
     *
     * @param strTime 获取到的时间
     * @return 需要的时间
     */
    public static String toDateString(String strTime) {
        // Chooses the pattern with or without milliseconds by whether the text contains a dot.
        // Empty input gives null; unparsable text gives "". Parsing and formatting use the same
        // default time zone, so the date fields are not shifted.
        SimpleDateFormat d1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        SimpleDateFormat d2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat d3 = new SimpleDateFormat("yyyy-MM-dd");

        String fTime = null;
        if (TextUtils.isEmpty(strTime)) return fTime;
        if (strTime.contains(".")) {
            fTime = "";
            try {
                fTime = d3.format(d1.parse(strTime));
            } catch (ParseException e) {
            }
        } else {
            fTime = "";
            try {
                fTime = d3.format(d2.parse(strTime));
            } catch (ParseException e) {
            }
        }

        return fTime;
    }

    /**
     * 时间转换成MM-dd HH:mm
     *
     * @param strTime 获取到的时间
     * @return 需要的时间
     */
    public static String toShortDateTime(String strTime) {
        // Same parsing rules as toDateString, but outputs month-day and hour:minute.
        SimpleDateFormat d1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        SimpleDateFormat d2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat d3 = new SimpleDateFormat("MM-dd HH:mm");

        String fTime = null;
        if (TextUtils.isEmpty(strTime)) return fTime;
        if (strTime.contains(".")) {
            fTime = "";
            try {
                fTime = d3.format(d1.parse(strTime));
            } catch (ParseException e) {
            }
        } else {
            fTime = "";
            try {
                fTime = d3.format(d2.parse(strTime));
            } catch (ParseException e) {
            }
        }

        return fTime;
    }

    /**
     * 退出登录
     *
     * @param context c
     */
    private static void logout(Context context) {
        // Clears the same local login state as logoutAndExit but makes no server call and opens
        // LogoutActivity instead.
        AppState.setLoggedIn(false);
        AppState.setLoginResponse(null);
        FileUtils.deleteFiles(context, new String[0]);
        PrefsUtils.putString(context, Constants.PrefKeys.passwordKey, "");
        PrefsUtils.putString(context, Constants.PrefKeys.sessionKey, "");
        PushAgent.getInstance(context).disable(YjyxApplication.disableCallback);

        Intent intent = new Intent(context, LogoutActivity.class);
        // The context may not be an activity, and starting an activity from a non-activity context
        // needs FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @NonNull
    public static String maskPhoneNumber(String phone) {
        String result = "";
        // Only 11-character input is masked; anything else, or empty input, gives "".
        if (TextUtils.isEmpty(phone) || phone.length() != 11) return result;
        StringBuilder sb = new StringBuilder(phone);
        // Characters at indexes 3 through 6 are replaced. Example: "abcdefghijk" becomes
        // "abc****hijk".
        for (int i = 3; i < 7; i++) sb.setCharAt(i, '*');
        return sb.toString();
    }
}
