/*
 * Lazily builds one Retrofit for the whole process. It is bound to ApiConfig.baseUrl, converts
 * bodies with Gson and uses the OkHttp client from HttpClientFactory.
 */
package edu.evbetra.student.api;

import android.content.Context;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    private final Retrofit retrofit;

    private static volatile RetrofitClient instance;

    private RetrofitClient(Context appContext) {

        // baseUrl is read here only once, so later changes to ApiConfig do not reach this
        // instance.
        retrofit = new Retrofit.Builder()
                .baseUrl(ApiConfig.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addCallAdapterFactory(ObservableCallAdapterFactory.create())
                .client(HttpClientFactory.getInstance().createClient(appContext))
                .build();
    }

    private Retrofit getRetrofit() {
        return this.retrofit;
    }

    public static Retrofit getRetrofitInstance(Context appContext) {
        // Double-checked locking on a volatile field: only the first caller's context builds the
        // client, and later contexts are ignored.
        if (instance == null) {
            synchronized (RetrofitClient.class) {
                if (instance == null) {
                    instance = new RetrofitClient(appContext.getApplicationContext());
                }
            }
        }
        return instance.getRetrofit();
    }
}
