// Stand-in for the share SDK's entry point (com.umeng.socialize.UMShareAPI); the SDK itself is not
// served. The real one hands activity results back from the platform clients; with no platform
// client there is none to hand back, so it only keeps one instance per application.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No platform client was started, so no result belongs to this SDK.
    }

    public void release() {
        synchronized (UMShareAPI.class) {
            instance = null;
        }
    }
}
