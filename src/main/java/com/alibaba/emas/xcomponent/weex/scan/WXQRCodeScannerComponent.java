/*
 * Hosts a ZXingScannerView as a Weex component and reports decoded codes to JS as "scan" events.
 * Building the host view first checks camera permission; when it is missing and no rationale is
 * due, it registers a local broadcast receiver for "actionRequestPermissionsResult" and then
 * requests the permission, so a later grant starts the camera through mPermissionCallback. The
 * camera starts once the host view is initialized and again on activity resume, and stops on pause
 * and destroy. Each decode arrives in handleResult, which may fire an event and always schedules a
 * resume of the preview one second later on a main-looper handler that destroy clears.
 */
package com.alibaba.emas.xcomponent.weex.scan;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.zxing.Result;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.utils.WXLogUtils;
import com.taobao.weex.utils.WXUtils;
import com.taobao.weex.utils.WXViewUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements ResultHandler so the host view delivers every decode to handleResult on this
 * component.
 */
public class WXQRCodeScannerComponent extends WXComponent<ZXingScannerView> implements ZXingScannerView.ResultHandler {

    private static final String TAG = "scan";

    private static final String VF_WIDTH = "vfWidth";
    private static final String VF_HEIGHT = "vfHeight";
    private static final String VF_TOP_MARGIN = "vfTopMargin";
    private static final String AUTO_STOP = "autoStop";
    private static final String ON_SCAN = "scan";

    /**
     * Must equal the requestCode extra that InnerReceiver compares against; broadcasts carrying
     * any other code never start the camera.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 0x1001;

    /**
     * Set only through the autoStop property; when true, only the first handled result reaches JS.
     */
    private boolean isAutoStop = false;
    /**
     * Becomes true after the first handled result and is not reset anywhere in this class, so it
     * also counts scans made while autoStop was still false.
     */
    private boolean hasScanned = false;

    /**
     * Bound to the main looper so delayed preview resumes run on the UI thread; onActivityDestroy
     * removes everything still queued on it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private InnerReceiver mPermissionReceiver;

    public WXQRCodeScannerComponent(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
    }

    public WXQRCodeScannerComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected ZXingScannerView initComponentHostView(final Context context) {
        // Runs before the view exists, so onHostViewInitialized may try the camera before any
        // grant; a later grant starts it again through mPermissionCallback.
        requestPermissionIfNeeded();
        ZXingScannerView scannerView = new ZXingScannerView(context);
        scannerView.setSquareViewFinder(true);
        scannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        return scannerView;
    }

    /**
     * Acts only when the context is an Activity and the camera permission is not yet granted. If a
     * rationale is due, it only shows a short toast, with no request and no receiver; otherwise it
     * registers the receiver first and then asks for the permission.
     */
    private void requestPermissionIfNeeded() {
        final Context context = getContext();
        if (null != context && context instanceof Activity) {
            boolean hasCameraPermission = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
            if (!hasCameraPermission) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.CAMERA)) {
                    Toast.makeText(context, "请授予相机权限以用于扫码", Toast.LENGTH_SHORT).show();
                } else {
                    //receiver
                    mPermissionReceiver = new InnerReceiver(mPermissionCallback);
                    // Registered before requestPermissions so the result broadcast cannot arrive
                    // before anyone is listening.
                    LocalBroadcastManager.getInstance(context).registerReceiver(mPermissionReceiver,
                            new IntentFilter("actionRequestPermissionsResult"));
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{Manifest.permission.CAMERA},
                            CAMERA_PERMISSION_REQUEST_CODE);
                }
            }
        }
    }

    /**
     * Handles four keys itself and returns true for each, even when the value converts to null and
     * is skipped, so the base class never sees these keys; every other key goes to super.
     */
    @Override
    protected boolean setProperty(String key, Object param) {
        switch (key) {
            case VF_WIDTH: {
                Float result = WXUtils.getFloat(param, null);
                if (result != null) {
                    setVfWidth(result);
                }
                return true;
            }
            case VF_HEIGHT: {
                Float result = WXUtils.getFloat(param, null);
                if (result != null) {
                    setVfHeight(result);
                }
                return true;
            }
            case VF_TOP_MARGIN: {
                Float result = WXUtils.getFloat(param, null);
                if (result != null) {
                    setVfTopMargin(result);
                }
                return true;
            }
            case AUTO_STOP: {
                // A default of false is passed, so a value that cannot be read turns autoStop off.
                Boolean autoStop = WXUtils.getBoolean(param, false);
                if (autoStop != null) {
                    setAutoStop(autoStop);
                }
                return true;
            }
        }
        return super.setProperty(key, param);
    }

    /**
     * Starts the camera as soon as the base class has attached the host view that getHostView
     * returns.
     */
    @Override
    protected void onHostViewInitialized(ZXingScannerView host) {
        super.onHostViewInitialized(host);
        ZXingScannerView scannerView = getHostView();
        if (scannerView != null) {
            scannerView.startCamera();
        }
    }

    @WXComponentProp(name = VF_WIDTH)
    public void setVfWidth(float vfWidth) {
        float realSubPxByWidth = WXViewUtils.getRealSubPxByWidth(vfWidth, getInstance().getInstanceViewPortWidth());
    }

    @WXComponentProp(name = VF_HEIGHT)
    public void setVfHeight(float vfHeight) {
        float realSubPxByWidth = WXViewUtils.getRealSubPxByWidth(vfHeight, getInstance().getInstanceViewPortWidth());
    }

    @WXComponentProp(name = VF_TOP_MARGIN)
    public void setVfTopMargin(float vfTopMargin) {
        float realSubPxByWidth = WXViewUtils.getRealSubPxByWidth(vfTopMargin, getInstance().getInstanceViewPortWidth());
    }

    @WXComponentProp(name = AUTO_STOP)
    public void setAutoStop(boolean autoStop) {
        isAutoStop = autoStop;
    }

    /**
     * Restarts the camera that onActivityPause stopped.
     */
    @Override
    public void onActivityResume() {
        super.onActivityResume();
        ZXingScannerView scannerView = getHostView();
        if (scannerView != null) {
            scannerView.startCamera();
        }
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        ZXingScannerView scannerView = getHostView();
        if (scannerView != null) {
            scannerView.stopCamera();
        }
    }

    /**
     * Unregisters the permission receiver in case no result broadcast ever arrived, stops the
     * camera, and drops pending preview resumes so none runs after destroy.
     */
    @Override
    public void onActivityDestroy() {
        if (mPermissionReceiver != null && getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mPermissionReceiver);
        }
        if (mHandler != null) {
            ZXingScannerView scannerView = getHostView();
            if (scannerView != null) {
                scannerView.stopCamera();
            }
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * With autoStop on, only the first result fires an event. Example: the first scan sees
     * hasScanned false, fires, schedules a resume and sets hasScanned; the second scan sees both
     * flags true, only schedules a resume and returns. With autoStop off, every scan fires.
     */
    @Override
    public void handleResult(Result rawResult) {
        if (isAutoStop && hasScanned) {
            resumeCameraPreviewDelayed();
            return;
        }
        fireEventByResult(rawResult);
        // Each handled result schedules a resume, which hands this handler back to the host view
        // one second later.
        resumeCameraPreviewDelayed();
        hasScanned = true;
    }

    /**
     * A null result or empty text sends {result: "failed"}; otherwise it sends {result: "success",
     * data: {timestamp, code}}. Log lines are written only in debuggable builds.
     */
    private void fireEventByResult(Result result) {
        if (result == null || TextUtils.isEmpty(result.getText())) {
            Map<String, Object> params = new HashMap<>(4);
            params.put("result", "failed");
            fireEvent(ON_SCAN, params);
            if (WXEnvironment.isApkDebugable()) {
                WXLogUtils.d(TAG, "scan failed");
            }
            return;
        }

        Map<String, Object> data = new HashMap<>(4);
        // Concatenating with "" turns the millisecond time into a string, for example 1500 becomes
        // "1500".
        data.put("timestamp", "" + System.currentTimeMillis());
        data.put("code", result.getText());

        Map<String, Object> params = new HashMap<>(4);
        params.put("result", "success");
        params.put("data", data);
        fireEvent(ON_SCAN, params);
        if (WXEnvironment.isApkDebugable()) {
            WXLogUtils.d(TAG, "scan success: " + result.getText());
        }
    }

    /**
     * The host is looked up again when the 1000 ms delay ends, so a view that is gone by then is
     * skipped.
     */
    private void resumeCameraPreviewDelayed() {
        if (mHandler == null) {
            return;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ZXingScannerView host = getHostView();
                if (host != null) {
                    host.resumeCameraPreview(WXQRCodeScannerComponent.this);
                }
            }
        }, 1000);
    }

    /**
     * On a grant, starts the camera on the current host view.
     */
    private OnRequestPermissionCallback mPermissionCallback = new OnRequestPermissionCallback() {
        @Override
        public void onPermissionGranted() {
            ZXingScannerView scannerView = getHostView();
            if (scannerView != null) {
                scannerView.startCamera();
            }
        }

        @Override
        public void onPermissionDenied() {
        }
    };

    /**
     * Reads requestCode and grantResults from the broadcast; for the camera code, a first grant
     * result equal to PERMISSION_GRANTED calls onPermissionGranted, and anything else shows a
     * toast and calls onPermissionDenied. After any broadcast it unregisters itself, so it handles
     * at most one result.
     */
    static class InnerReceiver extends BroadcastReceiver {

        private OnRequestPermissionCallback mCallback;

        InnerReceiver(OnRequestPermissionCallback callback) {
            mCallback = callback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0, which does not equal the camera code, so such a
            // broadcast only unregisters the receiver.
            int requestCode = intent.getIntExtra("requestCode", 0);
            int[] result = intent.getIntArrayExtra("grantResults");
            if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
                if (result.length > 0 && result[0] == PackageManager.PERMISSION_GRANTED) {
                    if (mCallback != null) {
                        mCallback.onPermissionGranted();
                    }
                } else {
                    Toast.makeText(context, "相机权限申请失败!将无法使用扫码功能!", Toast.LENGTH_SHORT).show();
                    if (mCallback != null) {
                        mCallback.onPermissionDenied();
                    }
                }
            }
            //注销广播
            LocalBroadcastManager.getInstance(context).unregisterReceiver(InnerReceiver.this);
        }
    }

    /**
     * Lets the static receiver call back into the component without holding the component type
     * itself.
     */
    interface OnRequestPermissionCallback {
        void onPermissionGranted();

        void onPermissionDenied();
    }
}
