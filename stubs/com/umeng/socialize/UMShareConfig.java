/*
 * Stand-in for the social share and sign-in service (not the real SDK): whether asking for a
 * user's profile always goes through the platform's sign-in screen.
 */
package com.umeng.socialize;

public class UMShareConfig {
    boolean needAuthOnGetUserInfo;

    public void isNeedAuthOnGetUserInfo(boolean need) {
        needAuthOnGetUserInfo = need;
    }
}
