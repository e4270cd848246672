/*
 * Frame layout used as the mask's popup content, adding only a context constructor to
 * WXFrameLayout.
 */
package com.melmeno.weex.mask;

import android.content.Context;

import com.taobao.weex.ui.view.WXFrameLayout;

public class WXMaskView extends WXFrameLayout {

    public WXMaskView(Context context) {
        super(context);
    }

}
