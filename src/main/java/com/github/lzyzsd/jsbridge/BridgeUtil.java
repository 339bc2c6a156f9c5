package com.github.lzyzsd.jsbridge;

import android.content.Context;

import com.tencent.smtt.sdk.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * The url formats shared with assets/WebViewJavascriptBridge.js, and the loader of that script.
 * <p>
 * Page to app: the script navigates a hidden frame to {@link #YY_OVERRIDE_SCHEMA} + "queue/" when it
 * has messages; the app then asks for them with {@link #JS_FETCH_QUEUE_FROM_JAVA} and the script
 * answers with {@link #YY_RETURN_DATA} + "_fetchQueue/" + the URI-encoded JSON array of messages.
 * App to page: {@link #JS_HANDLE_MESSAGE_FROM_JAVA} with one message as a JSON string literal.
 */
public class BridgeUtil {

    public static final String YY_OVERRIDE_SCHEMA = "yy://";
    public static final String YY_RETURN_DATA = YY_OVERRIDE_SCHEMA + "return/";
    public static final String FETCH_QUEUE_FUNCTION = "_fetchQueue";
    public static final String SPLIT_MARK = "/";

    public static final String JS_FETCH_QUEUE_FROM_JAVA = "javascript:WebViewJavascriptBridge._fetchQueue();";
    public static final String JS_HANDLE_MESSAGE_FROM_JAVA = "javascript:WebViewJavascriptBridge._handleMessageFromNative('%s');";

    /**
     * "yy://return/_fetchQueue/[...]" gives "_fetchQueue"; a url with nothing after the name gives
     * the name, and a url that is not a return url gives null.
     */
    public static String getFunctionFromReturnUrl(String url) {
        if (url == null || !url.startsWith(YY_RETURN_DATA)) {
            return null;
        }
        String rest = url.substring(YY_RETURN_DATA.length());
        int split = rest.indexOf(SPLIT_MARK);
        return split == -1 ? rest : rest.substring(0, split);
    }

    /**
     * The data after the function name; "" when the url carries none.
     */
    public static String getDataFromReturnUrl(String url) {
        if (url == null || !url.startsWith(YY_RETURN_DATA)) {
            return null;
        }
        String rest = url.substring(YY_RETURN_DATA.length());
        int split = rest.indexOf(SPLIT_MARK);
        return split == -1 ? "" : rest.substring(split + 1);
    }

    /**
     * Puts text inside a single-quoted JavaScript string. Besides quotes, backslashes and line
     * breaks, '%' is written as an escape too, because a javascript: url may be percent-decoded
     * before it runs.
     */
    public static String escapeForJsString(String text) {
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '%':
                case '\u2028':
                case '\u2029':
                    sb.append(String.format("\\u%04x", (int) c));
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Loads a script from the app's assets into the page as one javascript: url. Line comments are
     * dropped and the lines joined, since a url keeps no line breaks.
     */
    public static void webViewLoadLocalJs(WebView view, String path) {
        String js = assetFile2Str(view.getContext(), path);
        if (js != null) {
            view.loadUrl("javascript:" + js);
        }
    }

    /**
     * The asset as one line, or null when it can't be read.
     */
    public static String assetFile2Str(Context context, String path) {
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                String trimmed = line.trim();
                if (trimmed.isEmpty() || trimmed.startsWith("//")) {
                    continue;
                }
                sb.append(trimmed).append(' ');
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
