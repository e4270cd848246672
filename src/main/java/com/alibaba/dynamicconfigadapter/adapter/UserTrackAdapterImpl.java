/*
 * Fills the user-tracking adapter with success and failure callbacks whose bodies are empty, so
 * events passed in, such as sdkInitTime or Mtop errors, go no further.
 */
package com.alibaba.dynamicconfigadapter.adapter;

import com.alibaba.dynamic.action.adapter.UserTrackAdapter;

import java.util.HashMap;

public class UserTrackAdapterImpl implements UserTrackAdapter {
    @Override
    public void commitSuccess(String bizName, String eventName, HashMap<String, String> commitArgs) {
    }

    @Override
    public void commitFail(String bizName, String eventName, HashMap<String, String> commitArgs, String errCode, String extraErrMsg) {
    }
}
