/*
 * A Weex image component whose host view is a FrescoImageView. It records any border-radius style
 * value as a tag on that view and then passes every property on to the base image handling.
 */
package com.melmeno.weex.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.melmeno.weex.EmasWeex;
import com.melmeno.weex.R;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXImage;
import com.taobao.weex.ui.component.WXVContainer;

public class FrescoImageComponent extends WXImage {

    public FrescoImageComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected ImageView initComponentHostView(Context context) {
        FrescoImageView imageView = new FrescoImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The hierarchy takes resources from the EmasWeex singleton's context, not the context
        // argument. The actual image and the failure and retry placeholders are all stretched with
        // FIT_XY to fill the view.
        imageView.setHierarchy(new GenericDraweeHierarchyBuilder(EmasWeex.getInstance().getContext().getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY)
                .setFailureImage(R.drawable.default_img_bg, ScalingUtils.ScaleType.FIT_XY)
                .setRetryImage(R.drawable.default_img_bg, ScalingUtils.ScaleType.FIT_XY).build());
        return imageView;
    }

    @Override
    protected boolean setProperty(String key, Object param) {
        // Stays -1 for any key outside the five radius names, since the number only marks a radius
        // key. A null key would throw NullPointerException in the string switch.
        int index = -1;
        switch (key) {
            case "borderRadius":
                index = 0;
                break;
            case "borderTopLeftRadius":
                index = 1;
                break;
            case "borderTopRightRadius":
                index = 2;
                break;
            case "borderBottomRightRadius":
                index = 3;
                break;
            case "borderBottomLeftRadius":
                index = 4;
                break;
        }

        // keep the border radius on the host view for rounded rendering
        if (0 == index||1 == index||2 == index||3 == index||4 == index) {
            ImageView hostView = getHostView();
            if (null != hostView) {
                hostView.setTag(R.id.border_radius, param);
            }
        }

        // Reached for every key, radius or not, so the base class still applies the property after
        // the tag is set.
        return super.setProperty(key, param);
    }

}
