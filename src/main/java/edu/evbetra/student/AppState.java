/*
 * Holds static state shared across the student app: screen metrics and working directories filled
 * by initDirs, the logged-in user's response cached in memory and mirrored to preferences as JSON,
 * a login flag, the push device token, and fixed label tables for answer options. initDirs must
 * run first, because it stores the context that the login-response and login-flag methods read.
 * The device-token methods take their own context instead.
 */
package edu.evbetra.student;

import android.content.Context;
import android.util.DisplayMetrics;

import com.google.gson.Gson;

import edu.evbetra.library.Constants;
import edu.evbetra.library.utils.PrefsUtils;
import edu.evbetra.student.module.main.entity.StudentLoginResponse;

import java.io.File;

public class AppState {

    public static String tempDir;
    public static String uploadDir;
    public static String deviceToken;

    public static int screenWidth, screenHeight;
    public static float screenDensity;

    private static Context appContext;

    /**
     * Read by the push message handler. While it is false and the app is in the foreground,
     * incoming notifications open a dialog activity instead of a system notification.
     */
    public static boolean inForeground = false;

    public static final String[] optionLetters = {
            "A","B","C","D","E","F","G","H","I","J","K","L",
    };

    /**
     * Index n holds the first n option letters separated by spaces; for example, index 3 is "A B
     * C". The 12 entries cover 0 through 11.
     */
    public static final String[] optionLetterCombos = {
        "",
        "A",
        "A B",
        "A B C",
        "A B C D",
        "A B C D E",
        "A B C D E F",
        "A B C D E F G",
        "A B C D E F G H",
        "A B C D E F G H I",
        "A B C D E F G H I J",
        "A B C D E F G H I J K",
    };

    /**
     * Index n holds the circled form of n, from 0 up to 20.
     */
    public static final String[] circledNumbers = {
        " ⓪ ",
        "①",
        "②",
        "③",
        "④",
        "⑤",
        "⑥",
        " ⑦ ",
        " ⑧ ",
        " ⑨ ",
        " ⑩ ",
        " ⑪ ",
        " ⑫ ",
        " ⑬ ",
        " ⑭ ",
        " ⑮ ",
        " ⑯ ",
        " ⑰ ",
        " ⑱ ",
        " ⑲ ",
        " ⑳ ",
    };

    private static StudentLoginResponse loginResponse = null;

    public static StudentLoginResponse getLoginResponse() {
        // Preferences are read only while the cached value is null, so a null result is retried on
        // the next call.
        if (loginResponse == null) {
            String loginResponseStr = PrefsUtils.getString(appContext, PrefsUtils.KEY_LOGIN_RESPONSE);
            loginResponse = new Gson().fromJson(loginResponseStr, StudentLoginResponse.class);
        }
        return loginResponse;
    }

    public static void setLoginResponse(StudentLoginResponse loginResponse) {
        // The memory cache and the stored copy are updated together. Clearing stores an empty
        // string rather than removing the key.
        AppState.loginResponse = loginResponse;

        if (loginResponse == null) {
            PrefsUtils.putString(appContext, PrefsUtils.KEY_LOGIN_RESPONSE, "");
        }
        else {
            // Stored as JSON so that getLoginResponse can rebuild the object in a later process.
            String loginResponseStr = new Gson().toJson(loginResponse);
            PrefsUtils.putString(appContext, PrefsUtils.KEY_LOGIN_RESPONSE, loginResponseStr);
        }
    }

    public static void setLoggedIn(boolean isLogin) {
        // Kept under its own key, separate from the stored login response. The push handlers check
        // this flag before acting.
        PrefsUtils.putBoolean(appContext, "is_login", isLogin);
    }

    public static boolean isLoggedIn() {
        return PrefsUtils.getBoolean(appContext, "is_login", false);
    }

    public static void initDirs(Context context) {
        // Metrics are read once here and not refreshed afterwards.
        appContext = context; ///保存 appContext,以便在 AppState 中访问
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        screenDensity = metrics.density;

        // Builds files/temp/ and files/temp/upload/ under the app's internal storage. mkdirs also
        // creates any missing parents, and existing directories are left as they are.
        tempDir = context.getFilesDir().getAbsolutePath() + "/temp/";
        File tempFile = new File(tempDir);
        if (!tempFile.exists()) {
            tempFile.mkdirs();
        }

        uploadDir = tempDir + "upload/";
        File uploadFile = new File(uploadDir);
        if (!uploadFile.exists()) {
            uploadFile.mkdirs();
        }
    }

    public static String getDeviceToken(Context context) {
        // Returns the fixed marker string when no token has been saved yet.
        return PrefsUtils.getString(context, Constants.PrefKeys.deviceTokenKey, "DEVICE_TOKEN_IS_NULL");
    }

    public static void saveDeviceToken(Context context,String token) {
        PrefsUtils.putString(context, Constants.PrefKeys.deviceTokenKey, token);
    }
}
