/*
 * Stand-in for the social share and sign-in service (not the real SDK): an image given by its
 * address or as a bitmap.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

public class UMImage extends UMediaObject {
    final Bitmap bitmap;

    public UMImage(Context context, String url) {
        super(url);
        bitmap = null;
    }

    public UMImage(Context context, Bitmap bitmap) {
        super(null);
        this.bitmap = bitmap;
    }

    @Override
    public void putInto(Intent intent) {
        super.putInto(intent);
        intent.putExtra("image", bitmap);
    }
}
