package com.lannevia.webviewdemo.activity

import com.tencent.smtt.sdk.QbSdk

/**
 * Robolectric uses this in place of ZswWebApp for every test and for the start: the app as it is,
 * with the web engine's own reporting off so no request leaves the machine.
 */
class TestZswWebApp : ZswWebApp() {
    override fun onCreate() {
        QbSdk.initTbsSettings(hashMapOf<String, Any>(QbSdk.KEY_SET_SENDREQUEST_AND_UPLOAD to "false"))
        super.onCreate()
    }
}
