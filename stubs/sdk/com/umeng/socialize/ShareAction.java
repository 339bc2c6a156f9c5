// Stand-in for the share SDK's share builder (com.umeng.socialize.ShareAction); the SDK itself is not
// served. open() shows the platforms as a plain chooser and reports the pick to the board listener;
// share() has no platform app to hand the content to, so it records what would be shared
// (ShareAction.lastShared) and reports it to the listener as the platform client reports a completed
// share: onStart, then onResult from the main looper.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {
    /** What one share() handed to a platform. */
    public static final class Shared {
        public final SHARE_MEDIA platform;
        public final BaseMediaObject media;
        public final String text;

        Shared(SHARE_MEDIA platform, BaseMediaObject media, String text) {
            this.platform = platform;
            this.media = media;
            this.text = text;
        }
    }

    /** The last share handed to a platform, or null. */
    public static volatile Shared lastShared;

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

    /** Hands the content to the platform: recorded, then reported as a completed share. */
    public void share() {
        final SHARE_MEDIA target = platform;
        final UMShareListener listener = callback;
        if (target == null) {
            return; // no platform: nothing is handed over
        }
        lastShared = new Shared(target, media, text);
        if (listener == null) {
            return;
        }
        listener.onStart(target);
        new Handler(Looper.getMainLooper()).post(() -> listener.onResult(target));
    }
}
