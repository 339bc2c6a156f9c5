package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.github.lzyzsd.jsbridge.interfaces.BridgeHandler;
import com.github.lzyzsd.jsbridge.interfaces.CallBackFunction;
import com.github.lzyzsd.jsbridge.interfaces.WebViewChromeHandler;
import com.github.lzyzsd.jsbridge.interfaces.WebViewClientHandler;
import com.github.lzyzsd.jsbridge.interfaces.WebViewDownHandler;
import com.github.lzyzsd.jsbridge.interfaces.WebViewHandler;
import com.github.lzyzsd.jsbridge.interfaces.WebViewJavascriptBridge;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The web view with the native half of the JavaScript bridge. Calls from the page arrive through
 * WebViewClientUtil ("yy://" urls); answers and calls to the page leave as javascript: urls that
 * assets/WebViewJavascriptBridge.js understands (formats in BridgeUtil).
 */
public class BridgeWebView extends WebView implements WebViewJavascriptBridge {

    /** Callbacks waiting for an answer, by id: the app's own sends and the queue fetch. */
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    /** Handlers the page can call by name. */
    private final Map<String, BridgeHandler> messageHandlers = new HashMap<>();
    private BridgeHandler defaultHandler = new DefaultHandler();

    /**
     * Messages sent before the first page finished, when the script is not in the page yet;
     * WebViewClientUtil dispatches them and sets this to null.
     */
    private List<Message> startupMessage = new ArrayList<>();

    private long uniqueId = 0;

    private WebViewHandler webViewHandler;

    private final WebViewClientHandler clientHandler = new WebViewClientHandler() {
        @Override
        public void clientHandler(int function, String url) {
            if (webViewHandler != null) {
                webViewHandler.webClientHandler(function, url);
            }
        }
    };

    private final WebViewChromeHandler chromeHandler = new WebViewChromeHandler() {
        @Override
        public void fileCallbackHandler(ValueCallback<Uri[]> filePathCallback, ValueCallback<Uri> uploadMsg) {
            if (webViewHandler != null) {
                webViewHandler.fileCallbackHandler(filePathCallback, uploadMsg);
            }
        }

        @Override
        public void progressHandler(int progress) {
            if (webViewHandler != null) {
                webViewHandler.webProgressHandler(progress);
            }
        }
    };

    private final WebViewDownHandler downHandler = new WebViewDownHandler() {
        @Override
        public void downHandler(String url) {
            if (webViewHandler != null) {
                webViewHandler.webDownHandler(url);
            }
        }
    };

    public BridgeWebView(Context context) {
        super(context);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Joins page events, progress, file choosers and downloads into one listener.
     */
    public void setWebViewHandler(WebViewHandler webViewHandler) {
        this.webViewHandler = webViewHandler;
    }

    /**
     * Sets the view up for the bridge and loads url. type goes to WebViewClientUtil (3 keeps every
     * other link in the view); myView is the custom view MyChromeClient starts with.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void initWebView(Context context, View myView, String url, int type) {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("UTF-8");

        WebViewClientUtil client = new WebViewClientUtil(this, type);
        client.setClienHandler(clientHandler);
        setWebViewClient(client);

        MyChromeClient chromeClient = new MyChromeClient(myView);
        chromeClient.setProgressHandler(chromeHandler);
        setWebChromeClient(chromeClient);

        WebViewDownload download = new WebViewDownload();
        download.setDownHandler(downHandler);
        setDownloadListener(download);

        if (url != null) {
            loadUrl(url);
        }
    }

    public void setDefaultHandler(BridgeHandler handler) {
        this.defaultHandler = handler;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            messageHandlers.put(handlerName, handler);
        }
    }

    public List<Message> getStartupMessage() {
        return startupMessage;
    }

    public void setStartupMessage(List<Message> startupMessage) {
        this.startupMessage = startupMessage;
    }

    @Override
    public void send(String data) {
        send(data, null);
    }

    /**
     * Sends data to the page's default handler (the one its init gave); responseCallback gets the
     * page's answer.
     */
    @Override
    public void send(String data, CallBackFunction responseCallback) {
        Message m = new Message();
        m.setData(data);
        if (responseCallback != null) {
            String callbackId = "native_cb_" + (++uniqueId);
            responseCallbacks.put(callbackId, responseCallback);
            m.setCallbackId(callbackId);
        }
        queueMessage(m);
    }

    private void queueMessage(Message m) {
        if (startupMessage != null) {
            startupMessage.add(m);
        } else {
            dispatchMessage(m);
        }
    }

    /**
     * Hands one message to the page's script. Runs on the main thread; from another thread it is
     * posted there.
     */
    public void dispatchMessage(Message m) {
        final String js = String.format(BridgeUtil.JS_HANDLE_MESSAGE_FROM_JAVA, BridgeUtil.escapeForJsString(m.toJson()));
        if (Looper.myLooper() == Looper.getMainLooper()) {
            loadUrl(js);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    loadUrl(js);
                }
            });
        }
    }

    /**
     * The page has messages waiting: asks the script for its queue, which comes back as
     * "yy://return/_fetchQueue/..." and is then handled message by message.
     */
    public void flushMessageQueue() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            post(new Runnable() {
                @Override
                public void run() {
                    flushMessageQueue();
                }
            });
            return;
        }
        responseCallbacks.put(BridgeUtil.FETCH_QUEUE_FUNCTION, new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                handleQueue(data);
            }
        });
        loadUrl(BridgeUtil.JS_FETCH_QUEUE_FROM_JAVA);
    }

    /**
     * A "yy://return/name/data" url: the data goes to the callback waiting under name, once.
     */
    public void handlerReturnData(String url) {
        String functionName = BridgeUtil.getFunctionFromReturnUrl(url);
        CallBackFunction f = responseCallbacks.remove(functionName);
        if (f != null) {
            f.onCallBack(BridgeUtil.getDataFromReturnUrl(url));
        }
    }

    private void handleQueue(String data) {
        for (Message m : Message.toArrayList(data)) {
            String responseId = m.getResponseId();
            if (responseId != null) {
                // The page answers one of the app's sends.
                CallBackFunction f = responseCallbacks.remove(responseId);
                if (f != null) {
                    f.onCallBack(m.getResponseData());
                }
                continue;
            }
            // The page calls the app; its callbackId, when there is one, takes the answer back.
            final String callbackId = m.getCallbackId();
            CallBackFunction responseFunction;
            if (callbackId != null) {
                responseFunction = new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                        Message response = new Message();
                        response.setResponseId(callbackId);
                        response.setResponseData(data);
                        queueMessage(response);
                    }
                };
            } else {
                responseFunction = new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                        // The page asked for no answer.
                    }
                };
            }
            BridgeHandler handler = null;
            if (m.getHandlerName() != null) {
                handler = messageHandlers.get(m.getHandlerName());
            }
            if (handler == null) {
                handler = defaultHandler;
            }
            if (handler != null) {
                handler.handler(m.getData(), responseFunction);
            }
        }
    }
}
