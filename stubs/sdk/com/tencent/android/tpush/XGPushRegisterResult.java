// Stand-in for the XG push SDK's registration report (com.tencent.android.tpush.XGPushRegisterResult);
// the SDK itself is not served. The app reads none of its fields.
package com.tencent.android.tpush;

public class XGPushRegisterResult {
}
