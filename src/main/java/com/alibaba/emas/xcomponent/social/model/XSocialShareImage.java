/*
 * Share image that holds either a Bitmap or a URL, one per constructor, with the other left null.
 * The share code uses a non-empty URL first, then the bitmap.
 */
package com.alibaba.emas.xcomponent.social.model;

import android.graphics.Bitmap;

/**
 * 分享图片
 */
public class XSocialShareImage extends XSocialShareBaseObject {

    private Bitmap image = null;


    private  String imageUrl = null;


    public XSocialShareImage(Bitmap image) {
        this.image = image;
    }

    public XSocialShareImage(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getImageUrl() {
        return imageUrl;
    }


}
