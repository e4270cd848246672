/*
 * Stand-in for the Weex engine (not the real SDK): a component's styles; positions read NaN when
 * unset.
 */
package com.taobao.weex.dom;

import com.taobao.weex.utils.WXUtils;

import java.util.HashMap;

public class WXStyle extends HashMap<String, Object> {
    public float getLeft() {
        return position("left");
    }

    public float getRight() {
        return position("right");
    }

    public float getTop() {
        return position("top");
    }

    public float getBottom() {
        return position("bottom");
    }

    private float position(String key) {
        return WXUtils.getFloat(get(key), Float.NaN);
    }
}
