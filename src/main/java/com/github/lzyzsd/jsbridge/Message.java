package com.github.lzyzsd.jsbridge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One message crossing the bridge, in either direction. A call names a handler (or none, for the
 * default handler) and carries data, plus a callbackId when the caller wants an answer. An answer
 * carries the responseId of the call it answers and its responseData.
 */
public class Message {

    private static final String KEY_CALLBACK_ID = "callbackId";
    private static final String KEY_RESPONSE_ID = "responseId";
    private static final String KEY_RESPONSE_DATA = "responseData";
    private static final String KEY_DATA = "data";
    private static final String KEY_HANDLER_NAME = "handlerName";

    private String callbackId;
    private String responseId;
    private String responseData;
    private String data;
    private String handlerName;

    public String getCallbackId() {
        return callbackId;
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }

    public String getResponseId() {
        return responseId;
    }

    public void setResponseId(String responseId) {
        this.responseId = responseId;
    }

    public String getResponseData() {
        return responseData;
    }

    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getHandlerName() {
        return handlerName;
    }

    /**
     * The JSON form the page's script reads; fields that are null are left out.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt(KEY_CALLBACK_ID, callbackId);
            json.putOpt(KEY_RESPONSE_ID, responseId);
            json.putOpt(KEY_RESPONSE_DATA, responseData);
            json.putOpt(KEY_DATA, data);
            json.putOpt(KEY_HANDLER_NAME, handlerName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Reads the page's queue: a JSON array of messages. Text that is not an array gives an empty
     * list.
     */
    public static List<Message> toArrayList(String jsonStr) {
        List<Message> list = new ArrayList<>();
        if (jsonStr == null) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(jsonStr);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(fromJson(item));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    private static Message fromJson(JSONObject json) {
        Message m = new Message();
        m.callbackId = text(json, KEY_CALLBACK_ID);
        m.responseId = text(json, KEY_RESPONSE_ID);
        m.responseData = text(json, KEY_RESPONSE_DATA);
        m.data = text(json, KEY_DATA);
        m.handlerName = text(json, KEY_HANDLER_NAME);
        return m;
    }

    private static String text(JSONObject json, String key) {
        Object value = json.opt(key);
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        return value.toString();
    }
}
