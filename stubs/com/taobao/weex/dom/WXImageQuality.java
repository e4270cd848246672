/*
 * Stand-in for the Weex engine (not the real SDK): the quality an image is asked for.
 */
package com.taobao.weex.dom;

public enum WXImageQuality {
    AUTO
}
