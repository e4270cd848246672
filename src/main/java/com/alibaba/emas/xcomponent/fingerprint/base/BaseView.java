/*
 * Generic view contract; setPresenter hands the view its typed presenter.
 */
package com.alibaba.emas.xcomponent.fingerprint.base;

//MVP相关的基础类
public interface BaseView<T> {

    void setPresenter(T presenter);
}
