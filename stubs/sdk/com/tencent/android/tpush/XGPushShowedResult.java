// Stand-in for the XG push SDK's shown-notification report (com.tencent.android.tpush.XGPushShowedResult);
// the SDK itself is not served. The app reads none of its fields.
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
