/*
 * onSubscribe and onComplete are empty, so the Disposable is not kept and completion does nothing.
 */
package edu.evbetra.student.utils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 接口请求的订阅者：响应交给onNext，失败交给onError，由使用者实现这两个方法。
 */
public abstract class ResponseSubscriber<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onComplete() {
    }
}
