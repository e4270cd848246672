/*
 * Stand-in for the maker's dynamic-config SDK (not the real SDK): tells the SDK whether it may work.
 */
package com.alibaba.dynamic.action.adapter;

public interface SdkStatusAdapter {
    boolean isSdkWorking();
}
