/*
 * Views that are not a FrescoImageView, and empty URLs, are ignored. Every other setImage path
 * ends in a show call, whether from the file branch, a URL okhttp rejects, a network failure or a
 * response. show then posts the hierarchy update to the main looper, so the Drawee hierarchy is
 * touched only on the UI thread even when okhttp calls back on its own threads.
 */
package com.melmeno.weex.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.melmeno.weex.R;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;
import com.taobao.weex.utils.WXUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The engine's image adapter for FrescoImageComponent: loads a src (http/https through okhttp,
 * file:// from the file), decodes it and puts it into the FrescoImageView's Drawee hierarchy on the
 * main thread, with the corners rounded by the view's border_radius tag. A failed load shows the
 * hierarchy's failure placeholder.
 */
public class FrescoImageAdapter implements IWXImgLoaderAdapter {
    /**
     * One client shared by every adapter instance, so all loads use the same connection pool and
     * dispatcher.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    /**
     * Posts show's work to the main thread, because enqueue callbacks arrive on okhttp's
     * background threads.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    @Override
    public void setImage(String url, ImageView view, WXImageQuality quality, WXImageStrategy strategy) {
        if (!(view instanceof FrescoImageView) || TextUtils.isEmpty(url)) {
            return;
        }
        final FrescoImageView imageView = (FrescoImageView) view;
        if (url.startsWith("file://")) {
            // Decodes on the caller's thread; a missing or undecodable file gives null, which
            // shows the failure placeholder.
            show(imageView, BitmapFactory.decodeFile(Uri.parse(url).getPath()));
            return;
        }
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            show(imageView, null);
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                show(imageView, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Bitmap bitmap = null;
                // try-with-resources closes the body and releases the connection whether or not
                // decoding ran; a non-2xx status leaves bitmap null.
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful() && body != null) {
                        bitmap = BitmapFactory.decodeStream(body.byteStream());
                    }
                }
                show(imageView, bitmap);
            }
        });
    }

    private static void show(final FrescoImageView view, final Bitmap bitmap) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                GenericDraweeHierarchy hierarchy = view.getHierarchy();
                if (bitmap == null) {
                    // setFailure switches the hierarchy to its failure image; the exception is
                    // passed as an argument, not thrown.
                    hierarchy.setFailure(new IOException("image not loaded"));
                    return;
                }
                // The tag is read when the image is shown, so a radius set while the load was
                // running still applies; 0f is the fallback when the value cannot be read as a
                // float.
                Object radius = view.getTag(R.id.border_radius);
                if (radius != null) {
                    hierarchy.setRoundingParams(RoundingParams.fromCornersRadius(WXUtils.getFloat(radius, 0f)));
                }
                // Progress 1f with immediate display.
                hierarchy.setImage(new BitmapDrawable(view.getResources(), bitmap), 1f, true);
            }
        });
    }
}
