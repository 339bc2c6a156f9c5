// Stand-in for the XG push SDK's notification action (com.tencent.android.tpush.XGPushClickedResult);
// the SDK itself is not served. Built by XGPushBaseReceiver from the push service's broadcast.
package com.tencent.android.tpush;

public class XGPushClickedResult {
    /** The notification was tapped. */
    public static final long NOTIFACTION_CLICKED_TYPE = 0L;
    /** The notification was swiped away. */
    public static final long NOTIFACTION_DELETED_TYPE = 2L;

    private final String content;
    private final String customContent;
    private final long actionType;

    XGPushClickedResult(String content, String customContent, long actionType) {
        this.content = content;
        this.customContent = customContent;
        this.actionType = actionType;
    }

    public String getContent() {
        return content;
    }

    public String getCustomContent() {
        return customContent;
    }

    public long getActionType() {
        return actionType;
    }
}
