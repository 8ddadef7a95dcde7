/*
 * Builds the OkHttp client that RetrofitClient uses. It has 10-second connect, write and read
 * timeouts, a disk cache, an application interceptor that adds the session cookie and rewrites the
 * URL, and a network interceptor that looks at cache directives. getInstance returns one
 * DefaultHttpClientFactory, and subclasses start from newClientBuilder.
 */
package edu.evbetra.student.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import edu.evbetra.library.Constants;
import edu.evbetra.library.utils.PrefsUtils;
import edu.evbetra.student.AppState;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;

abstract class HttpClientFactory {

    private static HttpClientFactory instance = new DefaultHttpClientFactory();

    public static HttpClientFactory getInstance() {
        return instance;
    }

    public abstract OkHttpClient createClient(Context appContext);

    @NonNull
    protected OkHttpClient.Builder newClientBuilder(Context context) {
        // The limit is 10 * 1024 * 1024 = 10,485,760 bytes, stored in an http folder under the app
        // cache directory.
        final int maxCacheSize = 10 * 1024 * 1024;
        File cacheDir = new File(context.getCacheDir(), "http");
        Cache cache = new Cache(cacheDir, maxCacheSize);

        return new OkHttpClient().newBuilder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .writeTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .addInterceptor(chain -> {
                    String requestUrl = chain.request().url().toString();
                    // Read on every request, so a deviceToken set later takes effect. When it is
                    // empty the stored session from preferences is used, and with neither the
                    // header is just sessionid= with no value.
                    String sessionId = !TextUtils.isEmpty(AppState.deviceToken) ? AppState.deviceToken : PrefsUtils.getString(context, Constants.PrefKeys.sessionKey, "");
                    Request replacer = chain.request().newBuilder()
                            .addHeader("Cookie", "sessionid=" + sessionId)
                            .url(chain.request().url().toString().replace("\\u003d", "%3d"))
                            .url(requestUrl.replace("\\u003d", "%3d"))
                            .build();

                    return chain.proceed(replacer);

                })
                .addNetworkInterceptor(chain -> {
                    Request request = chain.request();
                    String cachedControl = request.cacheControl().toString();
                    // cacheControl() renders as an empty string when the request carries no cache
                    // directives.
                    if (TextUtils.isEmpty(cachedControl)) {
                        cachedControl = "public, max-age=60*10";
                    }
                    // the rebuilt request is discarded; the original request is passed on
                    request.newBuilder().header("Cache-Control", cachedControl).build();
                    return chain.proceed(request);
                })
                .cache(cache);
    }
}
