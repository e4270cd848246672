/*
 * Stand-in for the social share and sign-in service (not the real SDK): a video link.
 */
package com.umeng.socialize.media;

public class UMVideo extends UMediaObject {
    public UMVideo(String url) {
        super(url);
    }
}
