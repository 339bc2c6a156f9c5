// Stand-in for the share SDK's Weibo callback screen (com.umeng.socialize.media.WBShareCallBackActivity);
// the SDK itself is not served. The Weibo client returns here after a share; with no Weibo client
// nothing comes back, so the screen just closes.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
