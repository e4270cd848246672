/*
 * Stand-in for the Weex engine (not the real SDK): the image component; "resize" sets the scale
 * type, "src" goes to the engine's image adapter with the host view, every property is kept among
 * its attributes.
 */
package com.taobao.weex.ui.component;

import android.content.Context;
import android.widget.ImageView;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;
import com.taobao.weex.utils.WXUtils;
import com.taobao.weex.ui.action.BasicComponentData;

public class WXImage extends WXComponent<ImageView> {
    public WXImage(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected ImageView initComponentHostView(Context context) {
        return new ImageView(context);
    }

    @Override
    protected boolean setProperty(String key, Object param) {
        if ("resize".equals(key) && getHostView() != null) {
            getHostView().setScaleType("contain".equals(param) ? ImageView.ScaleType.FIT_CENTER
                    : "cover".equals(param) ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_XY);
        }
        if ("src".equals(key) && getHostView() != null) {
            IWXImgLoaderAdapter adapter = WXSDKEngine.getIWXImgLoaderAdapter();
            if (adapter != null) {
                adapter.setImage(WXUtils.getString(param, null), getHostView(), WXImageQuality.AUTO,
                        new WXImageStrategy());
            }
        }
        super.setProperty(key, param);
        return true;
    }
}
