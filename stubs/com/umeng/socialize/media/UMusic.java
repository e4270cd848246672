/*
 * Stand-in for the social share and sign-in service (not the real SDK): a music link.
 */
package com.umeng.socialize.media;

public class UMusic extends UMediaObject {
    public UMusic(String url) {
        super(url);
    }
}
