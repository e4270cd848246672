/*
 * Video share item with a link, title, description and thumbnail, all set once in the constructor.
 * The share code copies them into a Umeng video object and needs the thumb object to be non-null.
 */
package com.alibaba.emas.xcomponent.social.model;

/**
 * 分享的视频
 */
public class XSocialShareVideo extends XSocialShareBaseObject {

    // 视频链接
    private String  videoUrl;
    private String  title;
    private String  description;
    private XSocialShareImage thumb;

    public XSocialShareVideo(String videoUrl, String title, String description, XSocialShareImage thumb) {
        this.videoUrl = videoUrl;
        this.title = title;
        this.description = description;
        this.thumb = thumb;
    }

    public String getVideoUrl() {
        return videoUrl;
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
