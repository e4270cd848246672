/*
 * Stand-in for the social share and sign-in service (not the real SDK): an emoji image by address.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMEmoji extends UMediaObject {
    public UMEmoji(Context context, String url) {
        super(url);
    }
}
