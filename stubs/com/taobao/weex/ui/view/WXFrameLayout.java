/*
 * Stand-in for the Weex engine (not the real SDK): the engine's frame layout.
 */
package com.taobao.weex.ui.view;

import android.content.Context;
import android.widget.FrameLayout;

public class WXFrameLayout extends FrameLayout {
    public WXFrameLayout(Context context) {
        super(context);
    }
}
