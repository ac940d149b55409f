package com.xk.span.zutuan.common.base.rx.observer;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer that hands each value to {@link #onResult}; errors are only printed.
 */
public abstract class SimpleSubscriber<T> implements Observer<T> {

    protected abstract void onResult(T value);

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T value) {
        onResult(value);
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void onComplete() {
    }
}
