/*
 * Supplies the Weex engine with a WebSocket adapter: each call to the factory method returns a new
 * DefaultWebSocketAdapter instance.
 */
package com.alibaba.emas.xcomponent.weex.base.adapter;

import com.taobao.weex.appfram.websocket.IWebSocketAdapter;
import com.taobao.weex.appfram.websocket.IWebSocketAdapterFactory;

public class DefaultWebSocketAdapterFactory implements IWebSocketAdapterFactory {
    @Override
    public IWebSocketAdapter createWebSocketAdapter() {
        return new DefaultWebSocketAdapter();
    }
}
