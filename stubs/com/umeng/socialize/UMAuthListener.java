/*
 * Stand-in for the social share and sign-in service (not the real SDK): the answer to a sign-in,
 * sign-out or profile request; action is 0 sign-in, 1 sign-out, 2 profile.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public interface UMAuthListener {
    void onStart(SHARE_MEDIA platform);

    void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

    void onError(SHARE_MEDIA platform, int action, Throwable t);

    void onCancel(SHARE_MEDIA platform, int action);
}
