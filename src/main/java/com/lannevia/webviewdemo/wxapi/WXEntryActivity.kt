/*
 * An empty subclass whose behaviour comes entirely from WXCallbackActivity.
 */
package com.lannevia.webviewdemo.wxapi

import com.umeng.socialize.weixin.view.WXCallbackActivity

class WXEntryActivity: WXCallbackActivity() {
}
