/*
 * Exposes exitApp to Weex JS, which calls DemoApplication.appExit; its callback argument is never
 * invoked.
 */
package com.taobao.demo.weex.module;

import com.taobao.demo.DemoApplication;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class ExitModule extends WXModule {

    /**
     * 退出App
     * */
    @JSMethod
    public void exitApp(JSCallback cb){
        DemoApplication.appExit();
    }
}
