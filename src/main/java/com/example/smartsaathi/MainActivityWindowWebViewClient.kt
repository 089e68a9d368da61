/*
 * Serves the child WebView made for new windows. Every overridden navigation is cancelled and its
 * url sent to routeUrl; when a non-blank page starts, that url is routed and the view destroys
 * itself.
 */
package com.example.smartsaathi

import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class MainActivityWindowWebViewClient(
    private val activity: MainActivity
) : WebViewClient() {
    override fun shouldOverrideUrlLoading(v: WebView?, request: WebResourceRequest?): Boolean {
        request?.url?.toString()?.let { activity.routeUrl(it) }
        return true
    }

    override fun onPageStarted(v: WebView?, url: String?, favicon: Bitmap?) {
        if (url != null && url != "about:blank") {
            activity.routeUrl(url)
            v?.destroy()
        }
    }
}
