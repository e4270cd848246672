/*
 * A JS-callable Weex module that lets a page take a photo or video with the camera, or pick one
 * from the gallery, and reports the result through a JS callback. pick stores the parsed options
 * and the callback, then branches to the camera or library flow. Each flow first asks for runtime
 * permissions; once they are granted, it builds a system intent and starts it for result.
 * onActivityResult turns the returned file or URI into a map holding "uri" and sometimes
 * "fileSize". The options, the callback and the capture location live in fields across that
 * activity round trip, so a new pick call replaces the state of an earlier one.
 */
package com.alibaba.emas.xcomponent.weex.imgpicker;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.utils.WXUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class WXImagePickerModule extends WXSDKEngine.DestroyableModule {

    /**
     * Routes a permission outcome from onRequestPermissionsResult back to the flow that asked for
     * it, identified by the request code.
     */
    interface OnRequestPermissionCallback {
        void onPermissionGranted(int requestCode);

        void onPermissionDenied(int requestCode);
    }

    private static final String TAG = "image-picker";

    /**
     * Request codes passed to startActivityForResult; onActivityResult only acts on these four, so
     * results carrying any other code are ignored.
     */
    private static final int REQUEST_LAUNCH_IMAGE_CAPTURE = 13001;
    private static final int REQUEST_LAUNCH_IMAGE_LIBRARY = 13002;
    private static final int REQUEST_LAUNCH_VIDEO_LIBRARY = 13003;
    private static final int REQUEST_LAUNCH_VIDEO_CAPTURE = 13004;

    /**
     * Permission request codes; onPermissionResult uses them to choose between the camera and
     * library callbacks.
     */
    private static final int REQUEST_CAMERA_PERMISSIONS = 14001;
    private static final int REQUEST_LIBRARY_PERMISSIONS = 14002;

    /**
     * Options of the latest pick call; the doPick methods read them after the permission round
     * trip.
     */
    private Options mCurrentOptions;
    /**
     * Output URI and file path for a photo capture, set in doPickFromCamera and read back in
     * onActivityResult.
     */
    private Uri mCameraCaptureURI;
    private String mCameraCaptureOriginalPath;
    /**
     * Receives every success or failure report; a later pick call replaces it.
     */
    private JSCallback mJSCallback;

    /**
     * Both callbacks are created on first use and then reused by later picks.
     */
    private OnRequestPermissionCallback mCameraPermissionCallback;
    private OnRequestPermissionCallback mLibraryPermissionCallback;

    /**
     * Null options fail at once; otherwise missing keys take defaults, so an empty map resolves to
     * type "library" and mediaType "photo" and opens the photo gallery.
     */
    @JSMethod
    public void pick(final Map<String, Object> options, JSCallback callback) {

        if (options == null) {
            Log.d(TAG, "params invalid");
            invokeFailedCallback(callback, "params invalid");
            return;
        }

        // Stored before branching because the permission callbacks and onActivityResult read these
        // fields later, not the arguments.
        mCurrentOptions = Options.resolveFrom(options);
        mJSCallback = callback;

        if (Options.TYPE_LIBRARY.equals(mCurrentOptions.type)) {

            pickFromLibrary();

        } else if (Options.TYPE_CAMERA.equals(mCurrentOptions.type)) {

            pickFromCamera();

        } else {

            // Any type other than "camera" or "library", for example "gallery", ends here with
            // "type invalid:gallery".
            Log.d(TAG, "params invalid");
            invokeFailedCallback(callback, "type invalid:" + mCurrentOptions.type);

        }

    }

    /**
     * Checks for camera hardware, then requests the camera and storage-write permissions; the
     * capture itself starts in doPickFromCamera once both are granted.
     */
    private void pickFromCamera() {

        final Context ctx = provideContext();

        // Without a context the call returns silently and the JS callback is never invoked.
        if (ctx == null) {
            return;
        }

        // Fails only when the device reports neither FEATURE_CAMERA nor FEATURE_CAMERA_ANY.
        if (!ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)
                && !ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            invokeFailedCallback(mJSCallback, "camera not available");
            return;
        }

        if (mCameraPermissionCallback == null) {
            mCameraPermissionCallback = new OnRequestPermissionCallback() {
                @Override
                public void onPermissionGranted(int requestCode) {
                    // The capture starts only for the camera request code and only when the
                    // context is an Activity; otherwise the grant is ignored.
                    if (requestCode == REQUEST_CAMERA_PERMISSIONS && ctx instanceof Activity) {
                        doPickFromCamera((Activity) ctx);
                    }
                }

                @Override
                public void onPermissionDenied(int requestCode) {
                    Log.e(TAG, "permission denied for image-pick module");
                    invokeFailedCallback(mJSCallback, "permission denied");
                }
            };
        }

        // If both permissions are already held, the callback runs synchronously inside this call;
        // otherwise it runs later, through onRequestPermissionsResult.
        requestPermissionIfNeeded(new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                mCameraPermissionCallback, REQUEST_CAMERA_PERMISSIONS);

    }

    /**
     * Every entry must be granted: results [GRANTED, DENIED] count as a denial. An empty results
     * array also counts as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (grantResults.length > 0) {

            boolean granted = true;
            for (int res : grantResults) {
                granted &= res == PackageManager.PERMISSION_GRANTED;
            }

            if (granted) {
                onPermissionResult(true, requestCode);
            } else {
                onPermissionResult(false, requestCode);
            }

        } else {
            onPermissionResult(false, requestCode);
        }

    }

    /**
     * Does nothing for an unknown request code, or when the matching callback has not been created
     * yet.
     */
    private void onPermissionResult(boolean granted, int requestCode) {

        OnRequestPermissionCallback cb = null;

        if (requestCode == REQUEST_CAMERA_PERMISSIONS) {
            cb = mCameraPermissionCallback;
        } else if (requestCode == REQUEST_LIBRARY_PERMISSIONS) {
            cb = mLibraryPermissionCallback;
        }

        if (cb != null) {

            if (granted) {
                cb.onPermissionGranted(requestCode);
            } else {
                cb.onPermissionDenied(requestCode);
            }

        }

    }

    /**
     * Builds the capture intent for the requested media type and starts it, with the Activity
     * receiving the result under the matching request code.
     */
    private void doPickFromCamera(Activity activity) {

        if (mCurrentOptions == null) {
            return;
        }

        int captureRequestCode;
        Intent captureIntent;

        // For a photo, an empty file is created first and its URI is passed as EXTRA_OUTPUT, so
        // the camera writes into it; the plain path is kept to build the result later.
        if (Options.MEDIA_TYPE_PHOTO.equals(mCurrentOptions.mediaType)) {

            captureRequestCode = REQUEST_LAUNCH_IMAGE_CAPTURE;
            captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File photoFile = createNewFile();

            if (photoFile == null) {
                invokeFailedCallback(mJSCallback, "couldn't get file path for photo");
                return;
            }

            mCameraCaptureURI = RealPathUtil.compatUriFromFile(activity, photoFile);
            mCameraCaptureOriginalPath = photoFile.toString();

            // Failures here return before the intent is launched, so onActivityResult never sees
            // this request.
            if (mCameraCaptureURI == null) {
                invokeFailedCallback(mJSCallback, "couldn't get file path for photo");
                return;
            }

            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraCaptureURI);

        } else if (Options.MEDIA_TYPE_VIDEO.equals(mCurrentOptions.mediaType)) {

            captureRequestCode = REQUEST_LAUNCH_VIDEO_CAPTURE;
            captureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

            // 1 asks for high quality and 0 for low; any value other than exactly "high",
            // including "low" or a misspelling, sends 0.
            if ("high".equals(mCurrentOptions.videoQuality)) {
                captureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            } else {
                captureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            }

            // A limit of zero or less sends no duration extra, leaving the capture app's default
            // in place.
            if (mCurrentOptions.durationLimit > 0) {
                captureIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, mCurrentOptions.durationLimit);
            }

        } else {

            invokeFailedCallback(mJSCallback, "media type invalid:" + mCurrentOptions.mediaType);
            return;

        }

        // Fails early when no installed app can handle the intent, instead of letting
        // startActivityForResult throw.
        if (captureIntent.resolveActivity(activity.getPackageManager()) == null) {
            invokeFailedCallback(mJSCallback, "can not launch photo activity");
            return;
        }

        // Older platforms need an explicit grant for the capture output uri
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT && mCameraCaptureURI != null) {
            // Every activity able to handle the intent gets read and write access to the output
            // URI.
            List<ResolveInfo> resInfoList = activity.getPackageManager()
                    .queryIntentActivities(captureIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                activity.grantUriPermission(packageName, mCameraCaptureURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }

        // Exceptions from the launch are reported to JS with their message rather than propagated.
        try {
            activity.startActivityForResult(captureIntent, captureRequestCode);
        } catch (Throwable th) {
            Log.e(TAG, th.getMessage());
            invokeFailedCallback(mJSCallback, th.getMessage());
        }

    }

    /**
     * Like pickFromCamera, but needs only READ_EXTERNAL_STORAGE and has no hardware check.
     */
    private void pickFromLibrary() {

        final Context ctx = provideContext();

        if (ctx == null) {
            return;
        }

        if (mLibraryPermissionCallback == null) {
            mLibraryPermissionCallback = new OnRequestPermissionCallback() {
                @Override
                public void onPermissionGranted(int requestCode) {
                    if (requestCode == REQUEST_LIBRARY_PERMISSIONS && ctx instanceof Activity) {
                        doPickFromLibrary();
                    }
                }

                @Override
                public void onPermissionDenied(int requestCode) {
                    Log.e(TAG, "permission denied for image-pick module");
                    invokeFailedCallback(mJSCallback, "permission denied");
                }
            };
        }

        requestPermissionIfNeeded(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
                mLibraryPermissionCallback, REQUEST_LIBRARY_PERMISSIONS);

    }

    private void doPickFromLibrary() {

        if (mCurrentOptions == null) {
            return;
        }

        Context context = provideContext();

        if (context == null) {
            return;
        }

        int requestCode;
        Intent libraryIntent;

        if (Options.MEDIA_TYPE_PHOTO.equals(mCurrentOptions.mediaType)) {

            requestCode = REQUEST_LAUNCH_IMAGE_LIBRARY;
            libraryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        } else if (Options.MEDIA_TYPE_VIDEO.equals(mCurrentOptions.mediaType)) {

            requestCode = REQUEST_LAUNCH_VIDEO_LIBRARY;
            libraryIntent = new Intent(Intent.ACTION_PICK);
            libraryIntent.setType("video/*");

        } else {

            invokeFailedCallback(mJSCallback, "media type invalid:" + mCurrentOptions.mediaType);
            return;

        }

        if (libraryIntent.resolveActivity(context.getPackageManager()) == null) {
            invokeFailedCallback(mJSCallback, "can not launch photo activity");
            return;
        }

        try {
            // When the context is not an Activity nothing is launched, and the JS callback is not
            // invoked.
            Activity currentActivity = currentActivity();
            if (currentActivity != null) {
                currentActivity.startActivityForResult(libraryIntent, requestCode);
            }
        } catch (Throwable th) {
            Log.e(TAG, th.getMessage());
            invokeFailedCallback(mJSCallback, th.getMessage());
        }

    }

    /**
     * Does nothing when no callback is stored or the request code is not one of this module's. A
     * non-OK result, such as the user cancelling, reports "pick failed".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mJSCallback != null) {
            if (requestCode == REQUEST_LAUNCH_VIDEO_LIBRARY || requestCode == REQUEST_LAUNCH_VIDEO_CAPTURE
                    || requestCode == REQUEST_LAUNCH_IMAGE_LIBRARY || requestCode == REQUEST_LAUNCH_IMAGE_CAPTURE) {

                final Context context = provideContext();
                if (context == null) {
                    return;
                }

                if (resultCode != Activity.RESULT_OK) {
                    invokeFailedCallback(mJSCallback, "pick failed");
                    return;
                }

                // Final so that the media scan listeners below can fill it after this method
                // returns.
                final Map<String, String> mapResult = new HashMap<>();

                switch (requestCode) {

                    case REQUEST_LAUNCH_IMAGE_CAPTURE:

                        final Uri imageCaptureUri = mCameraCaptureURI;
                        // Relies on the capture URI and path stored in doPickFromCamera; if either
                        // is missing, there is nothing to report.
                        if (imageCaptureUri == null || TextUtils.isEmpty(mCameraCaptureOriginalPath)) {
                            invokeFailedCallback(mJSCallback, "uri not exists");
                            return;
                        }

                        final File tempImageCaptureFile = new File(mCameraCaptureOriginalPath);
                        if (!tempImageCaptureFile.exists()) {
                            fileScan(context, mCameraCaptureOriginalPath, new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String s, Uri uri) {
                                    if (tempImageCaptureFile.exists()) {
                                        mapResult.put("uri", "file://" + mCameraCaptureOriginalPath);
                                        mapResult.put("fileSize", String.valueOf(RealPathUtil.getFileLength(mCameraCaptureOriginalPath)));
                                        invokeSuccessCallback(mJSCallback, mapResult);
                                    } else {
                                        mapResult.put("uri", imageCaptureUri.toString());
                                        invokeSuccessCallback(mJSCallback, mapResult);
                                    }
                                }
                            });
                        } else {
                            mapResult.put("uri", "file://" + mCameraCaptureOriginalPath);
                            mapResult.put("fileSize", String.valueOf(RealPathUtil.getFileLength(mCameraCaptureOriginalPath)));
                            invokeSuccessCallback(mJSCallback, mapResult);
                        }

                        break;

                    case REQUEST_LAUNCH_IMAGE_LIBRARY:

                        if (data == null) {
                            invokeFailedCallback(mJSCallback, "uri not exists");
                            return;
                        }

                        Uri imageLibraryUri = data.getData();
                        if (imageLibraryUri == null) {
                            invokeFailedCallback(mJSCallback, "uri not exists");
                            return;
                        }

                        // When no file path can be resolved, the raw content URI string is
                        // returned and fileSize is "0".
                        String path = RealPathUtil.getRealPathFromURI(context, imageLibraryUri);
                        mapResult.put("uri", TextUtils.isEmpty(path)
                                ? imageLibraryUri.toString()
                                : "file://" + path);
                        mapResult.put("fileSize", TextUtils.isEmpty(path)
                                ? "0"
                                : String.valueOf(RealPathUtil.getFileLength(path)));
                        invokeSuccessCallback(mJSCallback, mapResult);

                        break;

                    case REQUEST_LAUNCH_VIDEO_LIBRARY:

                        if (data == null) {
                            invokeFailedCallback(mJSCallback, "uri not exists");
                            return;
                        }

                        Uri videoLibraryUri = data.getData();
                        if (videoLibraryUri == null) {
                            invokeFailedCallback(mJSCallback, "uri not exists");
                            return;
                        }

                        String videoLibraryPath = RealPathUtil.getRealPathFromURI(context, videoLibraryUri);
                        mapResult.put("uri", TextUtils.isEmpty(videoLibraryPath)
                                ? videoLibraryUri.toString()
                                : "file://" + videoLibraryPath);
                        mapResult.put("fileSize", TextUtils.isEmpty(videoLibraryPath)
                                ? "0"
                                : String.valueOf(RealPathUtil.getFileLength(videoLibraryPath)));
                        invokeSuccessCallback(mJSCallback, mapResult);

                        break;

                    // Video capture sets no EXTRA_OUTPUT, so the location comes from the returned
                    // intent data.
                    case REQUEST_LAUNCH_VIDEO_CAPTURE:

                        if (data == null) {
                            invokeFailedCallback(mJSCallback, "uri not exists");
                            return;
                        }

                        final Uri videoCaptureUri = data.getData();
                        if (videoCaptureUri == null) {
                            invokeFailedCallback(mJSCallback, "uri not exists");
                            return;
                        }

                        final String realVideoCapturePath = RealPathUtil.getRealPathFromURI(context, videoCaptureUri);
                        if (!TextUtils.isEmpty(realVideoCapturePath)) {

                            final File tempFile = new File(realVideoCapturePath);
                            if (!tempFile.exists()) {
                                fileScan(context, realVideoCapturePath, new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(String path, Uri uri) {
                                        if (tempFile.exists()) {
                                            mapResult.put("uri", "file://" + realVideoCapturePath);
                                            mapResult.put("fileSize", String.valueOf(RealPathUtil.getFileLength(realVideoCapturePath)));
                                            invokeSuccessCallback(mJSCallback, mapResult);
                                        } else {
                                            mapResult.put("uri", videoCaptureUri.toString());
                                            invokeSuccessCallback(mJSCallback, mapResult);
                                        }
                                    }
                                });
                            } else {
                                mapResult.put("uri", "file://" + realVideoCapturePath);
                                mapResult.put("fileSize", String.valueOf(RealPathUtil.getFileLength(realVideoCapturePath)));
                                invokeSuccessCallback(mJSCallback, mapResult);
                            }

                        } else {
                            // When no path resolves, only "uri" is sent and the "fileSize" key is
                            // absent, unlike the library cases, which send "0".
                            mapResult.put("uri", videoCaptureUri.toString());
                            invokeSuccessCallback(mJSCallback, mapResult);
                        }

                        break;

                }

            }
        }
    }

    /**
     * Does nothing, so the stored options, callback and capture location are not cleared.
     */
    @Override
    public void destroy() {

    }

    /**
     * Returns silently for a non-Activity context, so neither permission callback runs and JS
     * never hears back. Permissions already held call cb.onPermissionGranted synchronously;
     * otherwise the system dialog replies through onRequestPermissionsResult.
     */
    private void requestPermissionIfNeeded(String[] permissions, OnRequestPermissionCallback cb, int requestCode) {

        Context ctx = provideContext();

        if (ctx == null || !(ctx instanceof Activity)) {
            return;
        }

        boolean granted = true;
        for (String permission : permissions) {
            granted &= ContextCompat.checkSelfPermission(ctx, permission) == PackageManager.PERMISSION_GRANTED;
        }

        if (!granted) {
            ActivityCompat.requestPermissions((Activity) ctx, permissions, requestCode);
        } else {
            cb.onPermissionGranted(requestCode);
        }

    }

    /**
     * A failure reaches JS as {status: "fail", data: message}; a null callback means nothing is
     * sent.
     */
    private void invokeFailedCallback(JSCallback callback, String message) {
        if (callback != null) {
            Map<String, Object> result = new HashMap<>();
            result.put("status", "fail");
            result.put("data", message);
            callback.invoke(result);
        }
    }

    /**
     * A success reaches JS as {status: "success", data: {uri, fileSize?}}.
     */
    private void invokeSuccessCallback(JSCallback callback, Map<String, String> data) {
        if (callback != null) {
            Map<String, Object> result = new HashMap<>();
            result.put("status", "success");
            result.put("data", data);
            callback.invoke(result);
        }
    }

    /**
     * Scans a single path with no MIME type and forwards the completion after logging it; a null
     * context means the listener is never called.
     */
    private static void fileScan(Context context, String filePath, final MediaScannerConnection.OnScanCompletedListener listener) {

        if (context == null) {
            return;
        }

        MediaScannerConnection.scanFile(context, new String[] { filePath }, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                Log.d(TAG, "scan complete:" + path);
                if (listener != null) {
                    listener.onScanCompleted(path, uri);
                }
            }
        });

    }

    /**
     * Returns null until the module is bound to a Weex instance; every flow above stops quietly on
     * null.
     */
    private Context provideContext() {

        if (mWXSDKInstance == null) {
            return null;
        }

        return mWXSDKInstance.getContext();
    }

    private Activity currentActivity() {

        Context ctx = provideContext();

        if (ctx == null || !(ctx instanceof Activity)) {
            return null;
        }

        return (Activity) ctx;
    }

    /**
     * Creates an empty "image-<random UUID>.jpg" in the public Pictures directory. The mkdirs and
     * createNewFile return values are ignored, so null is returned only when an IOException is
     * thrown.
     */
    private File createNewFile() {

        String randomFileName = "image-" + UUID.randomUUID() + ".jpg";
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(path, randomFileName);

        try {
            //noinspection ResultOfMethodCallIgnored
            path.mkdirs();
            //noinspection ResultOfMethodCallIgnored
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            file = null;
        }

        return file;

    }

    /**
     * Parsed form of the JS options map, with a default in place of each missing or unreadable
     * key.
     */
    static class Options {

        static final String TYPE_CAMERA = "camera";
        static final String TYPE_LIBRARY = "library";

        static final String MEDIA_TYPE_PHOTO = "photo";
        static final String MEDIA_TYPE_VIDEO = "video";

        String type;
        String mediaType;
        String videoQuality;
        Float quality;
        int durationLimit;

        /**
         * The defaults are type "library", mediaType "photo", videoQuality "high", quality 0.5 and
         * durationLimit 0. For example, {type: "camera", durationLimit: 10} records a video only
         * if mediaType is "video"; otherwise it takes a photo and the limit is not used.
         */
        static Options resolveFrom(Map<String, Object> options) {

            Options result = new Options();

            result.type = WXUtils.getString(options.get("type"), TYPE_LIBRARY);
            result.mediaType = WXUtils.getString(options.get("mediaType"), MEDIA_TYPE_PHOTO);
            result.videoQuality = WXUtils.getString(options.get("videoQuality"), "high");
            result.quality = WXUtils.getFloat(options.get("quality"), 0.5f);
            result.durationLimit = WXUtils.getInteger(options.get("durationLimit"), 0);

            return result;
        }

    }

}
