/*
 * Emoji share item made of an emoji URL and a thumbnail image. The Umeng share code dereferences
 * the thumbnail, so it must be non-null.
 */
package com.alibaba.emas.xcomponent.social.model;

public class XSocialShareEmoji extends XSocialShareBaseObject {

    private String emojiUrl;

    private XSocialShareImage thumb;

    public XSocialShareEmoji(String emojiUrl, XSocialShareImage thumb) {
        this.emojiUrl = emojiUrl;
        this.thumb = thumb;
    }

    public String getEmojiUrl() {
        return emojiUrl;
    }

    public XSocialShareImage getThumb() {
        return thumb;
    }
}
