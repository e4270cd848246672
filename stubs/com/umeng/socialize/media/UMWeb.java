/*
 * Stand-in for the social share and sign-in service (not the real SDK): a link card.
 */
package com.umeng.socialize.media;

public class UMWeb extends UMediaObject {
    public UMWeb(String url, String title, String description, UMImage thumb) {
        super(url);
        this.title = title;
        this.description = description;
        this.thumb = thumb;
    }
}
