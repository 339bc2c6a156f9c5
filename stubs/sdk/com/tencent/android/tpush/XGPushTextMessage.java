// Stand-in for the XG push SDK's pass-through message (com.tencent.android.tpush.XGPushTextMessage);
// the SDK itself is not served. Built by XGPushBaseReceiver from the push service's broadcast.
package com.tencent.android.tpush;

public class XGPushTextMessage {
    private final String title;
    private final String content;
    private final String customContent;

    XGPushTextMessage(String title, String content, String customContent) {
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

    /** The sender's key-value JSON, or null when the message carries none. */
    public String getCustomContent() {
        return customContent;
    }
}
