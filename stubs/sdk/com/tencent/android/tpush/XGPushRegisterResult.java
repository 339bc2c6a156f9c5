// Stand-in for the XG push SDK's registration report (com.tencent.android.tpush.XGPushRegisterResult);
// the SDK itself is not served. Built by XGPushBaseReceiver from the push service's broadcast.
package com.tencent.android.tpush;

public class XGPushRegisterResult {
    private final String token;

    XGPushRegisterResult(String token) {
        this.token = token;
    }

    /** The device token the service assigned. */
    public String getToken() {
        return token;
    }
}
