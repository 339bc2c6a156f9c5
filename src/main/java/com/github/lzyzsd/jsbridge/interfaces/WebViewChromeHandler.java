/*
 * Takes MyChromeClient's progress and file-chooser events; each chooser call leaves the unused
 * callback null.
 */
package com.github.lzyzsd.jsbridge.interfaces;

import android.net.Uri;

import com.tencent.smtt.sdk.ValueCallback;

public interface WebViewChromeHandler {

    void fileCallbackHandler(ValueCallback<Uri[]> filePathCallback, ValueCallback<Uri> uploadMsg);

    void progressHandler(int progress);

}
