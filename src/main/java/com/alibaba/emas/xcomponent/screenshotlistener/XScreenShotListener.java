/*
 * Registers content observers on the external and internal image stores. On each change it queries
 * for the most recently added image on the main looper. It reports that image when it was added no
 * earlier than the second listening began, its path or name contains a screenshot keyword, and its
 * path has not been reported since the last startListen. The listener is read only at report time,
 * so setListener can come before or after startListen.
 */
package com.alibaba.emas.xcomponent.screenshotlistener;

import android.app.Application;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.alibaba.emas.xcomponent.utils.XLog;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Watches the media store while listening: when the newest image was added after startListen and
 * its path or name says it is a screenshot, the listener gets its path, once per path.
 */
public class XScreenShotListener {

    public interface OnScreenShotListener {
        void onShot(String path);
    }

    private static final String TAG = "XScreenShotListener";
    /**
     * Matched against the lowercased path and name, so a file named "Screenshot_1.png" matches
     * "screenshot".
     */
    private static final String[] KEYWORDS = {"screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture", "screencap", "截屏"};
    /**
     * The column order matters: checkNewest reads data, display name and date added by index 0, 1
     * and 2.
     */
    private static final String[] PROJECTION = {MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.DATE_ADDED};

    private final Application mApplication;
    /**
     * Observers run onChange on the main looper, so checkNewest, mReported and the listener are
     * used from that one thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Paths already reported. The same newest image can be seen on several changes, and this set
     * turns them into one onShot.
     */
    private final Set<String> mReported = new HashSet<>();
    private OnScreenShotListener mListener;
    private ContentObserver mExternalObserver;
    private ContentObserver mInternalObserver;
    /**
     * Kept in seconds, the unit of the media store's DATE_ADDED, so the two compare directly.
     */
    private long mStartSeconds;

    public XScreenShotListener(Application application) {
        mApplication = application;
    }

    public void setListener(OnScreenShotListener listener) {
        mListener = listener;
    }

    public void startListen() {
        // The external observer doubles as the listening flag, so a second start keeps the first
        // start time and the reported set.
        if (mExternalObserver != null) {
            return;
        }
        mStartSeconds = System.currentTimeMillis() / 1000;
        mReported.clear();
        mExternalObserver = observe(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        mInternalObserver = observe(MediaStore.Images.Media.INTERNAL_CONTENT_URI);
    }

    public void stopListen() {
        if (mExternalObserver != null) {
            mApplication.getContentResolver().unregisterContentObserver(mExternalObserver);
            mApplication.getContentResolver().unregisterContentObserver(mInternalObserver);
            mExternalObserver = null;
            mInternalObserver = null;
        }
    }

    private ContentObserver observe(final Uri contentUri) {
        ContentObserver observer = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange) {
                checkNewest(contentUri);
            }
        };
        // Passing true for descendants makes changes to single-item uris under the store trigger
        // onChange too.
        mApplication.getContentResolver().registerContentObserver(contentUri, true, observer);
        return observer;
    }

    private void checkNewest(Uri contentUri) {
        String path;
        String name;
        long added;
        Cursor cursor = null;
        try {
            // Sorting by DATE_ADDED descending puts the newest image first, and only that row is
            // read.
            cursor = mApplication.getContentResolver().query(contentUri, PROJECTION, null, null,
                    MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            path = cursor.getString(0);
            name = cursor.getString(1);
            added = cursor.getLong(2);
        } catch (RuntimeException e) {
            XLog.e(TAG, "media query failed", e);
            return;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // An image added at second 100 when listening began at 105 is skipped. mReported.add both
        // tests the path and records it, so the same path is reported only once.
        if (path == null || added < mStartSeconds || !isScreenShot(path + "/" + name) || !mReported.add(path)) {
            return;
        }
        if (mListener != null) {
            mListener.onShot(path);
        }
    }

    private static boolean isScreenShot(String text) {
        String lower = text.toLowerCase(Locale.ROOT);
        for (String keyword : KEYWORDS) {
            if (lower.contains(keyword)) {
                return true;
            }
        }
        return false;
    }
}
