package com.lannevia.webviewdemo.activity

import com.umeng.socialize.media.WBShareCallBackActivity

/**
 * 微博分享回调
 */
class WBShareActivity : WBShareCallBackActivity()
