/*
 * Stand-in for the Weex engine (not the real SDK): how an image is to be loaded; the stand-in
 * asks for nothing beyond the default.
 */
package com.taobao.weex.common;

public class WXImageStrategy {
}
