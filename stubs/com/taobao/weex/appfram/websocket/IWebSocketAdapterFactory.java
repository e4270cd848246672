/*
 * Stand-in for the Weex engine (not the real SDK): makes the web socket adapter of an instance.
 */
package com.taobao.weex.appfram.websocket;

public interface IWebSocketAdapterFactory {
    IWebSocketAdapter createWebSocketAdapter();
}
