/*
 * Stand-in for the social share and sign-in service (not the real SDK): no network; it answers
 * through the listeners given. Sign-in opens the platform's sign-in screen (ACTION_SIGN_IN, for
 * result); its result, routed back through onActivityResult, signs the user in when OK and
 * naming a "uid" (the screen's string extras are the profile), cancels when CANCELED, else
 * fails. Sign-in state is kept per platform in the app's preferences.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UMShareAPI {
    public static final String ACTION_SIGN_IN = "com.umeng.socialize.SIGN_IN";
    private static final int ACTION_AUTHORIZE = 0;
    private static final int ACTION_DELETE = 1;
    private static final int ACTION_GET_PROFILE = 2;
    private static final int FIRST_REQUEST = 0x5e00;
    private static UMShareAPI sInstance;

    private final Map<Integer, Answer> pending = new HashMap<>();
    private int nextRequest;
    private UMShareConfig config = new UMShareConfig();

    interface Answer {
        void onResult(int resultCode, Intent data);
    }

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    public void setShareConfig(UMShareConfig config) {
        this.config = config;
    }

    public boolean isAuthorize(Activity activity, SHARE_MEDIA platform) {
        return platform != null && signIns(activity).contains(platform.name());
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        signIn(activity, platform, ACTION_AUTHORIZE, listener);
    }

    /** The signed-in user's profile; signs in first when not signed in or when the config says so. */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (config.needAuthOnGetUserInfo || !isAuthorize(activity, platform)) {
            signIn(activity, platform, ACTION_GET_PROFILE, listener);
            return;
        }
        // Answers from the profile stored at sign-in and asks the platform nothing, while the real
        // service fetches the user's profile from the platform.
        listener.onStart(platform);
        try {
            listener.onComplete(platform, ACTION_GET_PROFILE, toMap(new JSONObject(signIns(activity).getString(platform.name(), "{}"))));
        } catch (JSONException e) {
            listener.onError(platform, ACTION_GET_PROFILE, e);
        }
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        if (!isAuthorize(activity, platform)) {
            listener.onError(platform, ACTION_DELETE, new Throwable("not signed in"));
            return;
        }
        signIns(activity).edit().remove(platform.name()).apply();
        listener.onComplete(platform, ACTION_DELETE, null);
    }

    /** A share or sign-in screen's result: answers the request that opened it, once. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Answer answer = pending.remove(requestCode);
        if (answer != null) {
            answer.onResult(resultCode, data);
        }
    }

    void open(Activity activity, Intent intent, Answer answer) {
        int requestCode = FIRST_REQUEST + (nextRequest++ & 0xff);
        pending.put(requestCode, answer);
        activity.startActivityForResult(intent, requestCode);
    }

    private void signIn(final Activity activity, final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
        listener.onStart(platform);
        Intent intent = new Intent(ACTION_SIGN_IN).putExtra("platform", platform.name())
                .putExtra("appId", PlatformConfig.appId(platform));
        open(activity, intent, new Answer() {
            @Override
            public void onResult(int resultCode, Intent data) {
                Bundle extras = data == null ? null : data.getExtras();
                if (resultCode == Activity.RESULT_CANCELED) {
                    listener.onCancel(platform, action);
                } else if (resultCode != Activity.RESULT_OK || extras == null || TextUtils.isEmpty(extras.getString("uid"))) {
                    listener.onError(platform, action, new Throwable("sign-in failed"));
                } else {
                    Map<String, String> profile = new HashMap<>();
                    for (String key : extras.keySet()) {
                        if (extras.get(key) instanceof String) {
                            profile.put(key, extras.getString(key));
                        }
                    }
                    signIns(activity).edit().putString(platform.name(), new JSONObject(profile).toString()).apply();
                    listener.onComplete(platform, action, profile);
                }
            }
        });
    }

    private static SharedPreferences signIns(Context context) {
        return context.getSharedPreferences("social_sign_in", Context.MODE_PRIVATE);
    }

    private static Map<String, String> toMap(JSONObject json) throws JSONException {
        Map<String, String> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, json.getString(key));
        }
        return map;
    }
}
