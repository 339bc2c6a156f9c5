package com.github.lzyzsd.jsbridge

import android.webkit.WebView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

/** Robolectric's web view shadow that also keeps every url loaded, javascript: ones included. */
@Implements(WebView::class)
class RecordingWebView : ShadowWebView() {
    @Implementation
    override fun loadUrl(url: String) {
        loads.add(url)
        super.loadUrl(url)
    }

    companion object {
        val loads = mutableListOf<String>()
    }
}
