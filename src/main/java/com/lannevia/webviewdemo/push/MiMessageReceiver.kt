/*
 * Subclasses the MiPush PushMessageReceiver and adds no behaviour of its own.
 */
package com.lannevia.webviewdemo.push

import com.xiaomi.mipush.sdk.PushMessageReceiver

class MiMessageReceiver: PushMessageReceiver()
