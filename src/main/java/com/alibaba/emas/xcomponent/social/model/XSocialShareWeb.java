package com.alibaba.emas.xcomponent.social.model;

public class XSocialShareWeb extends XSocialShareBaseObject {

    private String url;
    private String title;
    private XSocialShareImage thumb;
    private String description;

    /**
     * The argument order is url, title, thumb, description, unlike music and video. thumb may be
     * null: the link is shared without a thumbnail.
     */
    public XSocialShareWeb(String url, String title, XSocialShareImage thumb, String description) {
        this.url = url;
        this.title = title;
        this.thumb = thumb;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public XSocialShareImage getThumb() {
        return thumb;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }
}
