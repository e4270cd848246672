/*
 * Presenter contract: a pair of hooks that start and stop work.
 */
package com.alibaba.emas.xcomponent.fingerprint.base;

public interface BasePresenter {

    void subscribe();//像RxJS的Subscribe,此方法中放的是开始执行任务

    void unSubscribe();//解除Subscribe
}
