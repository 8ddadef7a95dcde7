/*
 * Holds the server host, API base URL and image URL as mutable statics with built-in defaults,
 * which applyPreferences replaces with any non-empty values stored in preferences.
 */
package edu.evbetra.student.api;

import android.content.Context;
import android.text.TextUtils;

import edu.evbetra.library.utils.PrefsUtils;

public class ApiConfig {

    public static String imageUrl = "http://cdn-web-img.school-app.example/";
    public static String host = "www.school-app.example";
    public static String baseUrl = "https://" + host + "/api/";

    public static void applyPreferences(Context context) {
        String result = PrefsUtils.getString(context, PrefsUtils.serverKey);
        if (!TextUtils.isEmpty(result)) {
            host = result;
            // The base URL is rebuilt from the new host, but RetrofitClient reads it only once, so
            // this must run before its first use.
            baseUrl = "https://" + host + "/api/";
        }
        String image = PrefsUtils.getString(context, PrefsUtils.qiniuKey);
        if (!TextUtils.isEmpty(image)) {
            imageUrl = image;
        }
    }
}
