/*
 * Holds one set of proxies, one for each of the four service interfaces, all made from the single
 * Retrofit that RetrofitClient keeps. init must run before any getter: until then instance is null
 * and every getter throws NullPointerException. Calling init again replaces the proxies but still
 * uses the first Retrofit, because RetrofitClient never rebuilds it.
 */
package edu.evbetra.student.api;

import android.content.Context;

import edu.evbetra.student.module.knowledge.api.KnowLedgeApi;
import edu.evbetra.student.module.me.api.MeApi;
import edu.evbetra.student.module.news.api.NewsApi;
import edu.evbetra.student.module.task.api.TaskApi;

public class ApiProvider {

    private static ApiProvider instance;

    private TaskApi taskApi;
    private MeApi meApi;
    private KnowLedgeApi knowLedgeApi;
    private NewsApi newsApi;

    private ApiProvider(Context appContext) {
        taskApi = RetrofitClient.getRetrofitInstance(appContext).create(TaskApi.class);
        meApi = RetrofitClient.getRetrofitInstance(appContext).create(MeApi.class);
        knowLedgeApi = RetrofitClient.getRetrofitInstance(appContext).create(KnowLedgeApi.class);
        newsApi = RetrofitClient.getRetrofitInstance(appContext).create(NewsApi.class);
    }

    public static void init(Context appContext) {
        // The application context is used so the singleton keeps no reference to an activity.
        instance = new ApiProvider(appContext.getApplicationContext());
    }

    public static TaskApi getTaskApi() {
        return instance.taskApi;
    }

    public static MeApi getMeApi() {
        return instance.meApi;
    }

    public static KnowLedgeApi getKnowLedgeApi() {
        return instance.knowLedgeApi;
    }

    public static NewsApi getNewsApi() {
        return instance.newsApi;
    }

}
