// The page half of the app's JavaScript bridge. The app loads this file as one javascript: url
// on every page finish (comment lines are dropped and lines joined, so every statement ends with
// a semicolon, and the file holds no percent sign since such urls may be percent-decoded).
//
// Page to app: messages wait in sendQueue and a hidden frame is pointed at "yy://queue/"; the app
// then runs _fetchQueue(), which hands the whole queue over as
// "yy://return/_fetchQueue/" + encodeURIComponent(JSON array).
// App to page: the app runs _handleMessageFromNative('<message JSON>'); a message with a
// responseId answers one of the page's calls, any other one calls a page handler.
(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var SCHEME = 'yy://';
    var QUEUE_URL = SCHEME + 'queue/';
    var RETURN_FETCH_QUEUE = SCHEME + 'return/_fetchQueue/';

    var sendQueue = [];
    var handlers = {};
    var callbacks = {};
    var waiting = [];
    var defaultHandler = null;
    var uniqueId = 0;

    function makeFrame() {
        var frame = document.createElement('iframe');
        frame.style.display = 'none';
        (document.documentElement || document.body).appendChild(frame);
        return frame;
    }
    var queueFrame = makeFrame();
    var returnFrame = makeFrame();

    function doSend(message, responseCallback) {
        if (responseCallback) {
            uniqueId = uniqueId + 1;
            var callbackId = 'page_cb_' + uniqueId + '_' + new Date().getTime();
            callbacks[callbackId] = responseCallback;
            message.callbackId = callbackId;
        }
        sendQueue.push(message);
        queueFrame.src = QUEUE_URL;
    }

    function send(data, responseCallback) {
        doSend({ data: data }, responseCallback);
    }

    function callHandler(handlerName, data, responseCallback) {
        if (typeof data === 'function' && responseCallback === undefined) {
            responseCallback = data;
            data = undefined;
        }
        doSend({ handlerName: handlerName, data: data }, responseCallback);
    }

    function _fetchQueue() {
        var messages = JSON.stringify(sendQueue);
        sendQueue = [];
        returnFrame.src = RETURN_FETCH_QUEUE + encodeURIComponent(messages);
    }

    function deliver(message) {
        if (message.responseId) {
            var callback = callbacks[message.responseId];
            if (callback) {
                delete callbacks[message.responseId];
                callback(message.responseData);
            }
            return true;
        }
        var handler = message.handlerName ? handlers[message.handlerName] : defaultHandler;
        if (!handler) {
            return false;
        }
        var responseCallback = function () {};
        if (message.callbackId) {
            var callbackId = message.callbackId;
            responseCallback = function (responseData) {
                doSend({ responseId: callbackId, responseData: responseData });
            };
        }
        handler(message.data, responseCallback);
        return true;
    }

    function deliverWaiting() {
        var still = [];
        for (var i = 0; i < waiting.length; i++) {
            if (!deliver(waiting[i])) {
                still.push(waiting[i]);
            }
        }
        waiting = still;
    }

    function _handleMessageFromNative(messageJSON) {
        var message = JSON.parse(messageJSON);
        if (!deliver(message)) {
            // No handler for it yet: kept until init or registerHandler gives one.
            waiting.push(message);
        }
    }

    function init(handler) {
        if (defaultHandler) {
            throw new Error('WebViewJavascriptBridge.init called twice');
        }
        defaultHandler = handler;
        deliverWaiting();
    }

    function registerHandler(handlerName, handler) {
        handlers[handlerName] = handler;
        deliverWaiting();
    }

    window.WebViewJavascriptBridge = {
        init: init,
        send: send,
        registerHandler: registerHandler,
        callHandler: callHandler,
        _fetchQueue: _fetchQueue,
        _handleMessageFromNative: _handleMessageFromNative
    };

    if (document.createEvent && document.dispatchEvent) {
        var readyEvent = document.createEvent('Events');
        readyEvent.initEvent('WebViewJavascriptBridgeReady');
        readyEvent.bridge = window.WebViewJavascriptBridge;
        document.dispatchEvent(readyEvent);
    }
})();
