/*
 * Weex module that exposes sharing, a share board, and checking, granting and revoking
 * social-platform authorization to JS. Every call takes the share or auth service afresh from the
 * SocialManager singleton, and a missing service is reported as "init error". JS platform names
 * and XSocialPlatform values are converted through two parallel arrays. Results go back as string
 * maps keyed wx_status, wx_platform, wx_errMsg and wx_errCode. A "start" status keeps the JS
 * callback alive so that the later complete, error or cancel can still reach it. The instance
 * context is cast to Activity for every service call, and activity results are passed on to the
 * share service.
 */
package com.alibaba.emas.xcomponent.weex.social;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.emas.xcomponent.social.SocialManager;
import com.alibaba.emas.xcomponent.social.api.XSocialAuthListener;
import com.alibaba.emas.xcomponent.social.api.XSocialAuthService;
import com.alibaba.emas.xcomponent.social.api.XSocialShareBoardClickListener;
import com.alibaba.emas.xcomponent.social.api.XSocialShareListener;
import com.alibaba.emas.xcomponent.social.api.XSocialShareService;
import com.alibaba.emas.xcomponent.social.model.XSocialPlatform;
import com.alibaba.emas.xcomponent.social.model.XSocialShareContent;
import com.alibaba.emas.xcomponent.social.model.XSocialShareImage;
import com.alibaba.emas.xcomponent.social.model.XSocialShareWeb;
import com.alibaba.emas.xcomponent.utils.XLog;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WXSocialModule extends WXSDKEngine.DestroyableModule {
    private static final String TAG = "WXSocialModule";

    /**
     * Keys of every map sent to JS; wx_status takes "fail", "start", "complete", "error" or
     * "cancel".
     */
    private static final String KEY_STATUS = "wx_status";
    private static final String KEY_PLATFORM = "wx_platform";
    private static final String KEY_ERR_MSG = "wx_errMsg";
    private static final String KEY_ERR_CODE = "wx_errCode";

    /**
     * Parallel with mPlatformInXSocial: the name at index i stands for the platform at index i,
     * for example "qq" at index 2 is QQ. Both arrays must keep the same length and order, because
     * both lookups walk the other array's length.
     */
    private static String[] mPlatformInString = {
        "weixin", "weixin_timeline",
        "qq", "qzone",
        "weibo"
    };

    private static XSocialPlatform[] mPlatformInXSocial = {
        XSocialPlatform.WEIXIN, XSocialPlatform.WEIXIN_TIMELINE,
        XSocialPlatform.QQ, XSocialPlatform.QZONE,
        XSocialPlatform.WEIBO
    };

    /**
     * Request code used only for the storage permission request in this module.
     */
    private static final int EXTERNAL_STORAGE_REQUEST_CODE = 2;
    private static final String TITLE = "title";
    private static final String CONTENT = "content";
    private static final String IMG = "img";
    private static final String URL = "url";
    /**
     * Prefix that marks an img value as a local path; it is stripped before decoding.
     */
    private static final String LOCAL_FILE_SCHEMA = "file://";

    /**
     * Checks run in this order: the platform name, then the share service, then the storage
     * permission request. The share call follows in the same call and does not wait for the user's
     * answer to that request. Validation failures invoke the callback once with "fail".
     */
    @JSMethod
    public void share(final String platform, final Map<String, String> shareParams, final JSCallback callback) {
        if (getPlatform(platform) == null) {
            if (callback != null) {
                Map<String, String> resultMap = new HashMap<String, String>();
                resultMap.put(KEY_STATUS, "fail");
                resultMap.put(KEY_ERR_MSG, "invalid platform");
                callback.invoke(resultMap);
            }
            return;
        }
        if (getShareService() == null) {
            if (callback != null) {
                Map<String, String> resultMap = new HashMap<String, String>();
                resultMap.put(KEY_STATUS, "fail");
                resultMap.put(KEY_ERR_MSG, "init error");
                callback.invoke(resultMap);
            }
            return;
        }
        requestExternalStoragePermission();
        // The platform name is converted again here; it already passed the check above, so the
        // result is not null.
        getShareService().share((Activity) mWXSDKInstance.getContext(), getPlatform(platform), getShareContent(shareParams), new XSocialShareListener() {
            @Override
            public void onStart(XSocialPlatform xSocialPlatform) {
                Map<String, String> resultMap = new HashMap<String, String>();
                if (callback != null) {
                    resultMap.put(KEY_STATUS, "start");
                    resultMap.put(KEY_PLATFORM, getPlatform(xSocialPlatform));
                    // invokeAndKeepAlive leaves the callback usable, so the final status can still
                    // be sent with a plain invoke.
                    callback.invokeAndKeepAlive(resultMap);
                }
            }

            @Override
            public void onComplete(XSocialPlatform xSocialPlatform) {
                Map<String, String> resultMap = new HashMap<String, String>();
                if (callback != null) {
                    resultMap.put(KEY_STATUS, "complete");
                    resultMap.put(KEY_PLATFORM, getPlatform(xSocialPlatform));
                    callback.invoke(resultMap);
                }
            }

            @Override
            public void onError(XSocialPlatform xSocialPlatform, Throwable throwable) {
                Map<String, String> resultMap = new HashMap<String, String>();
                if (callback != null) {
                    resultMap.put(KEY_STATUS, "error");
                    resultMap.put(KEY_PLATFORM, getPlatform(xSocialPlatform));
                    if (throwable != null) {
                        // getMessage may itself be null, and the map then holds null under
                        // wx_errMsg.
                        resultMap.put(KEY_ERR_MSG, throwable.getMessage());
                    }
                    callback.invoke(resultMap);
                }
            }

            @Override
            public void onCancel(XSocialPlatform xSocialPlatform) {
                Map<String, String> resultMap = new HashMap<String, String>();
                if (callback != null) {
                    resultMap.put(KEY_STATUS, "cancel");
                    resultMap.put(KEY_PLATFORM, getPlatform(xSocialPlatform));
                    callback.invoke(resultMap);
                }
            }
        });
    }

    /**
     * Names are mapped before the service check. A click reports only wx_platform, with no
     * wx_status, and ends the callback with invoke.
     */
    @JSMethod
    public void showShareBoard(final List<String> shareTargets, final JSCallback callback) {
        List<XSocialPlatform> targetList = new ArrayList<>();
          if (shareTargets != null) {
            for (int i = 0; i < shareTargets.size(); i++) {
                targetList.add(getPlatform(shareTargets.get(i)));
            }
        }
        if (getShareService() == null) {
            if (callback != null) {
                Map<String, String> resultMap = new HashMap<String, String>();
                resultMap.put(KEY_STATUS, "fail");
                resultMap.put(KEY_ERR_MSG, "init error");
                callback.invoke(resultMap);
            }
            return;
        }
        getShareService().showShareBoard((Activity) mWXSDKInstance.getContext(), targetList, null, new XSocialShareBoardClickListener() {
            @Override
            public void onShareBoardClicked(XSocialPlatform platform) {
                if (callback != null) {
                    Map<String, String> resultMap = new HashMap<String, String>();
                    resultMap.put(KEY_PLATFORM, getPlatform(platform));
                    callback.invoke(resultMap);
                }
            }
        });
    }

    /**
     * The only method here that returns its answer directly instead of through a callback.
     */
    @JSMethod
    public boolean isAuthorized(String platform) {
        if (getPlatform(platform) != null && getAuthService() != null) {
            // An unknown platform name or a missing auth service answers false without calling it.
            return getAuthService().isAuthorized((Activity) mWXSDKInstance.getContext(), getPlatform(platform));
        }
        return false;
    }

    /**
     * Runs on the UI thread per its annotation. A missing auth service sends "fail"; otherwise
     * getPlatformInfo is called only for a known platform name.
     */
    @JSMethod(uiThread = true)
    public void authorize(String platform, final JSCallback callback) {
        if (getAuthService() == null) {
            if (callback != null) {
                Map<String, String> resultMap = new HashMap<String, String>();
                resultMap.put(KEY_STATUS, "fail");
                resultMap.put(KEY_ERR_MSG, "init error");
                callback.invoke(resultMap);
            }
            return;
        }
        if (getPlatform(platform) != null) {
            getAuthService().getPlatformInfo((Activity) mWXSDKInstance.getContext(), getPlatform(platform), new XSocialAuthListener() {
                @Override
                public void onStart(XSocialPlatform platform) {
                    if (callback != null) {
                        Map<String, String> resultMap = new HashMap<String, String>();
                        resultMap.put(KEY_STATUS, "start");
                        resultMap.put(KEY_PLATFORM, getPlatform(platform));
                        callback.invokeAndKeepAlive(resultMap);
                    }
                }

                @Override
                public void onComplete(XSocialPlatform platform, int action, Map<String, String> data) {
                    if (callback != null) {
                        Map<String, String> resultMap = new HashMap<String, String>();
                        resultMap.put(KEY_STATUS, "complete");
                        resultMap.put(KEY_PLATFORM, getPlatform(platform));
                        if (data != null) {
                            // Data entries are copied after status and platform, so a data key
                            // named wx_status or wx_platform overwrites those values.
                            for (String key : data.keySet()) {
                                resultMap.put(key, data.get(key));
                            }
                        }
                        callback.invoke(resultMap);
                    }
                }

                @Override
                public void onError(XSocialPlatform platform, int action, Throwable err) {
                    if (callback != null) {
                        Map<String, String> resultMap = new HashMap<String, String>();
                        resultMap.put(KEY_STATUS, "error");
                        resultMap.put(KEY_PLATFORM, getPlatform(platform));
                        // The int action goes to JS as a decimal string, for example 2 becomes
                        // "2".
                        resultMap.put(KEY_ERR_CODE, String.valueOf(action));
                        if (err != null) {
                            resultMap.put(KEY_ERR_MSG, err.getMessage());
                        }
                        callback.invoke(resultMap);
                    }
                }

                @Override
                public void onCancel(XSocialPlatform platform, int action) {
                    if (callback != null) {
                        Map<String, String> resultMap = new HashMap<String, String>();
                        resultMap.put(KEY_STATUS, "cancel");
                        resultMap.put(KEY_PLATFORM, getPlatform(platform));
                        resultMap.put(KEY_ERR_CODE, String.valueOf(action));
                        callback.invoke(resultMap);
                    }
                }
            });
        }
    }

    /**
     * Same flow and result maps as authorize, but calls revokeAuthorize on the auth service.
     */
    @JSMethod(uiThread = true)
    public void revokeAuthorize(String platform, final JSCallback callback) {
        if (getAuthService() == null) {
            if (callback != null) {
                Map<String, String> resultMap = new HashMap<String, String>();
                resultMap.put(KEY_STATUS, "fail");
                resultMap.put(KEY_ERR_MSG, "init error");
                callback.invoke(resultMap);
            }
            return;
        }
        if (getPlatform(platform) != null) {
            getAuthService().revokeAuthorize((Activity) mWXSDKInstance.getContext(), getPlatform(platform), new XSocialAuthListener() {
                @Override
                public void onStart(XSocialPlatform platform) {
                    if (callback != null) {
                        Map<String, String> resultMap = new HashMap<String, String>();
                        resultMap.put(KEY_STATUS, "start");
                        resultMap.put(KEY_PLATFORM, getPlatform(platform));
                        callback.invokeAndKeepAlive(resultMap);
                    }
                }

                @Override
                public void onComplete(XSocialPlatform platform, int action, Map<String, String> data) {
                    if (callback != null) {
                        Map<String, String> resultMap = new HashMap<String, String>();
                        resultMap.put(KEY_STATUS, "complete");
                        resultMap.put(KEY_PLATFORM, getPlatform(platform));
                        if (data != null) {
                            for (String key : data.keySet()) {
                                resultMap.put(key, data.get(key));
                            }
                        }
                        callback.invoke(resultMap);
                    }
                }

                @Override
                public void onError(XSocialPlatform platform, int action, Throwable err) {
                    if (callback != null) {
                        Map<String, String> resultMap = new HashMap<String, String>();
                        resultMap.put(KEY_STATUS, "error");
                        resultMap.put(KEY_PLATFORM, getPlatform(platform));
                        resultMap.put(KEY_ERR_CODE, String.valueOf(action));
                        if (err != null) {
                            resultMap.put(KEY_ERR_MSG, err.getMessage());
                        }
                        callback.invoke(resultMap);
                    }
                }

                @Override
                public void onCancel(XSocialPlatform platform, int action) {
                    if (callback != null) {
                        Map<String, String> resultMap = new HashMap<String, String>();
                        resultMap.put(KEY_STATUS, "cancel");
                        resultMap.put(KEY_PLATFORM, getPlatform(platform));
                        resultMap.put(KEY_ERR_CODE, String.valueOf(action));
                        callback.invoke(resultMap);
                    }
                }
            });
        }
    }

    /**
     * Read on every call, so a service that SocialManager sets up later is picked up; null leads
     * callers to report "init error".
     */
    private XSocialShareService getShareService() {
        return SocialManager.getInstance().getShareService();
    }

    private XSocialAuthService getAuthService() {
        return SocialManager.getInstance().getAuthService();
    }

    /**
     * Linear search of the name table; an unknown or null name returns null, because equals never
     * matches null. Example: "weibo" matches index 4 and returns WEIBO.
     */
    private XSocialPlatform getPlatform(String platform) {
        for (int i = 0; i < mPlatformInXSocial.length; i++) {
            if (mPlatformInString[i].equals(platform)) {
                return mPlatformInXSocial[i];
            }
        }

        return null;
    }

    /**
     * Reverse of the lookup above; a platform not in the table yields null, which then goes into
     * result maps as a null wx_platform.
     */
    private String getPlatform(XSocialPlatform platform) {
        for (int i = 0; i < mPlatformInXSocial.length; i++) {
            if (mPlatformInXSocial[i].equals(platform)) {
                return mPlatformInString[i];
            }
        }

        return null;
    }

    /**
     * A url key selects a web share built from url, title, img and content, where any absent key
     * gives null. Otherwise an img key selects an image share. With neither key, or a null map,
     * the builder is built with no content set. containsKey decides the branch, so a key holding
     * null still picks it.
     */
    private XSocialShareContent getShareContent(Map<String, String> shareParam) {
        XSocialShareContent.Builder builder = new XSocialShareContent.Builder();
        if (shareParam != null) {
            if (shareParam.containsKey(URL)) {
                builder.shareWeb(new XSocialShareWeb(
                    shareParam.get(URL),
                    shareParam.get(TITLE),
                    getShareImage(shareParam.get(IMG)),
                    shareParam.get(CONTENT)
                ));
            } else if (shareParam.containsKey(IMG)) {
                builder.shareImage(getShareImage(shareParam.get(IMG)));
            }
        }

        return builder.build();
    }

    private XSocialShareImage getShareImage(String img) {
        if (TextUtils.isEmpty(img)) {
            return null;
        } else {
            if (img.startsWith(LOCAL_FILE_SCHEMA)) {
                Bitmap imageBitmap = BitmapFactory.decodeFile(img.substring(LOCAL_FILE_SCHEMA.length()));
                return new XSocialShareImage(imageBitmap);
            } else {
                return new XSocialShareImage(img);
            }
        }
    }

    /**
     * Returns true only when READ_EXTERNAL_STORAGE is already granted. Otherwise it logs, then
     * shows a toast if a rationale is due or asks for the permission, and returns false without
     * waiting for the user's answer.
     */
    private boolean requestExternalStoragePermission() {
        if (ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(),
            Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            XLog.e(TAG, "no permission");
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mWXSDKInstance.getContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                Toast.makeText(mWXSDKInstance.getContext(), "请先申请READ_EXTERNAL_STORAGE权限",
                    Toast.LENGTH_SHORT).show();
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(),
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    EXTERNAL_STORAGE_REQUEST_CODE
                );
            }
            return false;
        }

        return true;
    }

    /**
     * Passes activity results to the share service, when one exists, after the base class has
     * handled them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getShareService() != null) {
            getShareService().onActivityResult((Activity) mWXSDKInstance.getContext(), requestCode, resultCode, data);
        }
    }

    @Override
    public void destroy() {
    }
}
