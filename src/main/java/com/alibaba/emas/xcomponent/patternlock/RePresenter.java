/*
 * Generic contract that binds a view of type T with attachView and releases it with detachView.
 */
package com.alibaba.emas.xcomponent.patternlock;

public interface RePresenter<T> {

    void attachView(T view);

    void detachView();

}
