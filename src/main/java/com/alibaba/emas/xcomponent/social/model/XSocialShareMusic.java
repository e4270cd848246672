/*
 * Music share item with a link, title, description and thumbnail, all set once in the constructor.
 * The share code copies them into a Umeng music object and needs the thumb object to be non-null.
 */
package com.alibaba.emas.xcomponent.social.model;

/**
 * 分享的音乐
 */
public class XSocialShareMusic extends XSocialShareBaseObject {

    // 音乐链接
    private String  musicUrl;
    private String  title;
    private String  description;
    private XSocialShareImage thumb;

    public XSocialShareMusic(String musicUrl, String title, String description, XSocialShareImage thumb) {
        this.musicUrl = musicUrl;
        this.title = title;
        this.description = description;
        this.thumb = thumb;
    }

    public String getMusicUrl() {
        return musicUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public XSocialShareImage getThumb() {
        return thumb;
    }
}
