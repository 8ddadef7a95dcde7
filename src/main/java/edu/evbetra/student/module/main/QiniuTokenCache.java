/*
 * Caches one Qiniu upload token for 24 hours, handing out the same QiNiuToken object each time and
 * refreshing it through the API once it is older than that. getToken returns the cached object
 * while it is fresh and otherwise returns the fetch observable. fetchToken copies the new uptoken
 * into the cached object and stamps the time only when the server returns retcode 0.
 */
package edu.evbetra.student.module.main;

import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.me.api.input.StuGetQiniuTokenInput;
import edu.evbetra.student.module.me.api.response.QiNiuToken;
import edu.evbetra.student.utils.LogUtils;

import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class QiniuTokenCache {
    public final QiNiuToken token;
    private static final QiniuTokenCache INSTANCE = new QiniuTokenCache();

    /**
     * Stays 0 until the first successful fetch, so the first getToken call fetches.
     */
    private long lastFetchTime;

    private QiniuTokenCache() {
        this.token = new QiNiuToken();
    }

    public static QiniuTokenCache getInstance() {
        return INSTANCE;
    }

    private boolean isTokenValid() {
        return System.currentTimeMillis() - lastFetchTime < TimeUnit.HOURS.toMillis(24L);
    }

    public io.reactivex.Observable<QiNiuToken> getToken() {
        if (!"".equals(this.token) && isTokenValid()) {
            return io.reactivex.Observable.just(this.token);
        }
        return fetchToken();
    }

    public io.reactivex.Observable<QiNiuToken> fetchToken() {
        StuGetQiniuTokenInput tokenInput = new StuGetQiniuTokenInput();
        tokenInput.resource_type = "img";
        // The observable emits the server's QiNiuToken, not the cached object; the cache is
        // updated as a side effect only when the observable is subscribed.
        return ApiProvider.getMeApi()
                .stuGetQiniuToken(tokenInput.toMap())
                .doOnNext(new Consumer<QiNiuToken>() {
                    @Override
                    public void accept(QiNiuToken qiNiuToken) throws Exception {
                        try {
                            if (qiNiuToken.retcode == 0) {
                                QiniuTokenCache.this.token.uptoken = qiNiuToken.uptoken;
                                QiniuTokenCache.this.lastFetchTime = System.currentTimeMillis();
                            }
                        } catch (Exception exc) {
                            LogUtils.logException(exc);
                        }
                    }
                });
    }
}
