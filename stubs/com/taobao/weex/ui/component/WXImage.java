/*
 * Stand-in for the Weex engine (not the real SDK): the image component; "resize" sets the scale
 * type, every property is kept among its attributes. It loads no image.
 */
package com.taobao.weex.ui.component;

import android.content.Context;
import android.widget.ImageView;

import com.taobao.weex.WXSDKInstance;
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
        super.setProperty(key, param);
        return true;
    }
}
