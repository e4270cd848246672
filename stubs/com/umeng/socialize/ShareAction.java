/*
 * Stand-in for the social share and sign-in service (not the real SDK): one share, or the share
 * board. share() opens the platform's share screen (an ACTION_SEND request for result) and
 * answers through the callback once the screen's result comes back through
 * UMShareAPI.onActivityResult: OK is a result, CANCELED a cancel, anything else an error.
 * open() shows the board as a list dialog of the display list and reports the picked platform.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.List;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMediaObject media;
    private String text;
    private UMShareListener callback;
    private SHARE_MEDIA[] displayList;
    private ShareBoardlistener boardListener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMediaObject media) {
        this.media = media;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... displayList) {
        this.displayList = displayList;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        this.boardListener = listener;
        return this;
    }

    public void share() {
        if (platform == null) {
            Log.w("ShareAction", "no platform to share to");
            return;
        }
        final UMShareListener listener = callback;
        final SHARE_MEDIA target = platform;
        if (listener != null) {
            listener.onStart(target);
        }
        if (media == null && TextUtils.isEmpty(text)) {
            if (listener != null) {
                listener.onError(target, new Throwable("nothing to share"));
            }
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra("platform", target.name()).putExtra("appId", PlatformConfig.appId(target));
        if (media != null) {
            media.putInto(intent);
        } else {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        UMShareAPI.get(activity).open(activity, intent, new UMShareAPI.Answer() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (listener == null) {
                    return;
                }
                if (resultCode == Activity.RESULT_OK) {
                    listener.onResult(target);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    listener.onCancel(target);
                } else {
                    listener.onError(target, new Throwable("share failed with result " + resultCode));
                }
            }
        });
    }

    public void open() {
        final List<SHARE_MEDIA> shown = new ArrayList<>();
        for (SHARE_MEDIA media : displayList) {
            if (media != null) {
                shown.add(media);
            }
        }
        final String[] names = new String[shown.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = shown.get(i).name().toLowerCase();
        }
        // The share board here is a plain list dialog of lower-case platform names, while the real
        // SDK shows its own share board panel with each platform's icon and label.
        new AlertDialog.Builder(activity).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (boardListener != null) {
                    // The SnsPlatform given to the listener is empty in this stub, while the real
                    // SDK fills it with the picked platform's board entry.
                    boardListener.onclick(new SnsPlatform(), shown.get(which));
                }
            }
        }).show();
    }
}
