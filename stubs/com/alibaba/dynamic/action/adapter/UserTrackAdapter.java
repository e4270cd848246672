/*
 * Stand-in for the maker's dynamic-config SDK (not the real SDK): where the app sends its
 * tracking events.
 */
package com.alibaba.dynamic.action.adapter;

import java.util.HashMap;

public interface UserTrackAdapter {
    void commitSuccess(String bizName, String eventName, HashMap<String, String> commitArgs);

    void commitFail(String bizName, String eventName, HashMap<String, String> commitArgs, String errCode, String extraErrMsg);
}
