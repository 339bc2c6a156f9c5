// Stand-in for the share SDK's share builder (com.umeng.socialize.ShareAction); the SDK itself is not
// served. open() shows the platforms as a plain chooser and reports the pick to the board listener;
// share() hands the content to the chosen platform's app with an ACTION_SEND intent addressed to its
// package, and reports onResult when that app is installed and started, onError when it is not.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA[] displayList = SHARE_MEDIA.values();
    private ShareBoardlistener boardListener;
    private SHARE_MEDIA platform;
    private BaseMediaObject media;
    private String text;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        boardListener = listener;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(BaseMediaObject media) {
        this.media = media;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        callback = listener;
        return this;
    }

    /** Shows the board: one row per platform; a pick goes to the board listener. */
    public void open() {
        final SnsPlatform[] rows = new SnsPlatform[displayList.length];
        String[] names = new String[displayList.length];
        for (int i = 0; i < displayList.length; i++) {
            rows[i] = displayList[i].toSnsPlatform();
            names[i] = rows[i].mShowWord;
        }
        new AlertDialog.Builder(activity)
                .setItems(names, (dialog, which) -> {
                    dialog.dismiss();
                    if (boardListener != null) {
                        boardListener.onclick(rows[which], rows[which].mPlatform);
                    }
                })
                .show();
    }

    /**
     * Hands the content to the platform's app: a web card as subject (title), text (description and
     * link) and stream (thumb url); an image as stream; the text as text.
     */
    public void share() {
        final SHARE_MEDIA target = platform;
        final UMShareListener listener = callback;
        if (target == null) {
            return; // no platform: nothing is handed over
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(target.packageName);
        if (media instanceof UMImage) {
            send.putExtra(Intent.EXTRA_STREAM, Uri.parse(media.toUrl()));
        } else if (media != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, media.getTitle());
            send.putExtra(Intent.EXTRA_TEXT, media.getDescription() + "\n" + media.toUrl());
            if (media.getThumbImage() != null) {
                send.putExtra(Intent.EXTRA_STREAM, Uri.parse(media.getThumbImage().toUrl()));
            }
        }
        if (text != null) {
            send.putExtra(Intent.EXTRA_TEXT, text);
        }
        final boolean installed = send.resolveActivity(activity.getPackageManager()) != null;
        if (installed) {
            activity.startActivity(send);
        }
        if (listener == null) {
            return;
        }
        listener.onStart(target);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (installed) {
                listener.onResult(target);
            } else {
                listener.onError(target, new Throwable(target + ": the platform's app (" + target.packageName + ") is not installed"));
            }
        });
    }
}
