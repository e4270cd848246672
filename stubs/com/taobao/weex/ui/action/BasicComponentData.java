/*
 * Stand-in for the Weex engine (not the real SDK): a component's ref, type, styles and attributes.
 */
package com.taobao.weex.ui.action;

import com.taobao.weex.dom.WXStyle;

import java.util.HashMap;
import java.util.Map;

public class BasicComponentData {
    public final String mRef;
    private final WXStyle mStyles = new WXStyle();
    private final Map<String, Object> mAttributes = new HashMap<>();

    public BasicComponentData(String ref, Map<String, Object> styles, Map<String, Object> attrs) {
        mRef = ref;
        if (styles != null) {
            mStyles.putAll(styles);
        }
        if (attrs != null) {
            mAttributes.putAll(attrs);
        }
    }

    public WXStyle getStyles() {
        return mStyles;
    }

    public Map<String, Object> getAttrs() {
        return mAttributes;
    }
}
