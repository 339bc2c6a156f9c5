// Stand-in for the share SDK's WeChat callback screen (com.umeng.socialize.weixin.view.WXCallbackActivity);
// the SDK itself is not served. The WeChat client returns here after a share; with no WeChat client
// nothing comes back, so the screen just closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
