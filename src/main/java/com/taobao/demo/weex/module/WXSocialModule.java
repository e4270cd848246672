/*
 * Bridges Weex JS to the social share and auth services of SocialManager, translating platform
 * names and reporting every outcome to JS as a string map. share and showShareBoard go through the
 * share service, isAuthorized, authorize and revokeAuthorize through the auth service, and
 * activity results are forwarded to the share service. Each service is looked up anew per call,
 * and a null service yields a fail reply with init error. Start events use invokeAndKeepAlive so
 * the same callback can still deliver the later complete, error or cancel event, which uses
 * invoke.
 */
package com.taobao.demo.weex.module;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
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

/**
 * Wrapper for XComponent Social. Exporting Method to JS..
 */

public class WXSocialModule extends WXSDKEngine.DestroyableModule{

    private static final String TAG = "WXSocialModule";
    /**
     * Keys read from the JS share parameters by getShareContent.
     */
    private static final String CONTENT = "content";
    private static final String TITLE = "title";
    private static final String IMG = "img";
    private static final String URL = "url";
    /**
     * Keys of the result maps sent to JS; wx_status is one of fail, start, complete, error or
     * cancel.
     */
    private static final String KEY_STATUS = "wx_status";
    private static final String KEY_PLATFORM = "wx_platform";
    private static final String KEY_ERR_CODE = "wx_errCode";
    private static final String KEY_ERR_MSG = "wx_errMsg";
    /**
     * Cut from an image url to get a local path for BitmapFactory.
     */
    private static final String LOCAL_FILE_SCHEMA = "file://";

    /**
     * Parallel to mPlatformInXSocial: the name at index i stands for the platform at the same
     * index, e.g. qq at 2 for QQ, so both arrays must keep the same length and order.
     */
    private static String[] mPlatformInString = {"weixin", "weixin_timeline", "qq", "qzone", "weibo"};
    private static XSocialPlatform[] mPlatformInXSocial = {XSocialPlatform.WEIXIN, XSocialPlatform.WEIXIN_TIMELINE, XSocialPlatform.QQ, XSocialPlatform.QZONE, XSocialPlatform.WEIBO};

    /**
     * Replies fail with invalid platform for an unknown name, then fail with init error when the
     * share service is null, checked in that order; with a null callback both cases return
     * silently.
     */
    @JSMethod
    public void share(String platform, Map<String, String> shareParam, JSCallback callback){
        if (getPlatform(platform) == null){
            if (callback != null){
                HashMap<String, String> resultMap = new HashMap<>();
                resultMap.put(KEY_STATUS, "fail");
                resultMap.put(KEY_ERR_MSG, "invalid platform");
                callback.invoke(resultMap);
            }
            return;
        }

        if (getShareService() == null) {
            if (callback != null){
                HashMap<String, String> resultMap = new HashMap<>();
                resultMap.put(KEY_STATUS, "fail");
                resultMap.put(KEY_ERR_MSG, "init error");
                callback.invoke(resultMap);
            }
            return;
        }

        requestExternalStoragePermission();

        // The Weex context is cast to Activity, so this call needs an Activity-hosted instance.
        getShareService().share((Activity) mWXSDKInstance.getContext(), getPlatform(platform), getShareContent(shareParam), new XSocialShareListener() {
            @Override
            public void onStart(XSocialPlatform xSocialPlatform) {
                Map<String, String> resultMap = new HashMap<>();
                if (callback != null) {
                    resultMap.put(KEY_STATUS, "start");
                    resultMap.put(KEY_PLATFORM, getPlatform(xSocialPlatform));
                    // Kept alive because complete, error or cancel follows on this callback; JS
                    // sees e.g. {wx_status: start, wx_platform: weixin}, then {wx_status:
                    // complete, wx_platform: weixin}.
                    callback.invokeAndKeepAlive(resultMap);
                }
            }

            @Override
            public void onComplete(XSocialPlatform xSocialPlatform) {
                Map<String, String> resultMap = new HashMap<>();
                if (callback != null) {
                    resultMap.put(KEY_STATUS, "complete");
                    resultMap.put(KEY_PLATFORM, getPlatform(xSocialPlatform));
                    callback.invoke(resultMap);
                }
            }

            @Override
            public void onError(XSocialPlatform xSocialPlatform, Throwable throwable) {
                Map<String, String> resultMap = new HashMap<>();
                if (callback != null) {
                    resultMap.put(KEY_STATUS, "error");
                    resultMap.put(KEY_PLATFORM, getPlatform(xSocialPlatform));

                    // Only the message is sent; share errors carry no wx_errCode, unlike the auth
                    // errors below.
                    if (throwable != null) {
                        resultMap.put(KEY_ERR_MSG, throwable.getMessage());
                        Log.d(TAG, "onError: " + throwable.getMessage());
                    }
                    callback.invoke(resultMap);
                }
            }

            @Override
            public void onCancel(XSocialPlatform xSocialPlatform) {
                Map<String, String> resultMap = new HashMap<>();
                if (callback != null) {
                    resultMap.put(KEY_STATUS, "cancel");
                    resultMap.put(KEY_PLATFORM, getPlatform(xSocialPlatform));
                    callback.invoke(resultMap);
                }
            }
        });
    }

    @JSMethod
    public void showShareBoard(List<String> platform, JSCallback callback){
        // Each name is mapped in order, and an unknown name is added as a null entry rather than
        // dropped; a null list gives an empty list.
        List<XSocialPlatform> xSocialPlatformsList = new ArrayList<>();

        if (platform != null) {
            for (int i = 0; i < platform.size(); i++) {
                xSocialPlatformsList.add(getPlatform(platform.get(i)));
            }
        }

        // The platform list is built before this check, but a null service still ends the call
        // with init error.
        if (getShareService() == null) {
            if (callback != null){
                Map<String, String> resultMap = new HashMap<>();
                resultMap.put(KEY_STATUS, "fail");
                resultMap.put(KEY_ERR_MSG, "init error");
                callback.invoke(resultMap);
            }
            return;
        }

        getShareService().showShareBoard((Activity)mWXSDKInstance.getContext(), xSocialPlatformsList, null, new XSocialShareBoardClickListener() {
            @Override
            public void onShareBoardClicked(XSocialPlatform xSocialPlatform) {
                // The click reply holds only wx_platform, with no wx_status.
                if (callback != null) {
                    Map<String, String> resultMap = new HashMap<>();
                    resultMap.put(KEY_PLATFORM, getPlatform(xSocialPlatform));
                    callback.invoke(resultMap);
                }
            }
        });
    }

    @JSMethod
    public boolean isAuthorized(String platform) {
        // False for an unknown platform or a missing auth service, without touching the service.
        return getPlatform(platform) != null && getAuthService() != null && getAuthService().isAuthorized((Activity) mWXSDKInstance.getContext(), getPlatform(platform));
    }

    @JSMethod(uiThread = true)
    public void authorize(String platform, JSCallback callback){

        // Unlike share, the service is checked before the platform name.
        if (getAuthService() == null) {
            if (callback != null){
                Map<String, String> resultMap = new HashMap<>();
                resultMap.put(KEY_STATUS, "fail");
                resultMap.put(KEY_ERR_MSG, "init error");
                callback.invoke(resultMap);
            }
            return;
        }

        // An unknown platform returns without any reply to the callback.
        if (getPlatform(platform) != null) {
            getAuthService().getPlatformInfo((Activity) mWXSDKInstance.getContext(), getPlatform(platform), new XSocialAuthListener() {
                @Override
                public void onStart(XSocialPlatform xSocialPlatform) {
                    if (callback != null) {
                        Map<String, String> resultMap = new HashMap<>();
                        resultMap.put(KEY_STATUS, "start");
                        resultMap.put(KEY_PLATFORM, getPlatform(xSocialPlatform));
                        callback.invokeAndKeepAlive(resultMap);
                    }
                }

                @Override
                public void onComplete(XSocialPlatform xSocialPlatform, int action, Map<String, String> map) {
                    if (callback != null) {
                        Map<String, String> resultMap = new HashMap<>();
                        resultMap.put(KEY_STATUS, "complete");
                        resultMap.put(KEY_PLATFORM, getPlatform(xSocialPlatform));
                        if (map != null) {
                            // The service's entries are copied after status and platform, so a
                            // returned key named wx_status or wx_platform replaces them.
                            for (String key : map.keySet()) {
                                resultMap.put(key, map.get(key));
                            }
                        }
                        callback.invoke(resultMap);
                    }
                }

                @Override
                public void onError(XSocialPlatform xSocialPlatform, int action, Throwable throwable) {
                    if (callback != null) {
                        Map<String, String> resultMap = new HashMap<>();
                        resultMap.put(KEY_STATUS, "error");
                        resultMap.put(KEY_PLATFORM, getPlatform(xSocialPlatform));
                        // The int action from the service is sent as a decimal string, e.g. 1
                        // becomes "1".
                        resultMap.put(KEY_ERR_CODE, String.valueOf(action));
                        if (throwable != null) {
                            resultMap.put(KEY_ERR_MSG, throwable.getMessage());
                        }
                        callback.invoke(resultMap);
                    }
                }

                @Override
                public void onCancel(XSocialPlatform xSocialPlatform, int action) {
                    if (callback != null) {
                        Map<String, String> resultMap = new HashMap<>();
                        resultMap.put(KEY_STATUS, "cancel");
                        resultMap.put(KEY_PLATFORM, getPlatform(xSocialPlatform));
                        resultMap.put(KEY_ERR_CODE, String.valueOf(action));
                        callback.invoke(resultMap);
                    }
                }
            });
        }
    }

    /**
     * Same checks and reply maps as authorize, but drives revokeAuthorize on the auth service.
     */
    @JSMethod(uiThread = true)
    public void revokeAuthorize(String platform, JSCallback callback){
        if (getAuthService() == null) {
            if (callback != null){
                Map<String, String> resultMap = new HashMap<>();
                resultMap.put(KEY_STATUS, "fail");
                resultMap.put(KEY_ERR_MSG, "init error");
                callback.invoke(resultMap);
            }
            return;
        }

        if (getPlatform(platform) != null) {
            getAuthService().revokeAuthorize((Activity) mWXSDKInstance.getContext(), getPlatform(platform), new XSocialAuthListener() {
                @Override
                public void onStart(XSocialPlatform xSocialPlatform) {
                    if (callback != null) {
                        Map<String, String> resultMap = new HashMap<>();
                        resultMap.put(KEY_STATUS, "start");
                        resultMap.put(KEY_PLATFORM, getPlatform(xSocialPlatform));
                        callback.invokeAndKeepAlive(resultMap);
                    }
                }

                @Override
                public void onComplete(XSocialPlatform xSocialPlatform, int action, Map<String, String> map) {
                    if (callback != null) {
                        Map<String, String> resultMap = new HashMap<>();
                        resultMap.put(KEY_STATUS, "complete");
                        resultMap.put(KEY_PLATFORM, getPlatform(xSocialPlatform));
                        if (map != null) {
                            for (String key : map.keySet()) {
                                resultMap.put(key, map.get(key));
                            }
                        }
                        callback.invoke(resultMap);
                    }
                }

                @Override
                public void onError(XSocialPlatform xSocialPlatform, int action, Throwable throwable) {
                    if (callback != null) {
                        Map<String, String> resultMap = new HashMap<>();
                        resultMap.put(KEY_STATUS, "error");
                        resultMap.put(KEY_PLATFORM, getPlatform(xSocialPlatform));
                        resultMap.put(KEY_ERR_CODE, String.valueOf(action));
                        if (throwable != null) {
                            resultMap.put(KEY_ERR_MSG, throwable.getMessage());
                        }
                        callback.invoke(resultMap);
                    }
                }

                @Override
                public void onCancel(XSocialPlatform xSocialPlatform, int action) {
                    if (callback != null) {
                        Map<String, String> resultMap = new HashMap<>();
                        resultMap.put(KEY_STATUS, "cancel");
                        resultMap.put(KEY_PLATFORM, getPlatform(xSocialPlatform));
                        resultMap.put(KEY_ERR_CODE, String.valueOf(action));
                        callback.invoke(resultMap);
                    }
                }
            });
        }
    }

    /**
     * Fetched from the SocialManager singleton on every call, so a null check followed by use
     * makes two lookups.
     */
    private XSocialShareService getShareService(){
        return SocialManager.getInstance().getShareService();
    }

    private XSocialAuthService getAuthService(){
        return SocialManager.getInstance().getAuthService();
    }

    /**
     * The module holds no instance state, so there is nothing to release.
     */
    @Override
    public void destroy() {

    }

    /**
     * Linear search over the table; null for an unknown or null name, e.g. qzone matches index 3
     * and yields QZONE.
     */
    private XSocialPlatform getPlatform(String platform){
        for (int i = 0; i < mPlatformInXSocial.length; i++) {
            if (mPlatformInString[i].equals(platform)) {
                return mPlatformInXSocial[i];
            }
        }
        return null;
    }

    /**
     * Reverse lookup; null when the platform is not in the table, so wx_platform may be null in
     * replies.
     */
    private String getPlatform(XSocialPlatform xSocialPlatform){
        for (int i = 0; i < mPlatformInXSocial.length; i++) {
            if (mPlatformInXSocial[i].equals(xSocialPlatform)){
                return mPlatformInString[i];
            }
        }
        return null;
    }

    /**
     * Request code for the storage permission dialog; the grant result goes to the hosting
     * activity's onRequestPermissionsResult, not to this module.
     */
    private static final int EXTERNAL_STORAGE_REQUEST_CODE = 2;

    /**
     * url takes precedence: with a url key it builds a web share using title, content as
     * description and img as thumbnail; with only img an image share; otherwise, or for a null
     * map, content with nothing set. containsKey is used, so a key present with a null value still
     * picks its branch.
     */
    private XSocialShareContent getShareContent(Map<String, String> map){
        XSocialShareContent.Builder builder = new XSocialShareContent.Builder();

        if (map != null) {
            if (map.containsKey(URL)) {
                builder.shareWeb(new XSocialShareWeb(map.get(URL), map.get(TITLE), getShareImage(map.get(IMG)), map.get(CONTENT)));
            } else if (map.containsKey(IMG)) {
                builder.shareImage(getShareImage(map.get(IMG)));
            }
        }
        return builder.build();
    }

    private XSocialShareImage getShareImage(String url){
        // A null or empty url yields no image.
        if (TextUtils.isEmpty(url)){
            return null;
        }
        if (url.startsWith(LOCAL_FILE_SCHEMA)){
            return new XSocialShareImage(BitmapFactory.decodeFile(url.substring(LOCAL_FILE_SCHEMA.length())));
        }
        // Anything else is passed on as a remote image url.
        return new XSocialShareImage(url);
    }

    /**
     * Returns true when access is granted; otherwise shows a toast if the system says a rationale
     * should be shown, else opens the permission request, and returns false in both cases.
     */
    private boolean requestExternalStoragePermission(){
        if (ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            XLog.e(TAG, "no permission");
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity)mWXSDKInstance.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)){
                Toast.makeText(mWXSDKInstance.getContext(), "请先申请READ_EXTERNAL_STORAGE权限", Toast.LENGTH_SHORT).show();
            } else {
                ActivityCompat.requestPermissions((Activity)mWXSDKInstance.getContext(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_REQUEST_CODE);
            }
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Lets the share service finish platform flows that return through activity results;
        // skipped when the service is null.
        if (getShareService() != null){
            getShareService().onActivityResult((Activity) mWXSDKInstance.getContext(), requestCode, resultCode, data);
        }
    }
}
