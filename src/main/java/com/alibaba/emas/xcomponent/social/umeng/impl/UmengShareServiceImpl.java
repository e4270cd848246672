/*
 * Implements the share service on the Umeng SDK. init configures Umeng and builds one
 * UMShareListener, the set* methods register platform keys, share turns an XSocialShareContent
 * into a Umeng ShareAction, and showShareBoard opens Umeng's platform picker. init must run before
 * share, because share attaches the listener that init builds. The caller's share listener is kept
 * in a field that this Umeng listener reads, so a later share replaces the listener of an earlier
 * one. onActivityResult forwards activity results to Umeng for authorization.
 */
package com.alibaba.emas.xcomponent.social.umeng.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.emas.xcomponent.social.api.XSocialShareBoardClickListener;
import com.alibaba.emas.xcomponent.social.api.XSocialShareListener;
import com.alibaba.emas.xcomponent.social.api.XSocialShareService;
import com.alibaba.emas.xcomponent.social.model.XSocialPlatform;
import com.alibaba.emas.xcomponent.social.model.XSocialShareContent;
import com.alibaba.emas.xcomponent.social.model.XSocialShareEmoji;
import com.alibaba.emas.xcomponent.social.model.XSocialShareImage;
import com.alibaba.emas.xcomponent.social.model.XSocialShareMusic;
import com.alibaba.emas.xcomponent.social.model.XSocialShareVideo;
import com.alibaba.emas.xcomponent.social.model.XSocialShareWeb;
import com.alibaba.emas.xcomponent.utils.XLog;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMEmoji;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.media.UMusic;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.List;
import java.util.Map;

/**
 * @Description umeng分享功能实现
 */

public class UmengShareServiceImpl implements XSocialShareService {

    /**
     * 分享监听器
     */
    private XSocialShareListener shareListener = null;
    /**
     * Created once in init and reused for every share; it forwards to whatever shareListener holds
     * when Umeng calls back.
     */
    private UMShareListener umShareListener = null;

    @Override
    public void init(Context context, Map<String, String> config) {
        // With a null context nothing is configured and umShareListener stays null.
        if (context != null) {
            String umengAppKey = null;
            String umengSecret = null;
            String umengChannel = null;

            // The keys read are appkey, secret and channel; a missing config or a missing key
            // passes null to Umeng.
            if (config != null) {
                umengAppKey = config.get("appkey");
                umengSecret = config.get("secret");
                umengChannel = config.get("channel");
            }
            UMConfigure.init(context, umengAppKey, umengChannel, UMConfigure.DEVICE_TYPE_PHONE, umengSecret);

            UMShareConfig shareConfig = new UMShareConfig();
            /**授权是否需要调用 getPlatformInfo 接口*/
            shareConfig.isNeedAuthOnGetUserInfo(true);
            /**将设置的shareConfig记录全局*/
            UMShareAPI.get(context).setShareConfig(shareConfig);

            // Each callback maps the Umeng platform back through Utils and does not forward
            // anything while no share listener is set.
            umShareListener = new UMShareListener() {
                @Override
                public void onStart(SHARE_MEDIA platform) {
                    if (shareListener != null) {
                        shareListener.onStart(Utils.getXSocialPlatform(platform));
                    }
                }

                @Override
                public void onResult(SHARE_MEDIA platform) {
                    // Umeng's onResult is reported to the caller as onComplete.
                    if (shareListener != null)
                    shareListener.onComplete(Utils.getXSocialPlatform(platform));
                }

                @Override
                public void onError(SHARE_MEDIA platform, Throwable t) {
                    if (shareListener != null) {
                        shareListener.onError(Utils.getXSocialPlatform(platform), t);
                    }
                }

                @Override
                public void onCancel(SHARE_MEDIA platform) {
                    if (shareListener != null) {
                        shareListener.onCancel(Utils.getXSocialPlatform(platform));
                    }
                }
            };
        }
    }

    @Override
    public void setWeixin(String appID, String appSecret) {
        // Writes to Umeng's static PlatformConfig, so the keys apply globally rather than per
        // instance; the other set* methods do the same.
        PlatformConfig.setWeixin(appID, appSecret);
    }

    @Override
    public void setQQ(String appID, String appKey) {
        // QQ credentials are registered through Umeng's QZone setter.
        PlatformConfig.setQQZone(appID, appKey);
    }

    @Override
    public void setWeibo(String appkey, String secretKey, String redirectUrl) {
        PlatformConfig.setSinaWeibo(appkey, secretKey, redirectUrl);
    }

    @Override
    public void setAliPay(String appID) {
        PlatformConfig.setAlipay(appID);
    }

    @Override
    public void share(Activity activity, XSocialPlatform platform, XSocialShareContent content, XSocialShareListener listener) {
        if (activity != null) {
            // With a null activity nothing happens and the listener is not stored.
            ShareAction shareAction = new ShareAction(activity);
            // The platform may map to null, for example ALIPAY or WEIXIN_FAVORITE.
            shareAction.setPlatform(Utils.getUmengShareMedia(platform));
            // 包装成umeng的分享内容
            if (content != null) {
                // web
                if (content.getShareWeb() != null) {
                    // Only one item is shared, chosen in this order: web, image, non-empty text,
                    // music, video, emoji. For example, content built with both text and an image
                    // shares only the image, and the text is dropped.
                    XSocialShareWeb shareWeb = content.getShareWeb();

                    UMWeb web;
                    UMImage umImage = null;
                    // The thumb is optional. A non-empty URL wins over the bitmap. With
                    // neither, the link is shared without a thumbnail.
                    if (shareWeb.getThumb() != null && !TextUtils.isEmpty(shareWeb.getThumb().getImageUrl())) {
                        umImage = new UMImage(activity, shareWeb.getThumb().getImageUrl());
                    } else if (shareWeb.getThumb() != null && shareWeb.getThumb().getImage() != null) {
                        umImage = new UMImage(activity, shareWeb.getThumb().getImage());

                    }
                    // UMWeb takes url, title, description, thumb, which is a different order from
                    // XSocialShareWeb's constructor.
                    web = new UMWeb(shareWeb.getUrl(), shareWeb.getTitle(), shareWeb.getDescription(), umImage);
                    shareAction.withMedia(web);
                } else if (content.getShareImage() != null) {
                    XSocialShareImage shareImage = content.getShareImage();
                    UMImage umImage = null;
                    // TextUtils.isEmpty treats a null or zero-length URL as absent and falls back
                    // to the bitmap, the same rule as for the web thumb.
                    if (!TextUtils.isEmpty(shareImage.getImageUrl())) {
                        umImage = new UMImage(activity, shareImage.getImageUrl());
                    } else if (shareImage.getImage() != null) {
                        umImage = new UMImage(activity, shareImage.getImage());
                    }
                    shareAction.withMedia(umImage);
                } else if (!TextUtils.isEmpty(content.getmShareText())) {
                    // Text is chosen only when no web or image item is set; empty text counts as
                    // unset, so music, video and then emoji are tried.
                    shareAction.withText(content.getmShareText());
                } else if (content.getShareMusic() != null) {
                    UMImage umImage = null;
                    XSocialShareMusic shareMusic = content.getShareMusic();
                    // The thumb object must be non-null here, as in the video and emoji branches;
                    // only its URL and bitmap are tested.
                    if (!TextUtils.isEmpty(shareMusic.getThumb().getImageUrl())) {
                        umImage = new UMImage(activity, shareMusic.getThumb().getImageUrl());
                    } else if (shareMusic.getThumb().getImage() != null) {
                        umImage = new UMImage(activity, shareMusic.getThumb().getImage());
                    }
                    // UMusic is built from the link, and then title, description and thumb are set
                    // on it; a thumb with neither a URL nor a bitmap leaves the thumb null.
                    UMusic umMusic = new UMusic(shareMusic.getMusicUrl());
                    umMusic.setDescription(shareMusic.getDescription());
                    umMusic.setTitle(shareMusic.getTitle());
                    umMusic.setThumb(umImage);
                    shareAction.withMedia(umMusic);
                } else if (content.getShareVideo() != null) {
                    UMImage umImage = null;
                    XSocialShareVideo shareVideo = content.getShareVideo();
                    if (!TextUtils.isEmpty(shareVideo.getThumb().getImageUrl())) {
                        umImage = new UMImage(activity, shareVideo.getThumb().getImageUrl());
                    } else if (shareVideo.getThumb().getImage() != null) {
                        umImage = new UMImage(activity, shareVideo.getThumb().getImage());
                    }
                    // Same construction as music: the URL goes to the constructor and the rest is
                    // set through setters.
                    UMVideo umVideo = new UMVideo(shareVideo.getVideoUrl());
                    umVideo.setTitle(shareVideo.getTitle());
                    umVideo.setDescription(shareVideo.getDescription());
                    umVideo.setThumb(umImage);
                    shareAction.withMedia(umVideo);
                } else if (content.getShareEmoji() != null) {
                    UMImage umImage = null;
                    XSocialShareEmoji shareEmoji = content.getShareEmoji();
                    if (!TextUtils.isEmpty(shareEmoji.getThumb().getImageUrl())) {
                        umImage = new UMImage(activity, shareEmoji.getThumb().getImageUrl());
                    } else if (shareEmoji.getThumb().getImage() != null) {
                        umImage = new UMImage(activity, shareEmoji.getThumb().getImage());
                    }
                    // Unlike UMusic and UMVideo, UMEmoji also takes the activity.
                    UMEmoji umEmoji = new UMEmoji(activity, shareEmoji.getEmojiUrl());
                    umEmoji.setThumb(umImage);
                    shareAction.withMedia(umEmoji);
                }

                // Stored only when content is non-null, so a call with null content neither shares
                // nor replaces the earlier listener.
                this.shareListener = listener;
                // umShareListener comes from init and routes callbacks to the listener that was
                // just stored.
                shareAction.setCallback(umShareListener);
                shareAction.share();
            }
        }
    }

    @Override
    public void showShareBoard(Activity activity, List<XSocialPlatform> platforms, Map<String, String> config, final XSocialShareBoardClickListener clickListener) {
        // A null activity is only logged; no board opens and clickListener is never called.
        if (activity == null) {
            XLog.e("UmengShareServiceImpl", "activity null");
        } else {
            // platforms must be non-null; entries keep their order, and any entry that Utils
            // cannot map becomes a null slot.
            SHARE_MEDIA[] shareMedias = new SHARE_MEDIA[platforms.size()];
            for (int i = 0; i < platforms.size(); i++) {
                shareMedias[i] = Utils.getUmengShareMedia(platforms.get(i));
            }
            // The board only reports the tapped platform, converted back through Utils; no content
            // and no share callback are attached to this action.
            new ShareAction(activity).setDisplayList(shareMedias).setShareboardclickCallback(new ShareBoardlistener() {
                @Override
                public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA platform) {
                    if (clickListener != null) {
                        clickListener.onShareBoardClicked(Utils.getXSocialPlatform(platform));
                    }
                }
            }).open();
        }
    }

    /**
     * Called from the host activity's onActivityResult so that Umeng can complete authorization
     * started through this service or the auth service.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // 授权需要
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
    }

}
