// Stand-in for the XG push SDK's receiver base (com.tencent.android.tpush.XGPushBaseReceiver); the SDK
// itself is not served. A BroadcastReceiver: the push service's broadcasts (the ACTION_* names below,
// with the EXTRA_* extras) become the callbacks a subclass overrides. Declare the subclass in the
// manifest with an intent-filter listing the ACTION_* names.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    public static final int SUCCESS = 0;

    public static final String ACTION_TEXT_MESSAGE = "com.tencent.android.tpush.action.TEXT_MESSAGE";
    public static final String ACTION_NOTIFICATION_CLICKED = "com.tencent.android.tpush.action.NOTIFICATION_CLICKED";
    public static final String ACTION_NOTIFICATION_SHOWED = "com.tencent.android.tpush.action.NOTIFICATION_SHOWED";
    public static final String ACTION_REGISTER = "com.tencent.android.tpush.action.REGISTER";
    public static final String ACTION_UNREGISTER = "com.tencent.android.tpush.action.UNREGISTER";
    public static final String ACTION_SET_TAG = "com.tencent.android.tpush.action.SET_TAG";
    public static final String ACTION_DELETE_TAG = "com.tencent.android.tpush.action.DELETE_TAG";

    /** Message, click and shown broadcasts. */
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
    /** Click broadcasts: a long, XGPushClickedResult.NOTIFACTION_CLICKED_TYPE when absent. */
    public static final String EXTRA_ACTION_TYPE = "action_type";
    /** Register, unregister and tag broadcasts: an int, SUCCESS when absent. */
    public static final String EXTRA_ERROR_CODE = "error_code";
    public static final String EXTRA_TAG_NAME = "tag_name";

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        String title = intent.getStringExtra(EXTRA_TITLE);
        String content = intent.getStringExtra(EXTRA_CONTENT);
        String custom = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
        int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, SUCCESS);
        String tag = intent.getStringExtra(EXTRA_TAG_NAME);
        switch (action) {
            case ACTION_TEXT_MESSAGE:
                onTextMessage(context, new XGPushTextMessage(text(title), text(content), custom));
                break;
            case ACTION_NOTIFICATION_CLICKED:
                onNotifactionClickedResult(context, new XGPushClickedResult(text(content), custom,
                        intent.getLongExtra(EXTRA_ACTION_TYPE, XGPushClickedResult.NOTIFACTION_CLICKED_TYPE)));
                break;
            case ACTION_NOTIFICATION_SHOWED:
                onNotifactionShowedResult(context, new XGPushShowedResult());
                break;
            case ACTION_REGISTER:
                onRegisterResult(context, errorCode, new XGPushRegisterResult());
                break;
            case ACTION_UNREGISTER:
                onUnregisterResult(context, errorCode);
                break;
            case ACTION_SET_TAG:
                onSetTagResult(context, errorCode, text(tag));
                break;
            case ACTION_DELETE_TAG:
                onDeleteTagResult(context, errorCode, text(tag));
                break;
            default:
                break;
        }
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);
}
