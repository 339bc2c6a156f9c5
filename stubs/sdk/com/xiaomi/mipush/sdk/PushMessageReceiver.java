// Stand-in for the Mi push SDK's receiver base (com.xiaomi.mipush.sdk.PushMessageReceiver); the SDK
// itself is not served. A plain BroadcastReceiver: with no Mi push service, nothing arrives to
// handle, and the app's MiMessageReceiver overrides nothing.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
