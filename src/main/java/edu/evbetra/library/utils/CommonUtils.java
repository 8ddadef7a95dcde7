/*
 * Static helpers for Android apps: unit conversion, image loading and JPEG recompression sampled
 * against screen size, text reading, length limits and emoji filtering for EditText, and queries
 * on tasks, network state, version name and a device identifier. The helpers keep no state. Both
 * image methods decode twice, first bounds only and then pixels with a sample size derived from
 * the bounds. getMacAddress tries three sources in turn. Several methods catch failures and return
 * fallback values such as 0, null or an empty string, while readAll and readFileText pass
 * exceptions to the caller.
 */
package edu.evbetra.library.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.widget.EditText;


import edu.evbetra.library.R;

import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 10dip at density 2.625 gives
     * 26.25 + 0.5 = 26.75, so 26.
     */
    public static int dipToPx(Context context, float dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees. Only the three plain rotations are
     * recognised, so normal, missing, mirrored or unreadable files all yield 0, and exceptions are
     * printed instead of thrown.
     */
    public static int getExifRotation(String imgPath) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(imgPath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return degree;
    }

    /**
     * Decodes a file sampled down toward screen size and rotates landscape images 90 degrees when
     * the screen is portrait; the EXIF tag is not consulted here. Returns null when the file
     * cannot be decoded.
     */
    public static Bitmap decodeScaledBitmap(Context context, String imgPath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight without allocating pixels; the flag is
        // then cleared so the same options perform the real decode later.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, opts);
        opts.inJustDecodeBounds = false;

        int bitmapWidth = opts.outWidth;
        int bitmapHeight = opts.outHeight;
        int degree = 0;

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int maxWidth = dm.widthPixels;
        int maxHeight = dm.heightPixels;
        // A landscape image on a portrait screen is turned upright, so it is compared against
        // swapped limits: a 4000x3000 image on a 1080x1920 screen is checked against 1920 wide by
        // 1080 high.
        if (bitmapWidth > bitmapHeight && maxWidth < maxHeight) {
            degree = 90;
            maxWidth = dm.heightPixels;
            maxHeight = dm.widthPixels;
        }

        // The ratio is truncated, so in the example 4000 / 1920 = 2.08 gives inSampleSize 2.
        // Square images match neither branch and keep 1.
        int scale = 1;
        // 缩放
        if (bitmapWidth > bitmapHeight && bitmapWidth > maxWidth) {
            scale = (int) (opts.outWidth / (float) maxWidth);
        } else if (bitmapWidth < bitmapHeight && bitmapHeight > maxHeight) {
            scale = (int) (opts.outHeight / (float) maxHeight);
        }
        if (scale <= 0) {
            scale = 1;
        }
        opts.inSampleSize = scale;
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath, opts);

        if (bitmap == null) {
            return null;
        }

        // rotate
        Matrix matrix = new Matrix();
        matrix.setRotate(degree);
        // Applies the rotation chosen above, with filtering on so the rotated pixels are smoothed.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);

        return bitmap;
    }

    /**
     * Writes a down-sampled, EXIF-rotated JPEG copy of imgPath to savedPath and returns savedPath,
     * or an empty string if decoding or writing fails. Unlike decodeScaledBitmap, the limits are
     * never swapped, so a landscape image is measured against the screen width: 3000 wide on a
     * 1080-wide screen gives (int)(3000 / 1080) = 2.
     */
    public static String compressImageFile(Context context, String imgPath, String savedPath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, opts);
        opts.inJustDecodeBounds = false;

        int bitmapWidth = opts.outWidth;
        int bitmapHeight = opts.outHeight;

        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        int maxWidth = dm.widthPixels;
        int maxHeight = dm.heightPixels;

        int degree = getExifRotation(imgPath);
        int scale = 1;
        // 缩放
        if (bitmapWidth > bitmapHeight && bitmapWidth > maxWidth) {
            scale = (int) (opts.outWidth / (float) maxWidth);
        } else if (bitmapWidth < bitmapHeight && bitmapHeight > maxHeight) {
            scale = (int) (opts.outHeight / (float) maxHeight);
        }
        if (scale <= 0) {
            scale = 1;
        }
        opts.inSampleSize = scale;
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath, opts);

        if (bitmap == null) {
            return "";
        }

        // rotate
        Matrix matrix = new Matrix();
        // Bakes the EXIF rotation into the pixels, because the JPEG written below is produced from
        // the pixels alone.
        matrix.postRotate(degree);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(savedPath);
            // Quality 30 of 100 trades visible detail for a small file.
            rotated.compress(Bitmap.CompressFormat.JPEG, 30, fos);
            fos.flush();
            fos.close();
            bitmap.recycle();
            rotated.recycle();
        } catch (Exception e) {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
            if (bitmap != null) {
                bitmap.recycle();
            }
            if (rotated != null) {
                rotated.recycle();
            }
            savedPath = "";
        }

        return savedPath;
    }

    /**
     * Reads in 4096-char chunks until read reports end of stream (-1) and returns everything read.
     * The reader is left open, so the caller closes it.
     */
    public static String readAll(Reader fr) throws Exception {
        StringBuilder sb = new StringBuilder();
        char[] buffer = new char[1024 * 4];
        int len = fr.read(buffer);
        while (len >= 0) {
            sb.append(buffer, 0, len);
            len = fr.read(buffer);
        }
        return sb.toString();
    }

    /**
     * Attaches a watcher that truncates the text after any edit that exceeds maxLength;
     * truncateText explains how the re-entrant change ends.
     */
    public static void limitInputLength(final EditText editText, final int maxLength) {
        editText.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // do nothing
            }

            public void afterTextChanged(Editable s) {
                truncateText(editText, s, maxLength);
            }
        });
    }

    /**
     * Asks for only the single most recent task and compares the package of its top activity with
     * this app's package.
     */
    public static boolean isAppForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The first in the list of RunningTasks is always the foreground task.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            String topPackageName = tasks.get(0).topActivity.getPackageName();
            if (!TextUtils.isEmpty(topPackageName) && topPackageName.equals(context.getPackageName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Looks at up to 10 running tasks and matches only each task's base activity by fully
     * qualified class name, so an activity opened on top of another inside a task is not detected.
     */
    public static boolean isActivityRunning(Context context, Class activityClass) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(10);

        if (tasks != null && tasks.size() >= 1) {
            for (ActivityManager.RunningTaskInfo task : tasks) {
                if(task.baseActivity.getClassName().equals(activityClass.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads the whole file as text through FileReader, which uses the platform default charset,
     * and closes it after reading.
     */
    public static String readFileText(String path) throws Exception {
        FileReader file = new FileReader(path);
        String content = readAll(file);
        file.close();
        return content;
    }

    /**
     * The setText below fires the watcher again, but the new text is exactly maxLength long, so
     * the length check fails and the recursion stops after one round. Example: with maxLength 5,
     * pasting "abcdefg" shows the limit toast and leaves "abcde".
     */
    private static void truncateText(EditText editText, CharSequence text, int maxLength) {
        Context context = editText.getContext();
        if (text.length() > maxLength) {
            ToastUtils.showToast(context, context.getString(R.string.string_limit, maxLength));

            // invalid editing action
            editText.setText(text.subSequence(0, maxLength));

            // Places the cursor after the kept text, since the whole text was just replaced.
            editText.setSelection(editText.getText().length());
        }
    }

    /**
     * 判断网络连接是否可用
     */
    public static boolean isNetworkConnected(Context context) {
        // Becomes true as soon as any network of any type reports CONNECTED; a missing service or
        // a null list leaves it false.
        boolean result = false;
        ConnectivityManager connectivity = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] netArr = connectivity.getAllNetworkInfo();
            if (netArr != null) {
                for (int i = 0; i < netArr.length; i++) {
                    if (netArr[i].getState() == NetworkInfo.State.CONNECTED) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns versionName from this app's own package info, or an empty string if the lookup
     * throws.
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
        }
        return versionName;
    }

    @NonNull
    public static InputFilter getEmojiFilter(final Context context) {
        return new InputFilter() {
            Pattern emoji = Pattern.compile(
                    "[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]",
                    Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                Matcher emojiMatcher = emoji.matcher(source);
                if (emojiMatcher.find()) {
                    ToastUtils.showToast(context, R.string.forbid_input_emoji);
                    return "";
                }

                return null;
            }
        };
    }

    /**
     * Tries three sources in order. The first is the first line of the wlan0 address, read through
     * a cat process and trimmed but not upper-cased. The second is the eth0 address file,
     * upper-cased and cut to 17 characters. The third is the subscriber ID from TelephonyManager,
     * which is returned even if it is null.
     */
    public static String getMacAddress(final Context context) {

        String macAddress = "";
        Process process = null;
        LineNumberReader input = null;
        try {
            process = Runtime.getRuntime().exec(
                    "cat /sys/class/net/wlan0/address ");
            InputStreamReader ir = new InputStreamReader(process.getInputStream());
            input = new LineNumberReader(ir);

            // readLine returns null at the end of the output, which also ends the loop; otherwise
            // the first line is taken and the loop exits at once.
            for (; null != macAddress; ) {
                macAddress = input.readLine();
                if (macAddress != null) {
                    macAddress = macAddress.trim();
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception ignored) {
                }
            }
            // The child process is destroyed on every path, so it is not left running after the
            // read.
            if (process != null) {
                process.destroy();
            }
        }

        if (macAddress == null || "".equals(macAddress)) {
            try {
                // 17 characters is six two-digit hex groups joined by five colons, and cutting
                // there also drops the trailing newline. A shorter file throws here, is caught,
                // and falls through to the telephony source.
                return readFileText("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        if (TextUtils.isEmpty(macAddress)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            macAddress = tm.getSubscriberId();
        }
        return macAddress;
    }
}
