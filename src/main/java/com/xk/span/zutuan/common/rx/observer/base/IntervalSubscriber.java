package com.xk.span.zutuan.common.rx.observer.base;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer of timer and interval ticks: each value goes to {@link #onValue}; {@link #cancel}
 * stops the ticks.
 */
public abstract class IntervalSubscriber<T> implements Observer<T> {
  private Disposable disposable;

  protected abstract void onValue(T value);

  public void cancel() {
    if (disposable != null) {
      disposable.dispose();
    }
  }

  @Override
  public void onSubscribe(Disposable d) {
    disposable = d;
  }

  @Override
  public void onNext(T value) {
    onValue(value);
  }

  @Override
  public void onError(Throwable e) {
    e.printStackTrace();
  }

  @Override
  public void onComplete() {
  }
}
