/*
 * Stand-in for the social share and sign-in service (not the real SDK): what a share carries to
 * the platform's share screen: a link (or image address), title, description and thumbnail.
 */
package com.umeng.socialize.media;

import android.content.Intent;

public abstract class UMediaObject {
    final String url;
    String title;
    String description;
    UMImage thumb;

    UMediaObject(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    /** Puts the media into the share screen's request. */
    public void putInto(Intent intent) {
        intent.putExtra(Intent.EXTRA_TEXT, url);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra("description", description);
        if (thumb != null) {
            intent.putExtra("thumb", thumb.url);
            intent.putExtra("thumbBitmap", thumb.bitmap);
        }
    }
}
