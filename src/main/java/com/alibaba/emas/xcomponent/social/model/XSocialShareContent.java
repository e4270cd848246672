/*
 * Holds the items that one share may carry, and is filled only through its nested Builder. Each
 * Builder setter stores one item and returns the same Builder for chaining, and build copies every
 * field into a new instance. Items that are never set stay null. The Umeng share service reads the
 * getters and uses one item, chosen by a fixed priority, and ignores the rest.
 */
package com.alibaba.emas.xcomponent.social.model;

public class XSocialShareContent {
    // 分享内容
    private String shareText;
    private XSocialShareImage shareImage;
    private XSocialShareMusic shareMusic;
    private XSocialShareVideo shareVideo;
    private XSocialShareEmoji shareEmoji;
    private Object shareFile;
    private XSocialShareWeb shareWeb;

    //私有化构造，使用builder的方式生产实例
    private XSocialShareContent(Builder builder) {
        this.shareText = builder.shareText;
        this.shareImage = builder.shareImage;
        this.shareMusic = builder.shareMusic;
        this.shareVideo = builder.shareVideo;
        this.shareEmoji = builder.shareEmoji;
        this.shareFile = builder.shareFile;
        this.shareWeb = builder.shareWeb;
    }

    public String getmShareText() {
        return shareText;
    }

    public XSocialShareImage getShareImage() {
        return shareImage;
    }

    public XSocialShareMusic getShareMusic() {
        return shareMusic;
    }

    public XSocialShareVideo getShareVideo() {
        return shareVideo;
    }

    public XSocialShareEmoji getShareEmoji() {
        return shareEmoji;
    }

    public Object getShareFile() {
        return shareFile;
    }

    public XSocialShareWeb getShareWeb() {
        return shareWeb;
    }


    /**
     * Mutable and not tied to any one instance: a single Builder can produce several contents, and
     * each one takes the values set so far.
     */
    public final static class Builder{
        String shareText;
        XSocialShareImage shareImage;
        XSocialShareMusic shareMusic;
        XSocialShareVideo shareVideo;
        XSocialShareEmoji shareEmoji;
        Object shareFile;
        XSocialShareWeb shareWeb;


        public Builder shareText(String shareText) {
            this.shareText = shareText;
            return this;
        }

        public Builder shareImage(XSocialShareImage shareImage) {
            this.shareImage = shareImage;
            return this;
        }

        public Builder shareMusic(XSocialShareMusic shareMusic) {
            this.shareMusic = shareMusic;
            return this;
        }

        public Builder shareVideo(XSocialShareVideo shareVideo) {
            this.shareVideo = shareVideo;
            return this;
        }

        public Builder shareEmoji(XSocialShareEmoji shareEmoji) {
            this.shareEmoji = shareEmoji;
            return this;
        }

        public Builder shareFile(Object shareFile) {
            this.shareFile = shareFile;
            return this;
        }
        public Builder shareWeb(XSocialShareWeb shareWeb) {
            this.shareWeb = shareWeb;
            return this;
        }


        /**
         * No field is required or checked; if nothing was set, every getter of the result returns
         * null.
         */
        public XSocialShareContent build() {
            return new XSocialShareContent(this);
        }

    }

}
