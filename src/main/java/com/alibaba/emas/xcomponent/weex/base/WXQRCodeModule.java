/*
 * Generates a barcode image from JavaScript options, saves it as a JPEG under external storage and
 * returns the file path to a Weex callback. generate parses the options, stores them and the
 * callback in fields, then asks for write-storage permission. If the permission is already held,
 * work continues at once; otherwise the result arrives later as a local broadcast that
 * InnerReceiver turns into onPermissionGranted or onPermissionDenied. doGenerateCodeImage reads
 * the stored fields, so a second generate before the first grant replaces the options and callback
 * that the pending grant will use. Each reported outcome is a map with "result" set to "success"
 * or "error" and "data" holding the path or a message.
 */
package com.alibaba.emas.xcomponent.weex.base;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.emas.xcomponent.qrgenerator.XBarcodeFormat;
import com.alibaba.emas.xcomponent.qrgenerator.XQRGenerator;
import com.alibaba.emas.xcomponent.qrgenerator.XQRGeneratorService;
import com.alibaba.emas.xcomponent.utils.XLog;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.utils.WXUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class WXQRCodeModule extends WXSDKEngine.DestroyableModule {

    private static final String TAG = "WXQRCodeModule";
    /**
     * Compared with the requestCode extra of the permission broadcast, so that onPermissionGranted
     * only proceeds for this module's request.
     */
    private static final int REQUEST_PERMISSIONS = 14001;
    private XQRGeneratorService mService;
    private Options mCurrentOptions;
    private JSCallback mJSCallback;

    public WXQRCodeModule() {
        mService = new XQRGenerator();
    }

    /**
     * 生成二维码API
     * @param options
     * @param jsCallback
     */
    @JSMethod(uiThread = false)
    public void generate(Map<String, Object> options, final JSCallback jsCallback) {
        // Without a context no permission can be checked, so the call returns without invoking the
        // callback.
        if (mWXSDKInstance == null || mWXSDKInstance.getContext() == null) {
            return;
        }

        try {
            mCurrentOptions = Options.resolveFrom(options);
        } catch (IllegalArgumentException e) {
            invokeFailedCallback(jsCallback, "format invalid");
            return;
        }
        mJSCallback = jsCallback;
        // The anonymous callback reports through mJSCallback rather than jsCallback, so it answers
        // whichever callback the most recent generate stored.
        requestPermissionIfNeeded(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
            new OnRequestPermissionCallback() {
                @Override
                public void onPermissionGranted(int requestCode) {
                    if (requestCode != REQUEST_PERMISSIONS) {
                        return;
                    }
                    doGenerateCodeImage();
                }

                @Override
                public void onPermissionDenied(int requestCode) {
                    Log.e(TAG, "permission denied for image-pick module");
                    invokeFailedCallback(mJSCallback, "permission denied");
                }
            }, REQUEST_PERMISSIONS);
    }

    @JSMethod(uiThread = true)
    public void stop() {
    }

    /**
     * Runs either synchronously inside generate, when the permission is already held, or from
     * InnerReceiver when the broadcast arrives.
     */
    private void doGenerateCodeImage() {
        Bitmap image = mService.genCodeImage(mCurrentOptions.code, mCurrentOptions.format,mCurrentOptions.width, mCurrentOptions.height, mCurrentOptions.bgColor);
        String outputFilePath = null;
        if (image != null) {
            try {
                File outputFile = saveBitmapToFile(image);
                outputFilePath = outputFile.getPath();
            } catch (Exception e) {
                XLog.e(TAG, e.getMessage());
            }
        } else {
            invokeFailedCallback(mJSCallback, "Generate Code Failed");
            return;
        }

        if (TextUtils.isEmpty(outputFilePath)) {
            invokeFailedCallback(mJSCallback, "Generate Code Failed");
        } else {
            invokeSuccessCallback(mJSCallback, outputFilePath);
        }

    }


    private Context provideContext() {
        if (mWXSDKInstance == null) {
            return null;
        }

        return mWXSDKInstance.getContext();
    }

    /**
     * If the context is not an Activity, nothing is requested and neither callback method runs, so
     * the JS callback is never invoked.
     */
    private void requestPermissionIfNeeded(String[] perms, OnRequestPermissionCallback callback, int requestCode) {
        Context context = provideContext();
        if (context == null || !(context instanceof Activity)) {
            return;
        }

        // Starts at 1 and is ANDed with 1 or 0 for each permission, so it stays 1 only if every
        // permission is granted. An empty array counts as granted.
        int result = 1;
        for (String perm : perms) {
            result &= ((ContextCompat.checkSelfPermission(context, perm) ==
                PackageManager.PERMISSION_GRANTED) ? 1 : 0);
        }

        if (result == 0) {
            // The receiver is registered before the request because the grant result is delivered
            // only through this local broadcast. The receiver unregisters itself after handling
            // one broadcast.
            LocalBroadcastManager.getInstance(context).registerReceiver(
                new InnerReceiver(callback), new IntentFilter("actionRequestPermissionsResult"));
            ActivityCompat.requestPermissions((Activity) context, perms, requestCode);
        } else {
            callback.onPermissionGranted(requestCode);
        }
    }

    private void invokeFailedCallback(JSCallback callback, String data) {
        if (callback != null) {
            Map<String, String> result = new HashMap<>();
            result.put("result", "error");
            result.put("data", data);
            callback.invoke(result);
        }
    }

    private void invokeSuccessCallback(JSCallback callback, String data) {
        if (callback != null) {
            Map<String, String> result = new HashMap<>();
            result.put("result", "success");
            result.put("data", data);
            callback.invoke(result);
        }
    }

    /**
     * Writes into a "tmp" folder at the external storage root, creating it if absent, and names
     * the file by the current time in milliseconds. JPEG quality 100 is the highest setting.
     * Returns null if writing fails.
     */
    public static File saveBitmapToFile(Bitmap bitmap) {
        File saveFile = new File(Environment.getExternalStorageDirectory(), "tmp");
        if (!saveFile.exists()) {
            saveFile.mkdir();
        }
        String filename = System.currentTimeMillis() + ".jpg";
        File file = new File(saveFile, filename);
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    private static Uri compatUriFromFile(Context context, File file) {
        Uri imageFileUri = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            imageFileUri = Uri.fromFile(file);
        } else {
            StringBuilder sb = new StringBuilder();
            final String pkgName = context.getApplicationContext().getPackageName();
            sb.append(pkgName);
            sb.append(".");
            sb.append("provider");
            String authority = sb.toString();

            try {
                imageFileUri = FileProvider.getUriForFile(context, authority, file);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

        }

        return imageFileUri;
    }

    @Override
    public void destroy() {

    }

    static class InnerReceiver extends BroadcastReceiver {
        private OnRequestPermissionCallback mCallback;
        InnerReceiver(OnRequestPermissionCallback callback) {
            mCallback = callback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mCallback == null) {
                return;
            }

            // A missing requestCode defaults to 0, which onPermissionGranted ignores because it
            // does not match REQUEST_PERMISSIONS.
            int requestCode = intent.getIntExtra("requestCode", 0);
            int[] grantResults = intent.getIntArrayExtra("grantResults");

            // A grant needs every entry to equal PERMISSION_GRANTED. An empty result array is
            // treated as a denial.
            if (grantResults.length > 0) {
                int result = 1;
                for (int grantResult : grantResults) {
                    result &= (grantResult == PackageManager.PERMISSION_GRANTED ? 1 : 0);
                }

                if (result != 0) {
                    mCallback.onPermissionGranted(requestCode);
                } else {
                    mCallback.onPermissionDenied(requestCode);
                }
            } else {
                mCallback.onPermissionDenied(requestCode);
            }

            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        }
    }

    interface OnRequestPermissionCallback {
        void onPermissionGranted(int requestCode);
        void onPermissionDenied(int requestCode);
    }


    //------------------- 业务参数 --------------------------

    static class Options {
        static final String FORMAT = "format";
        static final String CODE = "code";
        static final String WIDTH = "width";
        static final String HEIGHT = "height";
        static final String BGCOLOR = "bgColor";
        XBarcodeFormat format;
        String code;
        int width;
        int height;
        int bgColor;

        static Options resolveFrom(Map<String, Object> options) {
            Options opts = new Options();
            // The format name defaults to "qr_code" and is upper-cased before lookup, so
            // JavaScript may pass a constant's name in any case.
            opts.format = XBarcodeFormat.valueOf(WXUtils.getString(options.get(FORMAT), "qr_code").toUpperCase());
            opts.code = WXUtils.getString(options.get(CODE), "");
            // Width and height default to 0 and the background to Color.WHITE when their keys are
            // absent. The values go unchanged to genCodeImage.
            opts.width = WXUtils.getInteger(options.get(WIDTH), 0);
            opts.height = WXUtils.getInteger(options.get(HEIGHT), 0);
            opts.bgColor = WXUtils.getInteger(options.get(BGCOLOR), Color.WHITE);

            return opts;
        }
    }


}
