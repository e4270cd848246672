package com.alibaba.emas.xcomponent.weex.base;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.alibaba.emas.xcomponent.screenshotlistener.XScreenShotListener;
import com.alibaba.emas.xcomponent.utils.XLog;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.util.HashMap;
import java.util.Map;

public class WXScreenShotListener extends WXSDKEngine.DestroyableModule {

    private static final String TAG             = "WXScreenShotListener";
    private static final int EXTERNAL_STORAGE_REQUEST_CODE = 2;

    private XScreenShotListener mScreenShotListener = null;

    @JSMethod(uiThread = true)
    public void startListen(final JSCallback callback) {
        // Returns silently while a listener is already active, so a second call keeps the first
        // callback rather than replacing it.
        if (mScreenShotListener != null
                || mWXSDKInstance.getContext() == null) {
            return;
        }
        // The permission request is asynchronous, so this call reports "no permission" even if the
        // user grants it a moment later. JavaScript must call startListen again afterwards.
        if(!requestExternalStoragePermission()) {
            if (callback != null) {
                Map map = new HashMap();
                map.put("status", "fail");
                map.put("errMsg", "no permission");
                callback.invoke(map);
            }
            return;
        }
        if (mScreenShotListener == null) {
            mScreenShotListener
                    = new XScreenShotListener((Application) mWXSDKInstance.getContext().getApplicationContext());
        }
        mScreenShotListener.setListener(new XScreenShotListener.OnScreenShotListener() {
            @Override
            public void onShot(String imagePath) {
                if (callback != null) {
                    Map map = new HashMap();
                    map.put("status", "success");
                    map.put(IMG_URL, SCHEME + imagePath);
                    // invokeAndKeepAlive leaves the callback usable for later screenshots, so one
                    // subscription receives every shot.
                    callback.invokeAndKeepAlive(map);
                }
            }
        });
        mScreenShotListener.startListen();
    }

    private static final String IMG_URL = "url";
    private static final String SCHEME = "file://";

    private boolean requestExternalStoragePermission() {
        // The context is cast to Activity below, so this check expects an instance hosted in an
        // Activity.
        if ((ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            XLog.e(TAG, "no permission");
            // should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mWXSDKInstance.getContext(),
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // Show an explanation to the user.
                Toast.makeText(mWXSDKInstance.getContext(), "请先申请READ_EXTERNAL_STORAGE权限", Toast.LENGTH_SHORT).show();
            } else {
                // no explanation needed, we can request the permission.
                ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(),
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        EXTERNAL_STORAGE_REQUEST_CODE);
            }
            return false;
        }
        return true;
    }

    @JSMethod(uiThread = true)
    public void endListen() {
        if (mScreenShotListener != null) {
            mScreenShotListener.stopListen();
            mScreenShotListener = null;
        }
    }

    @Override
    public void destroy() {
        if (mScreenShotListener != null) {
            mScreenShotListener.stopListen();
            mScreenShotListener = null;
        }
    }
}
