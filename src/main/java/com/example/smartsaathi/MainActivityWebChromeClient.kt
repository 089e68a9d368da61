/*
 * Passes WebView chrome events into the activity's Compose state and fullscreen handling. Page
 * progress goes into shared MutableState for the UI. Reaching 100 clears the initial-load flag,
 * which MainActivityWebViewClient also clears on a main-frame error. Fullscreen custom views are
 * forwarded to the activity after the base call. New-window requests are answered with a child
 * WebView whose client sends its urls to the activity for routing.
 */
package com.example.smartsaathi

import android.os.Message
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.compose.runtime.MutableState

class MainActivityWebChromeClient(
    private val progress: MutableState<Int>,
    private val isInitialLoad: MutableState<Boolean>,
    private val activity: MainActivity
) : WebChromeClient() {
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        progress.value = newProgress
        // Using >= rather than == covers any value at or past completion; this client only ever
        // sets the flag to false.
        if (newProgress >= 100) {
            isInitialLoad.value = false
        }
    }

    override fun onShowCustomView(
        view: View?,
        callback: WebChromeClient.CustomViewCallback?
    ) {
        super.onShowCustomView(view, callback)
        activity.showWebViewFullscreen(view, callback)
    }

    override fun onHideCustomView() {
        super.onHideCustomView()
        activity.hideWebViewFullscreen()
    }

    // window.open() / target=_blank: a throwaway child WebView picks up the new
    // window's navigation and hands its url to the activity for routing.
    override fun onCreateWindow(
        view: WebView?,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message?
    ): Boolean {
        val transportWebView = WebView(activity).apply {
            settings.javaScriptEnabled = true
            webViewClient = MainActivityWindowWebViewClient(activity)
        }
        (resultMsg?.obj as? WebView.WebViewTransport)?.webView = transportWebView
        resultMsg?.sendToTarget()
        return true
    }

    override fun onCloseWindow(window: WebView?) {
        super.onCloseWindow(window)
    }
}
