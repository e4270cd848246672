package com.melmeno.weex.adapter;

import android.content.Context;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.DraweeView;

/** The image component's host view: a Drawee view whose hierarchy the component sets. */
public class FrescoImageView extends DraweeView<GenericDraweeHierarchy> {
    public FrescoImageView(Context context) {
        super(context);
    }
}
