/*
 * Stand-in for the Weex engine (not the real SDK): the image adapter that the app gives the engine
 * at start; the image component hands it each src with its host view.
 */
package com.taobao.weex.adapter;

import android.widget.ImageView;

import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;

public interface IWXImgLoaderAdapter {
    void setImage(String url, ImageView view, WXImageQuality quality, WXImageStrategy strategy);
}
