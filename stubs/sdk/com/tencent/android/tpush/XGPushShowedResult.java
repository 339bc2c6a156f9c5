// Stand-in for the XG push SDK's shown-notification report (com.tencent.android.tpush.XGPushShowedResult);
// the SDK itself is not served. Built by XGPushBaseReceiver from the push service's broadcast.
package com.tencent.android.tpush;

public class XGPushShowedResult {
    private final String title;
    private final String content;
    private final String customContent;

    XGPushShowedResult(String title, String content, String customContent) {
        this.title = title;
        this.content = content;
        this.customContent = customContent;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCustomContent() {
        return customContent;
    }
}
