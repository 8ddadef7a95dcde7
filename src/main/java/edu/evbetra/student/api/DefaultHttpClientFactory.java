/*
 * Default factory: builds the client from the shared base builder with nothing added.
 */
package edu.evbetra.student.api;

import android.content.Context;

import okhttp3.OkHttpClient;

class DefaultHttpClientFactory extends HttpClientFactory {
    @Override
    public OkHttpClient createClient(Context appContext) {
        return newClientBuilder(appContext).build();
    }
}
